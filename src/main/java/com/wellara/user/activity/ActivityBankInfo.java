/*
 * Lets the user enter or edit bank account details and save them to the server. initView prefills
 * the form from the JSON string held on the current user, and a picker dialog fills in the bank
 * name. The save button checks that all four fields are non-empty, then serializes them into a
 * BankInfo JSON string. launchUpdateUserItemRequest sends that string under the "bankInfo" key. On
 * success, updateLocalItemData stores it on AppContext.user and in preferences, and the screen
 * either opens the withdraw screen (type "0") or closes. The "balance" and "type" extras are read
 * in onCreate and are used only after a successful save.
 */
package com.wellara.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.wellara.user.requests.UpdateUserItemRequest;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.ArrowView;

/**
 * 设置银行信息
 * 
 */

public class ActivityBankInfo extends RootActivity implements View.OnClickListener {
	private UpdateUserItemRequest updateUserItemRequest;
	private TextView titlebar_textview_title;

	private Button bankview_btn_save;

	private ImageButton titlebar_btn_return;

	private EditText bankview_textview_bankname;
	private EditText bankview_editext_banknum;
	private EditText bankview_editext_name;
	private EditText bankview_editext_bankaddress;
	private TextView timesetting_tvtitle;
	private TextView settingsview_textview_time;
	private TextView timesetting_editext_begintime;
	private TextView timesetting_endtitle;

	private String bankName;
	private String cardNumber;
	private String ownerName;
	private String bankAddress;

	/**
	 * Index into bankNames that the bank picker preselects. It starts at 0 and keeps the last pick
	 * when the dialog is opened again.
	 */
	private int choice = 0;// 用于记录选择的位置

	private ArrowView arrow;

