/*
 * Shows two tabs of paged post lists, each filled by its own POST request: tab 0 asks for all
 * posts, tab 1 asks for answered posts for the current user's id. createBeans builds parallel
 * per-tab arrays of page state, lists, request elements and adapters, and the pager manager
 * reaches them only through the creator and the refresh listener. Either the "Update_UI_SELOR"
 * broadcast or the compose button sets a flag, and the next onResume reloads tab 0. A heart-remind
 * request runs at startup and on each broadcast; it saves its last time and id per user in
 * preferences and shows or hides an indicator icon.
 */
package com.wellara.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.perference.BasePerference;
import com.wellara.models.PageLoad;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.adapter.TreeHolePostItemAdapter;
import com.wellara.user.adapter.TreeHolePostItemOAdapter;
import com.wellara.user.model.AuditPost;
import com.wellara.user.requests.GetAllAnsweredPostListRequest;
import com.wellara.user.requests.GetAllAnsweredPostListRequest.GetAllAnsweredPostListParser;
import com.wellara.user.requests.GetAllAnsweredPostListRequest.GetAllAnsweredPostListResponse;
import com.wellara.user.requests.GetAllPostListRequest;
import com.wellara.user.requests.GetAllPostListRequest.GetAllPostListParser;
import com.wellara.user.requests.GetAllPostListRequest.GetAllPostListResponse;
import com.wellara.user.requests.GetHeartRemindRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.views.BaseViewPagerManager;
import com.wellara.views.BaseViewPagerManager.HttpRequestElement;
import com.wellara.views.BaseViewPagerManager.RefreshListener;
import com.wellara.views.TabScrollViewPagerView;
import com.wellara.views.ViewPagerSelectedListener;

import java.util.ArrayList;

