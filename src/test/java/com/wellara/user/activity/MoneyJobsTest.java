/*
 * Exercises the money screens (settings, bank details, refund, refund password, recharge and the
 * account ledger) against the running back end. It mixes clicks with direct requests. recharge
 * creates an order and then posts a payment notice through report, which requires a status of 0 in
 * the reply. fetchUser reads the user back, both for assertions and to refresh AppContext.user
 * after a direct change, so screens opened afterwards see that change. next and startNext take the
 * intent a screen recorded. rows and row read the ledger tabs, which tab switches between.
 */
package com.wellara.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.common.perference.BasePerference;
import com.wellara.user.AppContext;
import com.wellara.user.BackEndTest;
import com.wellara.user.R;
import com.wellara.user.model.Counselor;
import com.wellara.user.model.User;
import com.wellara.user.requests.CreateOrderRequest;
import com.wellara.user.requests.MakeCallRequest;
import com.wellara.user.requests.GetUserDeatilRequest;
import com.wellara.user.requests.UpdateUserItemRequest;
import com.wellara.user.requests.WellaRaUserRequestData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoneyJobsTest extends BackEndTest {

	@After
	public void unpaid() {
		// PayTask's answer is static, so resetting it to unpaid after every test keeps one test's
		// paid answer from reaching the next.
		PayTask.answerPaid(false);
	}

	/** The settings screen, as the "me" tab's settings button opens it. */
	private static ActiviitySetting settings() {
		// Opened with an explicit component intent, as a fresh screen with no caller.
		return start(ActiviitySetting.class, new Intent(RuntimeEnvironment.getApplication(), ActiviitySetting.class));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogOutClosesThem() {
		loginNewUser();
		// A help screen is started underneath first, so the test can show that logging out also
		// finishes screens other than settings.
		ActivityHelp under = start(ActivityHelp.class, new Intent());
		ActiviitySetting settings = settings();
		assertEquals("设置", text(settings, R.id.titlebar_textview_title));
		click(settings, R.id.settingsview_layout_bankinfo);
		// The bank screen gets type "0" as a string extra, while the password screen gets type 0
		// as an int; the -1 default would show it missing.
		assertEquals("0", next(settings, ActivityBankInfo.class).getStringExtra("type"));
		click(settings, R.id.paypasswprd_layout);
		assertEquals(0, next(settings, ActivityModifyPaypw.class).getIntExtra("type", -1));
		click(settings, R.id.help_layout);
		next(settings, ActivityHelp.class);

		click(settings, R.id.settingsview_btn_logout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出当前账号吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming finishes both open screens, clears AppContext.user and empties the stored
		// "user" preference. It then opens the login screen with a blank user name.
		waitFor(() -> settings.isFinishing() && under.isFinishing());
		assertNull(AppContext.user);
		assertEquals("", BasePerference.getInstance().getString("user", null));
		LoginActivity login = startNext(settings, LoginActivity.class);
		assertEquals("", text(login, R.id.loginview_editext_username));
	}

	@Test
	public void helpShowsItsPage() {
		loginNewUser();
		ActiviitySetting settings = settings();
		click(settings, R.id.help_layout);
		ActivityHelp help = startNext(settings, ActivityHelp.class);
		assertEquals("帮助", text(help, R.id.titlebar_textview_title));
		click(help, R.id.left_btn);
		assertTrue(help.isFinishing());
	}

	@Test
	public void bankDetailsAreCheckedSavedAndLeadToTheRefund() {
		User user = loginNewUser();
		ActiviitySetting settings = settings();
		click(settings, R.id.settingsview_layout_bankinfo);
		ActivityBankInfo bank = startNext(settings, ActivityBankInfo.class);
		assertEquals("设置银行信息", text(bank, R.id.titlebar_textview_title));
		// Saving checks the fields in a fixed order (bank, card number, owner name, address) and
		// refuses at the first one missing, so each step fills one field and meets the next
		// refusal.
		click(bank, R.id.bankview_btn_save);
		assertEquals("请输入开户行...", toast());
		click(bank, R.id.bankview_textview_bankname);
		// Item 1 of the bank dialog is 招商银行.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("招商银行", text(bank, R.id.bankview_textview_bankname));
		click(bank, R.id.bankview_btn_save);
		assertEquals("请输入银行卡号...", toast());
		type(bank, R.id.bankview_editext_banknum, "6225880012345678");
		click(bank, R.id.bankview_btn_save);
		assertEquals("请输入户名...", toast());
		type(bank, R.id.bankview_editext_name, "王小明");
		click(bank, R.id.bankview_btn_save);
		assertEquals("请输入开户行地址...", toast());
		type(bank, R.id.bankview_editext_bankaddress, "北京海淀支行");
		click(bank, R.id.bankview_btn_save);
		waitForToast("设置银行信息成功");
		// The card number must reach both the server's bankInfo JSON and the stored "user"
		// preference.
		assertTrue(fetchUser(user.getUserId()).getBankInfo().contains("\"cardNumber\":\"6225880012345678\""));
		assertTrue(BasePerference.getInstance().getString("user", "").contains("6225880012345678"));

		// When opened from settings, a successful save goes on to the refund screen, which shows
		// the new user's 6.00.
		ActivityWithdrawDeposit refund = startNext(bank, ActivityWithdrawDeposit.class);
		assertEquals("开户行名称：  招商银行", text(refund, R.id.getmoneyview_tv_bankname));
		assertEquals("  王小明", text(refund, R.id.getmoneyview_textview_name));
		assertEquals("账户余额：6.00 元", text(refund, R.id.money_textview));
	}

	@Test
	public void refundIsCheckedThenApplied() throws IOException {
		User user = loginNewUser();
		// A new user's 6 plus the 100 recharge gives the 106.00 shown below.
		recharge("100", "2015010100001");
		// Bank details are written straight to the server and AppContext.user is reloaded, so the
		// bank screen opens filled in and saving goes straight on.
		send(new UpdateUserItemRequest("" + user.getUserId(), "bankInfo",
				"{\"ownerName\":\"王小明\",\"bankName\":\"招商银行\",\"cardNumber\":\"6225880012345678\",\"bankAddress\":\"北京\"}"));
		AppContext.user = fetchUser(user.getUserId());
		ActiviitySetting settings = settings();
		click(settings, R.id.settingsview_layout_bankinfo);
		ActivityBankInfo bank = startNext(settings, ActivityBankInfo.class);
		click(bank, R.id.bankview_btn_save);
		// Saving waits on a request, so the next screen appears only later.
		waitFor(() -> shadowOf(bank).peekNextStartedActivity() != null);
		ActivityWithdrawDeposit refund = startNext(bank, ActivityWithdrawDeposit.class);
		assertEquals("账户余额：106.00 元", text(refund, R.id.money_textview));

		click(refund, R.id.getmoneyview_btn_save);
		// With no refund password set, the refund is refused and the screen for setting the
		// password is opened.
		assertEquals("您尚未设置退款密码，请先设置！", toast());
		ActivityModifyPaypw set = startNext(refund, ActivityModifyPaypw.class);
		type(set, R.id.modifyview_editext_pwd, "pay1234");
		type(set, R.id.modifyview_editext_repwd, "pay1234");
		click(set, R.id.modifyview_btn_reguser);
		waitForToast("设置退款密码成功");

		click(refund, R.id.getmoneyview_btn_save);
		assertEquals("对不起，请输入退款金额...", toast());
		// 106.5 exceeds the 106 balance and is refused; 60 passes the amount checks and is then
		// held up by the password checks.
		type(refund, R.id.getmoneyview_editext_moneyvalue, "106.5");
		click(refund, R.id.getmoneyview_btn_save);
		assertEquals("对不起，退款金额不能大于账户余额...", toast());
		type(refund, R.id.getmoneyview_editext_moneyvalue, "60");
		click(refund, R.id.getmoneyview_btn_save);
		assertEquals("退款密码不能为空...", toast());
		type(refund, R.id.withdrawal_password, "pay9999");
		click(refund, R.id.getmoneyview_btn_save);
		assertEquals("退款密码输入错误...", toast());
		type(refund, R.id.withdrawal_password, "pay1234");
		click(refund, R.id.getmoneyview_btn_save);
		waitFor(() -> shadowOf(refund).peekNextStartedActivity() != null);
		ActivityGetmomeyResults result = startNext(refund, ActivityGetmomeyResults.class);
		assertEquals("退款申请已提交，金额 60 元", text(result, R.id.confirm_textview));
		// The card tail is the last five digits of 6225880012345678, which are 45678.
		assertEquals("退款将转入招商银行尾号为 45678 的银行卡", text(result, R.id.confirm1_textview));
		// The server balance stays 106.0 after the application is submitted.
		assertEquals(106.0, fetchUser(user.getUserId()).getBalance(), 0);
		click(result, R.id.comsoft_btn);
		assertTrue(result.isFinishing());
	}

	@Test
	public void refundPasswordIsSetChangedAndResetBySms() {
		User user = loginNewUser();
		ActiviitySetting settings = settings();
		click(settings, R.id.paypasswprd_layout);
		ActivityModifyPaypw set = startNext(settings, ActivityModifyPaypw.class);
		assertEquals("设置退款密码", text(set, R.id.titlebar_textview_title));
		// When no password exists yet, the row for the old password (R.id.linear) is hidden.
		assertEquals(View.GONE, set.findViewById(R.id.linear).getVisibility());
		type(set, R.id.modifyview_editext_pwd, "pay1234");
		type(set, R.id.modifyview_editext_repwd, "pay1234");
		click(set, R.id.modifyview_btn_reguser);
		waitForToast("设置退款密码成功");
		assertTrue(set.isFinishing());
		// The new password must reach the stored "user" preference.
		assertTrue(BasePerference.getInstance().getString("user", "").contains("\"payPassword\":\"pay1234\""));

		click(settings, R.id.paypasswprd_layout);
		ActivityModifyPaypw change = startNext(settings, ActivityModifyPaypw.class);
		assertEquals("修改退款密码", text(change, R.id.titlebar_textview_title));
		type(change, R.id.old_editext_pwd, "pay0000");
		type(change, R.id.modifyview_editext_pwd, "pay5678");
		type(change, R.id.modifyview_editext_repwd, "pay5678");
		click(change, R.id.modifyview_btn_reguser);
		// The wrong old password is refused with a toast read at once, not waited for.
		assertEquals("原退款密码错误!", toast());
		type(change, R.id.old_editext_pwd, "pay1234");
		click(change, R.id.modifyview_btn_reguser);
		waitForToast("设置退款密码成功");
		assertEquals("pay5678", fetchUser(user.getUserId()).getPayPassword());

		click(settings, R.id.paypasswprd_layout);
		ActivityModifyPaypw forget = startNext(settings, ActivityModifyPaypw.class);
		click(forget, R.id.loginview_textview_forgetpwd);
		Intent forgot = shadowOf(forget).getNextStartedActivity();
		// Forgetting opens ActivityFindPwd with class 1; the test starts it itself from the
		// recorded intent.
		assertEquals(1, forgot.getIntExtra("class", -1));
		ActivityFindPwd find = start(ActivityFindPwd.class, forgot);
		assertEquals("找回退款密码", text(find, R.id.titlebar_textview_title));
		type(find, R.id.regview_edittext_phone, user.getUserName());
		click(find, R.id.regview_btn_getverificationCode);
		waitForToast("请在两分钟内输入验证码...");
		// smsCode gives the code issued for this phone, which must be entered with the new
		// password.
		type(find, R.id.regview_editxt_verifaicationCode, smsCode(user.getUserName()));
		type(find, R.id.password_edittext, "pay9999");
		// The next-step button only becomes enabled some time after the fields are filled, hence
		// the wait.
		waitFor(() -> find.findViewById(R.id.regview_btn_nextstep1).isEnabled());
		click(find, R.id.regview_btn_nextstep1);
		waitForToast("退款密码已经找回，请记住新密码");
		assertEquals("pay9999", fetchUser(user.getUserId()).getPayPassword());
		// The forgot-password flow leaves the change screen open, and that screen now accepts the
		// reset password as the old one.
		type(forget, R.id.old_editext_pwd, "pay9999");
		type(forget, R.id.modifyview_editext_pwd, "pay2468");
		type(forget, R.id.modifyview_editext_repwd, "pay2468");
		click(forget, R.id.modifyview_btn_reguser);
		waitForToast("设置退款密码成功");
	}

	@Test
	public void rechargeTellsWhetherItWasPaid() {
		loginNewUser();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPayorder.class);
		// An empty balance extra is enough for the recharge screen to open.
		intent.putExtra("balance", "");
		ActivityPayorder pay = start(ActivityPayorder.class, intent);
		assertEquals("充值", text(pay, R.id.titlebar_textview_title));
		click(pay, R.id.payoder_buttonnext);
		assertEquals("请输入充值金额", toast());
		type(pay, R.id.payoder_editext_totalfee, "50");
		click(pay, R.id.payoder_buttonnext);
		// While PayTask answers unpaid, the screen reports that nothing was charged and stays
		// open.
		waitForToast("支付未完成，没有充值");
		assertFalse(pay.isFinishing());

		// Once PayTask answers paid, the same click completes the recharge and finishes the
		// screen.
		PayTask.answerPaid(true);
		click(pay, R.id.payoder_buttonnext);
		waitForToast("充值成功");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void ledgerListsTheRechargesAndOpensTheOrder() throws IOException {
		loginNewUser();
		// Balances run 6 + 50 = 56.00 and then 56 + 30.5 = 86.50, and the ledger lists the newest
		// row first.
		recharge("50", "2015010100001");
		recharge("30.5", "2015010100002");
		ActivityAccountsDetailList ledger = start(ActivityAccountsDetailList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityAccountsDetailList.class));
		assertEquals("账户明细", text(ledger, R.id.titlebar_textview_title));
		List<String> rows = new ArrayList<>();
		rows.add("充值 金额：30.5 元 余额：86.50 元");
		rows.add("充值 金额：50.0 元 余额：56.00 元");
		// Tabs 0 and 1 both list the two recharges, while tab 2 shows its placeholder because
		// there is no spending.
		waitFor(() -> rows.equals(rows(ledger, 0)));
		tab(ledger, 1);
		waitFor(() -> rows.equals(rows(ledger, 1)));
		tab(ledger, 2);
		waitFor(() -> rows(ledger, 2).contains("您还没有账户明细!"));

		// Row 1 of tab 1 is the older 50 recharge, so the detail screen shows serial
		// 2015010100001.
		row(ledger, 1, 1).performClick();
		waitFor(() -> shadowOf(ledger).peekNextStartedActivity() != null);
		ActivityAccountDetail detail = startNext(ledger, ActivityAccountDetail.class);
		assertEquals("交易明细", text(detail, R.id.titlebar_textview_title));
		assertEquals("流水号：2015010100001", text(detail, R.id.account_detail_line1_value));
		assertEquals("类型：充值", text(detail, R.id.earning_textview));
		assertEquals("金额：50.0 元", text(detail, R.id.amount_textview));
		assertEquals("支付方式：支付宝", text(detail, R.id.Branch_way_textview));
		// The time itself is not fixed, so only its format is matched.
		assertTrue(text(detail, R.id.from_user_textview).matches("时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("余额：56.00 元", text(detail, R.id.account_detail_line4_value));
	}

	@Test
	public void ledgerOpensACallWithItsCounsellor() throws IOException {
		User user = loginNewUser();
		// Counsellor 9001 calls the user; endCall then reports one minute.
		String callId = ((MakeCallRequest.CallIdResponse) send(
				new MakeCallRequest("9001", "" + user.getUserId(), "1", "1")).getData()).getCallId();
		report("endCall", "callId=" + callId + "&minutes=1");
		ActivityAccountsDetailList ledger = start(ActivityAccountsDetailList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityAccountsDetailList.class));
		tab(ledger, 2);
		// One minute costs 3.0, leaving 6 − 3 = 3.00, and it appears in tab 2.
		waitFor(() -> rows(ledger, 2).equals(Collections.singletonList("消费 金额：3.0 元 余额：3.00 元")));

		row(ledger, 2, 0).performClick();
		waitFor(() -> shadowOf(ledger).peekNextStartedActivity() != null);
		ActivityAccountDetail detail = startNext(ledger, ActivityAccountDetail.class);
		assertEquals("流水号：" + callId, text(detail, R.id.account_detail_line1_value));
		assertEquals("类型：消费", text(detail, R.id.earning_textview));
		assertEquals("通话时长：1 分钟", text(detail, R.id.account_detail_line4_value));
		// The counsellor id takes the same 1000000 offset as user ids: 9001 shows as 1009001.
		assertEquals("来自用户：1009001", text(detail, R.id.Branch_way_textview));
		click(detail, R.id.Branch_way_textview);
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// The counsellor line opens ActivityExpertDetail with the Counselor as a serializable
		// extra.
		Intent counsellor = next(detail, ActivityExpertDetail.class);
		assertEquals("王静", ((Counselor) counsellor.getSerializableExtra("counselor")).getNickName());
	}

	@Test
	public void bankDetailsSavedWithoutAScreenToGoOnCloseTheScreen() {
		User user = loginNewUser();
		// Opened with an empty intent, the bank screen has no screen to go on to, so saving
		// finishes it instead.
		ActivityBankInfo bank = start(ActivityBankInfo.class, new Intent());
		click(bank, R.id.bankview_textview_bankname);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(bank, R.id.bankview_editext_banknum, "6225880012345678");
		type(bank, R.id.bankview_editext_name, "王小明");
		type(bank, R.id.bankview_editext_bankaddress, "北京海淀支行");
		click(bank, R.id.bankview_btn_save);
		waitForToast("设置银行信息成功");
		assertTrue(bank.isFinishing());
		assertTrue(fetchUser(user.getUserId()).getBankInfo().contains("6225880012345678"));
	}

	@Test
	public void refundWithoutABankCardIsRefused() {
		User user = loginNewUser();
		// The pay password is set directly and no bank details are written, so the refund request
		// lacks them.
		send(new UpdateUserItemRequest("" + user.getUserId(), "payPassword", "pay1234"));
		AppContext.user = fetchUser(user.getUserId());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWithdrawDeposit.class);
		ActivityWithdrawDeposit refund = start(ActivityWithdrawDeposit.class, intent.putExtra("balance", "6"));
		// With no card saved, the card number view only shows its hint.
		assertEquals("请输入银行卡号", ((TextView) refund.findViewById(R.id.getmoneyview_textview_banknum)).getHint().toString());
		type(refund, R.id.getmoneyview_editext_moneyvalue, "5");
		type(refund, R.id.withdrawal_password, "pay1234");
		click(refund, R.id.getmoneyview_btn_save);
		// The server's refusal appears as a toast; no screen opens and the server balance stays
		// 6.0.
		waitForToast("缺少参数bankInfo");
		assertNull(shadowOf(refund).getNextStartedActivity());
		assertEquals(6.0, fetchUser(user.getUserId()).getBalance(), 0);
	}

	/** Sends the report of another program (the payment provider, the telephone bridge) to the stand-in. */
	private static void report(String action, String form) throws IOException {
		HttpURLConnection report = (HttpURLConnection) new URL(WellaRaUserRequestData.URL_BASE + action + ".action")
				.openConnection();
		// Setting doOutput makes HttpURLConnection send the form as a POST body.
		report.setDoOutput(true);
		report.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// A success reply is one whose JSON contains status 0.
		assertTrue(new String(report.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":0"));
	}

	/** Pays an order of this fee as the app and then the payment provider would, and reloads the user. */
	private void recharge(String fee, String serial) throws IOException {
		String userId = "" + AppContext.user.getUserId();
		// The order id is the user id followed by the serial; for example, user 42 and serial
		// 2015010100001 give 422015010100001.
		String orderId = userId + serial;
		assertTrue(send(new CreateOrderRequest(orderId, fee, userId)).isSuccess());
		// The payment notice names the order, uses the serial as aliPayNumber, and URL-encodes the
		// buyer's @ as %40.
		report("payNotify", "orderId=" + orderId + "&aliPayNumber=" + serial + "&buyerEmail=buyer%40example.com");
		// Reloads the user so that AppContext.user carries the new balance for the screens opened
		// next.
		AppContext.user = fetchUser(AppContext.user.getUserId());
	}

	private User fetchUser(long userId) {
		return ((GetUserDeatilRequest.GetUserDeatilResponse) send(new GetUserDeatilRequest("" + userId)).getData())
				.getUser();
	}

	private static Intent next(Activity from, Class<?> type) {
		// Consumes the recorded intent, checks its target class, and returns it without starting
		// it, so its extras can be checked.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void tab(Activity ledger, int tab) {
		// The tab buttons sit two levels down, in the first child of the first child of this view;
		// index tab picks one, so the lookup depends on that nesting.
		ViewGroup tpv = ledger.findViewById(R.id.id_tab_scroll_refresh);
		((ViewGroup) ((ViewGroup) tpv.getChildAt(0)).getChildAt(0)).getChildAt(tab).performClick();
	}

	/** The rows the ledger's tab shows: the placeholder's text, or each deal's type, amount and balance. */
	private static List<String> rows(Activity ledger, int tab) {
		// Each tab's ListView is tagged with its index inside the ViewPager. It is null before the
		// tab is created, which gives an empty result.
		ListView list = (ListView) ((ViewPager) ledger.findViewById(R.id.viewpager)).findViewWithTag(tab);
		List<String> rows = new ArrayList<>();
		// Only the children the list has laid out are read. A row with textView1 is the
		// placeholder; any other row's three text views hold type, amount and balance.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.textView1) != null) {
				rows.add(((TextView) row.findViewById(R.id.textView1)).getText().toString());
			} else if (row.findViewById(R.id.nickname_textview) != null) {
				rows.add(((TextView) row.findViewById(R.id.nickname_textview)).getText() + " "
						+ ((TextView) row.findViewById(R.id.sex_textview)).getText() + " "
						+ ((TextView) row.findViewById(R.id.address_textview)).getText());
			}
		}
		return rows;
	}

	private static View row(Activity ledger, int tab, int index) {
		ListView list = (ListView) ((ViewPager) ledger.findViewById(R.id.viewpager)).findViewWithTag(tab);
		// Header views come first among the children, so index 0 is the first deal row.
		return list.getChildAt(list.getHeaderViewsCount() + index);
	}

}
