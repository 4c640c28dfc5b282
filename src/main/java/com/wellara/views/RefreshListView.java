/*
 * A ListView that opens a header when the list is pulled down from its top and asks its listener
 * for the next page once the last row is in view. Touch events drive the header through
 * pull-to-refresh, release-to-refresh and refreshing, and the size of the header's top padding
 * sets how much of it shows. The list keeps only its own header state. Whether a refresh or a load
 * is running, and whether more exists, is asked of the listener each time, so that listener must
 * keep those flags. Callers end a refresh with onRefreshComplete and set the footer text with
 * setFooterView.
 */
package com.wellara.views;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh in its header and load-more in its footer. Pulling the top of
 * the list down past the header's height and letting go refreshes; reaching the end loads the
 * next page while the listener has more. Footer states: 0 idle, 1 loading, 2 no more, 3 error (a
 * click retries).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The list asks isRefreshing, isLoadingNext and hasMore before starting any load, so the
	 * listener holds the loading state.
	 */
	public interface OnRefreshListener {
		void onRefresh(RefreshListView listView);

		void onLoadingNext(RefreshListView listView, boolean isClickFooter);

		boolean isLoadingNext(RefreshListView listView);

		boolean isRefreshing(RefreshListView listView);

		boolean hasMore(RefreshListView listView);
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private final LinearLayout header;
	private final ProgressBar headerProgress;
	private final TextView headerTips;
	private final TextView headerLastUpdated;
	private final int headerHeight;
	private final TextView footer;
	private int footerState;
	private int state = DONE;
	/**
	 * The Y position where the pull began, or -1 while no pull is being tracked because the list
	 * is not at its top.
	 */
	private float startY = -1;
	private OnRefreshListener listener;

	public RefreshListView(Context context) {
		super(context);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerTips = new TextView(context);
		headerLastUpdated = new TextView(context);
		header.addView(headerProgress);
		header.addView(headerTips);
		header.addView(headerLastUpdated);
		// Measuring with a zero (unspecified) spec gives the header's natural height before any
		// layout. That height hides the header through a negative top padding and is the pull
		// distance a refresh needs.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// For example, a 160 px header gives the footer 40 px of padding above and below its text.
		int padding = headerHeight / 4;
		footer.setPadding(0, padding, 0, padding);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the error footer retries, and it passes true so the listener can tell a tap
				// from a scroll.
				if (footerState == 3 && listener != null) {
					listener.onLoadingNext(RefreshListView.this, true);
				}
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		showHeader(DONE, -headerHeight);
		setFooterView(0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setLastUpdated(String text) {
		headerLastUpdated.setText("最近更新：" + text);
	}

	/**
	 * Shows the refreshing header; with notify, also asks the listener to refresh.
	 */
	public void setRefresh(boolean notify) {
		showHeader(REFRESHING, 0);
		// Scrolls to the top so the header, now at zero padding, is in view.
		setSelection(0);
		if (notify && listener != null) {
			listener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		showHeader(DONE, -headerHeight);
	}

	public void setFooterView(int state) {
		footerState = state;
		switch (state) {
		case 1:
			footer.setText("正在加载...");
			break;
		case 2:
			footer.setText("已全部加载");
			break;
		case 3:
			footer.setText("加载失败，点击重试");
			break;
		// Any value but 1, 2 or 3 shows the idle text, and footerState keeps the value for the
		// click check.
		default:
			footer.setText("上拉加载更多");
			break;
		}
	}

	private void showHeader(int newState, int paddingTop) {
		state = newState;
		header.setPadding(0, paddingTop, 0, 0);
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerTips.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
	}

	private boolean refreshing() {
		// The listener's flag also counts, so a refresh started elsewhere blocks both pulling and
		// load-more.
		return state == REFRESHING || (listener != null && listener.isRefreshing(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches its top only partway through the move, the pull is measured from
			// that point.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && !refreshing()) {
				// The cast applies before the division, so the pull is half the finger's travel.
				// With a 120 px header, 300 px of travel gives 150: release-to-refresh with a top
				// padding of 30. 100 px gives 50: pull-to-refresh with a padding of -70.
				int pulled = (int) (ev.getY() - startY) / 2;
				if (pulled > 0) {
					showHeader(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, pulled - headerHeight);
					// Consuming the move keeps the list from scrolling while the header is dragged
					// open.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Released past the header's height, the refresh starts and the listener is told;
			// released short of it, the header hides again.
			if (state == RELEASE_TO_REFRESH) {
				setRefresh(true);
			} else if (state == PULL_TO_REFRESH) {
				onRefreshComplete();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Required by the scroll-listener interface; changes of scroll state are ignored.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This holds whenever the last row, the footer included, is in view, so it comes true on
		// many scroll callbacks. The listener's loading and hasMore answers keep a second load
		// from starting, and the visibleItemCount check stops it firing before layout.
		if (listener != null && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& !refreshing() && !listener.isLoadingNext(this) && listener.hasMore(this)) {
			listener.onLoadingNext(this, false);
		}
	}
}
