/*
 * Lets the user reset either the login password or the refund password with a phone number and an
 * SMS verification code, chosen by the int extra "class" (0 for login, anything else for refund).
 * Tapping the code button checks the phone, starts a 120-second Timer countdown whose ticks go to
 * the inherited handler installed in setData, and sends the code request. An SmsReceiver
 * registered in onCreate can fill the code field through autofill. Three text watchers and the
 * code-request callback recompute canSubmit and post message 0 to mhandler, which enables or
 * disables the next-step button. The next-step tap validates the inputs and sends the change
 * request; on success the new password goes back to the caller or is stored on AppContext.user.
 */
package com.wellara.user.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.ChangeUserPasswordRequest;
import com.wellara.user.requests.GetSMSUserVerifyCodeRequest;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.SmsReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityFindPwd extends RootActivity implements View.OnClickListener,
		SmsReceiver.AutoFillListener {
	/**
	 * Message code that the countdown handler in setData skips; countdown ticks start at 120 and
	 * only go down, so they never reach it.
	 */
	private int MSG_RegSuccess = 200;
	/**
	 * Whether the next-step button should be enabled; written by the text watchers and the
	 * code-request callback, and applied to the button only when mhandler handles message 0.
	 */
	private boolean canSubmit = false;
	private ImageButton titlebar_btn_return;
	private TextView titlebar_textview_title;
	private EditText regview_edittext_phone;
	private EditText regview_editxt_verifaicationCode;
	private EditText password_edittext;
	private Button regview_btn_getverificationCode;
	private Button regview_btn_nextstep1;
	private Handler mhandler;
	private GetSMSUserVerifyCodeRequest getSMSUserVerifyCodeRequest;
	private ChangeUserPasswordRequest changeUserPasswordRequest;
	private Timer timer;
	private int classType;// 0：找回登录密码 其他：找回退款密码
	/**
	 * Password from the last submit attempt, kept so the success callback returns or stores the
	 * same value that was sent.
	 */
	private String newPassword;
	private SmsReceiver smsReceiver;
	/**
	 * Code read from an incoming SMS by autofill; while it is null, onClick does not compare the
	 * typed code against it.
	 */
	private String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		// The listener is a static field on SmsReceiver, so the most recently created screen
		// receives fills; onDestroy clears it only if it still points here.
		SmsReceiver.autoFillListener = this;
		smsReceiver = new SmsReceiver();
		// Must run after smsReceiver is created, because this same instance is registered here and
		// unregistered in onDestroy.
		registerBroadcastReceiver();
		classType = this.getIntent().getIntExtra("class", 0);
		// initView only attaches watchers, and mhandler, which they post to, is created afterwards
		// in setUndatedUI; this works because the watchers fire only on later text changes.
		initView();
		setData();
		setUndatedUI();
	}

	public void initView() {
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		if (classType == 0) {
			titlebar_textview_title.setText("找回登录密码");
		} else {
			titlebar_textview_title.setText("找回退款密码");
		}
		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);

		regview_edittext_phone = (EditText) findViewById(R.id.regview_edittext_phone);
		regview_edittext_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The tag stays null until a code request returns, so no submit state is computed
				// before then; after that it is true on success and false on failure.
				if (regview_btn_getverificationCode.getTag() != null) {
					boolean tagBool = (Boolean) regview_btn_getverificationCode
							.getTag();
					// All three fields must be non-empty and the last code request must have
					// succeeded. For example, phone and code filled but password empty leaves
					// canSubmit false, and the button change is posted to mhandler 100 ms later.
					if (regview_edittext_phone.getText().toString().length() != 0
							&& regview_editxt_verifaicationCode.getText()
									.toString().length() != 0
							&& password_edittext.getText().toString().length() != 0
							&& tagBool) {
						canSubmit = true;
						mhandler.sendEmptyMessageDelayed(0, 100);
					} else {
						canSubmit = false;
						mhandler.sendEmptyMessageDelayed(0, 100);
					}

				}

			}
		});

		regview_editxt_verifaicationCode = (EditText) findViewById(R.id.regview_editxt_verifaicationCode);
		regview_editxt_verifaicationCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the phone watcher, so an edit in any of the three fields, including
				// the setText done by autofill, recomputes canSubmit.
				if (regview_btn_getverificationCode.getTag() != null) {
					boolean tagBool = (Boolean) regview_btn_getverificationCode
							.getTag();
					if (regview_edittext_phone.getText().toString().length() != 0
							&& regview_editxt_verifaicationCode.getText()
									.toString().length() != 0
							&& password_edittext.getText().toString().length() != 0
							&& tagBool) {
						canSubmit = true;
						mhandler.sendEmptyMessageDelayed(0, 100);
					} else {
						canSubmit = false;
						mhandler.sendEmptyMessageDelayed(0, 100);
					}
				}

			}

		});

		password_edittext = (EditText) findViewById(R.id.password_edittext);
		password_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (regview_btn_getverificationCode.getTag() != null) {
					boolean tagBool = (Boolean) regview_btn_getverificationCode
							.getTag();
					if (regview_edittext_phone.getText().toString().length() != 0
							&& regview_editxt_verifaicationCode.getText()
									.toString().length() != 0
							&& password_edittext.getText().toString().length() != 0
							&& tagBool) {
						canSubmit = true;
						mhandler.sendEmptyMessageDelayed(0, 100);
					} else {
						canSubmit = false;
						mhandler.sendEmptyMessageDelayed(0, 100);
					}
				}

			}
		});

		// The tag on this button doubles as the flag for a successful code request, read by every
		// watcher.
		regview_btn_getverificationCode = (Button) findViewById(R.id.regview_btn_getverificationCode);
		regview_btn_getverificationCode.setOnClickListener(this);

		regview_btn_nextstep1 = (Button) findViewById(R.id.regview_btn_nextstep1);
		// canSubmit is still false when onCreate gets here, so the next-step button starts
		// disabled.
		if (!canSubmit) {
			regview_btn_nextstep1.setEnabled(false);
		} else {
			regview_btn_nextstep1.setEnabled(true);
		}
		regview_btn_nextstep1.setOnClickListener(this);

	}

	public void setUndatedUI() {
		// The no-argument Handler binds to the looper of the thread that creates it, which is the
		// UI thread in onCreate, so it may touch views.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					switch (msg.what) {
					// Only message 0 is handled: it applies the current canSubmit to the next-step
					// button.
					case 0:
						if (!canSubmit) {
							regview_btn_nextstep1.setEnabled(false);
						} else {
							regview_btn_nextstep1.setEnabled(true);
						}
						break;
					default:
						break;
					}
				}
			}
		};

	}

	public void exit() {
		this.finish();
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the fade animation; returning false reports the key as unhandled, and
		// the screen still closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 注册短信广播
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		// Ordered-broadcast priority, so this receiver is offered the incoming-SMS broadcast ahead
		// of receivers with lower priority.
		filter.setPriority(800);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		this.registerReceiver(smsReceiver, filter);
	}

	@Override
	public void autofill(String code) {
		// Stored before filling so the submit check can compare against it; setText also fires the
		// code field's watcher.
		verifyCode = code;
		// Guards against a fill arriving before initView has looked up the field.
		if (regview_editxt_verifaicationCode != null) {
			regview_editxt_verifaicationCode.setText(code);
		}
	}

	// 获取验证码
	private void launchGetSMSUserVerifyCodeRequest(String phone,
			String mode) {
		getSMSUserVerifyCodeRequest = new GetSMSUserVerifyCodeRequest(phone,
				mode);
		getSMSUserVerifyCodeRequest
				.StartRequest(new IResponseListener() {
					@Override
					public void onRequestComplete(BaseResponse response) {
						if (response.isSuccess()) {
							getSMSUserVerifyCodeRequest = null;
							BaseResponse data = (BaseResponse) response
									.getData();
							// Setting the tag to true is what lets the watchers and the check
							// below enable submitting.
							regview_btn_getverificationCode.setTag(true);
							// Shown after the response, in pair with showDialog(MY_RUN_DIALOG) called
							// before the request.
							showDialog(MSG_MISSDIALOG);
							LogUtils.popupToastCenter(ActivityFindPwd.this,
									"请在两分钟内输入验证码...");
							// Recomputed here because the fields may already be filled by the time
							// the request returns.
							boolean tagBool = (Boolean) regview_btn_getverificationCode
									.getTag();
							if (regview_edittext_phone.getText().toString()
									.length() != 0
									&& regview_editxt_verifaicationCode
											.getText().toString().length() != 0
									&& password_edittext.getText().toString()
											.length() != 0 && tagBool) {
								canSubmit = true;
								mhandler.sendEmptyMessageDelayed(0, 100);
							} else {
								canSubmit = false;
								mhandler.sendEmptyMessageDelayed(0, 100);
							}
						} else {
							// Marks the request as failed and ends the countdown early so the user
							// can ask again at once; timer is non-null because onClick starts it
							// before sending.
							regview_btn_getverificationCode.setTag(false);
							showDialog(MSG_MISSDIALOG);
							regview_btn_getverificationCode.setEnabled(true);
							regview_btn_getverificationCode
									.setText(R.string.bname_getVerificationCode);
							timer.cancel();
							boolean tagBool = (Boolean) regview_btn_getverificationCode
									.getTag();
							if (regview_edittext_phone.getText().toString()
									.length() != 0
									&& regview_editxt_verifaicationCode
											.getText().toString().length() != 0
									&& password_edittext.getText().toString()
											.length() != 0 && tagBool) {
								canSubmit = true;
								mhandler.sendEmptyMessageDelayed(0, 100);
							} else {
								canSubmit = false;
								mhandler.sendEmptyMessageDelayed(0, 100);
							}
							LogUtils.popupToastCenter(ActivityFindPwd.this,
									"请求验证码失败" + response.getMsg());
						}
					}
				});
	}

	// 找回密码
	private void launchChangeUserPasswordRequest(String phone,
			String userPassword, String smsVerifyCode, boolean isPayPassword) {
		changeUserPasswordRequest = new ChangeUserPasswordRequest(phone,
				userPassword, smsVerifyCode, isPayPassword);
		changeUserPasswordRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess()) {
					changeUserPasswordRequest = null;
					BaseResponse data = (BaseResponse) response.getData();
					// For classType 0 the new password goes back to the caller as the "value"
					// extra with RESULT_OK. Otherwise it is stored with setPayPassword on
					// AppContext.user and no result is set.
					if (classType == 0) {
						showDialog(MSG_MISSDIALOG);
						LogUtils.popupToastCenter(ActivityFindPwd.this,
								"登录密码已经找回，请记住新密码");
						Intent intent = new Intent();
						intent.putExtra("value", newPassword);
						setResult(RESULT_OK, intent);
						ActivityFindPwd.this.finish();
						ActivityFindPwd.this.overridePendingTransition(
								R.anim.fade, R.anim.hold);
					} else {
						showDialog(MSG_MISSDIALOG);
						LogUtils.popupToastCenter(ActivityFindPwd.this,
								"退款密码已经找回，请记住新密码");
						AppContext.user.setPayPassword(newPassword);
						ActivityFindPwd.this.finish();
						ActivityFindPwd.this.overridePendingTransition(
								R.anim.fade, R.anim.hold);
					}
				} else {
					// On failure the screen stays open, and the server message is appended to the
					// toast.
					if (classType == 0) {
						showDialog(MSG_MISSDIALOG);
						LogUtils.popupToastCenter(ActivityFindPwd.this,
								"找回登录密码失败，" + response.getMsg());
					} else {
						showDialog(MSG_MISSDIALOG);
						LogUtils.popupToastCenter(ActivityFindPwd.this,
								"找回退款密码失败，" + response.getMsg());
					}

				}
			}
		});
	}

	/**
	 * Installs the inherited handler field that receives the Timer ticks posted from onClick; the
	 * timer task runs on a background thread, so the button is changed only here.
	 */
	public void setData() {
		// 验证码按钮倒计时
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Tick values 1 to 120 show the remaining seconds and keep the button disabled; 0
				// restores the plain label, re-enables the button and stops the timer. For
				// example, the tick sent 3 s after the click carries 118 and shows "(118)".
				if (msg.what != MSG_RegSuccess && msg.what < 121) {
					if (msg.what == 0) {
						regview_btn_getverificationCode.setEnabled(true);
						regview_btn_getverificationCode
								.setText(R.string.bname_getVerificationCode);
						timer.cancel();
					} else {
						regview_btn_getverificationCode.setEnabled(false);
						regview_btn_getverificationCode.setText(getResources()
								.getString(R.string.bname_getVerificationCode)
								+ "(" + msg.what + ")");

					}
				}
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null if the code button was never tapped.
		if (timer != null) {
			timer.cancel();
		}
		unregisterReceiver(smsReceiver);
		// Clears the static listener only if no newer screen has replaced it.
		if (SmsReceiver.autoFillListener == this) {
			SmsReceiver.autoFillListener = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regview_btn_getverificationCode:
			String userPhoneValid = regview_edittext_phone.getText().toString();
			// The phone must be non-empty and pass LogUtils.isMobileNO. When a logged-in user with
			// a user name exists, it must also equal that user name.
			if (TextUtils.isEmpty(userPhoneValid)) {
				LogUtils.popupToastCenter(this, "手机号码不能为空！");
			} else {
				if (!LogUtils.isMobileNO(userPhoneValid)) {
					LogUtils.popupToastCenter(this, "手机号码不合法！");
				} else {
					if (AppContext.user != null
							&& AppContext.user.getUserName() != null) {
						if (!userPhoneValid.equals(AppContext.user
								.getUserName())) {
							LogUtils.popupToastCenter(this, "手机号码填写不正确");
							return;
						}
					}
					// The first tick comes 1 s after the click and then one per second, 120 down
					// to 0. That lasts about two minutes, matching the toast. A countdown still
					// running from an earlier tap is stopped first.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						int i = 120;

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = i--;
							// Runs on the Timer's own thread, so the label is updated only through
							// the handler.
							handler.sendMessage(msg);
						}
					};
					timer.schedule(timerTask, 1000, 1000);
					showDialog(MY_RUN_DIALOG);
					launchGetSMSUserVerifyCodeRequest(userPhoneValid, "21422");
				}
			}
			break;
		case R.id.regview_btn_nextstep1:
			String phone = regview_edittext_phone.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				LogUtils.popupToastCenter(this, "手机号码不能为空！");
			} else {
				if (!LogUtils.isMobileNO(phone)) {
					LogUtils.popupToastCenter(this, "手机号码不合法！");
				} else {
					String smsCode = regview_editxt_verifaicationCode.getText()
							.toString();
					// The typed code must be exactly 6 characters. When an SMS was auto-read it
					// must also match that code; otherwise any 6-character code goes to the
					// server.
					if (smsCode.length() != 6) {
						LogUtils.popupToastCenter(this, "请输入正确的验证码");
					} else {
						if (verifyCode != null && !smsCode.equals(verifyCode)) {
							LogUtils.popupToastCenter(this, "请输入正确的验证码");
						} else {
							newPassword = password_edittext.getText()
									.toString();
							// Length must be 6 to 16 inclusive: "abc12" (5) is rejected and
							// "abc123" (6) is accepted; the characters themselves are not checked
							// here.
							if (newPassword.length() >= 6
									&& newPassword.length() <= 16) {
								// classType 0 sends isPayPassword false for the login password;
								// any other value sends true.
								if (classType == 0) {
									showDialog(MY_RUN_DIALOG);
									launchChangeUserPasswordRequest(phone,
											newPassword, smsCode, false);
								} else {
									showDialog(MY_RUN_DIALOG);
									launchChangeUserPasswordRequest(phone,
											newPassword, smsCode, true);
								}
							} else {
								LogUtils.popupToastCenter(
										this,
										"格式不正确,密码必须是字母,符号或数字,并且不能小于6位或大于16位");
							}
						}
					}
				}
			}

			break;
		case R.id.left_btn:
			exit();
			break;
		default:
			break;
		}
	}

}
