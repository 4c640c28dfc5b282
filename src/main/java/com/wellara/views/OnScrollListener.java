/*
 * Page callbacks; HorizontalListView calls only onPageSelected, with the settled scroll divided by
 * its width.
 */
package com.wellara.views;

/**
 * 滚动监听器 目前仅实现onPageSelected
 * 
 *
 */
public interface OnScrollListener {

	/**
	 * page被选中 滚动结束后的页
	 */
	public void onPageSelected(int position);

	public void onPageScrolled(int positon, float positionOffset,
			int positionOffsetPixels);

	public void onPageScrollStateChanged(int state);

}
