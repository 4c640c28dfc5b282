/*
 * Admin audit screen built on the call-records layout. initView sets the title from
 * backstage_audit, hides the OK button and the administrator label, and wires the return button.
 * The return button and Back both finish the screen with a fade.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.user.R;

public class ActivityBackstageAudit extends RootActivity implements
		View.OnClickListener {

	private TextView 
			titlebar_textview,titlebar_text_return,titlebar_btn_ok,administrator_textview;//顶部条目
	private Button filtrate_btn;
	private EditText user_no_edittext;
	private LinearLayout popwindows_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_records);		
		initView();
		

	}

	public void initView() {
		titlebar_textview = (TextView) findViewById(R.id.titlebar_textview);
		titlebar_textview.setText(R.string.backstage_audit);
		titlebar_text_return = (TextView) findViewById(R.id.titlebar_text_return);
		titlebar_text_return.setOnClickListener(this);
		titlebar_btn_ok = (TextView) findViewById(R.id.titlebar_btn_ok);
		// OK is hidden and gets no listener, so only the return button is active in the title bar.
		titlebar_btn_ok.setVisibility(View.GONE);
		administrator_textview = (TextView) findViewById(R.id.administrator_textview);
		administrator_textview.setVisibility(View.GONE);

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.titlebar_text_return:
			exit();
			break;
		default:
			break;
		}
	}

	public void setData() {
	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by exit, so it uses the same fade/hold animation as the return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void exit()
	{
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
}
