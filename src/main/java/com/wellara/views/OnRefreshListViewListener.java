/*
 * Callbacks that RefreshListViewEx can query for refresh and next-page state and notify to start
 * either.
 */
package com.wellara.views;

public interface OnRefreshListViewListener {
	boolean isRefreshing(RefreshListViewEx listView);

	boolean isLoadingNext(RefreshListViewEx listView); 

	void onRefresh(RefreshListViewEx listView);
	
	void onLoadingNext(RefreshListViewEx listView, boolean fromEndDragPosition);
	
	boolean hasMore(RefreshListViewEx listView);
}
