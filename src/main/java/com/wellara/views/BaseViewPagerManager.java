/*
 * Per-page state lives in a Page record indexed by pager position. getViewItem builds the adapter
 * through the creator and restores the saved scroll; freeViewItem saves the scroll and hands the
 * adapter back. A refresh resets the page's PageLoad cursor before loading; a load-next reuses it.
 * Each load bumps the page's sequence number, and a response whose number no longer matches is
 * dropped.
 */
package com.wellara.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.net.HttpRequestData;
import com.common.perference.BasePerference;
import com.common.util.Tools;
import com.wellara.framework.ui.TabRefreshController;
import com.wellara.models.PageLoad;

/**
 * Feeds the pages of a TabScrollViewPagerView: one RefreshListView a page, loaded page by page
 * through the cursor in the page's PageLoad. The screen's creator builds each request and its
 * listener merges the data; the manager then refreshes the list, its header and its footer.
 */
public class BaseViewPagerManager implements TabScrollViewPagerViewEx.ViewPagerDataSource,
		ViewPagerSelectedListener, RefreshListView.OnRefreshListener {

	public static class HttpRequestElement extends TabRefreshController.NetWorkRequestElement {
	}

	public interface NetWorkRequestElementCreator {
		HttpRequestElement creatElement(int position, PageLoad pageLoad, boolean isLoadNext);

		int getAdapterType(int position);

		BaseAdapter getViewAdapter(BaseAdapter adapter, int position);

		void freeAdapter(BaseAdapter adapter, int position);

		PageLoad getPageLoad(int position);
	}

	public interface RefreshListener {
		void onProcessData(PageLoad pageLoad, int position, boolean isLoadNext, Object data);

		void onDidLoadData(int position, boolean isLoadNext, boolean success);
	}

	/**
	 * Page status: IDLE can load the next page, REFRESH and LOAD_NEXT have a request in flight,
	 * ERROR means the last load failed, DONE means no more data.
	 */
	private static final int IDLE = 0;
	private static final int REFRESH = 1;
	private static final int LOAD_NEXT = 2;
	private static final int ERROR = 3;
	private static final int DONE = 4;

	private static class Page {
		RefreshListView listView;
		BaseAdapter adapter;
		int status = IDLE;
		/**
		 * Starts true so every page refreshes the first time it is shown.
		 */
		boolean stale = true;
		/**
		 * Tells a failed refresh from a failed load-next, so a footer click retries the right one.
		 */
		boolean refreshFailed;
		/**
		 * Bumped by each load; a response carrying an older value is ignored.
		 */
		int seq;
		PageRequest request;
		/**
		 * Scroll position saved by freeViewItem and restored by getViewItem; 0 and 0 on first
		 * show.
		 */
		int firstVisible;
		int top;
	}

	private static class PageRequest extends AbstractRequester {
		private final HttpRequestElement element;

		PageRequest(HttpRequestElement element) {
			this.element = element;
		}

		@Override
		protected HttpRequestData createSendData() {
			return element.requestData;
		}

		@Override
		protected AbstractParser createParser() {
			return element.parser;
		}
	}

	private final Context context;
	private final String timeKey;
	private final NetWorkRequestElementCreator creator;
	private final Page[] pages;
	private RefreshListener refreshListener;

	public BaseViewPagerManager(Context context, int pageCount, String timeKey,
			NetWorkRequestElementCreator creator) {
		this.context = context;
		this.timeKey = timeKey;
		this.creator = creator;
		pages = new Page[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pages[i] = new Page();
			pages[i].listView = new RefreshListView(context);
			// The tag is the page index; every list callback reads it back to find its Page.
			pages[i].listView.setTag(i);
			pages[i].listView.setOnRefreshListener(this);
			// Key is timeKey plus the index, e.g. "news" and page 2 give "news2".
			pages[i].listView.setLastUpdated(BasePerference.getInstance(context).getString(timeKey + i, "还未更新过"));
		}
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Every page loads anew from its first page when it is next shown.
	 */
	public void setNeedRefresh() {
		for (Page page : pages) {
			page.stale = true;
		}
	}

	@Override
	public Object getViewItem(View container, int position) {
		Page page = pages[position];
		page.adapter = creator.getViewAdapter(null, position);
		page.listView.setAdapter(page.adapter);
		page.listView.setSelectionFromTop(page.firstVisible, page.top);
		refreshIfStale(page);
		return page.listView;
	}

	@Override
	public void freeViewItem(ViewGroup container, int position, Object object) {
		Page page = pages[position];
		// With no child rows getChildAt(0) would be null, so the previous scroll position is kept.
		if (page.listView.getChildCount() > 0) {
			page.firstVisible = page.listView.getFirstVisiblePosition();
			page.top = page.listView.getChildAt(0).getTop();
		}
		creator.freeAdapter(page.adapter, position);
	}

	@Override
	public void onItemSelectedCallBack(int position) {
		refreshIfStale(pages[position]);
	}

	private void refreshIfStale(Page page) {
		// Skipped while a refresh already runs, so a page is not refreshed twice at once.
		if (page.stale && page.status != REFRESH) {
			page.listView.setRefresh(true);
		}
	}

	@Override
	public void onRefresh(RefreshListView listView) {
		int position = (Integer) listView.getTag();
		Page page = pages[position];
		if (page.status == REFRESH) {
			return;
		}
		// A load-next in flight is cancelled; even if its response still arrives, the bumped
		// sequence number drops it.
		if (page.request != null) {
			page.request.cancel(true);
		}
		page.status = REFRESH;
		// Cleared when the refresh starts, not when it succeeds, so a failed refresh is retried
		// through the footer, not by selecting the page again.
		page.stale = false;
		// Footer codes as this class uses them: 0 more to load, 1 loading, 2 no more, 3 error.
		listView.setFooterView(0);
		PageLoad pageLoad = creator.getPageLoad(position);
		pageLoad.reset();
		load(position, pageLoad, false);
	}

	@Override
	public void onLoadingNext(RefreshListView listView, boolean isClickFooter) {
		int position = (Integer) listView.getTag();
		Page page = pages[position];
		// After a failed refresh there is no first page to continue from, so a footer click
		// reloads from the start.
		if (isClickFooter && page.status == ERROR && page.refreshFailed) {
			onRefresh(listView);
		} else if (page.status == IDLE || (isClickFooter && page.status == ERROR)) {
			page.status = LOAD_NEXT;
			listView.setFooterView(1);
			load(position, creator.getPageLoad(position), true);
		}
	}

	private void load(final int position, final PageLoad pageLoad, final boolean isLoadNext) {
		final Page page = pages[position];
		// Example: a load-next gets seq 1, a refresh then gets seq 2; when the first response
		// arrives its 1 differs from 2 and it is dropped.
		final int seq = ++page.seq;
		page.request = new PageRequest(creator.creatElement(position, pageLoad, isLoadNext));
		page.request.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				if (seq != page.seq) {
					return;
				}
				page.request = null;
				// A successful response with null data counts as a failure.
				boolean success = response.isSuccess() && response.getData() != null;
				if (success) {
					if (refreshListener != null) {
						refreshListener.onProcessData(pageLoad, position, isLoadNext, response.getData());
					}
					if (page.adapter != null) {
						page.adapter.notifyDataSetChanged();
					}
					if (!isLoadNext) {
						String now = Tools.getCurrentDateStr();
						BasePerference.getInstance(context).save(timeKey + position, now);
						page.listView.setLastUpdated(now);
					}
					// Read after onProcessData, so any change it made to the cursor decides
					// whether more can load.
					page.status = pageLoad.isHasMore() ? IDLE : DONE;
					page.listView.setFooterView(pageLoad.isHasMore() ? 0 : 2);
				} else {
					page.status = ERROR;
					page.refreshFailed = !isLoadNext;
					page.listView.setFooterView(3);
				}
				page.listView.onRefreshComplete();
				if (refreshListener != null) {
					refreshListener.onDidLoadData(position, isLoadNext, success);
				}
			}
		});
	}

	@Override
	public boolean isLoadingNext(RefreshListView listView) {
		// True for every state but IDLE, so ERROR and DONE also block automatic load-next.
		return pages[(Integer) listView.getTag()].status != IDLE;
	}

	@Override
	public boolean isRefreshing(RefreshListView listView) {
		return pages[(Integer) listView.getTag()].status == REFRESH;
	}

	@Override
	public boolean hasMore(RefreshListView listView) {
		return creator.getPageLoad((Integer) listView.getTag()).isHasMore();
	}
}