	/**
	 * Fixed list shown by the bank picker. The bank name that gets saved is whatever text the
	 * field holds, and the picker sets that text from this list.
	 */
	String[] bankNames = new String[] { "中国工商银行", "招商银行", "中国农业银行", "中国建设银行",
			"中国银行", "中国民生银行", "中国光大银行", "中信银行", "交通银行", "兴业银行", "上海浦东发展银行", "中国人民银行",
			"华夏银行", "深圳发展银行", "广东发展银行", "国家开发银行", "中国邮政储蓄银行", "中国进出口银行", "中国农业发展银行" };
	private int wScreen;
	private int hScreen;
	private String balance;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankinfo);
		Intent intent = getIntent();
		// Either extra may be absent, and getStringExtra then returns null. A null type fails the
		// "0" check, so the success path ends in finish.
		balance = intent.getStringExtra("balance");
		type = intent.getStringExtra("type");
		initView();
	}

	public void initView() {

		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);// 返回
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		// The title reads as editing when the user already holds bank info, and as setting
		// otherwise.
		if (AppContext.user.getBankInfo() != null)
			titlebar_textview_title.setText("修改银行信息");
		else
			titlebar_textview_title.setText("设置银行信息");
		bankview_btn_save = (Button) findViewById(R.id.bankview_btn_save);// 保存
		bankview_btn_save.setOnClickListener(this);

		bankview_textview_bankname = (EditText) findViewById(R.id.bankview_textview_bankname);// 开户行
		// ArrowView supplies the drawable placed at the right end of the bank-name field. Tapping
		// the field opens the picker in onClick.
		arrow = new ArrowView(this, null, bankview_textview_bankname);
		bankview_textview_bankname.setCompoundDrawables(null, null,
				arrow.getDrawable(), null);
		bankview_textview_bankname.setOnClickListener(this);

		bankview_editext_banknum = (EditText) findViewById(R.id.bankview_editext_banknum);// 银行卡号
		bankview_editext_name = (EditText) findViewById(R.id.bankview_editext_name);// 户名
		bankview_editext_bankaddress = (EditText) findViewById(R.id.bankview_editext_bankaddress);// 开户行地址
		// When the check passes, the stored string is parsed as BankInfo JSON and its four parts
		// fill the form. Otherwise the three text fields only get hints and the bank name is left
		// for the picker.
		if (!Tools.isEmpty(AppContext.user.getBankInfo())) {
			BankInfo bankInfo = GlobalGSon.getInstance().fromJson(
					AppContext.user.getBankInfo(), BankInfo.class);
			bankview_textview_bankname.setText(bankInfo.getBankName());
			bankview_editext_banknum.setText(bankInfo.getCardNumber());
			bankview_editext_name.setText(bankInfo.getOwnerName());
			bankview_editext_bankaddress.setText(bankInfo.getBankAddress());
		} else {
			bankview_editext_banknum.setHint("请输入银行卡号");
			bankview_editext_name.setHint("输入开户名");
			bankview_editext_bankaddress.setHint("输入开户行地址");
		}

	}

	private void launchUpdateUserItemRequest(String userID, final String key,
			final String value) {
		// The request stays in the field until a successful response clears it. key and value are
		// final so the callback can use them for the toast text and the local update.
		updateUserItemRequest = new UpdateUserItemRequest(userID, key, value);
		updateUserItemRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				// MY_RUN_DIALOG is shown when the request starts. MSG_MISSDIALOG is shown on both
				// outcomes, so every path that starts a request reaches it.
				if (response.isSuccess()) {
					updateUserItemRequest = null;
					showDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(ActivityBankInfo.this, "设置"
							+ getKey(key) + "成功");
					// Local state changes only here, after success, so a failed save leaves
					// AppContext.user and the stored preferences as they were.
					updateLocalItemData(key, value);
					// With type "0" the user moves on to ActivityWithdrawDeposit carrying the same
					// balance. CLEAR_TOP removes any activities stacked above an existing instance
					// of it. With any other type this screen just finishes.
					if ("0".equals(type)) {
						// 成功才跳转
						Intent mIntent = new Intent();
						mIntent.setClass(ActivityBankInfo.this,
								ActivityWithdrawDeposit.class);
						mIntent.putExtra("balance", balance);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						overridePendingTransition(R.anim.fade, R.anim.hold);
					} else {
						finish();
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
				} else {
					showDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(ActivityBankInfo.this, "设置"
							+ getKey(key) + "失败");
				}
			}
		});
	}

	// 更新本地存储的用户信息
	private void updateLocalItemData(String key, String value) {
		// Called only after the server took the save: the bank info is set, and the whole user
		// object is then written back to preferences under "user".
		if (key.equals("bankInfo"))
			AppContext.user.setBankInfo(value);

		// The whole user object is serialized and saved under "user", so the stored copy keeps
		// step with the in-memory one. For example, after a save both hold the new bankInfo JSON.
		String newuserStr = GlobalGSon.getInstance().toJson(AppContext.user);
		BasePerference.getInstance().save("user", newuserStr);
	}

	/**
	 * Maps the update key to the label used in the success and failure toasts. "bankInfo" is the
	 * only key this screen sends.
	 */
	private String getKey(String key) {
		if (key.equals("bankInfo")) {
			return "银行信息";
		} else {
			return null;
		}
	}

	public void exit() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exit, like the title-bar return button, and skips the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			exit();
			break;

		case R.id.bankview_textview_bankname:
			// The single-choice dialog preselects the last pick. Tapping an item closes the dialog
			// at once and writes that bank's name into the field. The neutral button closes the
			// dialog with no change.
			new AlertDialog.Builder(this)
					.setTitle("选择银行列表")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(bankNames, choice,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

									choice = which;

									bankview_textview_bankname
											.setText(bankNames[choice]);

								}

							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}
							}).create().show();
			break;
		case R.id.bankview_btn_save:
			// 银行名称
			bankName = bankview_textview_bankname.getText().toString();
			cardNumber = bankview_editext_banknum.getText().toString();
			ownerName = bankview_editext_name.getText().toString();
			bankAddress = bankview_editext_bankaddress.getText().toString();

			if (bankName.length() == 0) {
				LogUtils.popupToastCenter(this, "请输入开户行...");
			} else if (cardNumber.length() == 0) {
				LogUtils.popupToastCenter(this, "请输入银行卡号...");
			} else if (ownerName.length() == 0) {
				LogUtils.popupToastCenter(this, "请输入户名...");
			} else if (bankAddress.length() == 0) {
				LogUtils.popupToastCenter(this, "请输入开户行地址...");
			} else {
				// Paired with showDialog(MSG_MISSDIALOG) in the response callback.
				showDialog(MY_RUN_DIALOG);

				BankInfo bankInfo = new BankInfo();
				bankInfo.setBankName(bankName);
				bankInfo.setCardNumber(cardNumber);
				bankInfo.setOwnerName(ownerName);
				bankInfo.setBankAddress(bankAddress);
				// This JSON string is sent as the value. After success it is stored unchanged on
				// the user, in the same form that initView parses back.
				String bankInfoStr = GlobalGSon.getInstance().toJson(bankInfo);

				// The value is set in memory by updateLocalItemData once the server has taken it.
				launchUpdateUserItemRequest(
						AppContext.user.getUserId() + "",
						"bankInfo", bankInfoStr);

			}
			break;
		}
	}
}
