package com.wellara.models;

/**
 * The cursor of one paged list: the sort key and id of the last item loaded, and whether the
 * back end has more. A new or reset PageLoad asks for the first page.
 */
public class PageLoad {
	private static final String FIRST_SORT = "";
	private static final long FIRST_ID = -1;

	private boolean hasMore = true;
	private String lastSort = FIRST_SORT;
	private long lastId = FIRST_ID;

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public String getLastSort() {
		return lastSort;
	}

	public void setLastSort(String lastSort) {
		this.lastSort = lastSort;
	}

	public long getLastId() {
		return lastId;
	}

	public void reset() {
		hasMore = true;
		lastSort = FIRST_SORT;
		lastId = FIRST_ID;
	}
}
