/*
 * Shows a counselor's certificate images in a swipeable full-screen pager, with a fading tool bar
 * and a "current/total" page label. onCreate reads the counselor and a start page from the intent
 * and parses the counselor's certificate field, a JSON string list, into albumUrlList. setupViews
 * then wires the label, the animations, the pager and its adapter around that list. The pager's
 * scroll callbacks keep mIndex and mScrolling current, and at the first or last page they make the
 * activity the pager's touch listener so the gesture detector can turn an outward fling into a
 * hint toast. Taps and the menu key toggle the tool bar, and a double tap closes the screen.
 */
package com.wellara.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.json.GlobalGSon;
import com.common.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.response.StringListResponse;
import com.wellara.user.R;
import com.wellara.user.model.Counselor;
import com.wellara.user.preview.widget.GalleryViewPager;
import com.wellara.user.preview.widget.GestureImageView;
import com.wellara.user.requests.WellaRaUserRequestData;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends RootActivity implements View.OnClickListener, Animation.AnimationListener,
		ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener, View.OnTouchListener {

	private static final String TAG = "ImagePreviewActivity";
	
	public static final String KEY_TOPIC = "topic";
	
	private RelativeLayout mToolBar = null;
	private ImageButton mBackBtn = null;
	
	private TextView mPageTxt = null;
	
	private GalleryViewPager mViewPager = null;
	private PagerAdapter mAdapter = null;
	
	private GestureDetector mGestureDetector = null;
	
	/**
	 * Whether the tool bar is meant to be visible; showToolBar flips it only when no page scroll
	 * is in progress.
	 */
	private boolean mShowToolBar = true;
	
	private Counselor counselor;
	
	/**
	 * Each entry is the value passed as the file parameter of the server's getFile URL. The
	 * adapter holds this same list instance.
	 */
	private List<String> albumUrlList = new ArrayList<String>();
	
	/**
	 * Starts as the requested page and is then overwritten by onPageScrolled; onFling compares it
	 * with the first and last page.
	 */
	private int mIndex = 0;
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);
		
		
		// The counselor extra is required, because its certificate field is read on the next
		// lines.
		counselor = (Counselor) getIntent().getSerializableExtra("counselor");
		// The start page comes from the "requestType" extra and defaults to 0, the first image.
		mIndex = getIntent().getIntExtra("requestType", 0);
		// This must run before setupViews, which sizes the page label and builds the adapter from
		// albumUrlList.
		buildImageUrls(counselor.getCertificateImgUrls(), albumUrlList);
		
		// The detector only sees events after onPageScrolled installs the activity as the pager's
		// touch listener.
		mGestureDetector = new GestureDetector(getApplicationContext(), mSimpleOnGestureListener);
		
		
		setupViews();
	}
	
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and toggles the tool bar; every other key goes to the default
		// handling.
		boolean returnValue = true;
		if (keyCode==KeyEvent.KEYCODE_MENU) {
			showToolBar(!mShowToolBar);
		}else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}




	private void setupViews() {
		mToolBar = (RelativeLayout) findViewById(R.id.tool_bar);
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		
		mPageTxt = (TextView) findViewById(R.id.page_text);
		// The label is 1-based: with mIndex 2 and five images it reads "3/5".
		setupPage(getCurrentIndex() + 1, albumUrlList.size());
		
		// Both animations report back to this activity, and onAnimationEnd uses them to settle the
		// tool bar's final visibility.
		mFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		mFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		mFadeIn.setAnimationListener(this);
		mFadeOut.setAnimationListener(this);
		
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);	
		// Keeps up to three pages inflated on each side of the current one, so their images start
		// loading before the user swipes to them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(this);
		
		mAdapter =  new ImagePagerAdapter(this, albumUrlList);
		mViewPager.setAdapter(mAdapter);
		
		
	
		getCurrentIndex();

		// This runs after setAdapter, so the pager has pages to select and opens on the requested
		// image.
		mViewPager.setCurrentItem(getCurrentIndex());
	}




	public int getCurrentIndex() {
		return mIndex;
	}
	
	private boolean mScrolling = false;
	/**
	 * Visibility changes at once and the fade plays on top. While the pager is dragging or
	 * settling the call does nothing, and mShowToolBar keeps its value.
	 */
	private void showToolBar(boolean flag) {
		if (!mScrolling) {
			if (flag) {
				mToolBar.setVisibility(View.VISIBLE);
				mFadeIn.reset();
				mToolBar.setAnimation(mFadeIn);
				mFadeIn.start();
			} else {
				mToolBar.setVisibility(View.GONE);
				mFadeOut.reset();
				mToolBar.setAnimation(mFadeOut);
				mFadeOut.start();
			}
			mToolBar.postInvalidate();
			mShowToolBar = flag;
		}
	}
	
	private void setupPage(int currentIndex, int size) {
		mPageTxt.setText(currentIndex + "/" + size);
	}
	
	@Override
	public void onAnimationStart(Animation anim) {
		
	}

	/**
	 * The ended animation is matched by identity, and the matching final visibility is set again.
	 */
	@Override
	public void onAnimationEnd(Animation anim) {
		if (anim==mFadeIn) {
			mToolBar.setVisibility(View.VISIBLE);
		}else if (anim==mFadeOut) {
			mToolBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
		
	}
	
	/**
	 * As a field initializer this runs when the activity is constructed, so it already exists when
	 * onCreate passes it to the detector.
	 */
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Returning false leaves the tap reported as not handled.
			showToolBar(!mShowToolBar);
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap closes the preview and is consumed.
			ImagePreviewActivity.this.finish();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			
			// A fling past the first or last page shows the activity's hint. Every branch returns
			// false, so a fling is never consumed here.
			if (mIndex==0 && e2.getX()>0 && velocityX>=FLING_VELOCITY) {
					// At the first page, a rightward fling of at least 1000, for example velocityX
					// 1200, shows the first-page hint.
					return ImagePreviewActivity.this.onFling(e1, e2, velocityX, velocityY);
			} else if (mIndex==mAdapter.getCount()-1 && e2.getX()>0 && 
					velocityX<=-FLING_VELOCITY) {
					// At the last page, a leftward fling of at most -1000, for example -1500,
					// shows the last-page hint.
					return ImagePreviewActivity.this.onFling(e1, e2, velocityX, velocityY);
			}
			
			return false;
			
		}

	};
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Whatever the detector reports decides whether the touch counts as consumed.
		return mGestureDetector.onTouchEvent(e);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dragging and settling set mScrolling, which blocks tool bar toggles. Settling and idle
	 * detach the touch listener, so the detector only gets events again once onPageScrolled
	 * reattaches it.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			mViewPager.setOnTouchListener(null);
			mIndex = 0;
			mScrolling = false;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			mScrolling = true;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			mViewPager.setOnTouchListener(null);
			mIndex = 0;
			mScrolling = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The listener is attached only when the pager rests exactly on the first or last page,
		// with a zero offset.
		if (position == 0 && positionOffset == 0.0f && positionOffsetPixels == 0) {
			mViewPager.setOnTouchListener(this);
		}else if (position == mAdapter.getCount() - 1 && positionOffset == 0.0f && positionOffsetPixels == 0) {
			mViewPager.setOnTouchListener(this);
		}
		mIndex = position;
	}

	@Override
	public void onPageSelected(int position) {
		// position is 0-based, so the label adds one.
		setupPage(position + 1, albumUrlList.size());
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it, shared
	 * by both onFling methods.
	 */
	private static final int FLING_VELOCITY = 1000;

	private Animation mFadeIn = null;
	private Animation mFadeOut = null;
	
	
	/**
	 * A positive velocityX, with the finger moving right, shows the first-page hint briefly. A
	 * negative one shows the last-page hint for longer. The fling is never consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e2.getX()>0 && velocityX>=FLING_VELOCITY) {
			Toast.makeText(getApplicationContext(), R.string.first_pic_page, Toast.LENGTH_SHORT).show();
		} else if (e2.getX()>0 && 
				velocityX<=-FLING_VELOCITY) {
			Toast.makeText(getApplicationContext(), R.string.last_pic_page, Toast.LENGTH_LONG).show();
		}
		return false;
	}
	
	
	
	/**
	 * The list is cleared only when the input is non-empty and the list exists. A parsed result
	 * with no entries leaves it empty.
	 */
	private void buildImageUrls(String albumPhotos,List<String> list) {
		if (!Tools.isEmpty(albumPhotos) && list != null) {
			list.clear();
			StringListResponse res = GlobalGSon.getInstance().fromJson(albumPhotos,StringListResponse.class);
			if (res != null && res.getStringList() != null && res.getStringList().size() > 0) {
				list.addAll(res.getStringList());
			}
		}

	}
	
	/**
	 * One page is an inflated gesture_image layout whose image is loaded from the server by file
	 * value.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		
		private LayoutInflater mInflater;
		private List<String> mResources;
		private Context mContext;
		private DisplayImageOptions mOptions;
		
		
		public ImagePagerAdapter(Context context, List<String> resources) {
			this.mResources = resources;
			this.mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A transparent image shows while loading, for an empty URI and on failure. Images are
			// cached in memory and on disk, so revisiting a page does not download the image
			// again.
			mOptions = new DisplayImageOptions.Builder()
					.showStubImage(android.R.color.transparent)
					.showImageForEmptyUri(android.R.color.transparent)
					.showImageOnFail(android.R.color.transparent)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			((GalleryViewPager)container).mCurrentView = (GestureImageView) ((ViewGroup)object).findViewById(R.id.image);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The layout is inflated with no parent and then added to the pager at index 0 below.
			ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.gesture_image, null);
			GestureImageView imageView = (GestureImageView) layout.findViewById(R.id.image);
			// A tap on the image also toggles the tool bar.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showToolBar(!mShowToolBar);
				}
			});
			// For an entry "a.jpg" the URL is URL_BASE followed by
			// "getFile.action?dir=picDir&file=a.jpg". The value is appended as it is.
			String url = WellaRaUserRequestData.URL_BASE
					+ "getFile.action?dir=picDir&file="
					+ mResources.get(position);
			ImageLoader.getInstance().displayImage(url, imageView, mOptions);
			((ViewPager) container).addView(layout, 0);
			return layout;
		}

		@Override
		public void destroyItem(View container, int position,
				Object object) {
			((ViewPager) container).removeView((View)object);
		}

		@Override
		public int getCount() {
			return mResources.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is its layout view itself.
			return (view.equals(object));
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it is given.
			return null;
		}
	
		@Override
		public void startUpdate(View container) {
		}
	
		@Override
		public void finishUpdate(View container) {
		}
	}
}
