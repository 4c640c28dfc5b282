/*
 * Lets the user write a post and publish it. initView wires the two check boxes, the post, cancel
 * and return buttons, and the text field. onClick rejects empty text, turns the boxes into a
 * visibility code, and sends the content, user id and code with DoPostRequest. The response
 * callback clears the request and shows a toast. It closes the screen only on success, so after a
 * failure the user stays on the screen with the text kept.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.util.Tools;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.DoPostRequest;

/**
 * 编辑帖子
 * 
 */
public class ActivityEditPost extends RootActivity implements View.OnClickListener {
	private TextView title;
	private ImageButton img;
	private CheckBox expertRadio;
	private CheckBox anonymousRadio;
	private EditText postEdit;
	private DoPostRequest doPostRequest;
	private Button postBtn;
	private Button cancelBtn;

	/*
	 * 可见类型：由两个复选框的勾选组合得出（0-3）
	 */
	private int  radioValue = 3 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posting);
		initView();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.titlebar_textview_title);
		title.setText("编辑帖子");
		img = (ImageButton) findViewById(R.id.left_btn);
		img.setVisibility(View.VISIBLE);
		img.setOnClickListener(this);

		expertRadio = (CheckBox) findViewById(R.id.expert_radio);
		expertRadio.setTag("0");
		anonymousRadio = (CheckBox) findViewById(R.id.anonymous_radio);
		anonymousRadio.setTag("1");

		postBtn = (Button) findViewById(R.id.id_post);
		postBtn.setOnClickListener(this);

		cancelBtn = (Button) findViewById(R.id.id_cancel);
		cancelBtn.setOnClickListener(this);

		postEdit = (EditText) findViewById(R.id.feedback_edittext);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by object reference rather than by id, so only the views held in
		// these fields are recognized.
		if (v == postBtn) {// 发表帖子
			// An empty post only shows a toast. No dialog is shown and no request is started.
			if (Tools.isEmpty(postEdit.getText().toString())) {
				Toast.makeText(this, "发布帖子内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Mapping of the two boxes: only expertRadio gives 0, both give 1, only
				// anonymousRadio gives 2, neither gives 3. Every combination is covered, so
				// radioValue is always reassigned before the request.
				if (expertRadio.isChecked() && !anonymousRadio.isChecked()) {
					radioValue = 0;
				} else if (expertRadio.isChecked() && anonymousRadio.isChecked()) {
					radioValue = 1;
				} else if (!expertRadio.isChecked() && anonymousRadio.isChecked()) {
					radioValue = 2;
				} else if (!expertRadio.isChecked() && !anonymousRadio.isChecked()) {
					radioValue = 3;
				}
				// The progress dialog is shown until the response arrives. The callback dismisses it
				// with MSG_MISSDIALOG on both success and failure.
				showDialog(MY_RUN_DIALOG);
				// The code is sent as a string, for example "1" when both boxes are checked. The
				// user id comes from AppContext.user.
				launchDoPostRequest(postEdit.getText().toString(), "" + AppContext.user.getUserId(), radioValue
						+ "");

			}

		} else if (v == img) {
			// The return and cancel buttons behave the same way: both close the screen without
			// sending anything.
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else if (v == cancelBtn) {
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}

	private void launchDoPostRequest(String content, String userID,
			String visibleType) {
		doPostRequest = new DoPostRequest(content, userID, visibleType);
		doPostRequest.StartRequest(new IResponseListener() {

			@Override
			public void onRequestComplete(BaseResponse response) {
				// The field is cleared on both outcomes, so a later post creates a fresh request.
				doPostRequest = null;
				if (response.isSuccess()) {
					Toast.makeText(ActivityEditPost.this, "发布郁闷帖子成功",
							Toast.LENGTH_SHORT).show();
					showDialog(MSG_MISSDIALOG);
					finish();
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					showDialog(MSG_MISSDIALOG);
					Toast.makeText(ActivityEditPost.this, "发布郁闷帖子失败",
							Toast.LENGTH_SHORT).show();

				}
			}
		});
	}
}
