/*
 * Shows a three-tab expert panel, with the TabScrollViewPagerView in front and
 * BaseViewPagerManager loading each page. The manager asks creator for a tab's request, parser and
 * adapter, then hands parsed responses to listener, which fills that tab's list. Tabs 0 and 1 use
 * one contact-list endpoint told apart by a "type" parameter. Tab 2 loads the current user's
 * recent counselors page by page, keyed by the last end time. A "Update_UI_SELOR" broadcast only
 * sets refreshNeed, and onResume acts on it; title-bar buttons open the filter screen or the share
 * panel.
 */
package com.wellara.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.wellara.models.PageLoad;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.adapter.ExpertListAdapter;
import com.wellara.user.adapter.LatestCounselorListAdapter;
import com.wellara.user.requests.GetContactListRequest;
import com.wellara.user.requests.GetLatestCounselorContactListRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.views.BaseViewPagerManager;
import com.wellara.views.TabScrollViewPagerView;
import com.wellara.views.ViewPagerSelectedListener;

import java.util.ArrayList;

/**
 * 专家面板
 */
public class ActivityLinKman extends RootActivity implements
		ViewPagerSelectedListener, View.OnClickListener {
	/**
	 * 使用ViewPager和ScrollView的组件
	 */
	private TabScrollViewPagerView tpv;
	/**
	 * ViewPagerView显示数据的类
	 */
	private BaseViewPagerManager viewPagerManager;
	/**
	 * PageLoad是用来保存每页数据加载状态的Bean
	 */

	private PageLoad[] pageBeans;
	/**
	 * 请求数据的元素，封装了网络请求需要的其他数据
	 */
	private BaseViewPagerManager.HttpRequestElement elements[];

	/**
	 * 保存每页数据对应的列表数据
	 */
	private ArrayList[] lists;
	/**
	 * 新建的列表和对应的适配器
	 */
	private BaseAdapter[] adapters;
	/**
	 * 头标签资源数组
	 */
	private static String[] tabs = new String[] { "心理咨询师", "知心顾问", "我的专家", };
	private TextView titlebar_textview_title;
	private ImageButton titlebar_btn_ok;

	/**
	 * Share service used by the right4_btn click; mSnsPostListener shows the returned message as a
	 * toast.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private TextView right4_btn;
	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		public void onComplete(String msg) {
			Toast.makeText(ActivityLinKman.this, msg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Written by broadcastReceiver and read and reset in onResume, so a broadcast received while
	 * this screen is in the background takes effect on return.
	 */
	private boolean refreshNeed = false;

	public boolean isRefreshNeed() {
		return refreshNeed;
	}

	public void setRefreshNeed(boolean refreshNeed) {
		this.refreshNeed = refreshNeed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_adapter);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity, including while paused.
		intentFilter = new IntentFilter();
		intentFilter.addAction("Update_UI_SELOR");
		registerReceiver(broadcastReceiver, intentFilter);

		// 创建应用运行所需的数据（网络请求数据类型，数据列表，）
		createBeans();

		// createBeans above must run before the manager is built, because creator and listener
		// index straight into its arrays by tab position.
		tpv = (TabScrollViewPagerView) findViewById(R.id.id_tab_scroll_refresh);
		viewPagerManager = new BaseViewPagerManager(this, tabs.length,
				"BaseViewPagerManager", creator);
		viewPagerManager.setRefreshListener(listener);
		// 记得将实现好的ViewPagerDataSource传递给TabScrollViewPagerView，这里viewPagerManager实现了数据端的接口
		tpv.setViewPagerDataSource(viewPagerManager);
		// 监听头标签的选择
		tpv.setSelectedListener(this);
		// 头标签的文字资源。
		tpv.setTabItems(tabs, true);
		// 通知刷新全部数据
		tpv.notifyRefresh();

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("ActivityLinKman", "onResume called,needRefresh is " + refreshNeed);
		// The flag is reset before reloading so that one broadcast triggers one refresh;
		// notifyRefresh is called with 0 here instead of the no-argument form used in onCreate.
		if (refreshNeed) {
			refreshNeed = false;
			viewPagerManager.setNeedRefresh();
			tpv.notifyRefresh(0);
		}
	}

	public void initView() {
		titlebar_btn_ok = (ImageButton) findViewById(R.id.left3_btn);
		titlebar_btn_ok.setVisibility(View.VISIBLE);
		titlebar_btn_ok.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("专家");

		right4_btn = (TextView)findViewById(R.id.right4_btn);
		right4_btn.setText("分享");
		right4_btn.setOnClickListener(this);
	}

	/**
	 * 创建Pagerbean和保存列表的变量，每个数据Bean对应一页数据
	 */
	private void createBeans() {
		// All four arrays are indexed by tab position and sized from tabs, so adding a tab also
		// needs a branch in creator and listener.
		pageBeans = new PageLoad[tabs.length];
		lists = new ArrayList[tabs.length];
		elements = new BaseViewPagerManager.HttpRequestElement[tabs.length];
		adapters = new BaseAdapter[tabs.length];

		for (int i = 0; i < tabs.length; i++) {
			pageBeans[i] = new PageLoad();
			// Tab 2 (我的专家) gets its own parser, URL and adapter type; every adapter wraps the same
			// list object that listener later fills.
			if (i == 2) {
				// 网络请求元素：请求数据解析器和网络请求的URL
				elements[i] = new BaseViewPagerManager.HttpRequestElement();
				elements[i].parser = new GetLatestCounselorContactListRequest.GetLatestCounselorContactListParser();
				// 请求数据
				elements[i].requestData = new WellaRaUserRequestData(
						WellaRaUserRequestData.URL_BASE
								+ WellaRaUserRequestData.GET_GETUSERLIST_COUNSELOR);
				elements[i].requestData.setGet(false);
				lists[i] = new ArrayList();
				adapters[i] = new LatestCounselorListAdapter(this, lists[i]);
			} else {
				// 网络请求元素：请求数据解析器和网络请求的URL
				elements[i] = new BaseViewPagerManager.HttpRequestElement();
				elements[i].parser = new GetContactListRequest.GetContactListParser();
				// 请求数据
				elements[i].requestData = new WellaRaUserRequestData(
						WellaRaUserRequestData.URL_BASE
								+ WellaRaUserRequestData.GET_GETCOUNTACTLIST_COUNSELOR);
				elements[i].requestData.setGet(false);
				lists[i] = new ArrayList();

				adapters[i] = new ExpertListAdapter(this, lists[i]);

			}
		}
	}

	/**
	 * 头标签被选中时的回调
	 * 
	 * @param selected
	 *            点击的头标签下标
	 */
	public void onItemSelectedCallBack(int selected) {
		switch (selected) {
		}
	}

	/**
	 * 将需要请求网络的数据请求参数传递给管理类
	 */
	private BaseViewPagerManager.NetWorkRequestElementCreator creator = new BaseViewPagerManager.NetWorkRequestElementCreator() {

		// The same requestData object is reused for each request on a tab, with parameters added
		// again each time. For tab 2 lastEndTime comes from the PageLoad bean, so the next page
		// starts after the last item loaded; isLoadNext is not read here.
		public BaseViewPagerManager.HttpRequestElement creatElement(int index, PageLoad bean, boolean isLoadNext) {
			// 每一页的网络请求的数据需要添加请求参数
			WellaRaUserRequestData requestData = (WellaRaUserRequestData) elements[index].requestData;
			if (index == 2) {
				// Requires AppContext.user to be set before tab 2 loads.
				requestData.addPostParam("userId", AppContext.user.getUserId() + "");
				requestData.addPostParam("lastEndTime",bean.getLastSort());
				requestData.addPostParam("pageSize","10");
			} else {
				// Example: tab 0 sends institutionId "1" and type "0"; tab 1 sends institutionId
				// "1" and type "1".
				requestData.addPostParam("institutionId", 1 + "");
				if (index == 0) {
					requestData.addPostParam("type", 0 + "");
				} else {
					requestData.addPostParam("type", 1 + "");
				}
			}
			return elements[index];
		}

		public int getAdapterType(int index) {
			// Example: index 2 gives 0 (LatestCounselorListAdapter); indexes 0 and 1 give 1
			// (ExpertListAdapter). This must match the i == 2 split in createBeans, or the casts
			// below fail.
			if (index > 1) {
				return 0;
			}
			return 1;
		}

		public PageLoad getPageLoad(int index) {
			return pageBeans[index];
		}

		// Given no adapter, it returns the one created in createBeans; either way the adapter is
		// rebound to lists[index] before it is returned.
		public BaseAdapter getViewAdapter(BaseAdapter v, int index) {

			if (getAdapterType(index) == 0) {
				if (v == null) {
					v = (LatestCounselorListAdapter) adapters[index];
				} else {
					v = (LatestCounselorListAdapter) v;
				}
				((LatestCounselorListAdapter) v).setList(lists[index]);
			} else {
				if (v == null) {
					v = (ExpertListAdapter) adapters[index];
				} else {
					v = (ExpertListAdapter) v;
				}
				((ExpertListAdapter) v).setList(lists[index]);
			}

			return v;
		}

		public void freeAdapter(BaseAdapter view, int index) {
			if (view != null) {
				if (getAdapterType(index) == 0) {
					LatestCounselorListAdapter v = (LatestCounselorListAdapter) adapters[index];
				} else {
					ExpertListAdapter v = (ExpertListAdapter) adapters[index];
				}

			}
		}
	};

	private BaseViewPagerManager.RefreshListener listener = new BaseViewPagerManager.RefreshListener() {

		// The response type decides the branch. With isClear false the tab's list is emptied
		// before the new items are appended, and with isClear true they are added after the
		// existing ones. hasMore is copied to the bean in both branches.
		public void onProcessData(PageLoad bean, int index, boolean isClear,
				Object resultData) {
			// 处理刷新成功的数据
			if (resultData != null) {
				if (resultData instanceof GetContactListRequest.GetContactListResponse) {

					GetContactListRequest.GetContactListResponse response = (GetContactListRequest.GetContactListResponse) resultData;
					if (!isClear) {
						lists[index].clear();
					}
					bean.setHasMore(response.isHasMore());
					lists[index].addAll(response.getList());

				} else if (resultData instanceof GetLatestCounselorContactListRequest.GetContactListResponse) {
					GetLatestCounselorContactListRequest.GetContactListResponse response = (GetLatestCounselorContactListRequest.GetContactListResponse) resultData;
					if (!isClear) {
						lists[index].clear();
					}
					bean.setHasMore(response.isHasMore());
					// lastSort only moves forward when the page has items, so an empty page keeps
					// the previous cursor for the next request.
					if(response.getList()!=null && response.getList().size()>0) {
						bean.setLastSort(response.getLastTime());
					}
					lists[index].addAll(response.getList());
					((LatestCounselorListAdapter)adapters[index]).setNeedShow(true);
				}
			}
		}

		public void onDidLoadData(int index, boolean isClear, boolean succ) {
		}
	};

	IntentFilter intentFilter;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("ActivityLinKman", "onReceive called!!!!!!!!!");
			// Only sets the flag; the reload itself waits for onResume.
			refreshNeed = true;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left3_btn:
				// ActivityLayoutScreening reads this "title" extra for its title bar.
				String title = "筛选专家";
				Intent intent = new Intent();
				intent.setClass(ActivityLinKman.this, ActivityLayoutScreening.class);
				intent.putExtra("title", title);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			case R.id.right4_btn:
				mController.share(this, mSnsPostListener);
				break;
		}
	}
}
