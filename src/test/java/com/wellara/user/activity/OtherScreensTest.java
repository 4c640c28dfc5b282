/*
 * Checks screens outside the main flows under Robolectric. Four admin screens must show their
 * titles and close on Back. The default uncaught-exception handler must write the trace to a log
 * file, hand it to the bug-report screen and kill the process. Each open screen must toast once
 * when the network is lost, and the WeChat callback screen must finish at once.
 */
package com.wellara.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.common.Log.BugReportActivity;
import com.common.Log.ErrorKeys;
import com.wellara.user.BackEndTest;
import com.wellara.user.R;
import com.wellara.user.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class OtherScreensTest extends BackEndTest {

	/** Checks the screen's title, and that Back closes it. */
	private static void titleAndBack(Activity screen, int titleId, String title) {
		assertEquals(title, text(screen, titleId));
		// Only a key-down event is sent, with no key-up, so each screen is expected to finish on
		// the down event alone.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void adminScreensOpenAndBackClosesThem() {
		ActivityBackstageAccount account = start(ActivityBackstageAccount.class, new Intent());
		// The OK button in this title bar opens a filter popup. The application shadow hands back
		// the most recently shown popup window.
		click(account, R.id.titlebar_btn_ok);
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(filter.isShowing());
		assertTrue(withText(filter.getContentView(), "按使用者、专家、第三方公司、第四方公司筛选") != null);
		// Two title ids are in use: the first two screens put their title in titlebar_textview,
		// the last two in titlebar_textview_title.
		titleAndBack(account, R.id.titlebar_textview, "后台-账户—交易明细");
		titleAndBack(start(ActivityBackstageAudit.class, new Intent()), R.id.titlebar_textview, "审核");
		titleAndBack(start(ActivityBackstageAccountsDetail.class, new Intent()), R.id.titlebar_textview_title, "账目明细");
		titleAndBack(start(ActivityBackstageRecord.class, new Intent()), R.id.titlebar_textview_title, "后台—咨询师-行为记录");
	}

	@Test
	public void anUncaughtExceptionIsLoggedAndReported() throws Exception {
		// The handler is called directly instead of throwing, so the test keeps running and can
		// check what the handler left behind.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("broken"));

		File log = new File(Environment.getExternalStorageDirectory(), "LOG_知心话.txt");
		String trace = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The file must start with the full trace: the exception's toString, then a newline and
		// the first tab-indented frame.
		assertTrue(trace.startsWith("java.lang.IllegalStateException: broken\n\tat "));
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(trace, report.getStringExtra(ErrorKeys.STACKTRACE));
		BugReportActivity screen = start(BugReportActivity.class, report);
		assertFalse(screen.isFinishing());
		assertTrue(withText(screen.getWindow().getDecorView(), trace) != null);
		// Under Robolectric the kill is only recorded by ShadowProcess, which is how the test sees
		// that the handler ended its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void losingTheNetworkIsToldOnEveryOpenScreen() {
		start(ActivityBackstageAudit.class, new Intent());
		start(ActivityBackstageRecord.class, new Intent());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, so the looper is drained before the
		// toasts are counted. Two toasts means each of the two open screens reacted once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("网络连接不可用，请检查网络设置", toast());
	}

	@Test
	public void weChatCallbackScreenOpensAndCloses() {
		assertTrue(start(WXEntryActivity.class, new Intent()).isFinishing());
	}
}
