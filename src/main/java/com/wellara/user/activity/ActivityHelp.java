/*
 * Static help screen: it loads the help layout, titles the bar "帮助" (Help) and closes with a fade
 * from either the title-bar back button or the Back key.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellara.user.R;

public class ActivityHelp extends RootActivity implements View.OnClickListener {
	private ImageButton titlebar_btn_return;
	private TextView titlebar_textview_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
	}

	public void initView() {
		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("帮助");
	}

	public void setData() {

	}

	public void exit() {
		this.finish();
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false after finish() reports the key as unhandled; the screen still closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			exit();
			break;
		default:
			break;
		}
	}

}
