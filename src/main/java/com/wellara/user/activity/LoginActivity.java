/*
 * Login screen: it sends the entered user name and password through LoginUserRequest. On success
 * it stores the returned user in AppContext.user and in preferences as JSON, then opens
 * TabMainActivity. initView prefills the user name from AppContext.user when one is set. setData
 * creates the handler that exit() posts to. onActivityResult fills in the password returned by the
 * find-password screen. Pressing Back twice within two seconds ends the process.
 */
package com.wellara.user.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.LoginUserRequest;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.utils.ToastInfo;

public class LoginActivity extends RootActivity implements View.OnClickListener{

	/**
	 * True for two seconds after the first Back press, until MSG_ExitFlag clears it.
	 */
	private boolean isExit;
	private TextView titlebar_textview_title;
	private Button loginview_btn_reg;
	private Button loginview_btn_login;
	private TextView right2_btn;
	private TextView textview_forgetPwd;
 	private final static int MSG_ExitFlag = 10;
	private EditText editText_username;
	private EditText editText_pwd;
	private String phone;
	private String password;
	private LoginUserRequest loginUserRequest;
	private LoginUserRequest.LoginUserResponse res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// setData must run before any Back press, because exit() posts through the handler it
		// creates.
		setData();
	}
	public void initView(){
		titlebar_textview_title = (TextView)findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("知心话用户账号");
		right2_btn = (TextView)findViewById(R.id.right2_btn);
		right2_btn.setVisibility(View.VISIBLE);
		right2_btn.setText("注册");
		right2_btn.setOnClickListener(this);
		
		textview_forgetPwd = (TextView)findViewById(R.id.loginview_textview_forgetpwd);
		textview_forgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		textview_forgetPwd.setOnClickListener(this);
		
		editText_pwd = (EditText)findViewById(R.id.loginview_editext_pwd);
		
		if(AppContext.user != null){
			if(AppContext.user != null){
				editText_pwd.setHint("请输入密码");
			}else{
				editText_pwd.setHint("请输入密码");
			}
		}else{
			editText_pwd.setHint("请输入密码");
		}
		editText_username = (EditText)findViewById(R.id.loginview_editext_username);
		
		// A stored user's name is prefilled; otherwise only the hint is shown.
		if(AppContext.user != null){
			if(AppContext.user.getUserName() != null){
				editText_username.setText(AppContext.user.getUserName());
			}else{
				editText_username.setHint("手机号或ID号");
			}
		}else{
			editText_username.setHint("手机号或ID号");
		}
		loginview_btn_login = (Button)findViewById(R.id.loginview_btn_login);
		loginview_btn_login.setOnClickListener(this);
	}
	/**
	 * The handler's only job is to clear isExit when MSG_ExitFlag arrives; other messages are
	 * ignored.
	 */
	public void setData(){
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg != null) {
					switch (msg.what) {
					case MSG_ExitFlag:
						isExit = false;
						break;


					default:
						break;
					}
				}
			}
		};
	}
	/**
	 * 连按两次退出程序
	 * */
	public void exit() {
		// Back at 0 s shows the toast and schedules a reset for 2 s. Back again at 1 s ends the
		// process. At 3 s the flag is already cleared, so the toast shows again.
		if (!isExit) {
			isExit = true;
			ToastInfo toast = ToastInfo.getInstance(this);
			toast.setText(R.string.pressAgainExit);
			toast.show();
			handler.sendEmptyMessageDelayed(MSG_ExitFlag, 2 * 1000);
		} else {
			System.exit(0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue = false;
		// Back goes to exit() and not to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		
		}else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	private void launchLoginUserRequest(String phone,String password) {
		loginUserRequest = new LoginUserRequest(phone,password);
		loginUserRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				// A reply without a user is taken as the failure it is.
				if (response.isSuccess()
						&& response.getData() != null
						&& response.getData() instanceof LoginUserRequest.LoginUserResponse
						&& ((LoginUserRequest.LoginUserResponse) response.getData()).getUser() != null) {
					// The finished request object is dropped, and the response is kept in res.
					loginUserRequest = null;
					res = (LoginUserRequest.LoginUserResponse) response.getData();
					// The user is set globally before being saved and passed on, so later screens
					// can read AppContext.user.
					AppContext.user = res.getUser();
					String userJson = GlobalGSon.getInstance().toJson(res.getUser());
					// The user is saved as JSON under the "user" key.
					BasePerference.getInstance().save("user", userJson);
					if(res.getUser() != null){
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, TabMainActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("user", res.getUser());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The main tab screen gets type 0 and the user, and this activity finishes
						// so it leaves the back stack.
						startActivity(intent);
				    	finish();
				    	overridePendingTransition(R.anim.fade, R.anim.hold);
					}
					LogUtils.popupToastCenter(LoginActivity.this,  "登录成功");
				} else {
					// On failure, MSG_MISSDIALOG is shown along with the server's message.
					showDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(LoginActivity.this,  response.getMsg());
				}

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the find-password screen started from onClick.
		switch (requestCode) {
		case 0:// 判断是从哪个页面返回数据

			if (data != null) {
				// The "value" extra returned by that screen fills the password field, and the user
				// name is prefilled again.
				String value = data.getStringExtra("value");
				editText_pwd.setText(value);
				if(AppContext.user != null){
					if(AppContext.user.getUserName() != null){
						editText_username.setText(AppContext.user.getUserName());
					}else{
						editText_username.setHint("手机号或ID号");
					}
				}else{
					editText_username.setHint("手机号或ID号");
				}
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginview_btn_login:
			phone = editText_username.getText().toString();
			password = editText_pwd.getText().toString();
			// An empty user name shows a toast and stops without sending a request.
			if (phone.length() == 0 || phone == null) {
				ToastInfo toast = ToastInfo.getInstance(this);
				toast.setText("用户名不能为空......");
				toast.show();
				return;
			}else if(password.length() == 0 || password == null) {
				ToastInfo toast = ToastInfo.getInstance(this);
				toast.setText("密码不能为空......");
				toast.show();
				return;
			}
			// The MY_RUN_DIALOG progress dialog is shown before the request starts.
			showDialog(MY_RUN_DIALOG);
			launchLoginUserRequest(phone,password);
			break;
		case R.id.right2_btn:
			Intent intent = new Intent();
			// Registration opens without expecting a result.
			intent.setClass(this,ActivityRegGroup.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.loginview_textview_forgetpwd:
			Intent pwd = new Intent();
			pwd.setClass(this, ActivityFindPwd.class);
			// The find-password screen gets "class" 0 and is started with request code 0, which
			// onActivityResult handles.
			pwd.putExtra("class", 0);
			pwd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pwd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(pwd, 0);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		default:
			break;
		}
	}

}
