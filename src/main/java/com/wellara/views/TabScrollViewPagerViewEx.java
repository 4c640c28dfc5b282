/*
 * A vertical layout with a horizontally scrolling row of equal-width tabs above a ViewPager. The
 * pager builds its pages by calling the data source. The adapter keeps the live pages by position,
 * so a single page or every page can be rebuilt on demand. A tab tap or a swipe ends in selected,
 * which colours the tab and tells the selected listener, and the data source as well when it
 * implements that interface. setTabItems sets the page count and must be called after a data
 * source is set for any page to appear.
 */
package com.wellara.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.user.R;

/**
 * A row of tabs over a ViewPager whose pages come from a ViewPagerDataSource. A tab tap or a
 * swipe selects a page and tells the selected listener, and the data source too when it is one.
 */
public class TabScrollViewPagerViewEx extends LinearLayout {

	/**
	 * getViewItem must return a View, because the adapter casts the result and adds it to the
	 * pager. freeViewItem is called after that view has been removed.
	 */
	public interface ViewPagerDataSource {
		Object getViewItem(View container, int position);

		void freeViewItem(ViewGroup container, int position, Object object);
	}

	private static final int SELECTED_COLOR = Color.rgb(0x1e, 0x88, 0xe5);
	private static final int UNSELECTED_COLOR = Color.rgb(0x75, 0x75, 0x75);
	/**
	 * These are values of refreshing. NONE keeps every page, ALL rebuilds every page, and a value
	 * of zero or more rebuilds only that position. Both sentinels are negative, so neither can
	 * match a position.
	 */
	private static final int REFRESH_NONE = -2;
	private static final int REFRESH_ALL = -1;

	private final HorizontalScrollView tabScroll;
	private final LinearLayout tabBar;
	private final ViewPager pager;
	/**
	 * Live page views by position, filled and emptied by the adapter, so that getItemPosition can
	 * find the view to rebuild.
	 */
	private final SparseArray<Object> pages = new SparseArray<Object>();
	private String[] items = new String[0];
	private ViewPagerDataSource dataSource;
	private ViewPagerSelectedListener selectedListener;
	private int refreshing = REFRESH_NONE;

	public TabScrollViewPagerViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabScroll = new HorizontalScrollView(context);
		// Filling the viewport lets the tab row stretch to the full width, so the tabs of weight 1
		// share it equally.
		tabScroll.setFillViewport(true);
		tabBar = new LinearLayout(context);
		tabScroll.addView(tabBar);
		addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pager = new ViewPager(context);
		pager.setId(R.id.viewpager);
		// The adapter is set by a field initializer, and those run before this constructor's body,
		// so it is already non-null here.
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected(position);
			}
		});
		// A height of 0 with a weight of 1 gives the pager all the height the tab row leaves.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setViewPagerDataSource(ViewPagerDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setSelectedListener(ViewPagerSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	/**
	 * One tab a page; with toFirst the first page is shown.
	 */
	public void setTabItems(String[] items, boolean toFirst) {
		this.items = items;
		tabBar.removeAllViews();
		for (int i = 0; i < items.length; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(items[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Changing the page fires onPageSelected, which colours the tab and tells the
					// listeners.
					pager.setCurrentItem(position);
				}
			});
			tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Needed so that getCount's new length reaches the pager.
		adapter.notifyDataSetChanged();
		if (toFirst) {
			pager.setCurrentItem(0);
		}
		// Colours the tab of the page shown even when no page change has fired.
		markTab(pager.getCurrentItem());
	}

	/**
	 * Builds every page anew.
	 */
	public void notifyRefresh() {
		rebuild(REFRESH_ALL);
	}

	/**
	 * Builds the page at position anew; the page shown, if another, is told it is selected, so
	 * that it can check itself.
	 */
	public void notifyRefresh(int position) {
		rebuild(position);
		if (pager.getCurrentItem() != position) {
			selected(pager.getCurrentItem());
		}
	}

	public void hideTabBar() {
		tabScroll.setVisibility(GONE);
	}

	private void rebuild(int which) {
		// ViewPager asks getItemPosition about its pages inside notifyDataSetChanged, so the flag
		// only has to hold for that call. Resetting it keeps later notifications, such as the one
		// from setTabItems, from rebuilding pages.
		refreshing = which;
		adapter.notifyDataSetChanged();
		refreshing = REFRESH_NONE;
	}

	private void selected(int position) {
		markTab(position);
		if (selectedListener != null) {
			selectedListener.onItemSelectedCallBack(position);
		}
		// The data source hears selections only when it also implements ViewPagerSelectedListener.
		if (dataSource instanceof ViewPagerSelectedListener) {
			((ViewPagerSelectedListener) dataSource).onItemSelectedCallBack(position);
		}
	}

	private void markTab(int position) {
		// Every child of the tab row is a TextView made by setTabItems. A position out of range
		// leaves every tab in the unselected colour.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			((TextView) tabBar.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
		}
	}

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			// There are no pages until a data source is set, so instantiateItem never calls a null
			// source.
			return dataSource == null ? 0 : items.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = (View) dataSource.getViewItem(container, position);
			container.addView(page);
			pages.put(position, page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// The entry is dropped before the page is freed, so pages holds only the views the
			// pager still shows.
			pages.remove(position);
			dataSource.freeViewItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object that instantiateItem returns, so identity
			// decides.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy that page and instantiate it again. For
			// example, notifyRefresh(2) sets refreshing to 2, and only the object equal to
			// pages.get(2) gets NONE, while the other pages stay.
			if (refreshing == REFRESH_ALL || (refreshing >= 0 && pages.get(refreshing) == object)) {
				return POSITION_NONE;
			}
			return POSITION_UNCHANGED;
		}
	};
}
