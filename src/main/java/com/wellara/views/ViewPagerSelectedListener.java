package com.wellara.views;

/**
 * Told which page of a TabScrollViewPagerView is selected.
 */
public interface ViewPagerSelectedListener {
	void onItemSelectedCallBack(int position);
}
