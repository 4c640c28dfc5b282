/*
 * Drives the experts tab and its detail, filter, search, follow, call and share screens against
 * the counsellor records the test server holds in server.counselors. Screens are read as text:
 * texts joins every visible, non-empty TextView under a view, each followed by "|", and rows does
 * the same for a list's data rows only, leaving out header and footer. row finds the child whose
 * text starts with a name. shownList takes the pager's current page by its position tag. Calls are
 * ended by posting to the server's endCall action while the detail screen is paused, and the
 * resumed screen is expected to show the charge.
 */
package com.wellara.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellara.user.AppContext;
import com.wellara.user.BackEndTest;
import com.wellara.user.R;
import com.wellara.user.model.Counselor;
import com.wellara.user.model.User;
import com.wellara.user.requests.AddCareRequest;
import com.wellara.user.requests.GetCounselorDeatilRequest;
import com.wellara.user.requests.GetUserDeatilRequest;
import com.wellara.user.requests.WellaRaUserRequestData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


public class ExpertsJobsTest extends BackEndTest {
	/**
	 * Derived from the current year, so the expected ages do not go stale; the other experts' ages
	 * are offsets from it (+3, -4).
	 */
	private static final int AGE_WANG = Calendar.getInstance().get(Calendar.YEAR) - 1978;

	@Test
	public void browseListsBothTypesAndOpensTheirDetail() {
		loginNewUser();
		ActivityLinKman linkman = linkman().get();
		ListView experts = shownList(linkman);
		// The trailing "|" makes the name match a whole TextView, not part of one.
		waitFor(() -> texts(experts).contains("王静|"));
		assertEquals("王静|女|" + AGE_WANG + "岁|北京|全天提供服务|3.0 元/分钟|", texts(row(experts, "王静")));
		// Icons are compared by the resource id their drawable was made from.
		assertEquals(R.drawable.online, icon(row(experts, "王静")));
		assertEquals("赵敏|女|" + (AGE_WANG + 3) + "岁|广州|暂时不提供服务|2.5 元/分钟|", texts(row(experts, "赵敏")));
		assertEquals(R.drawable.notline, icon(row(experts, "赵敏")));
		assertTrue(texts(row(experts, "李明")).contains("|09:00-18:00|"));
		// 陈晨 is listed only on the counsellors tab, which the second half of the test checks.
		assertFalse(texts(experts).contains("陈晨"));
		row(experts, "李明").performClick();
		ActivityExpertDetail expert = startNext(linkman, ActivityExpertDetail.class);
		assertEquals("姓名：李明", text(expert, R.id.nickname_textview));
		assertEquals("服务时间：09:00-18:00", text(expert, R.id.time_textview));

		// Switches tabs by tapping the label, as a user would.
		tap(linkman, "知心顾问");
		ListView counsellors = shownList(linkman);
		waitFor(() -> texts(counsellors).contains("陈晨|"));
		assertTrue(texts(row(counsellors, "刘芳")).contains("|20:00-次日02:00|1.5 元/分钟|"));
		assertTrue(texts(counsellors).contains("孙强|男|") && !texts(counsellors).contains("王静"));
		row(counsellors, "刘芳").performClick();
		ActivityCounselorDetail counsellor = startNext(linkman, ActivityCounselorDetail.class);
		assertEquals("昵称：刘芳", text(counsellor, R.id.nickname_textview));
		assertEquals("服务时间：20:00-次日02:00", text(counsellor, R.id.time_textview));
	}

