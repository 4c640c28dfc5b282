/*
 * Sets or changes the refund password stored as "payPassword" on AppContext.user. A "type" extra
 * of 0 always uses set mode. Any other type uses change mode when the user already has a pay
 * password, which reveals the old-password row; otherwise it falls back to set mode. onClick
 * repeats the same mode test, so validation matches the layout shown. Valid input is sent through
 * UpdateUserItemRequest; on success the value is written to AppContext.user and the "user"
 * preference and the screen finishes. Both the title-bar button and the back key leave through
 * exit.
 */
package com.wellara.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.UpdateUserItemRequest;
import com.wellara.user.utils.LogUtils;

public class ActivityModifyPaypw extends RootActivity implements View.OnClickListener {
	private TextView loginview_textview_forgetpwd,type;
	private Button modifyview_btn_reguser;
	private EditText modifyview_editext_pwd,modifyview_editext_repwd,old_editext_pwd;
	private ImageButton titlebar_btn_return;
	private TextView titlebar_textview_title;
	private UpdateUserItemRequest updateUserItemRequest;
	/**
	 * Read from the "type" extra, defaulting to 0 (set mode) when absent.
	 */
	private int modifyType;
	private LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modifypaypw);
		Intent intent = getIntent();
		modifyType = intent.getIntExtra("type", 0);
		initView();

	}

	public void initView() {
		
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		old_editext_pwd = (EditText) findViewById(R.id.old_editext_pwd);
		
		titlebar_btn_return = (ImageButton) this.findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		linear = (LinearLayout) findViewById(R.id.linear);
		
		loginview_textview_forgetpwd = (TextView) findViewById(R.id.loginview_textview_forgetpwd);
		loginview_textview_forgetpwd.setOnClickListener(this);
		
		type = (TextView) findViewById(R.id.type);
		if(modifyType == 0){
			type.setText(R.string.paytext1);
			linear.setVisibility(View.GONE);
			titlebar_textview_title.setText("设置退款密码");
		}else {
			// Change mode needs an existing pay password. Without one, the screen shows set mode
			// even when modifyType is not 0.
			if(AppContext.user.getPayPassword() != null){
				linear.setVisibility(View.VISIBLE);
				type.setText(R.string.paytext);
				titlebar_textview_title.setText("修改退款密码");
			}else{
				linear.setVisibility(View.GONE);
				type.setText(R.string.paytext1);
				titlebar_textview_title.setText("设置退款密码");
			}
		}
		

		modifyview_editext_pwd = (EditText) findViewById(R.id.modifyview_editext_pwd);
		modifyview_editext_repwd = (EditText) findViewById(R.id.modifyview_editext_repwd);
		modifyview_btn_reguser = (Button) findViewById(R.id.modifyview_btn_reguser);
		modifyview_btn_reguser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.loginview_textview_forgetpwd:
			Intent mIntent = new Intent();
			mIntent.setClass(this, ActivityFindPwd.class);
			// ActivityFindPwd is opened with "class" set to 1 and the top-clearing flag.
			mIntent.putExtra("class", 1);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.modifyview_btn_reguser:
			String modifyview_editext_pwdStr = modifyview_editext_pwd.getText().toString();
			String modifyview_editext_repwdStr = modifyview_editext_repwd.getText().toString();
			String old_pwd = old_editext_pwd.getText().toString();
			// The checks run in order, and only the first one that fails shows a toast. For
			// example, "12345" fails the 6–16 length rule, and "abc123" confirmed as "abc124"
			// fails the match check. Nothing is sent unless every check passes.
			if(modifyType == 0){
				if (modifyview_editext_pwdStr.length() == 0) {
					LogUtils.popupToastCenter(this, "对不起，退款密码不能为空...!");
				}else if (modifyview_editext_pwdStr.length() < 6 || modifyview_editext_pwdStr.length() > 16) { 
					LogUtils.popupToastCenter(this, "对不起，退款密码输入错误...!");
				} else if (modifyview_editext_repwdStr.length() == 0) {
					LogUtils.popupToastCenter(this, "对不起，确认密码不能为空...!");
				} else if (!modifyview_editext_pwdStr.equals(modifyview_editext_repwdStr)) {
					LogUtils.popupToastCenter(this, "对不起，两次密码不一致!");
				} else {
					showDialog(MY_RUN_DIALOG);
					launchUpdateUserItemRequest(""+AppContext.user.getUserId(), "payPassword", modifyview_editext_pwdStr);

				}
			}else {
				if(AppContext.user.getPayPassword() != null){
					if(old_pwd.length() == 0){
						LogUtils.popupToastCenter(this, "对不起，原退款密码不能为空!");
					}else if(!old_pwd.equals(AppContext.user.getPayPassword())){
						LogUtils.popupToastCenter(this, "原退款密码错误!");
					}else if (modifyview_editext_pwdStr.length() == 0) {
						LogUtils.popupToastCenter(this, "对不起，退款密码不能为空...!");
					}else if (modifyview_editext_pwdStr.length() < 6 || modifyview_editext_pwdStr.length() > 16) { 
						LogUtils.popupToastCenter(this, "对不起，退款密码输入错误...!");
					} else if (modifyview_editext_repwdStr.length() == 0) {
						LogUtils.popupToastCenter(this, "对不起，确认密码不能为空...!");
					} else if (!modifyview_editext_pwdStr.equals(modifyview_editext_repwdStr)) {
						LogUtils.popupToastCenter(this, "对不起，两次密码不一致!");
					} else {
						showDialog(MY_RUN_DIALOG);
						launchUpdateUserItemRequest(""+AppContext.user.getUserId(), "payPassword", modifyview_editext_pwdStr);
					}
				}else{
					if (modifyview_editext_pwdStr.length() == 0) {
						LogUtils.popupToastCenter(this, "对不起，退款密码不能为空...!");
					}else if (modifyview_editext_pwdStr.length() < 6 || modifyview_editext_pwdStr.length() > 16) { 
						LogUtils.popupToastCenter(this, "对不起，退款密码输入错误...!");
					} else if (modifyview_editext_repwdStr.length() == 0) {
						LogUtils.popupToastCenter(this, "对不起，确认密码不能为空...!");
					} else if (!modifyview_editext_pwdStr.equals(modifyview_editext_repwdStr)) {
						LogUtils.popupToastCenter(this, "对不起，两次密码不一致!");
					} else {
						showDialog(MY_RUN_DIALOG);
						launchUpdateUserItemRequest(""+AppContext.user.getUserId(), "payPassword", modifyview_editext_pwdStr);

					}
				}
			}
			
			break;
		case R.id.left_btn:
			exit();
			break;

		}

	}
	
	/**
	 * Sends the new value for one user field. Both outcomes dismiss the progress dialog that
	 * onClick opened.
	 */
	private void launchUpdateUserItemRequest(String userId,final String key,final String value) {
		updateUserItemRequest = new UpdateUserItemRequest(userId, key, value);
		updateUserItemRequest.StartRequest(new IResponseListener() {
			
			@Override
			public void onRequestComplete(BaseResponse response) {
				if(response.isSuccess()){
					updateUserItemRequest = null;
					showDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(ActivityModifyPaypw.this, "设置"+getKey(key)+"成功");
					 updateLocalItemData(key, value);
					 // This uses finish directly, so unlike exit it skips the fade transition, and
					 // no result is set for the caller.
					 finish();
				}else{
					showDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(ActivityModifyPaypw.this, "修改"+getKey(key)+"失败");
				}
			}
		});
	}
	
	/**
	 * Only "payPassword" has a display name; other keys give null.
	 */
	private String getKey(String key) {

		if (key.equals("payPassword")) {
			return "退款密码";
		}
		return null;

	}

	/**
	 * The password is written into the cached user, and the whole user is saved as JSON under
	 * "user", the same key the profile editor writes.
	 */
	private void updateLocalItemData(String key, String value) {
		if (key.equals("payPassword")) {
			AppContext.user.setPayPassword(value);
		}

		String userJson = GlobalGSon.getInstance().toJson(AppContext.user);
		BasePerference.getInstance().save("user", userJson);
	}

	public void exit() {
		finish();
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Back calls exit and returns false, so the fade transition is applied. All other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnOn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnOn = false;
			exit();
		} else {
			returnOn = super.onKeyDown(keyCode, event);
		}
		return returnOn;
	}

}
