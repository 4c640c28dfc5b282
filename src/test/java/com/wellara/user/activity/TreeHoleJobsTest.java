/*
 * Drives the tree-hole screen, hosted as tab "1" of TabMainActivity, against the test back end.
 * Posts, hearts and hugs are written through the app's own request classes. The screen is then
 * opened and its two RefreshListViews are checked: page 0 holds all posts and page 1 the current
 * user's. Rows appear only after loading, so each check polls with waitFor, and row sees only rows
 * laid out on screen. openTreeHole fills the fields that list and selectTab read, and that tests
 * pause and resume to leave for a follow-on screen and come back.
 */
package com.wellara.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.wellara.user.AppContext;
import com.wellara.user.BackEndTest;
import com.wellara.user.R;
import com.wellara.user.model.AuditPost;
import com.wellara.user.model.Counselor;
import com.wellara.user.model.User;
import com.wellara.user.requests.AddAHeartRequest;
import com.wellara.user.requests.DoHugRequest;
import com.wellara.user.requests.DoPostRequest;
import com.wellara.user.requests.GetAllPostListRequest;
import com.wellara.user.requests.UpdateUserItemRequest;
import com.wellara.views.RefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TreeHoleJobsTest extends BackEndTest {
	/**
	 * Replaced by each openTreeHole call; the badge test reads tab "1"'s indicator from it.
	 */
	private TabMainActivity tabs;
	/**
	 * The current tree-hole controller. Pausing it stands for leaving the screen for another one,
	 * and resuming it stands for coming back.
	 */
	private ActivityController<ActivityTreeHole> hole;

	@Test
	public void browsePostsShowsTheRowsRefreshesAndLoadsTheNextPage() {
		User poster = user("小亮");
		// visibleType 2 makes this the anonymous post. It is written first, so it is the oldest
		// and sits at the very end of the list.
		post(poster, "谁也不认识我", 2);
		for (int i = 1; i <= 9; i++) {
			post(poster, "第" + i + "条", 3);
		}
		long newest = post(poster, "最新的一条", 0);
		heart(newest, 9001);
		send(new DoHugRequest("" + newest, "" + user("小红").getUserId()));
		// user("小红") logged in another user, so the poster is made current again before the screen
		// opens.
		AppContext.user = poster;
		openTreeHole();
		RefreshListView all = list(0);
		waitFor(() -> row(all, "最新的一条") != null);
		View row = row(all, "最新的一条");
		assertEquals("小亮", text(row, R.id.nickname_textview));
		assertTrue(text(row, R.id.date_and_time_textview).matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("1", text(row, R.id.present_textview));
		assertEquals("王静 送了爱心", text(row, R.id.send_textview));
		assertEquals("1", text(row, R.id.id_enfold_textview));
		assertEquals("小红 送了拥抱", text(row, R.id.hug_textview));

		post(poster, "刚刚写的", 3);
		// The list was loaded before this post was written, so the post only shows after a
		// pull-down refresh.
		pullDown(all);
		waitFor(() -> row(all, "刚刚写的") != null);

		// Selecting the second-last entry scrolls to the end, which makes the list fetch more
		// posts. getCount includes header and footer views, so 14 is the twelve posts written here
		// plus those two.
		all.setSelection(all.getCount() - 2);
		waitFor(() -> all.getCount() == 14);
		// row looks only at laid-out children, so the list is scrolled to the end again to bring
		// the oldest post on screen.
		all.setSelection(all.getCount() - 2);
		waitFor(() -> row(all, "谁也不认识我") != null);
		View anonymous = row(all, "谁也不认识我");
		assertEquals("匿名", text(anonymous, R.id.nickname_textview));
		ImageView head = anonymous.findViewById(R.id.contactlistview_imgview);
		assertEquals(R.drawable.niming, shadowOf(head.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, anonymous.findViewById(R.id.response_linearlayout).getVisibility());
	}

	@Test
	public void myPostsShowTheUnreadMarkOrTheEmptyText() {
		User me = loginNewUser();
		openTreeHole();
		selectTab(" 我的郁闷");
		// With no posts yet, the mine tab shows its empty text instead of rows.
		waitFor(() -> withText(list(1), "您还没有发过帖子哟!") != null);

		long hearted = post(me, "有人给心吗", 3);
		post(me, "没人理我", 3);
		// This post is by someone else and must not appear in the mine tab. user() also switches
		// the current user, hence the reset below.
		post(user("小红"), "别人的帖子", 3);
		heart(hearted, 9002);
		AppContext.user = me;
		openTreeHole();
		selectTab(" 我的郁闷");
		RefreshListView mine = list(1);
		waitFor(() -> row(mine, "有人给心吗") != null);
		// icon1 is the unread mark, shown only on the post that has an unread heart.
		assertEquals(View.VISIBLE, row(mine, "有人给心吗").findViewById(R.id.icon1).getVisibility());
		assertEquals(View.GONE, row(mine, "没人理我").findViewById(R.id.icon1).getVisibility());
		// Header and footer views are subtracted so only posts are counted: the two of mine and
		// not the other user's.
		assertEquals(2, mine.getCount() - mine.getHeaderViewsCount() - mine.getFooterViewsCount());
	}

	@Test
	public void writeAPostRefusesEmptyTextAndShowsInBothListsOnReturn() {
		loginNewUser();
		ActivityTreeHole screen = openTreeHole();
		click(screen, R.id.right3_btn);
		// The tree hole is paused while the edit screen is in front. On resume the lists must show
		// the new post.
		hole.pause();
		ActivityEditPost edit = startNext(screen, ActivityEditPost.class);
		click(edit, R.id.id_post);
		assertEquals("发布帖子内容不能为空", toast());
		type(edit, R.id.feedback_edittext, "今天很郁闷");
		// Expert is picked and then anonymous. The anonymous nickname and visibleType 1 checked
		// below show that the later choice sticks.
		click(edit, R.id.expert_radio);
		click(edit, R.id.anonymous_radio);
		click(edit, R.id.id_post);
		waitForToast("发布郁闷帖子成功");
		assertTrue(edit.isFinishing());

		hole.resume();
		RefreshListView all = list(0);
		waitFor(() -> row(all, "今天很郁闷") != null);
		assertEquals("匿名", text(row(all, "今天很郁闷"), R.id.nickname_textview));
		// Position 0 is the list header, so position 1 is the newest post.
		assertEquals(1, (int) ((AuditPost) all.getItemAtPosition(1)).getPost().getVisibleType());
		selectTab(" 我的郁闷");
		waitFor(() -> row(list(1), "今天很郁闷") != null);
	}

	@Test
	public void hugUpdatesTheRowAndCannotBeRepeated() {
		post(loginNewUser(), "求抱抱", 3);
		// The new user 小红 stays logged in, so she is the one who gives the hug.
		user("小红");
		openTreeHole();
		RefreshListView all = list(0);
		waitFor(() -> row(all, "求抱抱") != null);
		assertEquals("0", text(row(all, "求抱抱"), R.id.id_enfold_textview));
		row(all, "求抱抱").findViewById(R.id.dohug_layout).performClick();
		waitFor(() -> "1".equals(text(row(all, "求抱抱"), R.id.id_enfold_textview)));
		assertEquals("拥抱一下，就是给Ta鼓励哟!", dialogText());
		assertEquals("小红 送了拥抱", text(row(all, "求抱抱"), R.id.hug_textview));
		// After one hug the button stops taking clicks. Reopening below shows the same count and
		// state, so they come from the back end and not only from the row.
		assertFalse(row(all, "求抱抱").findViewById(R.id.dohug_layout).isClickable());

		openTreeHole();
		RefreshListView again = list(0);
		waitFor(() -> row(again, "求抱抱") != null);
		assertEquals("1", text(row(again, "求抱抱"), R.id.id_enfold_textview));
		assertFalse(row(again, "求抱抱").findViewById(R.id.dohug_layout).isClickable());
	}

	@Test
	public void addHeartTellsThatOnlyCounsellorsGiveHearts() {
		post(loginNewUser(), "给我加心", 3);
		openTreeHole();
		RefreshListView all = list(0);
		waitFor(() -> row(all, "给我加心") != null);
		row(all, "给我加心").findViewById(R.id.addheart_layout).performClick();
		// The current user is the plain user who wrote the post, so the heart button only shows a
		// dialog and the count stays 0.
		assertEquals("用户不能加心，只能拥抱哟!", dialogText());
		assertEquals("0", text(row(all, "给我加心"), R.id.present_textview));
	}

	@Test
	public void heartsRowListsTheCounsellorsAndATapReadsTheHeart() {
		User me = loginNewUser();
		long postId = post(me, "求安慰", 3);
		heart(postId, 9001);
		heart(postId, 9004);
		ActivityTreeHole screen = openTreeHole();
		RefreshListView all = list(0);
		waitFor(() -> row(all, "求安慰") != null);
		// Two counsellors' names are joined with a spaced full-width comma.
		assertEquals("王静 ， 陈晨 送了爱心", text(row(all, "求安慰"), R.id.send_textview));
		row(all, "求安慰").findViewById(R.id.response_linearlayout).performClick();
		// Opened from the all-posts tab, the list marks no heart as unread. Opened from the mine
		// tab below, both hearts are marked.
		ActivityResponseCounselor everyone = startNext(screen, ActivityResponseCounselor.class);
		ListView counsellors = everyone.findViewById(R.id.reply_listview);
		waitFor(() -> withText(counsellors, "陈晨") != null);
		assertEquals("小明 的帖子收到 2 位专家的爱心", text(everyone, R.id.reply_problem_remind));
		assertEquals(View.GONE, row(counsellors, "王静").findViewById(R.id.icon1).getVisibility());

		selectTab(" 我的郁闷");
		RefreshListView mine = list(1);
		waitFor(() -> row(mine, "求安慰") != null);
		assertEquals(View.VISIBLE, row(mine, "求安慰").findViewById(R.id.icon1).getVisibility());
		row(mine, "求安慰").findViewById(R.id.response_linearlayout).performClick();
		hole.pause();
		ActivityResponseCounselor unread = startNext(screen, ActivityResponseCounselor.class);
		ListView rows = unread.findViewById(R.id.reply_listview);
		waitFor(() -> withText(rows, "陈晨") != null);
		assertEquals(View.VISIBLE, row(rows, "王静").findViewById(R.id.icon1).getVisibility());
		assertEquals(View.VISIBLE, row(rows, "陈晨").findViewById(R.id.icon1).getVisibility());
		row(rows, "王静").performClick();
		// Counsellor 9001 opens ActivityExpertDetail and 9004 opens ActivityCounselorDetail.
		// Reading each one clears that row's unread mark.
		assertDetail(unread, ActivityExpertDetail.class, 9001);
		waitFor(() -> row(rows, "王静").findViewById(R.id.icon1).getVisibility() == View.GONE);
		row(rows, "陈晨").performClick();
		assertDetail(unread, ActivityCounselorDetail.class, 9004);
		waitFor(() -> row(rows, "陈晨").findViewById(R.id.icon1).getVisibility() == View.GONE);

		hole.resume();
		// Once both hearts are read, the mark on the post in the mine tab clears when the tree
		// hole resumes.
		waitFor(() -> row(mine, "求安慰").findViewById(R.id.icon1).getVisibility() == View.GONE);
	}

	@Test
	public void hugsRowListsWhoHuggedAndOpensTheirProfile() {
		User poster = loginNewUser();
		long postId = post(poster, "抱一下", 3);
		User hugger = user("小红");
		// The hug is sent straight through the request on the hugger's behalf, so no tap is
		// needed.
		send(new DoHugRequest("" + postId, "" + hugger.getUserId()));
		AppContext.user = poster;
		ActivityTreeHole screen = openTreeHole();
		RefreshListView all = list(0);
		waitFor(() -> row(all, "抱一下") != null);
		row(all, "抱一下").findViewById(R.id.hug_linearlayout).performClick();
		ActivityResponseCounselor huggers = startNext(screen, ActivityResponseCounselor.class);
		ListView rows = huggers.findViewById(R.id.reply_listview);
		waitFor(() -> withText(rows, "小红") != null);
		assertEquals("小明 的帖子收到 1 个拥抱", text(huggers, R.id.reply_problem_remind));
		assertEquals("性别：无", text(row(rows, "小红"), R.id.sex_textview));
		row(rows, "小红").performClick();
		ActivityUserDetails details = startNext(huggers, ActivityUserDetails.class);
		assertEquals("用户：小红", text(details, R.id.titlebar_textview_title));
		// The profile number is the user id plus 1000000.
		assertEquals("" + (1000000 + hugger.getUserId()), text(details, R.id.number_textview));
	}

	@Test
	public void headImageOpensThePostersProfileUnlessAnonymous() {
		User poster = user("小亮");
		post(poster, "我是谁", 2);
		post(poster, "来认识我", 3);
		loginNewUser();
		ActivityTreeHole screen = openTreeHole();
		RefreshListView all = list(0);
		waitFor(() -> row(all, "我是谁") != null);
		row(all, "来认识我").findViewById(R.id.contactlistview_imgview).performClick();
		// The start intent is not queued the moment the click returns, so the test waits for it
		// before startNext takes it.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		ActivityUserDetails details = startNext(screen, ActivityUserDetails.class);
		assertEquals("昵称：小亮", text(details, R.id.nickname_textview));

		row(all, "我是谁").findViewById(R.id.contactlistview_imgview).performClick();
		waitForToast("本用户的信息保密...");
		// An anonymous poster's head gives a toast and starts no screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aNewHeartShowsTheBadgeUntilItIsRead() {
		User me = loginNewUser();
		heart(post(me, "有人在吗", 3), 9002);
		ActivityTreeHole screen = openTreeHole();
		// The badge is icon1 inside tab "1"'s indicator. icon1 on the tree-hole screen is a second
		// mark, and both must show while the heart from 9002 is unread.
		View badge = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("1")).getIndicatorAsView()
				.findViewById(R.id.icon1);
		View icon = screen.findViewById(R.id.icon1);
		waitFor(() -> badge.getVisibility() == View.VISIBLE && icon.getVisibility() == View.VISIBLE);

		RefreshListView all = list(0);
		waitFor(() -> row(all, "有人在吗") != null);
		row(all, "有人在吗").findViewById(R.id.response_linearlayout).performClick();
		hole.pause();
		ActivityResponseCounselor hearts = startNext(screen, ActivityResponseCounselor.class);
		ListView rows = hearts.findViewById(R.id.reply_listview);
		waitFor(() -> withText(rows, "李明") != null);
		row(rows, "李明").performClick();
		// Opening that counsellor's row reads the heart, which hides both marks.
		waitFor(() -> badge.getVisibility() == View.GONE && icon.getVisibility() == View.GONE);
	}

	/** Opens the tree hole as TabMainActivity's tab "1" names it. */
	private ActivityTreeHole openTreeHole() {
		// Each call starts a fresh TabMainActivity and replaces both fields. List references taken
		// earlier still point at the old screen, which is why the hug test fetches the list again.
		tabs = start(TabMainActivity.class, new Intent());
		hole = open(ActivityTreeHole.class, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("1")).getContentAsIntent());
		return hole.get();
	}

	/** A new user with this nickname, logged in. */
	private User user(String nickName) {
		User user = loginNewUser();
		// The nickname is set by a separate request after login. The returned User is the object
		// from login.
		send(new UpdateUserItemRequest("" + user.getUserId(), "nickName", nickName));
		return user;
	}

	/** Posts through the app's request, and returns the new post's id. */
	private static long post(User author, String content, int visibleType) {
		assertTrue(send(new DoPostRequest(content, "" + author.getUserId(), "" + visibleType)).isSuccess());
		// The first entry of the all-posts list is taken as the post just written, which relies on
		// the newest post coming first.
		GetAllPostListRequest.GetAllPostListResponse newest = (GetAllPostListRequest.GetAllPostListResponse) send(
				new GetAllPostListRequest("0", null, "1", true)).getData();
		return newest.getList().get(0).getPost().getPostId();
	}

	/** A counsellor's heart on the post, as the counsellors' program sends it. */
	private static void heart(long postId, long counselorId) {
		assertTrue(send(new AddAHeartRequest("" + postId, "" + counselorId)).isSuccess());
	}

	/** The list of the tree hole's page. */
	private RefreshListView list(int page) {
		return (RefreshListView) find(hole.get().getWindow().getDecorView(),
				view -> view instanceof RefreshListView && Integer.valueOf(page).equals(view.getTag()));
	}

	private void selectTab(String name) {
		// The name must match the shown text exactly, leading space included.
		withText(hole.get().getWindow().getDecorView(), name).performClick();
		waitFor(() -> true);
	}

	/** Pulls the list down past its header's height and lets go, as a finger does. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Down at y 10, then moves at y 30, 50 … 390, then up at 400: a 390-pixel pull, with event
		// times rising with y.
		for (int y = 30; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static void assertDetail(Activity from, Class<?> screen, long counselorId) {
		// Takes the next started intent, which removes it from the queue.
		Intent detail = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), detail.getComponent().getClassName());
		assertEquals(counselorId, (long) ((Counselor) detail.getSerializableExtra("counselor")).getUserId());
	}

	/** The row of the list on screen that shows this text, or null. */
	private static View row(ListView list, String shown) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), shown) != null) {
				// The whole child is returned, not the matching text view, so callers can find
				// other views in the same row.
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void userDetailsWithoutAUserShowAnAnonymousProfile() {
		ActivityUserDetails details = start(ActivityUserDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityUserDetails.class).putExtra("type", "2"));
		// The four texts are joined with | so one assertion shows them all. type "2" with no user
		// given yields the anonymous profile.
		assertEquals("用户：匿名|年龄：无|所在城市：无|本人很懒，还没写简介！", text(details, R.id.titlebar_textview_title) + "|"
				+ text(details, R.id.age_textview) + "|" + text(details, R.id.city_textview) + "|"
				+ text(details, R.id.synopsis_textview));
	}

	@Test
	public void aReplyWithoutAListEmptiesTheTab() {
		post(loginNewUser(), "马上就没了", 3);
		openTreeHole();
		RefreshListView all = list(0);
		waitFor(() -> row(all, "马上就没了") != null);
		// Both list actions now answer an empty JSON object with no list. The next refresh of each
		// tab must then clear its rows, and the mine tab must show its empty text.
		server.on("getAllPostList", p -> new JsonObject());
		server.on("getAllAnsweredPostList", p -> new JsonObject());
		pullDown(all);
		waitFor(() -> row(all, "马上就没了") == null);
		selectTab(" 我的郁闷");
		pullDown(list(1));
		waitFor(() -> withText(list(1), "您还没有发过帖子哟!") != null);
	}
}
