/*
 * Exercises the account screens against the test server through Robolectric: login, registration,
 * password reset, leaving the app, and the SMS-code countdown. Each test drives real activities by
 * typing into and clicking their views, follows the intents they start with startNext, and waits
 * for server round trips with waitFor or waitForToast. receiveSms wraps the server's last SMS in a
 * GSM PDU and broadcasts it, so the screens read the code themselves.
 */
package com.wellara.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.common.perference.BasePerference;
import com.wellara.user.AppContext;
import com.wellara.user.BackEndTest;
import com.wellara.user.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AccountJobsTest extends BackEndTest {

	/**
	 * Opens through start, so the screen is registered and is closed at teardown.
	 */
	private LoginActivity login() {
		return start(LoginActivity.class, new Intent());
	}

	@Test
	public void loginChecksItsFieldsAndOpensTheTabs() {
		String phone = newPhone();
		register(phone, "secret1");
		LoginActivity login = login();

		// Empty fields are rejected before any request is sent, so the toast can be read at once,
		// without waiting.
		click(login, R.id.loginview_btn_login);
		assertEquals("用户名不能为空......", toast());
		type(login, R.id.loginview_editext_username, phone);
		click(login, R.id.loginview_btn_login);
		assertEquals("密码不能为空......", toast());
		// Neither failed check opened another screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.loginview_editext_pwd, "wrong1");
		click(login, R.id.loginview_btn_login);
		// A wrong password needs a server reply, so this waits for the toast instead of reading
		// it.
		waitForToast("用户名或密码错误");
		assertNull(AppContext.user);

		type(login, R.id.loginview_editext_pwd, "secret1");
		click(login, R.id.loginview_btn_login);
		waitForToast("登录成功");
		assertEquals(phone, AppContext.user.getUserName());
		assertTrue(BasePerference.getInstance().getString("user", "").contains(phone));
		// A successful login finishes the login screen, in addition to setting AppContext.user and
		// saving the user.
		assertTrue(login.isFinishing());

		TabMainActivity tabs = startNext(login, TabMainActivity.class);
		TabHost host = tabs.getTabHost();
		String[] screens = { ActivityLinKman.class.getName(), ActivityTreeHole.class.getName(),
				MySelfActivity.class.getName() };
		// The tab specs are tagged "0" to "2", and each holds the intent of the screen that tab
		// shows.
		for (int i = 0; i < 3; i++) {
			Intent content = shadowOf(shadowOf(host).getSpecByTag("" + i)).getContentAsIntent();
			assertEquals(screens[i], content.getComponent().getClassName());
		}
		String remindKey = "heartRemindLastTime" + AppContext.user.getUserId();
		// The remind time is saved under a key that includes the user's id; the test waits for it
		// before checking that tab 1's icon1 badge is hidden.
		waitFor(() -> BasePerference.getInstance().getString(remindKey, null) != null);
		assertEquals(View.GONE, shadowOf(shadowOf(host).getSpecByTag("1")).getIndicatorAsView()
				.findViewById(R.id.icon1).getVisibility());
	}

	@Test
	public void registerFillsTheSmsCodeAndShowsTheNewId() {
		LoginActivity login = login();
		click(login, R.id.right2_btn);
		ActivityRegGroup reg = startNext(login, ActivityRegGroup.class);

		// A five-digit number is rejected on the spot, with no request sent.
		type(reg, R.id.regview_edittext_phone, "12345");
		click(reg, R.id.regview_btn_getverificationCode);
		assertEquals("手机号码不合法！", toast());

		String phone = newPhone();
		type(reg, R.id.regview_edittext_phone, phone);
		click(reg, R.id.regview_btn_getverificationCode);
		waitForToast("验证码已发送，请在2分钟以内填入验证码");
		// Delivers the server's SMS to the app; the screen is expected to copy its six-digit code
		// into the field.
		receiveSms(server.lastSms(phone));
		assertEquals(smsCode(phone), text(reg, R.id.regview_editxt_verifaicationCode));

		click(reg, R.id.checkbox);
		// The next-step button becomes enabled only after the agreement checkbox; waitFor lets any
		// posted update run.
		waitFor(() -> reg.findViewById(R.id.regview_btn_nextstep1).isEnabled());
		click(reg, R.id.regview_btn_nextstep1);

		type(reg, R.id.name_repwd, "小红");
		type(reg, R.id.regview_editext_pwd, "123");
		type(reg, R.id.regview_editext_repwd, "123");
		waitFor(() -> reg.findViewById(R.id.regview_btn_reguser).isEnabled());
		click(reg, R.id.regview_btn_reguser);
		// A three-character password passes the enable check but is rejected on submit; seven
		// characters are then accepted.
		assertEquals("密码格式不对，只能输入数字，字母或符号", toast());
		type(reg, R.id.regview_editext_repwd, "1234567");
		type(reg, R.id.regview_editext_pwd, "1234567");
		click(reg, R.id.regview_btn_reguser);
		waitFor(() -> text(reg, R.id.regresultview_textview_usernum).length() > 0);
		// The result screen shows the user id plus 1000000, so id 5 would show 1000005.
		String id = "" + (1000000 + AppContext.user.getUserId());
		assertTrue(text(reg, R.id.regresultview_textview_usernum).contains(id));
		assertEquals("小红", AppContext.user.getNickName());

		click(reg, R.id.regview_textview_userStatement);
		ActivityRegisterStatement statement = startNext(reg, ActivityRegisterStatement.class);
		assertTrue(text(statement, R.id.registerstate_info).length() > 0);
	}

	@Test
	public void resetPasswordComesBackToLogin() {
		String phone = newPhone();
		register(phone, "secret1");
		LoginActivity login = login();
		click(login, R.id.loginview_textview_forgetpwd);
		// Forget-password is started for a result, with the extra class set to 0.
		Intent forget = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(0, forget.getIntExtra("class", -1));
		ActivityFindPwd find = start(ActivityFindPwd.class, forget);

		type(find, R.id.regview_edittext_phone, phone);
		click(find, R.id.regview_btn_getverificationCode);
		waitForToast("请在两分钟内输入验证码...");
		receiveSms(server.lastSms(phone));
		type(find, R.id.password_edittext, "newpass1");
		waitFor(() -> find.findViewById(R.id.regview_btn_nextstep1).isEnabled());
		click(find, R.id.regview_btn_nextstep1);
		waitForToast("登录密码已经找回，请记住新密码");
		assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());

		// Hands the finder's result back to login as Android would, and login fills its password
		// field from it.
		shadowOf(login).receiveResult(forget, Activity.RESULT_OK, shadowOf(find).getResultIntent());
		assertEquals("newpass1", text(login, R.id.loginview_editext_pwd));
		type(login, R.id.loginview_editext_username, phone);
		click(login, R.id.loginview_btn_login);
		waitForToast("登录成功");
	}

	@Test
	public void leavingAsksFirst() {
		LoginActivity login = login();
		// The first back press only shows the press-again toast and leaves the screen open.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pressAgainExit), toast());
		assertFalse(login.isFinishing());

		AppContext.user = register(newPhone(), "secret1").getUser();
		TabMainActivity tabs = start(TabMainActivity.class, new Intent());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// On the tab screen, back instead opens the app's confirm dialog, and its OK button
		// finishes the activity.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出知心话APP吗？", ((TextView) dialog.findViewById(R.id.txtchgedpay)).getText().toString());
		assertFalse(tabs.isFinishing());
		dialog.findViewById(R.id.btnok).performClick();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void aCodeAskedTwiceCountsDownOnceAndStopsWithTheScreen() {
		String phone = newPhone();
		register(phone, "secret1");
		// Threads alive now, so that Timer threads started later by the test can be told apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// These two screens are built directly rather than through open, so teardown does not
		// close them; the test destroys them itself.
		ActivityController<ActivityFindPwd> find = Robolectric.buildActivity(ActivityFindPwd.class,
				new Intent().putExtra("class", 0)).setup();
		type(find.get(), R.id.regview_edittext_phone, phone);
		click(find.get(), R.id.regview_btn_getverificationCode);
		// The code button is clicked twice on each screen; both screens are destroyed while their
		// countdowns would still be running.
		click(find.get(), R.id.regview_btn_getverificationCode);
		waitForToast("请在两分钟内输入验证码...");
		ActivityController<ActivityRegGroup> reg = Robolectric.buildActivity(ActivityRegGroup.class, new Intent()).setup();
		type(reg.get(), R.id.regview_edittext_phone, newPhone());
		click(reg.get(), R.id.regview_btn_getverificationCode);
		click(reg.get(), R.id.regview_btn_getverificationCode);
		waitForToast("验证码已发送，请在2分钟以内填入验证码");
		find.pause().stop().destroy();
		reg.pause().stop().destroy();
		// Passes only when every Timer thread started since the snapshot has ended after the
		// screens were destroyed.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("Timer") && !before.contains(thread)));
	}

	/** Delivers the text as an incoming SMS, in a GSM SMS-DELIVER PDU. */
	private static void receiveSms(String body) {
		// The bytes follow the SMS-DELIVER layout in order: service centre, first octet, sender
		// address, protocol, coding scheme, time stamp, user data length, user data.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		String from = "10690000";
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		// Type-of-address octet for the sender number.
		pdu.write(0x81);
		// The loop reads digits in pairs, so the sender needs an even number of digits.
		for (int i = 0; i < from.length(); i += 2) {
			// Digits are packed as swapped semi-octets: "10" becomes 0x01 and "69" becomes 0x96.
			pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2
		// The seven octets in this place are the service centre time stamp.
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x23 });
		// UCS-2 stores each character in two big-endian bytes, which is what UTF-16BE gives for
		// these characters. The length octet counts those bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.writeBytes(text);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		// "3gpp" tells the platform to parse the PDU as GSM rather than CDMA.
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// A condition that is already true only idles the main looper, so the broadcast receiver
		// runs before the caller goes on.
		waitFor(() -> true);
	}
}
