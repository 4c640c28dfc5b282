package com.wellara.views;

import android.content.Context;

/**
 * The RefreshListView that OnRefreshListViewListener's callbacks name.
 */
public class RefreshListViewEx extends RefreshListView {

	public RefreshListViewEx(Context context) {
		super(context);
	}
}
