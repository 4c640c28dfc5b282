/*
 * Shows a paged, refreshable list of announcements in a single-page view pager with its tab bar
 * hidden. createBeans builds parallel per-page arrays (PageLoad cursor, backing list, request
 * element, adapter), all indexed by page number. BaseViewPagerManager then asks the creator for
 * each page's request and adapter, and passes parsed responses to the listener, which fills the
 * shared list. createBeans must run before the manager is built because the creator reads those
 * arrays. On a first-page load, the newest announcement's time and id are saved to preferences.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.perference.BasePerference;
import com.wellara.models.PageLoad;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.adapter.GetAnnouncementAdapter;
import com.wellara.user.requests.GetAnnouncementListRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.views.BaseViewPagerManager;
import com.wellara.views.TabScrollViewPagerView;
import com.wellara.views.ViewPagerSelectedListener;

import java.util.ArrayList;

public class ActivityMessage extends RootActivity implements ViewPagerSelectedListener, View.OnClickListener {
	private ImageButton titlebar_text_return;
	private TextView titlebar_textview_title, titlebar_btn_ok;
	private TabScrollViewPagerView tpv;
	private BaseViewPagerManager viewPagerManager;
	/**
	 * The length of this array sets the size of every per-page array and the manager's page count,
	 * so with one entry only index 0 ever exists.
	 */
	private static String[] tabs = { "我的用户" };
	private PageLoad[] pageBeans;
	private ArrayList[] lists;
	private BaseViewPagerManager.HttpRequestElement[] elements;
	private BaseAdapter[] adapters;
	private ImageButton titlebar_btn_return;

	/**
	 * The listener turns parsed responses into list contents and advances the paging cursor held
	 * in the page's PageLoad.
	 */
	private BaseViewPagerManager.RefreshListener listener = new BaseViewPagerManager.RefreshListener() {
		@Override
		public void onProcessData(PageLoad page, int pageIndex, boolean isLoadNext, Object data) {

			if (data != null && data instanceof GetAnnouncementListRequest.GetAnnouncementResponse) {
				GetAnnouncementListRequest.GetAnnouncementResponse response = (GetAnnouncementListRequest.GetAnnouncementResponse) data;
				// A refresh (isLoadNext false) replaces the list, while a load-next keeps the old
				// items so the new page is appended after them.
				if (!isLoadNext) {
					lists[pageIndex].clear();
				}
				page.setHasMore(response.isHasMore());//是否还有数据
				if (response.getList() == null || response.getList().size() <= 0) {
				} else {
					// The last item is the oldest on this page, and its time becomes the
					// lastEndTime sent with the next request; with 10 items, that is item 9's
					// time.
					page.setLastSort(response.getList().get(response.getList().size()-1).getTime());
					// Item 0 is the newest announcement only on a refresh, so only then are its
					// time and id stored as the last-seen marker.
					if(!isLoadNext)
					{
						BasePerference.getInstance().save("announcementLastTime", response.getList().get(0).getTime());
						BasePerference.getInstance().save("announcementLastId", response.getList().get(0).getId()+"");
					}
				}
				// A refresh that returns an empty or null list still clears the list above, so the
				// page ends up empty rather than keeping stale rows.
				if (response.getList() != null) {
					lists[pageIndex].addAll(response.getList());
				}
			}

		}

		@Override
		public void onDidLoadData(int pageIndex, boolean isLoadNext, boolean isSuccess) {

		}
	};

	private BaseViewPagerManager.NetWorkRequestElementCreator creator = new BaseViewPagerManager.NetWorkRequestElementCreator() {
		@Override
		public int getAdapterType(int pageIndex) {
			switch (pageIndex) {
			case 0:
				return 0;
			default:
				return 0;
			}
		}

		@Override
		public BaseAdapter getViewAdapter(BaseAdapter adapter, int pageIndex) {
			int type = getAdapterType(pageIndex);
			switch (type) {
			case 0: {
				GetAnnouncementAdapter uNewAdapter = null;
				if (adapter == null) {
					uNewAdapter = (GetAnnouncementAdapter) adapters[pageIndex];
					adapter = uNewAdapter;
				} else {
					uNewAdapter = (GetAnnouncementAdapter) adapter;
				}
				uNewAdapter.setList(lists[pageIndex]);
				break;
			} 
			}
			return adapter;
		}

		@Override
		public void freeAdapter(BaseAdapter adapter, int pageIndex) {
			if (adapter == null) {
				return;
			}
			int type = getAdapterType(pageIndex);
			switch (type) {
			case 0: {
				GetAnnouncementAdapter uNewAdapter = null;
				uNewAdapter = (GetAnnouncementAdapter) adapters[pageIndex];
				adapter = uNewAdapter;
				uNewAdapter.setList(null);
				break;
			}
			}
		}
		
		@Override
		public PageLoad getPageLoad(int pageIndex) {
			return pageBeans[pageIndex];
		}
		@Override
		public BaseViewPagerManager.HttpRequestElement creatElement(int pageIndex, PageLoad page, boolean isLoadNextPage) {
			WellaRaUserRequestData uRequestData = (WellaRaUserRequestData) elements[pageIndex].requestData;
			uRequestData.addPostParam("userType", "1");
			uRequestData.addPostParam("userId", AppContext.user.getUserId() + "");
			uRequestData.addPostParam("lastEndTime", page.getLastSort());
			uRequestData.addPostParam("lastId", page.getLastId()+"");
			uRequestData.addPostParam("pageSize", "10");
			return elements[pageIndex];
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_adapter);

		// This must come before the manager is created, because the creator and listener index
		// into the arrays it fills.
		createBeans();

		tpv = (TabScrollViewPagerView) findViewById(R.id.id_tab_scroll_refresh);
		viewPagerManager = new BaseViewPagerManager(this, tabs.length, "BaseViewPagerManager", creator);
		viewPagerManager.setRefreshListener(listener);
		// With only one page, the tab bar is hidden and the pager shows just the list.
		tpv.hideTabBar();
		tpv.setViewPagerDataSource(viewPagerManager);
		tpv.setSelectedListener(this);
		tpv.setTabItems(tabs, true);
		// This is called only after the data source, selection listener and tab items are
		// attached.
		tpv.notifyRefresh();
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void initView() {
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("系统消息");
		
		titlebar_text_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_text_return.setVisibility(View.VISIBLE);
		titlebar_text_return.setOnClickListener(this);
	}

	private void createBeans() {
		pageBeans = new PageLoad[tabs.length];
		lists = new ArrayList[tabs.length];
		elements = new BaseViewPagerManager.HttpRequestElement[tabs.length];
		adapters = new BaseAdapter[tabs.length];

		for (int i = 0; i < tabs.length; i++) {
			pageBeans[i] = new PageLoad();
			switch (i) {
			case 0:
				elements[i] = new BaseViewPagerManager.HttpRequestElement();
				elements[i].parser = new GetAnnouncementListRequest.GetAnnouncementListParser();
				elements[i].requestData = new WellaRaUserRequestData(WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_ANNOUNCEMENT);
				elements[i].requestData.setGet(false);
				lists[i] = new ArrayList();
				// The adapter receives the same list instance the listener fills, so the rows
				// change when lists[0] is updated.
				adapters[i] = new GetAnnouncementAdapter(this, lists[i]);
				break;
			
			}

		}
	}

	public void exit() {
		finish();
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public void onItemSelectedCallBack(int selected) {
		switch (selected) {
		case 0:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			exit();
			break;
		}
	}

}
