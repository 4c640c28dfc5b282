package com.wellara.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tabbed pager that the list screens' layout holds.
 */
public class TabScrollViewPagerView extends TabScrollViewPagerViewEx {

	public TabScrollViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
