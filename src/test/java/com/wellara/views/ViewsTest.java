/*
 * Drives the app's custom widgets inside a Robolectric activity: an ad pager with page dots, a tab
 * switcher, horizontal lists, a gallery pager, a fling animation, a pager container, a letter
 * index bar and a list row. It feeds them synthetic touches and main-looper time, then checks what
 * they show and which callbacks they report. Shared helpers build adapters of fixed-width text
 * labels, dispatch single touch events and advance the looper clock. JUnit makes a new instance
 * for each test, so every test gets a fresh activity and an empty seen list.
 */
package com.wellara.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.user.BackEndTest;
import com.wellara.user.R;
import com.wellara.user.adapter.LnnermostMentalityAdapter;
import com.wellara.user.preview.widget.FlingAnimation;
import com.wellara.user.preview.widget.GalleryViewPager;
import com.wellara.user.widget.IndexView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Extends BackEndTest for its helpers that read the screens; no view here asks the back end. */
public class ViewsTest extends BackEndTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Callbacks append their names here in call order, and the tests compare whole sequences
	 * against it.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Test
	public void advertiseSwipesToTheNextPictureAndMarksItsDot() {
		final AdvertiseView adv = new AdvertiseView(activity, 300, 100);
		HorizontalListView pager = adv.getViewPager();
		pager.setAdapter(items("广告", 3, 300));
		pager.setPageEnabled(true);
		pager.setOnScrollListener(new OnScrollListener() {
			public void onPageSelected(int position) {
				// This forwarding is what moves the dots; the dot assertions at the end depend on
				// it.
				adv.setSelected(position);
			}

			public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		adv.initDots(3, 0);
		activity.setContentView(adv);
		idle(0);
		// Dot 0 starts selected (initDots(3, 0)), so its bitmap stands for "selected" in the
		// identity checks that follow.
		Bitmap selected = dot(adv, 0);
		assertNotSame(selected, dot(adv, 1));

		// This drags 190 px to the left, from x = 250 to x = 60, before lifting.
		touch(pager, MotionEvent.ACTION_DOWN, 250, 50);
		touch(pager, MotionEvent.ACTION_MOVE, 240, 50);
		touch(pager, MotionEvent.ACTION_MOVE, 60, 50);
		touch(pager, MotionEvent.ACTION_UP, 60, 50);
		// 200 ms of main-looper time lets the snap scroll run before the final draws are
		// simulated.
		idle(200);
		// the next frames' draws: the last step of the snap, then its end
		pager.computeScroll();
		pager.computeScroll();
		assertEquals(300, pager.getScrollX());
		assertNotNull(withText(pager, "广告1"));
		assertSame(selected, dot(adv, 1));
		assertNotSame(selected, dot(adv, 0));
	}

	@Test
	public void tabSwitchShowsTheTappedTabsContent() {
		BaseTabSwitchView tabs = (BaseTabSwitchView) LayoutInflater.from(activity).inflate(R.layout.main_tab_layout, null);
		// The trailing 0 opens tab 0 first, so its content reports -1 as the previous tab.
		tabs.setTabSwitchViewDataSource(new BaseTabSwitchView.TabSwitchViewDataSource() {
			public View getTabView(int index) {
				return label(null, index == 0 ? "动态" : "消息");
			}

			public View getView(int index, View convertView, int lastSelectIndex) {
				return label(convertView, "内容" + index + "，之前" + lastSelectIndex);
			}

			public void onTabViewDidSelect(int index, View view, boolean selected) {
				view.setSelected(selected);
			}

			public int getViewCount() {
				return 2;
			}
		}, 0);
		activity.setContentView(tabs);
		ViewGroup content = tabs.findViewById(R.id.id_content_layout);
		assertNotNull(withText(content, "内容0，之前-1"));
		View first = content.getChildAt(0);

		View message = withText(tabs, "消息");
		message.performClick();
		assertNotNull(withText(content, "内容1，之前0"));
		// The same child stays in place, because the data source writes the new text into the
		// convertView it is handed.
		assertSame(first, content.getChildAt(0));
		assertTrue(message.isSelected());
		assertFalse(withText(tabs, "动态").isSelected());

		// Refreshing to tab 1 rebuilds the content as a first showing: the previous index is -1
		// again, not 0.
		tabs.refreshLayout(1);
		assertTrue(withText(tabs, "消息").isSelected());
		assertNotNull(withText(content, "内容1，之前-1"));
	}

	@Test
	public void horizontalListFromALayoutFillsItsWidthOnceMeasuredAndAfterALongStep() {
		HorizontalListView list = new HorizontalListView(activity, null);
		// Twenty items, each 50 px wide, in a 300 px list: items 0–5 fill x = 0..300.
		list.setAdapter(items("项", 20, 50));
		activity.setContentView(list, new ViewGroup.LayoutParams(300, 100));
		idle(0);
		assertNotNull(withText(list, "项5"));

		// The window now spans x = 200..500, which holds items 4–9 (item 9 covers 450..500). Item
		// 3 ends at 200, so its view must be gone.
		list.scrollTo(200, 0);
		assertNotNull(withText(list, "项9"));
		assertEquals(null, withText(list, "项3"));
	}

	@Test
	public void galleryPagerTakesATouchBeforeItsFirstPicture() {
		// Nothing has been loaded into the pager; the test passes as long as dispatching these
		// touches throws nothing.
		GalleryViewPager pager = new GalleryViewPager(activity);
		activity.setContentView(pager);
		touch(pager, MotionEvent.ACTION_DOWN, 100, 50);
		touch(pager, MotionEvent.ACTION_MOVE, 60, 50);
		touch(pager, MotionEvent.ACTION_UP, 60, 50);
	}

	@Test
	public void flingAlongOneAxisKeepsGoing() {
		FlingAnimation fling = new FlingAnimation();
		// Only the X velocity is set, and update must still report that the fling continues.
		fling.setVelocityX(1000);
		assertTrue(fling.update(null, 16));
	}

	@Test
	public void pagerContainerReusesAFreedPageForAnother() {
		TabScrollViewPagerView tpv = new TabScrollViewPagerView(activity, null);
		tpv.setViewPagerDataSource(new BaseViewPagerContainer(activity, new BaseViewPagerContainer.ViewPagerTabDataSource() {
			public void freeView(int index, View tabView) {
				seen.add("free" + index);
			}

			public View getView(int index, View convertView) {
				seen.add(convertView == null ? "new" + index : "reuse" + index);
				return label(convertView, "页" + index);
			}

			public int getViewType(int position) {
				return 0;
			}
		}));
		tpv.setTabItems(new String[] { "一", "二", "三", "四" }, true);
		activity.setContentView(tpv);
		idle(0);
		withText(tpv, "二").performClick();
		idle(1000);
		withText(tpv, "三").performClick();
		idle(1000);
		assertNotNull(withText(tpv, "页2"));
		// Three fresh pages are built, then page 0 is freed before page 3 is built from its view.
		// This works because getViewType gives 0 for every position, so any freed view fits.
		assertEquals(Arrays.asList("new0", "new1", "new2", "free0", "reuse3"), seen);
	}

	@Test
	public void indexBarReportsTheTouchedLetter() {
		IndexView index = new IndexView(activity);
		List<String> letters = new ArrayList<String>();
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add("" + c);
		}
		index.setIndeces(letters);
		index.setOnIndexTouchedListener(new IndexView.OnIndexTouchedListener() {
			public void onIndexTouched(String indexText, int i) {
				seen.add(indexText + i);
			}

			public void onIndexTouchDown() {
			}

			public void onIndexTouchUp() {
				seen.add("up");
			}
		});
		// 26 letters in 260 px gives 10 px per letter: y = 25 maps to index 2 ("C") and y = 255
		// maps to index 25 ("Z").
		index.layout(0, 0, 20, 260);
		touch(index, MotionEvent.ACTION_DOWN, 10, 25);
		touch(index, MotionEvent.ACTION_MOVE, 10, 255);
		touch(index, MotionEvent.ACTION_UP, 10, 255);
		assertEquals("C2", seen.get(0));
		assertEquals(Arrays.asList("Z25", "up"), seen.subList(seen.size() - 2, seen.size()));

		// At 20 px tall, each letter gets 20/26 px, so y = 10 maps to 10 × 26 / 20 = 13, which is
		// "N".
		index.layout(0, 0, 20, 20);
		touch(index, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("N13", seen.get(seen.size() - 1));
		index.setIndeces(new ArrayList<String>());
		// With no letters, a touch reports nothing, so the last entry stays "N13".
		touch(index, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("N13", seen.get(seen.size() - 1));
	}

	@Test
	public void mentalityRowShowsTheNickname() {
		LnnermostMentalityAdapter.CellData cell = new LnnermostMentalityAdapter.CellData();
		cell.nickName = "小明";
		// A null convertView makes the adapter build a fresh row.
		View row = new LnnermostMentalityAdapter(activity, Arrays.asList(cell)).getView(0, null, null);
		assertEquals("小明", text(row, R.id.nickname_textview));
	}

	private BaseScrollAdapter items(final String name, final int count, final int width) {
		return new BaseScrollAdapter() {
			public View getView(int position, ViewGroup parent, View convertView) {
				return label(convertView, name + position);
			}

			public int getCount() {
				return count;
			}

			public int getViewOffsetPosition(int position, ViewGroup parent) {
				// Position × width is the item's left edge; here items never overlap and leave no
				// gaps.
				return position * width;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public void removeView(int position, ViewGroup parent, View itemView) {
			}
		};
	}

	private TextView label(View convertView, String text) {
		// Reusing the given view, rather than making a new one, lets tests detect reuse by object
		// identity.
		TextView label = convertView != null ? (TextView) convertView : new TextView(activity);
		label.setText(text);
		return label;
	}

	private static Bitmap dot(AdvertiseView adv, int i) {
		// Child 1 of the ad view is taken as the dot row, and each dot must hold a BitmapDrawable,
		// or the casts throw.
		ImageView dot = (ImageView) ((ViewGroup) adv.getChildAt(1)).getChildAt(i);
		return ((BitmapDrawable) dot.getDrawable()).getBitmap();
	}

	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time and the event time are equal, and the meta state is 0. Each call is a
		// separate gesture step with no history.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock by millis, running the tasks that fall due;
		// idle(0) runs only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