	@Test
	public void myExpertsPagesOnNewestFirst() throws Exception {
		User user = loginNewUser();
		Map<Long, JsonObject> counselors = server.counselors;
		// Copies counsellors 9001 to 9006 as 9101 to 9106, with their own ids and names, so the
		// user can follow twelve.
		for (long id = 9001; id <= 9006; id++) {
			JsonObject copy = counselors.get(id).deepCopy();
			copy.addProperty("userId", id + 100);
			copy.addProperty("nickName", "顾问" + (id + 100));
			counselors.put(id + 100, copy);
		}
		// Follows in this order, so 9106 is the newest and is expected at the top.
		for (long id : new long[] { 9001, 9002, 9003, 9004, 9005, 9006, 9101, 9102, 9103, 9104, 9105, 9106 }) {
			assertTrue(send(new AddCareRequest("" + user.getUserId(), "" + id, "false")).isSuccess());
		}
		ActivityLinKman linkman = linkman().get();
		tap(linkman, "我的专家");
		ListView mine = shownList(linkman);
		waitFor(() -> rows(mine).startsWith("顾问9106|"));
		// getCount includes any header and footer views the list holds, not only follows.
		assertEquals(12, mine.getCount());
		// The rows text is also the failure message, to show what was listed instead.
		assertTrue(rows(mine), rows(mine).matches("顾问9106\\|.*顾问9105\\|.*顾问9104\\|.*"));
		scrollToEnd(mine);
		waitFor(() -> mine.getCount() == 14);
		scrollToEnd(mine);
		// The two oldest follows, 9002 (李明) and 9001 (王静), end the list, followed by the
		// all-loaded footer.
		assertTrue(texts(mine).endsWith("李明|男|" + (AGE_WANG - 4) + "岁|上海|09:00-18:00|5.0 元/分钟|王静|女|"
				+ AGE_WANG + "岁|北京|全天提供服务|3.0 元/分钟|已全部加载|"));
	}

	@Test
	public void filterAndSearchShowTheMatches() {
		loginNewUser();
		ActivityLinKman linkman = linkman().get();
		click(linkman, R.id.left3_btn);
		ActivityController<ActivityLayoutScreening> screen = openNext(linkman, ActivityLayoutScreening.class);
		ActivityLayoutScreening screening = screen.get();
		assertEquals("筛选专家", text(screening, R.id.titlebar_textview_title));
		// Each pick opens the field's alert dialog and clicks the choice by its text.
		pick(screening, R.id.problem_category_sinnper, "情绪性格");
		pick(screening, R.id.sex_sinnper, "女");
		pick(screening, R.id.price_sinnper, "2-4.99 元/分钟");
		pick(screening, R.id.whether_online_edittext, "在服务时间");
		click(screening, R.id.address_sinnper);
		Intent choose = shadowOf(screening).getNextStartedActivityForResult().intent;
		ChooseCityActivity city = start(ChooseCityActivity.class, choose);
		ListView cities = (ListView) city.findViewById(R.id.select_city_list);
		assertEquals("不限", cities.getAdapter().getItem(0));
		// Position 1 is the first city after the 不限 entry.
		cities.performItemClick(null, 1, 1);
		assertEquals("北京", shadowOf(city).getResultIntent().getStringExtra("displayName"));
		shadowOf(screening).receiveResult(choose, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		// The five fields' texts joined in a fixed order, each followed by "|".
		assertEquals("情绪性格|女|北京|2-4.99 元/分钟|在服务时间|", texts(screening.findViewById(R.id.problem_category_sinnper))
				+ texts(screening.findViewById(R.id.sex_sinnper)) + texts(screening.findViewById(R.id.address_sinnper))
				+ texts(screening.findViewById(R.id.price_sinnper)) + texts(screening.findViewById(R.id.whether_online_edittext)));

		// The search button opens ActivitySearch with the chosen filters.
		click(screening, R.id.whether_online_btn);
		ActivitySearch search = startNext(screening, ActivitySearch.class);
		ListView found = (ListView) search.findViewById(R.id.reply_listview);
		waitFor(() -> texts(found).startsWith("王静|"));
		assertEquals("王静|女|" + AGE_WANG + "岁|北京|全天提供服务|3.0 元/分钟|", texts(found));
		row(found, "王静").performClick();
		startNext(search, ActivityExpertDetail.class);

		// 1009004 is 1000000 plus 9004, the id of 陈晨, a counsellor, so an expert search by that
		// number finds nothing.
		type(screening, R.id.inputdate_edittext, "1009004");
		click(screening, R.id.whether_online_btn);
		ActivitySearch none = startNext(screening, ActivitySearch.class);
		waitFor(() -> texts(none.findViewById(R.id.reply_listview)).equals("没有搜索到专家！|"));
	}

	@Test
	public void detailShowsTheFieldsAndItsPicturesPageByPage() {
		loginNewUser();
		ActivityExpertDetail detail = detail("王静", ActivityExpertDetail.class).get();
		assertEquals("心理咨询师|服务时间：全天服务|姓名：王静|   (女)|ID：|1009001|心理咨询师|积分：|320|级别：|6级|年龄："
				+ AGE_WANG + "岁|所在城市：北京|心理咨询从业时间：5-10年|专业资质：国家三级心理咨询师|证书编号：XL-20109001|学历：中专|"
				+ "专业：应用心理学|职业：国家二级心理咨询师|特长领域：情绪性格,恋爱婚姻|简介：|从业十年，擅长情绪调节与婚恋困扰。|通话时长：|"
				+ "1260 分钟|注册时间：|2013-03-01 10:00:00|最近登录：|2014-06-01 09:30:00|拨打电话 (3.0 元/分钟)|",
				texts(detail.getWindow().getDecorView()));
		// The gallery's first child holds one view per picture.
		ViewGroup pictures = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.photo_album_gallery)).getChildAt(0);
		assertEquals(2, pictures.getChildCount());

