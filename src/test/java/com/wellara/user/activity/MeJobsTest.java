/*
 * Drives the "me" tab and the screens it opens through Robolectric, against a running back end.
 * Each test logs in a fresh user and opens the summary. It then works the screen's clicks, dialogs
 * and activity results by hand, and checks both the views and the user the back end returns.
 * openSummary keeps the summary's controller in summary, so backToSummary only works after it.
 * Results of screens started for a result are handed back with receiveResult, because Robolectric
 * does not deliver them itself.
 */
package com.wellara.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.perference.BasePerference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.wellara.user.AppContext;
import com.wellara.user.BackEndTest;
import com.wellara.user.R;
import com.wellara.user.model.User;
import com.wellara.user.requests.GetUserDeatilRequest;
import com.wellara.user.requests.UpdateUserItemRequest;
import com.wellara.user.requests.WellaRaUserRequestData;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MeJobsTest extends BackEndTest {
	/**
	 * Set by openSummary and reused by backToSummary, which pauses and resumes this same
	 * controller; it is null until openSummary has run.
	 */
	private ActivityController<MySelfActivity> summary;

	/** Opens the "me" tab as TabMainActivity names it, and waits for the message counts. */
	private MySelfActivity openSummary() {
		// The tab host declares its "me" content as an intent, and the shadowed tab spec tagged
		// "2" hands that intent over so the summary can be opened on its own.
		TabMainActivity tabs = start(TabMainActivity.class, new Intent());
		Intent me = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("2")).getContentAsIntent();
		summary = open(MySelfActivity.class, me);
		// The message count only appears after the summary's request returns, so non-empty text
		// marks the screen as loaded.
		waitFor(() -> text(summary.get(), R.id.new_message_textview).length() > 0);
		return summary.get();
	}

	/** Comes back to the summary from the screens it opened. */
	private void backToSummary(String messages) {
		// Pausing and resuming runs the summary's resume path again, and the test relies on that
		// path to refresh its texts; the wait then matches the given count, such as "0/3" after
		// the messages were read.
		summary.pause().resume();
		waitFor(() -> messages.equals(text(summary.get(), R.id.new_message_textview)));
	}

	/**
	 * Asks the server for the logged-in user with GetUserDeatilRequest, so assertions see what was
	 * saved rather than the copy held in AppContext.user.
	 */
	private User standInUser() {
		return ((GetUserDeatilRequest.GetUserDeatilResponse) send(
				new GetUserDeatilRequest("" + AppContext.user.getUserId())).getData()).getUser();
	}

	@Test
	public void summaryShowsTheUser() {
		User user = loginNewUser();
		MySelfActivity me = openSummary();
		assertEquals("我", text(me, R.id.titlebar_textview_title));
		assertEquals("小明", text(me, R.id.nickname_textview));
		// The shown number is the user id plus 1000000; for example, id 42 appears as ID号：1000042.
		assertEquals("ID号：" + (1000000 + user.getUserId()), text(me, R.id.userno_textview));
		assertEquals("手机号：" + user.getUserName(), text(me, R.id.phoneno_textview));
		// The test expects a new user to start with a balance of 6.00 and three of three messages
		// unread.
		assertEquals("余额：6.00 元", text(me, R.id.withdraw_deposit_textview));
		assertEquals("3/3", text(me, R.id.new_message_textview));
	}

	@Test
	public void editTheProfile() {
		loginNewUser();
		MySelfActivity me = openSummary();
		click(me, R.id.introduce_linearlayout);
		ActivityPersonal personal = startNext(me, ActivityPersonal.class);

		click(personal, R.id.nicknamee_layout);
		// Each text edit opens ActivityModifyInfo for a result; modify first checks that an empty
		// value is refused and then saves the real one.
		modify(personal, R.id.common_editext, "昵称不能为空...", "小红", "修改昵称成功");
		assertEquals("小红", text(personal, R.id.nickname_textview));
		click(personal, R.id.introduce_linearlayout);
		modify(personal, R.id.modifyinfo_editext_info, "简介不能为空...", "喜欢读书", "修改简介成功");
		assertEquals("喜欢读书", text(personal, R.id.introduce_textview));

		click(personal, R.id.sex_layout);
		// Item 1 of the sex dialog is saved as sex 1 and shown as 女, as the server check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitForToast("修改性别成功");
		assertEquals("女", text(personal, R.id.sex_textview));

		click(personal, R.id.date_birth_linearlayout);
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datepicker)).updateDate(1990, 4, 12);
		// DatePicker months start at 0, so month 4 is May and the positive button saves
		// 1990-05-12.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("修改生日成功");
		assertEquals("1990-05-12", text(personal, R.id.date_birth_textview));

		click(personal, R.id.city_layout);
		// The city chooser is started for a result with type "0"; the test starts it itself from
		// the recorded intent.
		IntentForResult choose = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals("0", choose.intent.getStringExtra("type"));
		ChooseCityActivity city = start(ChooseCityActivity.class, choose.intent);
		ListView cities = (ListView) city.findViewById(R.id.select_city_list);
		// Scans the whole list and clicks every row equal to 上海, so a repeated entry would be
		// clicked more than once.
		for (int i = 0; i < cities.getCount(); i++) {
			if ("上海".equals(cities.getItemAtPosition(i))) {
				cities.performItemClick(null, i, i);
			}
		}
		// The chooser changes AppContext.user itself, so the test waits for that change before
		// handing the chooser's result back.
		waitFor(() -> "上海".equals(AppContext.user.getLocation()));
		shadowOf(personal).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("上海", text(personal, R.id.city_textview));

		// All five edits are checked against the server's copy, not only against the screen.
		User saved = standInUser();
		assertEquals("小红", saved.getNickName());
		assertEquals("喜欢读书", saved.getSelfIntroduction());
		assertEquals(1, (int) saved.getSex());
		assertEquals("1990-05-12", saved.getBirthDay());
		assertEquals("上海", saved.getLocation());
		click(personal, R.id.left_btn);
		assertTrue(personal.isFinishing());
		// Leaving the profile and resuming the summary must bring the new nickname onto the
		// summary.
		backToSummary("3/3");
		assertEquals("小红", text(me, R.id.nickname_textview));
	}

	/** Opens ActivityModifyInfo from the profile, is refused an empty value, then saves one. */
	private void modify(ActivityPersonal personal, int field, String refusal, String value, String saved) {
		// Consumes the next for-result intent the profile recorded, so each call must follow
		// exactly one click that opened ActivityModifyInfo.
		IntentForResult asked = shadowOf(personal).getNextStartedActivityForResult();
		ActivityModifyInfo modify = start(ActivityModifyInfo.class, asked.intent);
		// The empty value must be refused with the given toast, and the editor must stay open,
		// before the real value is typed.
		type(modify, field, "");
		click(modify, R.id.loginview_btn_login);
		assertEquals(refusal, toast());
		assertFalse(modify.isFinishing());
		type(modify, field, value);
		click(modify, R.id.loginview_btn_login);
		waitForToast(saved);
		assertTrue(modify.isFinishing());
		// Hands the editor's result back to the profile, which is how the profile's text view
		// receives the new value.
		shadowOf(personal).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
	}

	@Test
	public void changeTheHeadPicture() throws Exception {
		loginNewUser();
		MySelfActivity me = openSummary();
		click(me, R.id.introduce_linearlayout);
		ActivityPersonal personal = startNext(me, ActivityPersonal.class);

		// With external storage marked mounted, the camera path can create its output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under MediaStore.AUTHORITY, so calls the app makes to the media
		// store reach the class below.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(personal, R.id.head_portrait_layout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_takephoto_personinfo).performClick();
		IntentForResult camera = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri the camera is given must point into a directory that already exists.
		assertTrue(new File(output.getPath()).getParentFile().isDirectory());
		// A cancelled camera result must not lead to a crop request; peek leaves any recorded
		// intent in place instead of consuming it.
		shadowOf(personal).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		IntentForResult none = shadowOf(personal).peekNextStartedActivityForResult();
		assertTrue(none == null || !"com.android.camera.action.CROP".equals(none.intent.getAction()));

		click(personal, R.id.head_portrait_layout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_sendfromlocal_personinfo).performClick();
		IntentForResult album = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The album returns this media Uri, and the next request must be a crop of that same Uri.
		shadowOf(personal).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));

		IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		// The crop result carries a 168 by 168 bitmap in the "data" extra, which the app then
		// sends to the back end.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(168, 168, Bitmap.Config.ARGB_8888));
		shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		waitForToast("修改头像成功");

		// The server stores the head image under a name ending in .jpg, and getFile.action must
		// serve at least one byte of it from picDir.
		String name = standInUser().getHeadImgUrl();
		assertTrue(name.endsWith(".jpg"));
		String picture = WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=" + name;
		try (InputStream in = new URL(picture).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		click(personal, R.id.left_btn);
		backToSummary("3/3");
		// Once back on the summary, the image loader's memory cache must hold an entry for that
		// picture URL, which shows that the new picture was loaded.
		waitFor(() -> !MemoryCacheUtils.findCacheKeysForImageUri(picture, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	public void previewShowsTheProfile() {
		User user = loginNewUser();
		// The four fields are written straight to the back end before the app opens, so the app
		// only learns of them by reloading the user.
		send(new UpdateUserItemRequest("" + user.getUserId(), "sex", "1"));
		send(new UpdateUserItemRequest("" + user.getUserId(), "birthday", "1990-05-12"));
		send(new UpdateUserItemRequest("" + user.getUserId(), "location", "上海"));
		send(new UpdateUserItemRequest("" + user.getUserId(), "selfIntroduction", "喜欢读书"));
		MySelfActivity me = openSummary();
		// The summary has reloaded the user once the stored "user" preference holds the new city;
		// the profile and the preview are opened only after that.
		waitFor(() -> BasePerference.getInstance().getString("user", "").contains("上海"));
		click(me, R.id.introduce_linearlayout);
		ActivityPersonal personal = startNext(me, ActivityPersonal.class);
		click(personal, R.id.right2_btn);
		ActivityReview review = startNext(personal, ActivityReview.class);

		assertEquals("用户：小明", text(review, R.id.titlebar_textview_title));
		assertEquals("昵称：小明", text(review, R.id.nickname_textview));
		assertEquals("" + (1000000 + user.getUserId()), text(review, R.id.number_textview));
		assertEquals("普通用户", text(review, R.id.identity_textview));
		assertEquals("性别：女", text(review, R.id.sex1_textview));
		// Age is the difference of years alone, so for a birth in May 1990 it is the current year
		// minus 1990 even before the birthday.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals("年龄：" + age + "岁", text(review, R.id.age_textview));
		assertEquals("所在城市：上海", text(review, R.id.city_textview));
		assertEquals("喜欢读书", text(review, R.id.synopsis_textview));
		assertEquals("通话时长：0 分钟", text(review, R.id.duration_textview));
		assertEquals("注册时间：" + user.getRegisterTime(), text(review, R.id.registration_time_textview));
	}

	@Test
	public void basicDataShowsCallsAndTimes() {
		User user = loginNewUser();
		MySelfActivity me = openSummary();
		click(me, R.id.basic_data_layout);
		ActivityBasicData data = startNext(me, ActivityBasicData.class);
		assertEquals("基本数据", text(data, R.id.titlebar_textview_title));
		// A new user has 0 call minutes, and the two times appear exactly as the back end returns
		// them.
		assertEquals("0 分钟", text(data, R.id.duration_textview));
		assertEquals(user.getRegisterTime(), text(data, R.id.registration_time_textview));
		assertEquals(user.getLoginTime(), text(data, R.id.recently_landed_textview));
	}

	@Test
	public void messagesShowEachTypeAndClearTheNewCount() {
		loginNewUser();
		MySelfActivity me = openSummary();
		assertEquals("3/3", text(me, R.id.new_message_textview));
		click(me, R.id.information_layout);
		ActivityMessage messages = startNext(me, ActivityMessage.class);
		assertEquals("系统消息", text(messages, R.id.titlebar_textview_title));
		// The list is found by type rather than by id; the rows then fill in after a request,
		// hence the wait for three.
		ListView list = (ListView) find(messages.getWindow().getDecorView(), view -> view instanceof ListView);
		waitFor(() -> rows(list).size() == 3);
		List<String> rows = rows(list);
		// Rows come newest first.
		assertEquals("管理员 2014-06-02 10:15:00 您的退款已转入您的银行卡，请注意查收。", rows.get(0));
		assertEquals("管理员 2014-05-20 14:30:00 退款通知：您的提现申请已受理，款项将在3个工作日内到账。", rows.get(1));
		assertEquals("管理员 2014-05-01 09:00:00 欢迎使用知心话，祝您生活愉快！", rows.get(2));

		click(messages, R.id.left_btn);
		assertTrue(messages.isFinishing());
		// Reading the list clears the new count, so the summary then shows 0/3.
		backToSummary("0/3");
	}

	/** Each message row as its user reads it: sender, time and text. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// The adapter is null until the list is set up, which gives an empty result. Rows are
		// inflated fresh through getView with no view to reuse, and any row without a content text
		// view is left out.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.message_content_textview) != null) {
				rows.add(text(row, R.id.administrator_textview) + " " + text(row, R.id.time_textview) + " "
						+ text(row, R.id.message_content_textview));
			}
		}
		return rows;
	}

	/** The device's media store, which a camera Intent asks to scan its output file; it gives the file's Uri back. */
	private static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Answers any method call with the given path as a file Uri under EXTRA_STREAM,
			// whatever the method name.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; it holds no data, so the methods
			// below return null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void anEditTheBackEndMissesStaysOpen() throws Exception {
		loginNewUser();
		// Extra type 0 opens the nickname editor and type 1 the introduction editor; both are
		// opened while the back end still runs.
		ActivityModifyInfo nickname = start(ActivityModifyInfo.class, new Intent().putExtra("type", 0));
		ActivityModifyInfo introduction = start(ActivityModifyInfo.class, new Intent().putExtra("type", 1));
		// With the back end stopped, both saves fail.
		server.stop();
		type(nickname, R.id.common_editext, "小红");
		click(nickname, R.id.loginview_btn_login);
		waitForToast("修改昵称失败");
		type(introduction, R.id.modifyinfo_editext_info, "喜欢读书");
		click(introduction, R.id.loginview_btn_login);
		waitForToast("修改简介失败");
		// A failed save must leave each editor open with no result set, so its caller sees
		// RESULT_CANCELED.
		for (ActivityModifyInfo modify : new ActivityModifyInfo[] { nickname, introduction }) {
			assertFalse(modify.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
		}
	}
}
