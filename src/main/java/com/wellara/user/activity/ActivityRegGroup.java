/*
 * Runs a three-page phone registration inside one ViewFlipper: phone number, SMS code and
 * agreement checkbox first, then nickname and password, then a result page. Text watchers and the
 * checkbox listener recompute canGoNext and canRegister, then post message 0 or 1 to mhandler,
 * which applies the flag to its button. Requesting a code starts a Timer that posts a falling
 * count to the handler built in setData, which relabels the request button and later re-enables
 * it. A registered SmsReceiver can fill the code field through autofill. The receiver, the static
 * listener and the timer are released in onDestroy.
 */
package com.wellara.user.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.GetSMSUserVerifyCodeRequest;
import com.wellara.user.requests.LoginUserRequest;
import com.wellara.user.requests.RegisterUserRequest;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.SmsReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityRegGroup extends RootActivity implements
		View.OnClickListener, SmsReceiver.AutoFillListener {
	private EditText txtUserPhone;
	private Button btn_getverificationCode;
	private CheckBox checkbox;
	private Button btn_nextstep;
	private EditText name_repwd;
	private EditText regview_editext_pwd;
	private EditText regview_editext_repwd;
	private Button regview_btn_reguser;
	private Button regresultview_btn_reguserOK;
	private ImageButton return_imagebutton;
	private TextView titlebar_textview_title;
	private TextView regview_textview_userStatement;
	private SmsReceiver smsReceiver;

	private EditText regview_editxt_verifaicationCode;
	private ViewFlipper viewFlipper;
	private GetSMSUserVerifyCodeRequest getSMSUserVerifyCodeRequest;
	private RegisterUserRequest registerUserRequest;
	/**
	 * Set from a successful register response and read again when the result page is filled.
	 */
	private RegisterUserRequest.RegisterUserResponse res;
	private LoginUserRequest.LoginUserResponse loginRes;
	private LoginUserRequest loginUserRequest;
	private TextView regresultview_textview_usernum;
	private TextView regresultview_textview_orignalmoney;
	private TextView register_textview;
	private TextView inputdate_textview;

	private String phone;
	private String smsVerifyCode;
	private String password;
	private String nickName;
	private Handler mhandler;
	/**
	 * Holds one countdown at a time: onClick cancels any earlier timer before making a new one,
	 * and the request failure path and onDestroy cancel it too.
	 */
	private Timer timer;
	private TextView regresultview_textview;
	/**
	 * canGoNext gates the first page's next-step button, canRegister the second page's register
	 * button.
	 */
	private boolean canGoNext = false;
	private boolean canRegister = false;
	private boolean b2;
	/**
	 * Message code that the setData handler ignores; the countdown cannot reach it because it
	 * starts at 120.
	 */
	private int MSG_RegSuccess = 200;
	/**
	 * Mirrors the agreement checkbox; the next-step click and every canGoNext check require it.
	 */
	private boolean ischecked = false;
	/**
	 * Last code delivered through autofill; while it is null, the next-step click checks only the
	 * code length.
	 */
	private String receivedCode;
	String mMatchDateStr;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		// The listener is a static field on SmsReceiver, so this instance claims it here and
		// releases it in onDestroy only if no other instance has replaced it.
		SmsReceiver.autoFillListener = this;
		smsReceiver = new SmsReceiver();
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerBroadcastReceiver();
		initView();

		// setData builds the countdown handler and setUndatedUI builds mhandler. Both exist before
		// the user can type or tap, and the watchers and the timer depend on them.
		setData();
		setUndatedUI();
	}

	public void initView() {
		register_textview = (TextView) findViewById(R.id.titlebar_textview_title);
		return_imagebutton = (ImageButton) findViewById(R.id.left_btn);
		return_imagebutton.setVisibility(View.VISIBLE);
		return_imagebutton.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText(R.string.bname_regist);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper_regview);

		// Each page is inflated detached and added to the flipper in order. Children 0, 1 and 2
		// are the order that showNextView walks through.
		View view_verificationCode = getLayoutInflater().inflate(
				R.layout.activity_reg_verificationcode, null);
		View view_setpwd = getLayoutInflater().inflate(
				R.layout.activity_reg_setpwd, null);
		View view_reguserresult = getLayoutInflater().inflate(
				R.layout.activity_reg_result, null);
		viewFlipper.addView(view_verificationCode);
		viewFlipper.addView(view_setpwd);
		viewFlipper.addView(view_reguserresult);
		/***************** 获取验证码视图 ***************************************/

		regview_textview_userStatement = (TextView) view_verificationCode
				.findViewById(R.id.regview_textview_userStatement);
		// Looked up on the activity rather than on the page view; this works only because the
		// pages were added to the flipper above.
		txtUserPhone = (EditText) findViewById(R.id.regview_edittext_phone);
		txtUserPhone.addTextChangedListener(new TextWatcher() {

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
				// The tag on the code button stays null until the first code request completes, so
				// edits made before then never change canGoNext. Afterwards the tag is true after
				// a successful request and false after a failed one.
				if (btn_getverificationCode.getTag() != null) {
					boolean tagBool = (Boolean) btn_getverificationCode.getTag();
					// Example: with phone and code filled, the checkbox ticked and the tag true,
					// canGoNext becomes true; clearing either field or unticking makes it false.
					if (txtUserPhone.getText().toString().length() != 0
							&& regview_editxt_verifaicationCode.getText()
									.toString().length() != 0
							&& ischecked && tagBool == true) {
						canGoNext = true;
						// Only canGoNext is set here. The enabled state is applied when mhandler
						// handles message 0, 100 ms later.
						mhandler.sendEmptyMessageDelayed(0, 100);
					} else {
						canGoNext = false;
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
				if (btn_getverificationCode.getTag() != null) {
					boolean tagBool = (Boolean) btn_getverificationCode.getTag();
					if (txtUserPhone.getText().toString().length() != 0
							&& regview_editxt_verifaicationCode.getText()
									.toString().length() != 0
							&& ischecked && tagBool == true) {
						canGoNext = true;
						mhandler.sendEmptyMessageDelayed(0, 100);
					} else {
						canGoNext = false;
						mhandler.sendEmptyMessageDelayed(0, 100);
					}
				}
			}
		});
		btn_getverificationCode = (Button) view_verificationCode
				.findViewById(R.id.regview_btn_getverificationCode);
		btn_getverificationCode.setOnClickListener(this);

		checkbox = (CheckBox) findViewById(R.id.checkbox);
		// Both branches first store the new checked state and then run the same four-part check,
		// so unticking always sets canGoNext false once the tag exists.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ischecked = true;
					if (btn_getverificationCode.getTag() != null) {
						boolean tagBool = (Boolean) btn_getverificationCode.getTag();
						if (txtUserPhone.getText().toString().length() != 0
								&& regview_editxt_verifaicationCode.getText()
										.toString().length() != 0
								&& ischecked && tagBool == true) {
							canGoNext = true;
							mhandler.sendEmptyMessageDelayed(0, 100);
						} else {
							canGoNext = false;
							mhandler.sendEmptyMessageDelayed(0, 100);
						}
					}
				} else {
					ischecked = false;
					if (btn_getverificationCode.getTag() != null) {
						boolean tagBool = (Boolean) btn_getverificationCode.getTag();
						if (txtUserPhone.getText().toString().length() != 0
								&& regview_editxt_verifaicationCode.getText()
										.toString().length() != 0
								&& ischecked && tagBool == true) {
							canGoNext = true;
							mhandler.sendEmptyMessageDelayed(0, 100);
						} else {
							canGoNext = false;
							mhandler.sendEmptyMessageDelayed(0, 100);
						}
					}
				}
			}
		});
		btn_nextstep = (Button) view_verificationCode
				.findViewById(R.id.regview_btn_nextstep1);
		// canGoNext is still false here, so the next-step button always starts disabled.
		if (!canGoNext) {
			btn_nextstep.setEnabled(false);
		} else {
			btn_nextstep.setEnabled(true);
		}

		regview_textview_userStatement.setOnClickListener(this);
		btn_nextstep.setOnClickListener(this);

		/***************** 设置密码视图 ***************************************/

		name_repwd = (EditText) view_setpwd.findViewById(R.id.name_repwd);
		name_repwd.addTextChangedListener(new TextWatcher() {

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

				// canRegister is true only when the nickname, password and repeated password are
				// all non-empty.
				if (name_repwd.getText().toString().length() != 0
						&& regview_editext_pwd.getText().toString().length() != 0
						&& regview_editext_repwd.getText().toString().length() != 0) {
					canRegister = true;
					mhandler.sendEmptyMessageDelayed(1, 100);
				} else {
					canRegister = false;
					mhandler.sendEmptyMessageDelayed(1, 100);
				}
			}
		});

		regview_editext_pwd = (EditText) view_setpwd
				.findViewById(R.id.regview_editext_pwd);
		regview_editext_pwd.addTextChangedListener(new TextWatcher() {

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

				if (name_repwd.getText().toString().length() != 0
						&& regview_editext_repwd.getText().toString().length() != 0
						&& regview_editext_pwd.getText().toString().length() != 0) {
					canRegister = true;
					mhandler.sendEmptyMessageDelayed(1, 100);
				} else {
					canRegister = false;
					mhandler.sendEmptyMessageDelayed(1, 100);
				}
			}
		});

		regview_editext_repwd = (EditText) view_setpwd
				.findViewById(R.id.regview_editext_repwd);

		regview_editext_repwd.addTextChangedListener(new TextWatcher() {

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

				if (name_repwd.getText().toString().length() != 0
						&& regview_editext_repwd.getText().toString().length() != 0
						&& regview_editext_pwd.getText().toString().length() != 0) {
					canRegister = true;
					mhandler.sendEmptyMessageDelayed(1, 100);
				} else {
					canRegister = false;
					mhandler.sendEmptyMessageDelayed(1, 100);
				}
			}
		});
		regview_btn_reguser = (Button) view_setpwd
				.findViewById(R.id.regview_btn_reguser);
		// canRegister is still false here, so the register button always starts disabled.
		if (!canRegister) {
			regview_btn_reguser.setEnabled(false);
		} else {
			regview_btn_reguser.setEnabled(true);
		}
		regview_btn_reguser.setOnClickListener(this);
		/***************** 注册结果视图 ***************************************/
		regresultview_textview_usernum = (TextView) view_reguserresult
				.findViewById(R.id.regresultview_textview_usernum);
		// Looked up on the activity, which finds it inside the attached result page.
		regresultview_textview_orignalmoney = (TextView) findViewById(R.id.regresultview_textview_orignalmoney);
		regresultview_btn_reguserOK = (Button) view_reguserresult
				.findViewById(R.id.regresultview_btn_reguserOK);
		regresultview_btn_reguserOK.setOnClickListener(this);
	}

	/**
	 * The priority of 800 orders this receiver among the receivers of the ordered SMS_RECEIVED
	 * broadcast; higher values run earlier.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.setPriority(800);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filter);

	}

	@Override
	public void autofill(String code) {
		receivedCode = code;
		// Guards against a call made before initView has assigned the field.
		if (regview_editxt_verifaicationCode != null) {

			regview_editxt_verifaicationCode.setText(code);

		}
	}

	public void setUndatedUI() {
		// Message 0 applies canGoNext to the next-step button, message 1 applies canRegister to
		// the register button.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					switch (msg.what) {
					case 0:
						if (!canGoNext) {
							btn_nextstep.setEnabled(false);
						} else {
							btn_nextstep.setEnabled(true);
						}
						break;
					case 1:
						if (!canRegister) {
							regview_btn_reguser.setEnabled(false);
						} else {
							regview_btn_reguser.setEnabled(true);
						}
						break;

					}
				}
			}
		};

	}

	/**
	 * Slides in the next flipper child. It is called after the code page's checks pass and after
	 * registration succeeds, so the page order is fixed as code, password, result.
	 */
	private void showNextView() {

		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
				ActivityRegGroup.this, R.anim.slide_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
				ActivityRegGroup.this, R.anim.slide_left_out));
		viewFlipper.showNext();

	}

	private void launchGetSMSUserVerifyCodeRequest(String phone,
			String mode) {

		// The reference is cleared only on success; after a failed request it stays set until the
		// next call replaces it.
		getSMSUserVerifyCodeRequest = new GetSMSUserVerifyCodeRequest(phone,
				mode);

		getSMSUserVerifyCodeRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess()) {
					getSMSUserVerifyCodeRequest = null;
					// A true tag is what later lets the watchers set canGoNext once the other
					// fields are filled.
					btn_getverificationCode.setTag(true);
					showDialog(MSG_MISSDIALOG);
					BaseResponse dataEntity = (BaseResponse) response.getData();
					LogUtils.popupToastCenter(ActivityRegGroup.this,
							"验证码已发送，请在2分钟以内填入验证码");
					boolean tagBool = (Boolean) btn_getverificationCode.getTag();
					if (txtUserPhone.getText().toString().length() != 0
							&& regview_editxt_verifaicationCode.getText()
									.toString().length() != 0
							&& ischecked && tagBool == true) {
						canGoNext = true;
						mhandler.sendEmptyMessageDelayed(0, 100);
					} else {
						canGoNext = false;
						mhandler.sendEmptyMessageDelayed(0, 100);
					}

				} else {
					// A failed request ends the countdown at once: the tag becomes false, the
					// button is re-enabled with its plain label and the timer is cancelled. The
					// timer is non-null here because onClick created it before sending the
					// request.
					btn_getverificationCode.setTag(false);
					showDialog(MSG_MISSDIALOG);
					btn_getverificationCode.setEnabled(true);
					btn_getverificationCode
							.setText(R.string.bname_getVerificationCode);
					timer.cancel();
					LogUtils.popupToastCenter(ActivityRegGroup.this, "对不起，"
							+ response.getMsg());
					boolean tagBool = (Boolean) btn_getverificationCode.getTag();
					if (txtUserPhone.getText().toString().length() != 0
							&& regview_editxt_verifaicationCode.getText()
									.toString().length() != 0
							&& ischecked && tagBool == true) {
						canGoNext = true;
						mhandler.sendEmptyMessageDelayed(0, 100);
					} else {
						canGoNext = false;
						mhandler.sendEmptyMessageDelayed(0, 100);
					}
				}
			}
		});
	}

	private void launchRegisterUserRequest(String phone,
			String smsVerificationCode, String password, String nickName) {
		registerUserRequest = new RegisterUserRequest(phone,
				smsVerificationCode, password, nickName);
		registerUserRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess()) {
					registerUserRequest = null;
					// The user from the response becomes AppContext.user and is saved as JSON
					// under the key "user" before the result page is filled.
					res = (RegisterUserRequest.RegisterUserResponse) response.getData();
					AppContext.user = res.getUser();
					final String userJson = GlobalGSon.getInstance().toJson(
							res.getUser());
					BasePerference.getInstance().save("user", userJson);
					if (res.getUser() != null) {
						// Example: userId 42 shows 1000042 through R.string.money2, plus
						// R.string.money1 formatted with 6. A user with id 0 and balance 0 gets an
						// empty number.
						if (res.getUser().getUserId() == 0
								&& res.getUser().getBalance() == 0) {
							regresultview_textview_usernum.setText("");
						} else {
							Long userNo = 1000000 + res.getUser().getUserId();
							regresultview_textview_usernum.setText(LogUtils
									.getStringToHtml(ActivityRegGroup.this,
											R.string.money2, userNo + ""));
							regresultview_textview_orignalmoney.setText(LogUtils
									.getStringToHtml(ActivityRegGroup.this,
											R.string.money1, 6));
						}
					} else {
						regresultview_textview_usernum.setText("");
					}

					showDialog(MSG_MISSDIALOG);
					// Moves from the password page to the result page. On failure the user stays
					// on the password page and sees the server message.
					showNextView();

				} else {
					showDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(ActivityRegGroup.this,
							response.getMsg());
				}
			}
		});
	}

	/**
	 * Logs in with phone and password, stores the user as registration does, then opens
	 * TabMainActivity with CLEAR_TOP and finishes this screen.
	 */
	private void launchConfirmLoginUserRequest(String phone, String password) {
		loginUserRequest = new LoginUserRequest(phone, password);
		loginUserRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {

				// Success alone is not enough: the data must also be a LoginUserResponse before it
				// is cast.
				if (response.isSuccess()
						&& response.getData() != null
						&& response.getData() instanceof com.wellara.user.requests.LoginUserRequest.LoginUserResponse) {
					loginUserRequest = null;
					loginRes = (LoginUserRequest.LoginUserResponse) response.getData();
					AppContext.user = loginRes.getUser();
					final String userJson = GlobalGSon.getInstance().toJson(
							res.getUser());
					BasePerference.getInstance().save("user", userJson);
					showDialog(MSG_MISSDIALOG);
					Intent intent = new Intent();
					intent.setClass(ActivityRegGroup.this,
							TabMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// setFlags replaces the flags set on the line above with the same single flag,
					// so CLEAR_TOP is the only flag.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清空top上的所有Activity,只剩下当前去往的新的Activity界面
					startActivity(intent);
					finish();
					ActivityRegGroup.this.overridePendingTransition(R.anim.fade,
							R.anim.hold);
				} else {
					showDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(ActivityRegGroup.this,
							response.getMsg());
				}

			}
		});
	}

	public void setData() {
		// Receives the countdown from the timer started in onClick. Example: after 1 s it receives
		// 120 and shows the label followed by "(120)". It counts down each second, and when 0
		// arrives about 121 s in, the button is re-enabled and relabelled and the timer is
		// cancelled.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Values of 121 or more, including MSG_RegSuccess, are ignored.
				if (msg.what != MSG_RegSuccess && msg.what < 121) {
					if (msg.what == 0) {
						btn_getverificationCode.setEnabled(true);
						btn_getverificationCode
								.setText(R.string.bname_getVerificationCode);
						timer.cancel();
					} else {
						btn_getverificationCode.setEnabled(false);
						btn_getverificationCode.setText(getResources()
								.getString(R.string.bname_getVerificationCode)
								+ "(" + msg.what + ")");
					}
				}
			}
		};
	}

	/**
	 * Shown for the back key and for the title-bar back button. The button labelled with cp_cancel
	 * only closes the dialog; the other one calls exit and finishes the activity.
	 */
	private void openAlertDialog() {
		final AlertDialog mAlerDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.dialog, null);
		mAlerDialog.setView(dialogView, 0, 0, 0, 0);
		mAlerDialog.show();
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		title.setText("温馨提示");
		TextView txtchgedpay = (TextView) dialogView
				.findViewById(R.id.txtchgedpay);
		txtchgedpay.setText("如果放弃注册，只能从头开始!");
		Button btnOk = (Button) dialogView.findViewById(R.id.btnok);
		btnOk.setText(R.string.cp_cancel);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btncancel);
		btnCancel.setText("重新开始");
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlerDialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit();
				mAlerDialog.cancel();
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// The back key never reaches super: it only opens the confirm dialog, and the method
		// returns false for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openAlertDialog();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Closes the screen with the fade transition. Used by the dialog's restart button and by the
	 * result page's OK button.
	 */
	public void exit() {
		this.finish();
		ActivityRegGroup.this.overridePendingTransition(R.anim.fade,
				R.anim.hold);
	}

	public void onClick(View v) {

		// The dispatch covers the code, next-step, register, result OK, agreement text and
		// title-bar back buttons across all three pages.
		switch (v.getId()) {
		case R.id.regview_btn_getverificationCode:

			// The phone number must be non-empty and must pass LogUtils.isMobileNO before any
			// timer or request starts.
			phone = txtUserPhone.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				LogUtils.popupToastCenter(ActivityRegGroup.this, "手机号码不能为空！");
			} else if (!LogUtils.isMobileNO(phone)) {
				LogUtils.popupToastCenter(ActivityRegGroup.this, "手机号码不合法！");

			} else {

				// A countdown still running from an earlier tap is stopped first.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();

				final TimerTask timerTask = new TimerTask() {
					// The counter belongs to this task. Each run posts the current value and then
					// decrements it, so the posts go 120, 119 and onward down to 0, after which
					// the handler cancels the timer.
					int i = 120;

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = i--;
						handler.sendMessage(msg);
					}
				};

				// The first tick comes after one second, then one per second.
				timer.schedule(timerTask, 1000, 1000);
				showDialog(MY_RUN_DIALOG);
				String mode = "21421";
				launchGetSMSUserVerifyCodeRequest(phone, mode);
			}

			break;
		case R.id.regview_btn_nextstep1:
			phone = txtUserPhone.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				LogUtils.popupToastCenter(ActivityRegGroup.this, "手机号码不能为空！");
			} else if (!LogUtils.isMobileNO(phone)) {
				LogUtils.popupToastCenter(ActivityRegGroup.this, "手机号码不合法！");
			} else {

				smsVerifyCode = regview_editxt_verifaicationCode.getText()
						.toString();
				// The code must be exactly 6 characters. When a code has arrived by SMS, the typed
				// code must also equal it.
				if (smsVerifyCode.length() != 6) {
					LogUtils.popupToastCenter(ActivityRegGroup.this,
							"请输入正确的验证码");
				} else if (receivedCode != null && !smsVerifyCode.equals(receivedCode)) {
					LogUtils.popupToastCenter(ActivityRegGroup.this,
							"请输入正确的验证码");
				} else if (!ischecked) {
					LogUtils.popupToastCenter(ActivityRegGroup.this,
							"请查看软件许可及服务协议");
				} else {
					showNextView();

				}

			}

			break;
		case R.id.regview_btn_reguser:
			nickName = name_repwd.getText().toString();
			// LogUtils.isUser decides on the nickname; when it returns false, nothing else happens
			// here.
			if (LogUtils.isUser(name_repwd, ActivityRegGroup.this)) {
				password = regview_editext_repwd.getText().toString();
				String regview_setpwd = regview_editext_pwd.getText()
						.toString();
				if (regview_setpwd != null
						&& regview_editext_repwd.getText().toString().length() != 0) {
					// Rejects input when the first password is shorter than 6 characters or the
					// repeated one is longer than 16, then requires the two passwords to be equal.
					if (regview_editext_pwd.getText().toString().length() < 6
							|| regview_editext_repwd.getText().toString()
									.length() > 16) {
						LogUtils.popupToastCenter(ActivityRegGroup.this,
								"密码格式不对，只能输入数字，字母或符号");
					} else {
						if (!regview_editext_pwd
								.getText()
								.toString()
								.equals(regview_editext_repwd.getText()
										.toString())) {
							LogUtils.popupToastCenter(ActivityRegGroup.this,
									"两次密码不一致");
						} else {
							showDialog(MY_RUN_DIALOG);
							// The code and phone are read again from the first page's fields at
							// submit time.
							smsVerifyCode = regview_editxt_verifaicationCode
									.getText().toString();
							phone = txtUserPhone.getText().toString();
							launchRegisterUserRequest(phone, smsVerifyCode,
									password, nickName);
						}
					}
				} else {
					LogUtils.popupToastCenter(ActivityRegGroup.this, "密码不能为空...");
				}
			}
			break;

		case R.id.regresultview_btn_reguserOK:
			this.exit();
			break;
		// Opens the agreement screen on top of this flow without leaving it.
		case R.id.regview_textview_userStatement:
			Intent intent = new Intent(ActivityRegGroup.this,
					ActivityRegisterStatement.class);
			ActivityRegGroup.this.startActivity(intent);
			ActivityRegGroup.this.overridePendingTransition(R.anim.fade,
					R.anim.hold);
			break;
		case R.id.left_btn:
			openAlertDialog();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this cancel, the timer thread would keep posting to the handler after the
		// activity ends.
		if (timer != null) {
			timer.cancel();
		}

		unregisterReceiver(smsReceiver);
		if (SmsReceiver.autoFillListener == this) {
			SmsReceiver.autoFillListener = null;
		}
	}

}
