package com.wellara.models;

/**
 * The page-number state of one paged list: the page size, the last page loaded (0 before any)
 * and whether the back end has more.
 */
public class PageBean {
	private final int pageSize;
	private int currentPage;
	private boolean hasMore = true;

	public PageBean(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public boolean hasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void reset() {
		currentPage = 0;
		hasMore = true;
	}
}