public class ActivityTreeHole extends RootActivity implements
		ViewPagerSelectedListener, OnClickListener {
	private TabScrollViewPagerView tpv;
	private BaseViewPagerManager viewPagerManager;

	/**
	 * The next four arrays are parallel, with one slot per tab, and each is indexed by the tab
	 * position the pager passes in.
	 */
	private PageLoad[] pageBeans;
	private ArrayList[] lists;

	private HttpRequestElement[] elements;
	private BaseAdapter[] adapters;
	/**
	 * Set by the broadcast receiver and by the compose button, then cleared in onResume after it
	 * triggers a reload.
	 */
	private boolean needRefreh = false;

	private static String[] tabs = { "树洞帖子", " 我的郁闷" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_adapter);
		intentFilter = new IntentFilter();
		intentFilter.addAction("Update_UI_SELOR");
		registerReceiver(broadcastReceiverTreeHole, intentFilter);
		// The arrays must exist before the pager manager is built, because the creator and the
		// listener read them by index.
		createBeans();
		tpv = (TabScrollViewPagerView) findViewById(R.id.id_tab_scroll_refresh);
		viewPagerManager = new BaseViewPagerManager(this, tabs.length,
				"BaseViewPagerManager", creator);
		viewPagerManager.setRefreshListener(listener);
		tpv.setViewPagerDataSource(viewPagerManager);
		tpv.setSelectedListener(this);
		tpv.setTabItems(tabs, true);
		// Starts the first load of the pages.
		tpv.notifyRefresh();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiverTreeHole);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefreh) {
			needRefreh = false;
			// Marks the manager for refresh, then reloads only tab 0, so tab 1 keeps its current
			// content.
			viewPagerManager.setNeedRefresh();
			tpv.notifyRefresh(0);
		}
	}

	private RefreshListener listener = new RefreshListener() {

		@Override
		public void onProcessData(PageLoad pageLoad, int index,
				boolean isLoadMore, Object resultData) {
			if (resultData != null) {
				if (resultData instanceof GetAllPostListResponse) {
					GetAllPostListResponse res = (GetAllPostListResponse) resultData;

					// A first-page load replaces the list, while a load-more appends to it.
					if (!isLoadMore) {
						lists[index].clear();
					}
					pageLoad.setHasMore(res.isHasMore());
					if (res.getList() != null && res.getList().size() > 0) {
						// The last item's post time becomes the paging cursor that creatElement
						// sends as lastEndTime. For example, if the last post is at time T, the
						// next load-more asks for posts after T. An empty page leaves the cursor
						// unchanged.
						pageLoad.setLastSort(((AuditPost) res.getList()
								.get(res.getList().size() - 1)).getPost()
								.getPostTime());
					}
					if (res.getList() != null) {
						lists[index].addAll(res.getList());
					}
				} else if (resultData instanceof GetAllAnsweredPostListResponse) {
					// Handles tab 1's response the same way as tab 0's, then also calls
					// setNeedShow(true) on that tab's adapter.
					GetAllAnsweredPostListResponse res = (GetAllAnsweredPostListResponse) resultData;
					if (!isLoadMore) {
						lists[index].clear();
					}
					pageLoad.setHasMore(res.isHasMore());
					if (res.getList() != null && res.getList().size() > 0) {
						pageLoad.setLastSort(((AuditPost) res.getList()
								.get(res.getList().size() - 1)).getPost()
								.getPostTime());
					}
					if (res.getList() != null) {
						lists[index].addAll(res.getList());
					}
					((TreeHolePostItemOAdapter) adapters[index])
							.setNeedShow(true);
				}
			}
		}

		@Override
		public void onDidLoadData(int index, boolean isLoadMore, boolean success) {
		}
	};

	@Override
	public void onItemSelectedCallBack(
			int index) {
		// Tab selection triggers no extra work.
		switch (index) {
		default:
			break;
		}
	}

	private BaseViewPagerManager.NetWorkRequestElementCreator creator = new BaseViewPagerManager.NetWorkRequestElementCreator() {

		@Override
		public int getAdapterType(int index) {
			// Tab 0 uses TreeHolePostItemAdapter (type 0), and every other tab uses
			// TreeHolePostItemOAdapter (type 1).
			if (index == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public BaseAdapter getViewAdapter(BaseAdapter adapter, int index) {
			if (getAdapterType(index) == 0) {
				TreeHolePostItemAdapter itemAdapter = null;
				// Reuses the adapter passed in if there is one, otherwise the one built in
				// createBeans. The list is bound again on each call, which restores data that
				// freeAdapter cleared.
				if (adapter == null) {
					itemAdapter = (TreeHolePostItemAdapter) adapters[index];
				} else {
					itemAdapter = (TreeHolePostItemAdapter) adapter;
				}
				itemAdapter.setList(lists[index]);
				return itemAdapter;
			} else {
				TreeHolePostItemOAdapter itemAdapter = null;
				if (adapter == null) {
					itemAdapter = (TreeHolePostItemOAdapter) adapters[index];
				} else {
					itemAdapter = (TreeHolePostItemOAdapter) adapter;
				}
				itemAdapter.setList(lists[index]);
				return itemAdapter;
			}
		}

		@Override
		public HttpRequestElement creatElement(int index, PageLoad pageLoad,
				boolean isLoadMore) {
			if (index == 0) {
				// The request data object built in createBeans is reused for every load of this
				// tab. Tab 0 sends userId "0", the saved cursor, a page size of 10 and the
				// counselor-visibility flag.
				WellaRaUserRequestData requestData = (WellaRaUserRequestData) elements[index].requestData;
				requestData.addPostParam("userId", "0");
				requestData.addPostParam("lastEndTime", pageLoad.getLastSort());
				requestData.addPostParam("pageSize", "10");
				requestData.addPostParam("onlyCounselorVisible", "true");

			} else {

				WellaRaUserRequestData requestData = (WellaRaUserRequestData) elements[index].requestData;
				// Tab 1 sends the logged-in user's id instead of "0".
				requestData.addPostParam("userId",
						AppContext.user.getUserId() + "");
				requestData.addPostParam("lastEndTime", pageLoad.getLastSort());
				requestData.addPostParam("pageSize", "10");
			}
			return elements[index];
		}

		@Override
		public void freeAdapter(BaseAdapter adapter, int type) {
			if (adapter != null) {
				// The type argument both chooses the adapter class and indexes the adapters array.
				// This works because types 0 and 1 match tab indexes 0 and 1. The list is cleared
				// on the adapter held in the array, not on the one passed in.
				if (getAdapterType(type) == 0) {
					TreeHolePostItemAdapter itemAdapter = (TreeHolePostItemAdapter) adapters[type];
					itemAdapter.setList(null);
				} else {
					TreeHolePostItemOAdapter itemAdapter = (TreeHolePostItemOAdapter) adapters[type];
					itemAdapter.setList(null);
				}

			}

		}

		@Override
		public PageLoad getPageLoad(int position) {
			// Returns the PageLoad built in createBeans for that tab, so the paging cursor and
			// hasMore state last across loads.
			return pageBeans[position];
		}
	};

	private void createBeans() {
		pageBeans = new PageLoad[tabs.length];
		lists = new ArrayList[tabs.length];
		elements = new HttpRequestElement[tabs.length];
		adapters = new BaseAdapter[tabs.length];
		for (int i = 0; i < tabs.length; i++) {
			pageBeans[i] = new PageLoad();
			// Tab 0 is wired to the all-posts endpoint and parser, and each other tab to the
			// answered-posts endpoint and parser.
			if (i == 0) {
				elements[i] = new HttpRequestElement();
				elements[i].parser = new GetAllPostListParser();
				elements[i].requestData = new WellaRaUserRequestData(
						WellaRaUserRequestData.URL_BASE
								+ WellaRaUserRequestData.GET_GETALLPOSTLIST_COUNSELOR);
				// Sends the request as POST, so the parameters added in creatElement travel as
				// post params.
				elements[i].requestData.setGet(false);
				lists[i] = new ArrayList();
				adapters[i] = new TreeHolePostItemAdapter(this, lists[i]);
			} else {
				elements[i] = new HttpRequestElement();
				elements[i].parser = new GetAllAnsweredPostListParser();
				elements[i].requestData = new WellaRaUserRequestData(
						WellaRaUserRequestData.URL_BASE
								+ WellaRaUserRequestData.GET_ALLANSWEREDPOSTLIST_COUNSELOR);
				elements[i].requestData.setGet(false);
				lists[i] = new ArrayList();
				adapters[i] = new TreeHolePostItemOAdapter(this, lists[i]);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exit for the fade transition and returns false instead of
		// calling the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	IntentFilter intentFilter;

	/** 关闭 */
	public void exit() {
		this.finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	BroadcastReceiver broadcastReceiverTreeHole = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("ActivityLinKman", "onReceive called!!!!!!!!!");
			String action = intent.getAction();
			// Reads the heart-remind cursor saved for this user, using the fallback values when
			// nothing is stored yet, and sends it again. It then sets the flag so tab 0 reloads on
			// the next onResume.
			if ("Update_UI_SELOR".equals(action)) {
				String lastTime = BasePerference.getInstance()
						.getString(
								"heartRemindLastTime" + AppContext.user.getUserId(),
								"0000-00-00 00:00:00");
				String answeredId = BasePerference.getInstance().getString(
						"heartRemindAnsweredId" + AppContext.user.getUserId(), "-1");
				launchAddHeartLastTimeRequest(lastTime,
						AppContext.user.getUserId() + "", answeredId);
				needRefreh = true;
			}
		}
	};
	private TextView titlebar_textview_title;
	private ImageButton rightBtn;
	private ImageView icon1;

	public void initView() {
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("树洞");
		rightBtn = (ImageButton) findViewById(R.id.right3_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		icon1 = (ImageView) findViewById(R.id.icon1);
		// Reads the same per-user cursor keys as the broadcast receiver, so the indicator is
		// checked as soon as the screen opens.
		String lastTime = BasePerference.getInstance().getString(
				"heartRemindLastTime" + AppContext.user.getUserId(),
				"0000-00-00 00:00:00");
		String answeredId = BasePerference.getInstance().getString(
				"heartRemindAnsweredId" + AppContext.user.getUserId(), "-1");
		launchAddHeartLastTimeRequest(lastTime, AppContext.user.getUserId()
				+ "", answeredId);

	}

	private GetHeartRemindRequest getHeartRemindRequest;
	private GetHeartRemindRequest.AddHeartLastTimeResponse heartRemindResponse;

	private void launchAddHeartLastTimeRequest(String lastTime, String userId,
			String answeredId) {
		// Each call builds a new request and replaces the field; the field is cleared once a valid
		// response arrives.
		getHeartRemindRequest = new GetHeartRemindRequest(lastTime, userId,
				answeredId);
		getHeartRemindRequest
				.StartRequest(new IResponseListener() {

					public void onRequestComplete(
							BaseResponse response) {

						if (response.isSuccess()) {
							if (response.getData() != null
									&& response.getData() instanceof GetHeartRemindRequest.AddHeartLastTimeResponse) {
								getHeartRemindRequest = null;
								heartRemindResponse = (GetHeartRemindRequest.AddHeartLastTimeResponse) response
										.getData();
								// Saves the returned time and last id under the user-specific
								// keys, so the next request carries on from this point.
								BasePerference
										.getInstance()
										.save("heartRemindLastTime"
												+ AppContext.user.getUserId(),
												heartRemindResponse.getLastTime());
								BasePerference.getInstance().save(
										"heartRemindAnsweredId"
										+ AppContext.user.getUserId(),
											heartRemindResponse.getLastId() + "");
								heartRemindResponse.getHeartCount();
								// The indicator icon is visible only when the returned count is
								// positive.
								if (heartRemindResponse.getHeartCount() > 0) {
									icon1.setVisibility(View.VISIBLE);
								} else {
									icon1.setVisibility(View.GONE);
								}
							}

						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_text_return:
			exit();
			break;
		case R.id.right3_btn:
			Intent intent = new Intent(this, ActivityEditPost.class);
			// The flag is set before the editor opens, so returning to this screen reloads tab 0
			// to show a new post.
			needRefreh = true;
			startActivity(intent);
			break;
		}
	}
}
