package com.wellara.framework.ui;

import java.util.List;

/**
 * One page of items and whether the back end has more, as a parser used with
 * TabRefreshController hands them on.
 */
public class RefreshPageResonse<T> {
	private boolean hasMore;
	private List<T> list;

	public boolean isHasMore() {
		return hasMore;
	}

	public List<T> getList() {
		return list;
	}
}