		// Tapping the second picture opens the preview at index 1, which shows 2/2.
		pictures.getChildAt(1).performClick();
		ImagePreviewActivity preview = startNext(detail, ImagePreviewActivity.class);
		ViewPager viewer = (ViewPager) preview.findViewById(R.id.viewer);
		assertEquals(1, viewer.getCurrentItem());
		assertEquals("2/2", text(preview, R.id.page_text));
		viewer.setCurrentItem(0);
		// Idles so the page change reaches the counter before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/2", text(preview, R.id.page_text));
		click(preview, R.id.back);
		assertTrue(preview.isFinishing());
	}

	@Test
	public void followAndUnfollowShowInMyExperts() {
		loginNewUser();
		ActivityController<ActivityLinKman> tab = linkman();
		ActivityLinKman linkman = tab.get();
		tap(linkman, "我的专家");
		waitFor(() -> rows(shownList(linkman)).equals("您还没有联系人哟，抓紧添加！|"));

		tap(linkman, "知心顾问");
		waitFor(() -> texts(shownList(linkman)).contains("刘芳|"));
		row(shownList(linkman), "刘芳").performClick();
		// Pauses the tab as Android would when the detail screen covers it; resuming it later is
		// expected to reload My experts.
		tab.pause();
		ActivityCounselorDetail detail = startNext(linkman, ActivityCounselorDetail.class);
		// The follow button's tag is set once the follow state is known; clicking earlier would
		// not act on that state.
		waitFor(() -> detail.findViewById(R.id.add_remove_img).getTag() != null);
		click(detail, R.id.add_remove_img);
		waitFor(() -> "已关注|".equals(texts(detail.findViewById(R.id.layout1))));
		click(detail, R.id.left_btn);
		tab.resume();
		tap(linkman, "我的专家");
		waitFor(() -> rows(shownList(linkman)).startsWith("刘芳|"));

		row(shownList(linkman), "刘芳").performClick();
		tab.pause();
		ActivityCounselorDetail again = startNext(linkman, ActivityCounselorDetail.class);
		// For a counsellor already followed, the test expects the tag to be Boolean.FALSE.
		waitFor(() -> Boolean.FALSE.equals(again.findViewById(R.id.add_remove_img).getTag()));
		click(again, R.id.add_remove_img);
		waitFor(() -> "已删除|".equals(texts(again.findViewById(R.id.layout1))));
		tab.resume();
		waitFor(() -> rows(shownList(linkman)).equals("您还没有联系人哟，抓紧添加！|"));
	}

	@Test
	public void paidCallChargesTheMinutesTalked() throws Exception {
		User user = loginNewUser();
		ActivityExpertDetail closed = detail("赵敏", ActivityExpertDetail.class).get();
		// 赵敏 is not in service, so the dialog refuses the call and its OK button opens no call
		// popup.
		click(closed, R.id.phone_call_login);
		assertEquals("对不起，您拨打的专家不在线！", dialogText());
		click(ShadowDialog.getLatestDialog(), R.id.btnok);
		assertNull(popup());

		ActivityController<ActivityExpertDetail> screen = detail("王静", ActivityExpertDetail.class);
		ActivityExpertDetail detail = screen.get();
		click(detail, R.id.phone_call_login);
		assertEquals("您将与 王静 通话，每分钟 3.0 元，确定呼叫吗？", dialogText());
		click(ShadowDialog.getLatestDialog(), R.id.btnok);
		waitFor(() -> texts(popup()).equals("您正在拨打电话|王静|呼叫成功|请接听来电与专家通话，通话结束后返回本页查看结果|关闭|"));
		// The call is ended while the screen is paused; resume is where the result is expected to
		// appear.
		screen.pause();
		endLastCall(2);
		screen.resume();
		// 2 minutes at 3.0 per minute is 6.0.
		waitFor(() -> texts(popup()).equals("通话结束|王静|通话结束|本次通话 2 分钟，消费 6.0 元|关闭|"));
		User after = ((GetUserDeatilRequest.GetUserDeatilResponse) send(
				new GetUserDeatilRequest("" + user.getUserId())).getData()).getUser();
		// The charge emptied the new user's balance, and the server recorded the 2 minutes.
		assertEquals(0.0, after.getBalance(), 0.001);
		assertEquals(2, (int) after.getCallMinutes());

		AppContext.user = after;
		click(detail, R.id.phone_call_login);
		// With the updated user, the screen refuses the call on balance alone; the server still
		// holds only the first call.
		assertEquals("对不起，您的账户余额不足！", dialogText());
		assertEquals(1, server.calls.size());
	}

	@Test
	public void counselorDetailShowsACallsResultOnlyOnce() throws Exception {
		loginNewUser();
		ActivityController<ActivityCounselorDetail> screen = detail("陈晨", ActivityCounselorDetail.class);
		click(screen.get(), R.id.phone_call_login);
		click(ShadowDialog.getLatestDialog(), R.id.btnok);
		waitFor(() -> texts(popup()).contains("|呼叫成功|"));
		screen.pause();
		endLastCall(3);
		screen.resume();
		// 3 minutes cost 3.0 here, so 陈晨's rate is 1.0 per minute.
		waitFor(() -> texts(popup()).contains("|本次通话 3 分钟，消费 3.0 元|"));
		// A second pause and resume leaves the same result in the popup rather than another
		// outcome.
		screen.pause().resume();
		assertTrue(texts(popup()).contains("|通话结束|本次通话 3 分钟，消费 3.0 元|"));
	}

	@Test
	public void shareSaysNoPlatformIsAvailable() {
		loginNewUser();
		ActivityLinKman linkman = linkman().get();
		assertTrue(linkman.findViewById(R.id.right4_btn).isShown());
		assertEquals("分享", text(linkman, R.id.right4_btn));
		click(linkman, R.id.right4_btn);
		// The share button shows this toast, since no platform can be chosen.
		assertEquals("没有可用的分享平台", toast());
	}

	private ActivityController<ActivityLinKman> linkman() {
		return open(ActivityLinKman.class, new Intent());
	}

	/** Opens the detail screen from the row of the experts tab that shows this name. */
	private <T extends Activity> ActivityController<T> detail(String name, Class<T> type) {
		ActivityLinKman linkman = linkman().get();
		// Counsellors are listed on a tab of their own, so that tab is opened first.
		if (type == ActivityCounselorDetail.class) {
			tap(linkman, "知心顾问");
		}
		waitFor(() -> texts(shownList(linkman)).contains(name + "|"));
		row(shownList(linkman), name).performClick();
		return openNext(linkman, type);
	}

	/** The list of the page the experts tab shows. */
	private static ListView shownList(Activity linkman) {
		ViewPager pager = (ViewPager) linkman.findViewById(R.id.viewpager);
		// Each pager page is a ListView tagged with its position.
		return (ListView) pager.findViewWithTag(pager.getCurrentItem());
	}

	/** The list's row that shows this name. */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).startsWith(name + "|")) {
				return list.getChildAt(i);
			}
		}
		// The failure message lists what the list did show.
		throw new AssertionError("no row shows " + name + " in " + texts(list));
	}

	/** Scrolls the list down to its end, as a user's swipes would. */
	private static void scrollToEnd(ListView list) {
		// One scroll of the list's height per item is more than enough to reach the end, with each
		// scroll letting the list load more.
		for (int i = 0; i < list.getCount(); i++) {
			list.scrollListBy(list.getHeight());
		}
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.contactlistview_imgview)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the view that shows this text. */
	private static void tap(Activity activity, String text) {
		// withText returns null for a hidden or missing text, so this throws when nothing shows
		// it.
		withText(activity.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the picker of the field and picks this choice. */
	private static void pick(Activity screen, int field, String choice) {
		click(screen, field);
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// indexOf gives -1 when the choice is not offered.
		picker.clickOnItem(java.util.Arrays.asList(picker.getItems()).indexOf(choice));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null when no popup window has been shown.
		return popup == null ? null : popup.getContentView();
	}

	/** The texts the list's rows show, without its header and footer. */
	private static String rows(ListView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getFirstVisiblePosition() + i;
			// Child i sits at the first visible position plus i; positions before the header count
			// or after the last data row are skipped.
			if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
				texts.append(texts(list.getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** The texts the view shows, each followed by "|". */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty TextViews add nothing, not even "|", so they leave no empty slots in the
			// joined text.
			return text.length() == 0 ? "" : text + "|";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** The stand-in's state of this name. */
	/** Sends the telephone bridge's report that the last call ended after these minutes. */
	private void endLastCall(int minutes) throws Exception {
		// Takes the key the map's iteration reaches last.
		String callId = null;
		for (String id : server.calls.keySet()) {
			callId = id;
		}
		HttpURLConnection post = (HttpURLConnection) new URL(WellaRaUserRequestData.URL_BASE + "endCall.action").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(("callId=" + callId + "&minutes=" + minutes).getBytes(StandardCharsets.UTF_8));
		// The server answers with status 0 when it accepts the call's end.
		assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":0"));
	}

	@Test
	public void callTakesMissingHoursAsTheWholeDay() {
		loginNewUser();
		for (long id : new long[] { 9002, 9005 }) {
			// Without service hours, the detail shows 00:00-23:59 and still lets the call start.
			server.counselors.get(id).remove("serviceStartTime");
			server.counselors.get(id).remove("serviceEndTime");
		}
		ActivityExpertDetail expert = opened(9002, ActivityExpertDetail.class);
		assertEquals("服务时间：00:00-23:59", text(expert, R.id.time_textview));
		click(expert, R.id.phone_call_login);
		assertEquals("您将与 李明 通话，每分钟 5.0 元，确定呼叫吗？", dialogText());
		click(opened(9005, ActivityCounselorDetail.class), R.id.phone_call_login);
		assertEquals("您将与 刘芳 通话，每分钟 1.5 元，确定呼叫吗？", dialogText());
	}

	@Test
	public void callTakesMissingPriceFlagsAndTypeAsTheDetailShowsThem() {
		loginNewUser();
		for (String field : new String[] { "price", "isOpenService", "isAllDay", "type" }) {
			// Removes price, service flags and type from both records, so the detail falls back to
			// its own defaults.
			server.counselors.get(9003L).remove(field);
			server.counselors.get(9004L).remove(field);
		}
		ActivityCounselorDetail counselor = opened(9004, ActivityCounselorDetail.class);
		// The identity text is empty, service is shown as all day, and the button shows no price.
		assertEquals("|服务时间：全天服务|拨打电话", text(counselor, R.id.identity_textview) + "|"
				+ text(counselor, R.id.time_textview) + "|" + text(counselor, R.id.phone_call_login));
		click(counselor, R.id.phone_call_login);
		assertTrue(dialogText(), dialogText().startsWith("您将与 陈晨 通话"));
		click(opened(9003, ActivityExpertDetail.class), R.id.phone_call_login);
		assertTrue(dialogText(), dialogText().startsWith("您将与 赵敏 通话"));
	}

	/** Opens the detail screen of the counsellor the stand-in sends, as the ledger's 来自用户 does. */
	private static <T extends Activity> T opened(long id, Class<T> type) {
		// Fetches the record through the detail request and starts the screen with it as the
		// counselor extra.
		Counselor counselor = ((GetCounselorDeatilRequest.CounselorDetailsResponse) send(
				new GetCounselorDeatilRequest("" + id)).getData()).getCounselor();
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("counselor", counselor));
	}
}
