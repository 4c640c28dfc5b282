/*
 * Shows the registration agreement: the title and text come from string resources, and the
 * title-bar back button closes the screen with a fade.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellara.user.R;

/**
 * The licence and service agreement that registration asks the user to read.
 */
public class ActivityRegisterStatement extends RootActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerstatement);
		ImageButton titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		// This is the only view given the listener, so onClick needs no id check.
		titlebar_btn_return.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview_title)).setText(R.string.reg_liceneseinfoTitle1);
		((TextView) findViewById(R.id.registerstate_info)).setText(R.string.reg_liceneseinfo);
	}

	@Override
	public void onClick(View v) {
		finish();
		// The fade is the enter animation for the screen being returned to, and hold is the exit
		// animation for this one.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
}
