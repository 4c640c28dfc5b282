/*
 * Lets the signed-in user request a refund of part of their balance to the bank card stored on
 * AppContext.user. The balance comes from the "balance" extra and is used only to cap the entered
 * amount; updateCardInfo parses the card details from the user's bank-info JSON into BankInfo.
 * Each onResume redraws the card and refetches the user from the server, replacing AppContext.user
 * and its saved copy in preferences. Pressing save checks the pay password and amount locally,
 * shows a progress dialog and sends a withdraw request. Success opens the result screen and closes
 * this one; failure hides the dialog and shows the server message.
 */
package com.wellara.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.common.util.Tools;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.model.BankInfo;
import com.wellara.user.requests.GetUserDeatilRequest;
import com.wellara.user.requests.WithDrawOrDrawbackRequests;
import com.wellara.user.utils.LogUtils;

/**
 * 申请退款界面
 */
public class ActivityWithdrawDeposit extends RootActivity implements View.OnClickListener {
	private Button getmoneyview_btn_save;
	private ImageButton titlebar_btn_return;
	private TextView titlebar_textview_title, money_textview;
	/**
	 * Set for each submission and cleared only on success.
	 */
	private WithDrawOrDrawbackRequests withDrawOrDrawbackRequests;
	private GetUserDeatilRequest getUserDeatilRequest;
	private TextView getmoneyview_tv_bankname, getmoneyview_textview_banknum, getmoneyview_textview_name,
			modify_textview, bankcard_address, hint;
	private EditText getmoneyview_editext_moneyvalue, withdrawal_password;
	/**
	 * Last successful user-detail response.
	 */
	private GetUserDeatilRequest.GetUserDeatilResponse resUser;
	/**
	 * Balance string from the launching Intent; onClick parses it as a double, so it must be
	 * numeric when save is pressed.
	 */
	private String balance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmoney);
		initView();
	}

	public void initView() {
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("申请退款");
		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);

		hint = (TextView) findViewById(R.id.hint);
		String amount = "10000";
		hint.setText(LogUtils.getStringToHtml(this, R.string.turnover2, amount));
		bankcard_address = (TextView) findViewById(R.id.bankcard_address);

		getmoneyview_tv_bankname = (TextView) findViewById(R.id.getmoneyview_tv_bankname);
		getmoneyview_textview_banknum = (TextView) findViewById(R.id.getmoneyview_textview_banknum);
		getmoneyview_textview_name = (TextView) findViewById(R.id.getmoneyview_textview_name);
		modify_textview = (TextView) findViewById(R.id.modify_textview);
		modify_textview.setOnClickListener(this);
		getmoneyview_editext_moneyvalue = (EditText) findViewById(R.id.getmoneyview_editext_moneyvalue);
		LogUtils.setPricePoint(getmoneyview_editext_moneyvalue);
		withdrawal_password = (EditText) findViewById(R.id.withdrawal_password);
		money_textview = (TextView) findViewById(R.id.money_textview);
		balance = getIntent().getStringExtra("balance");
		money_textview.setText(LogUtils.getStringToHtml(this, R.string.turnover3, balance));

		getmoneyview_btn_save = (Button) findViewById(R.id.getmoneyview_btn_save);
		getmoneyview_btn_save.setOnClickListener(this);

		// Card info is drawn here and again in onResume, which runs right after onCreate.
		updateCardInfo();
	}

	/**
	 * 
	 * @param userType
	 *            用户类型
	 * @param userId
	 *            用户ID
	 * @param nickName
	 *            昵称
	 * @param money
	 *            本次退款金额
	 * @param bank
	 *            银行卡信息
	 * @param PayPass
	 *            个人的退款密码
	 */
	private void launchwithDrawOrDrawbackRequest(final String userType, String userId, String nickName, String money,
			String bank, final String PayPass) {
		withDrawOrDrawbackRequests = new WithDrawOrDrawbackRequests(userType, userId, nickName, money, bank, PayPass);
		withDrawOrDrawbackRequests.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess()) {
					withDrawOrDrawbackRequests = null;
					showDialog(MSG_MISSDIALOG);
					// The amount sent on to the result screen is read again from the field at
					// response time, not taken from the value that was submitted.
					String money = getmoneyview_editext_moneyvalue.getText().toString();
					Intent intent = new Intent();
					intent.setClass(ActivityWithdrawDeposit.this, ActivityGetmomeyResults.class);
					intent.putExtra("money", money);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					showDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(ActivityWithdrawDeposit.this, response.getMsg());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.modify_textview:
			// 切换到修改银行卡信息界面
			intent = new Intent();
			intent.setClass(this, ActivityBankInfo.class);
			// Opens ActivityBankInfo with type "1"; on return, onResume redraws the card and
			// refetches the user.
			intent.putExtra("type", "1");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.getmoneyview_btn_save:
			// A user with no pay password is sent to ActivityModifyPaypw with an int type of 0
			// instead of submitting.
			if (AppContext.user.getPayPassword() == null) {
				LogUtils.popupToastCenter(ActivityWithdrawDeposit.this, "您尚未设置退款密码，请先设置！");
				intent = new Intent();
				intent.setClass(this, ActivityModifyPaypw.class);
				intent.putExtra("type", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				String money = getmoneyview_editext_moneyvalue.getText().toString();
				if (money.length() == 0) {
					LogUtils.popupToastCenter(this, "对不起，请输入退款金额...");
					return;
				} else {
					// Checks run in order: amount present, amount not above balance, password
					// entered, password equal to the locally held one. With balance "50.00", an
					// entry of 60 is rejected but 50 passes, since only a strictly larger amount
					// is refused.
					double amount = Double.parseDouble(money);
					double available = Double.parseDouble(balance);
					if (amount > available) {
						LogUtils.popupToastCenter(this, "对不起，退款金额不能大于账户余额...");
						return;
					} else {
						String paypw = withdrawal_password.getText().toString();
						if (paypw.length() == 0) {
							LogUtils.popupToastCenter(ActivityWithdrawDeposit.this, "退款密码不能为空...");
							return;
						} else {
							if (!AppContext.user.getPayPassword().equals(paypw)) {
								LogUtils.popupToastCenter(ActivityWithdrawDeposit.this, "退款密码输入错误...");
								return;
							} else {
								showDialog(MY_RUN_DIALOG);
								// The user type is fixed at "1", the bank argument is the raw
								// bank-info JSON string, and the password sent is the one typed.
								launchwithDrawOrDrawbackRequest("1", "" + AppContext.user.getUserId(), AppContext.user
										.getNickName(), money, AppContext.user.getBankInfo(), paypw);
							}
						}
					}
				}
			}

			break;
		case R.id.left_btn:
			exit();
			break;
		}
	}

	private void updateCardInfo() {
		// With no stored bank info only hints are set, and the bank name line keeps its layout
		// text.
		if (!Tools.isEmpty(AppContext.user.getBankInfo())) {
			BankInfo bankInfo = GlobalGSon.getInstance().fromJson(AppContext.user.getBankInfo(), BankInfo.class);
			getmoneyview_tv_bankname.setText("开户行名称：  " + bankInfo.getBankName());
			getmoneyview_textview_banknum.setText( "  " + bankInfo.getCardNumber());
			getmoneyview_textview_name.setText( "  " + bankInfo.getOwnerName());
			bankcard_address.setText("开户行地址：" + bankInfo.getBankAddress());
		} else {
			getmoneyview_textview_banknum.setHint("请输入银行卡号");
			getmoneyview_textview_name.setHint("输入开户名");
			bankcard_address.setHint("输入开户行地址");

		}
	}

	/**
	 * Refreshes AppContext.user from the server and stores it as JSON under the "user" preference
	 * key. Responses that fail, lack data or carry no user are ignored, so the cached user stays.
	 */
	private void launcherGetUserDeatilRequest(String userId) {
		getUserDeatilRequest = new GetUserDeatilRequest(userId);
		getUserDeatilRequest.StartRequest(new IResponseListener() {

			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess() && response.getData() != null
						&& response.getData() instanceof GetUserDeatilRequest.GetUserDeatilResponse
						&& ((GetUserDeatilRequest.GetUserDeatilResponse) response.getData()).getUser() != null) {
					getUserDeatilRequest = null;
					resUser = (GetUserDeatilRequest.GetUserDeatilResponse) response.getData();
					AppContext.user = resUser.getUser();
					String userJson = GlobalGSon.getInstance().toJson(resUser.getUser());
					BasePerference.getInstance().save("user", userJson);

					resUser.getUser();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// updateCardInfo runs before the refetch completes, and the callback does not redraw, so a
		// card changed on the server shows only on the next resume.
		updateCardInfo();
		launcherGetUserDeatilRequest("" + AppContext.user.getUserId());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes with the same fade transition used when opening the other screens.
	 */
	public void exit() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
}
