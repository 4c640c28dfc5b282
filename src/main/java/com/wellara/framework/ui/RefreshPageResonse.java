package com.wellara.framework.ui;

import java.util.List;

/**
 * One page of items, as a parser used with TabRefreshController hands it on.
 */
public class RefreshPageResonse<T> {
	private List<T> list;

	public List<T> getList() {
		return list;
	}
}
