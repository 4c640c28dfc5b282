/*
 * Shows a three-tab paged list of account deals. createBeans builds four arrays indexed by tab
 * position: a PageLoad cursor, a backing list, a POST request element for the deal-list URL, and
 * an AccountDetailListAdapter bound to that list. BaseViewPagerManager runs the loading. It asks
 * creator for a tab's request element, then passes the parsed response to listener.onProcessData,
 * which resets or appends that tab's list and moves its cursor. Both callbacks index the arrays,
 * so createBeans must run before the manager is built.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellara.models.PageLoad;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.adapter.AccountDetailListAdapter;
import com.wellara.user.requests.GetDealListRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.views.BaseViewPagerManager;
import com.wellara.views.TabScrollViewPagerView;
import com.wellara.views.ViewPagerSelectedListener;

import java.util.ArrayList;

public class ActivityAccountsDetailList extends RootActivity implements
		ViewPagerSelectedListener, View.OnClickListener {
	/**
	 * The tab count sets every array length. Tab order matches the type values sent in
	 * creatElement.
	 */
	private static String[] tabs = new String[] {"全部","充值","消费"};
	private TabScrollViewPagerView tpv;
	private ImageButton titlebar_text_return,titlebar_btn_return;
	private TextView titlebar_textview_title,titlebar_btn_ok;
	
	private BaseViewPagerManager viewPagerManager;
	private PageLoad pageBeans[]; // 分页请求bean
	/**
	 * Each list is the same object its adapter was built with, so what onProcessData adds is what
	 * that tab shows.
	 */
	private ArrayList lists[];
	private BaseViewPagerManager.HttpRequestElement elements[];
	private BaseAdapter adapters[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_adapter);
		createBeans();
		tpv = (TabScrollViewPagerView) findViewById(R.id.id_tab_scroll_refresh);
		viewPagerManager = new BaseViewPagerManager(this, tabs.length,
				"BaseViewPagerManager", creator);
		viewPagerManager.setRefreshListener(listener);
		tpv.setViewPagerDataSource(viewPagerManager);
		tpv.setSelectedListener(this);
		tpv.setTabItems(tabs, true);
		// Starts the first load.
		tpv.notifyRefresh();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {

		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("账户明细");
		titlebar_text_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_text_return.setVisibility(View.VISIBLE);
		titlebar_text_return.setOnClickListener(this);
	}
	
	private BaseViewPagerManager.RefreshListener listener = new BaseViewPagerManager.RefreshListener() {

		@Override
		public void onProcessData(PageLoad pageBean, int position,
				boolean isLoadNext, Object data) {

			if (data != null
					&& data instanceof GetDealListRequest.GetDealListResponse) {
				GetDealListRequest.GetDealListResponse dealList = (GetDealListRequest.GetDealListResponse) data;
				// A refresh (isLoadNext false) empties the tab's list before adding rows; a
				// next-page load appends.
				if (!isLoadNext)
					lists[position].clear();
				pageBean.setHasMore(dealList.isHasMore());
				// The cursor becomes the time of the page's last item and is sent as lastEndTime
				// on the next request. For example, items with times t1..t10 set lastSort to t10.
				// An empty page keeps the previous cursor.
				if (dealList.getList() != null && dealList.getList().size() > 0)
					pageBean.setLastSort(dealList.getList()
							.get(dealList.getList().size() - 1).getTime());

				if (dealList.getList() != null)
					lists[position].addAll(dealList.getList());
				((AccountDetailListAdapter) adapters[position])
						.setNeedShow(true);

			}
		}

		@Override
		public void onDidLoadData(int adapterPosition, boolean isUp, boolean isSuccess) {

		}
	};
	
	private BaseViewPagerManager.NetWorkRequestElementCreator creator = new BaseViewPagerManager.NetWorkRequestElementCreator() {

		@Override
		public BaseViewPagerManager.HttpRequestElement creatElement(int adapterPosition,
				PageLoad pageBean, boolean isUp) {
			// Each tab reuses one request-data object, and the parameters are added again on every
			// call with the current cursor.
			WellaRaUserRequestData requestData = ((WellaRaUserRequestData) elements[adapterPosition].requestData);
			// Page size is 10. The type parameter is -1 for tab 0, 2 for tab 1 and 3 for tab 2,
			// the same codes ActivityAccountDetail gives orders and calls.
			if (adapterPosition == 0) {
				requestData.addPostParam("userId", AppContext.user.getUserId()
						+ "");
				requestData.addPostParam("lastEndTime", pageBean.getLastSort());
				requestData.addPostParam("pageSize", 10 + "");
				requestData.addPostParam("type", -1 + "");
			} else {
				requestData.addPostParam("userId", AppContext.user.getUserId()
						+ "");
				requestData.addPostParam("lastEndTime", pageBean.getLastSort());
				requestData.addPostParam("pageSize", 10 + "");
				if (adapterPosition == 1)
					requestData.addPostParam("type", 2 + "");
				else {
					requestData.addPostParam("type", 3 + "");
				}
			}
			return elements[adapterPosition];
		}

		@Override
		public BaseAdapter getViewAdapter(BaseAdapter adapter, int position) {
			// Both branches do the same thing. They reuse the adapter passed in, or fall back to
			// the one built for that position, then rebind it to that tab's list.
			if (this.getAdapterType(position) == 0) {
				AccountDetailListAdapter listAdapter = null;
				if (adapter == null) {
					listAdapter = (AccountDetailListAdapter) adapters[position];
				} else {
					listAdapter = (AccountDetailListAdapter) adapter;
				}
				listAdapter.setList(lists[position]);
				return listAdapter;
			} else {
				AccountDetailListAdapter listAdapter = null;
				if (adapter == null) {
					listAdapter = (AccountDetailListAdapter) adapters[position];
				} else {
					listAdapter = (AccountDetailListAdapter) adapter;
				}
				listAdapter.setList(lists[position]);
				return listAdapter;
			}

		}

		@Override
		public void freeAdapter(BaseAdapter adapter, int position) {
			// Only when the manager passes a non-null adapter, the list is detached from the
			// adapter built for that position.
			if (adapter != null) {
				if (this.getAdapterType(position) == 0) {
					AccountDetailListAdapter listAdapter = (AccountDetailListAdapter) adapters[position];
					listAdapter.setList(null);
				} else {
					AccountDetailListAdapter listAdapter = (AccountDetailListAdapter) adapters[position];
					listAdapter.setList(null);
				}
			}
		}

		@Override
		public int getAdapterType(int position) {
			// Position 0 is type 0, and every other position is type 1.
			return position < 1 ? 0 : 1;
		}

		@Override
		public PageLoad getPageLoad(int position) {
			return pageBeans[position];
		}
	};

	private void createBeans() {
		pageBeans = new PageLoad[tabs.length];
		lists = new ArrayList[tabs.length];
		elements = new BaseViewPagerManager.HttpRequestElement[tabs.length];
		adapters = new BaseAdapter[tabs.length];
		for (int i = 0; i < tabs.length; i++) {
			pageBeans[i] = new PageLoad();
			if (i == 0) {
				elements[i] = new BaseViewPagerManager.HttpRequestElement();
				elements[i].parser = new GetDealListRequest.GetDealListParser();
				elements[i].requestData = new WellaRaUserRequestData(
						WellaRaUserRequestData.URL_BASE
								+ WellaRaUserRequestData.GETDEAL_LIST);
				// The request is sent as a POST, which carries the parameters added in
				// creatElement.
				elements[i].requestData.setGet(false);
				lists[i] = new ArrayList();
				adapters[i] = new AccountDetailListAdapter(this, lists[i]);
			} else {
				elements[i] = new BaseViewPagerManager.HttpRequestElement();
				elements[i].parser = new GetDealListRequest.GetDealListParser();
				elements[i].requestData = new WellaRaUserRequestData(
						WellaRaUserRequestData.URL_BASE
								+ WellaRaUserRequestData.GETDEAL_LIST);
				elements[i].requestData.setGet(false);
				lists[i] = new ArrayList();
				adapters[i] = new AccountDetailListAdapter(this, lists[i]);
			}
		}
	}

	@Override
	public void onItemSelectedCallBack(int selected) {
		switch (selected) {
		case 0:

			break;

		case 1:

			break;

		default:
		}
	}
	public void exit()
	{
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			exit();
			break;

		default:
			break;
		}
	}
	
	
}
