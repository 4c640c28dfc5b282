/*
 * Edits one profile field, either the nickname or the self-introduction, chosen by the "type"
 * intent extra (0 for nickname, anything else for introduction). initView shows the matching input
 * layout and prefills it from the "value1" or "value" extra, or sets a hint when that extra is
 * absent. On submit, non-empty text is sent through UpdateUserItemRequest. On success,
 * AppContext.user is updated and re-saved as JSON under the "user" preference, the value is
 * returned with RESULT_OK, and the screen closes. On failure, the screen stays open for another
 * try.
 */
package com.wellara.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.UpdateUserItemRequest;
import com.wellara.user.utils.LogUtils;

public class ActivityModifyInfo extends RootActivity implements View.OnClickListener {
	private Button loginview_btn_login;
	private EditText modifyinfo_editext_info,common_editext;
	private ImageButton titlebar_btn_return;
	private TextView titlebar_btn_ok, titlebar_textview_title;
	/**
	 * 0 selects nickname editing; any other value selects introduction editing, in the title, the
	 * layout and onClick alike.
	 */
	private int type;
	private UpdateUserItemRequest updateUserItemRequest;
	/**
	 * extraValue prefills the introduction and extraValue1 prefills the nickname.
	 */
	private String extraValue,extraValue1;
	private LinearLayout introduction_layout, common_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modifyinfo);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		extraValue = intent.getStringExtra("value");
		extraValue1 = intent.getStringExtra("value1");

		initView();

	}

	public void initView() {

		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);

		if (type == 0) {
			titlebar_textview_title.setText("昵称");
		} else {
			titlebar_textview_title.setText("简介");
		}

		introduction_layout = (LinearLayout) findViewById(R.id.introduction_layout);
		common_layout = (LinearLayout) findViewById(R.id.common_layout);
		
		if (type ==0) {
			common_layout.setVisibility(View.VISIBLE);
			introduction_layout.setVisibility(View.GONE);
		} else {
			common_layout.setVisibility(View.GONE);
			introduction_layout.setVisibility(View.VISIBLE);
		}
		loginview_btn_login = (Button) findViewById(R.id.loginview_btn_login);
		loginview_btn_login.setOnClickListener(this);
		modifyinfo_editext_info = (EditText) findViewById(R.id.modifyinfo_editext_info);
		common_editext = (EditText) findViewById(R.id.common_editext);
		
		if (type == 0) {
			if(extraValue1 != null){
				common_editext.setText(extraValue1);
			}else{
				common_editext.setHint("修改昵称");
			}
		} else {
			if(extraValue != null){
				modifyinfo_editext_info.setText(extraValue);
			}else{
				modifyinfo_editext_info.setHint("本人很懒，还没写简介");
			}
		}
		
		// The introduction box is multi-line and capped at 1000 characters. No length filter is
		// set on the nickname box here.
		modifyinfo_editext_info.setSingleLine(false);
		modifyinfo_editext_info.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
		

	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_btn:
			exit();
			break;
		case R.id.loginview_btn_login:
			String value = null;
			if (type == 0) {
				value = common_editext.getText().toString();
				// Only an empty string is rejected, so whitespace such as " " (length 1) is sent.
				if (value.length() == 0) {
					LogUtils.popupToastCenter(this, "昵称不能为空...");
				} else {
					// The progress dialog opens before the request, and the callback dismisses it
					// through MSG_MISSDIALOG on both success and failure.
					showDialog(MY_RUN_DIALOG);
					launchUpdateUserItemRequest(""+AppContext.user.getUserId(), "nickName", value);
				}

			} else {
				value = modifyinfo_editext_info.getText().toString();
				if (value.length() == 0) {
					LogUtils.popupToastCenter(this, "简介不能为空...");
				} else {
					showDialog(MY_RUN_DIALOG);
					launchUpdateUserItemRequest(""+AppContext.user.getUserId(), "selfIntroduction", value);
				}
			}
			break;

		}

	}

	private void launchUpdateUserItemRequest(String accountId, final String key, final String value) {
		updateUserItemRequest = new UpdateUserItemRequest(accountId, key, value);
		updateUserItemRequest.StartRequest(new IResponseListener() {

			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess()) {
					updateUserItemRequest = null;
					showDialog(MSG_MISSDIALOG);
					Toast.makeText(ActivityModifyInfo.this, "修改" + getKey(key) + "成功", Toast.LENGTH_SHORT).show();
					// The cached user and the saved preference are updated before the result is
					// set and the activity exits, so the next screen reads the new value.
					updateLocalItemData(key, value);
					Intent intent = new Intent();
					// Both field kinds return their text under "value", so the caller tells them
					// apart by the type it launched with.
					intent.putExtra("value", value);
					setResult(RESULT_OK, intent);
					exit();
				} else {
					showDialog(MSG_MISSDIALOG);
					Toast.makeText(ActivityModifyInfo.this, "修改" + getKey(key) + "失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Maps a request key to its display name for toasts. Any other key gives null, which string
	 * concatenation prints as "null".
	 */
	private String getKey(String key) {

		if (key.equals("nickName")) {
			return "昵称";
		} else if (key.equals("selfIntroduction")) {
			return "简介";
		}
		return null;

	}

	private void updateLocalItemData(String key, String value) {
		if (key.equals("selfIntroduction")) {
			AppContext.user.setSelfIntroduction(value);
		} else if (key.equals("nickName")) {
			AppContext.user.setNickName(value);
		}

		// The whole user object is re-serialised, so the saved copy carries every field of
		// AppContext.user, not just the edited one.
		String userJson = GlobalGSon.getInstance().toJson(AppContext.user);
		BasePerference.getInstance().save("user", userJson);
	}

	public void exit() {
		finish();
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

}
