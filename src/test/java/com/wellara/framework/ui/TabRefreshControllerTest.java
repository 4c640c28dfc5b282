/*
 * Tests TabRefreshController against the back end, with a post list paged five at a time.
 * controller() builds one controller whose request creator records each page number it is asked
 * for in pages and posts that page and page size to the post-list action. Its listener replaces
 * the shown data on a fresh load and appends it when loadNext is set. build() runs
 * controller.build() and then installs tab 0's refresh record with a PageBean of size 5 and a
 * TextView adapter, so it must follow the tab records that controller() adds.
 */
package com.wellara.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.async_http.AbstractParser;
import com.common.json.GlobalGSon;
import com.google.gson.reflect.TypeToken;
import com.wellara.models.PageBean;
import com.wellara.parser.ResponseParser;
import com.wellara.user.BackEndTest;
import com.wellara.user.model.AuditPost;
import com.wellara.user.model.User;
import com.wellara.user.requests.DoPostRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.views.TabScrollViewPagerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabRefreshControllerTest extends BackEndTest {
	/**
	 * Each page number the creator was asked for, in order; JUnit makes a new instance per test,
	 * so every test starts with an empty list.
	 */
	private final List<Integer> pages = new ArrayList<Integer>();

	@Test
	public void showsTheFirstPageAndAppendsTheNextByNumberUntilTheLast() {
		User me = loginNewUser();
		// Twelve posts at five per page give pages of 5, 5 and 2 items, newest first, so post 12
		// heads the list.
		for (int i = 1; i <= 12; i++) {
			assertTrue(send(new DoPostRequest("第" + i + "条", "" + me.getUserId(), "3")).isSuccess());
		}
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TabScrollViewPagerView tpv = new TabScrollViewPagerView(screen, null);
		screen.setContentView(tpv);
		TabRefreshController<AuditPost> controller = controller(screen, tpv);
		tpv.setViewPagerDataSource(controller);
		tpv.setTabItems(new String[] { "全部" }, true);

		TabRefreshController<AuditPost>.RefreshRecord record = controller.getRefreshRecords().get(0);
		ListView list = record.listView;
		// Waits until the first page's newest post is on screen.
		waitFor(() -> withText(list, "第12条") != null);
		assertEquals(5, record.adapter.getCount());
		// Selecting the second-to-last row stands for a user scrolling to the end, which the test
		// expects to fetch the next page.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> record.adapter.getCount() == 10);
		// Two pages hold posts 12 down to 3, so index 9, the tenth row, is post 3.
		assertEquals("第3条", ((AuditPost) record.adapter.getItem(9)).getPost().getContent());
		list.setSelection(list.getCount() - 2);
		// Page 3 holds only the last two posts, 2 and 1, so the count stops at 12.
		waitFor(() -> record.adapter.getCount() == 12);
		list.setSelection(list.getCount() - 2);
		// With no page left, a further scroll only brings up the text that everything is loaded.
		waitFor(() -> withText(list, "已全部加载") != null);
		assertEquals("第1条", ((AuditPost) record.adapter.getItem(11)).getPost().getContent());
		// Exactly three requests were made, so the last scroll asked for no fourth page.
		assertEquals(Arrays.asList(1, 2, 3), pages);
	}

	@Test
	public void rebuildingWhileARefreshIsPendingShowsOnlyTheNewPagesReply() {
		User me = loginNewUser();
		assertTrue(send(new DoPostRequest("第1条", "" + me.getUserId(), "3")).isSuccess());
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TabRefreshController<AuditPost> controller = controller(screen, new TabScrollViewPagerView(screen, null));
		// the pager shows the page, whose refresh starts; then the tabs are built anew and shown
		controller.getViewItem(null, 0);
		// Rebuilding replaces the refresh records while the first page-1 request is still out.
		build(controller);
		controller.getViewItem(null, 0);
		TabRefreshController<AuditPost>.RefreshRecord record = controller.getRefreshRecords().get(0);
		waitFor(() -> record.status == TabRefreshController.RefreshRecord.STATUS_LOADEDONE);
		assertEquals("第1条", ((AuditPost) record.adapter.getItem(0)).getPost().getContent());
		// Each getViewItem call started one page-1 request, yet only one reply is shown: the
		// record from the second build holds a single post.
		assertEquals(Arrays.asList(1, 1), pages);
	}

	private TabRefreshController<AuditPost> controller(Activity screen, TabScrollViewPagerView tpv) {
		TabRefreshController<AuditPost> controller = new TabRefreshController<AuditPost>(screen, tpv,
				new TabRefreshController.NetWorkRequestElementCreator() {
					// tab and subTab are ignored, so every tab would load the same post list.
					public TabRefreshController.NetWorkRequestElement creatElement(int tab, int subTab, int page, int pageSize) {
						pages.add(page);
						WellaRaUserRequestData request = new WellaRaUserRequestData(
								WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_GETALLPOSTLIST_COUNSELOR);
						request.addPostParam("page", "" + page);
						request.addPostParam("pageSize", "" + pageSize);
						// The request is sent as a POST, so page and pageSize go in the body.
						request.setGet(false);
						TabRefreshController.NetWorkRequestElement element = new TabRefreshController.NetWorkRequestElement();
						element.requestData = request;
						element.parser = new ResponseParser() {
							protected Object parseBody(String body) {
								// The anonymous TypeToken subclass keeps the generic argument, so
								// Gson builds a RefreshPageResonse of AuditPost objects rather
								// than plain maps.
								return GlobalGSon.getInstance().fromJson(body, new TypeToken<RefreshPageResonse<AuditPost>>() {
								}.getType());
							}

							protected Object parseFakeBody(String body) {
								return null;
							}

							protected AbstractParser createParser() {
								return null;
							}
						};
						return element;
					}
				}, new TabRefreshController.RefreshListener() {
					public void onDidRefresh(int tab, int subTab, boolean loadNext, boolean success, String tag) {
					}

					public void onProcessData(int tab, int subTab, boolean loadNext, List data, List currentData) {
						// A fresh load clears the old rows first, so a refresh shows the new page
						// instead of adding it to the old ones.
						if (!loadNext) {
							currentData.clear();
						}
						currentData.addAll(data);
					}
				}, "posts");
		// Starts from an empty list of tab records, so the controller gets exactly one tab.
		controller.setTabRecords(new ArrayList<TabRefreshController.TabRecord>());
		controller.addTabRecord("树洞", new String[] { "全部" });
		build(controller);
		return controller;
	}

	private static void build(TabRefreshController<AuditPost> controller) {
		controller.build();
		// A page size of 5 is what the first test's page arithmetic relies on.
		controller.setRefreshRecord(new PageBean(5), 0, new RefreshAdapter<AuditPost>() {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list hands one back; each row shows the post text
				// that withText and the assertions look for.
				TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
				row.setHeight(200);
				row.setText(((AuditPost) getItem(position)).getPost().getContent());
				return row;
			}
		});
	}
}
