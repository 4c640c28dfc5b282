/*
 * Shows the current user's basic figures: call minutes, registration time and last login time. All
 * three are read once in initView from AppContext. Missing data shows "0 分钟" for the duration and
 * an empty string for the times. The return button and the back key both call exit, which finishes
 * the activity with the fade/hold transition.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellara.user.AppContext;
import com.wellara.user.R;

/**
 * 活动——基本数据
 * 
 *
 */

public class ActivityBasicData extends RootActivity implements View.OnClickListener{
	private TextView titleTextView;
	private ImageButton left;
	
	private TextView duration_textview;
	private TextView registration_time_textview;
	private TextView recently_landed_textview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_data);

		initView();
	}

	public void initView() {
		titleTextView = (TextView) findViewById(R.id.titlebar_textview_title);
		titleTextView.setText("基本数据");
		left = (ImageButton) findViewById(R.id.left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		
		duration_textview = (TextView) findViewById(R.id.duration_textview);
		// Call minutes are turned into text with String.valueOf and shown with a minutes suffix.
		// For example, 12 becomes "12 分钟".
		if (AppContext.user != null) {
			String callMinutes = String.valueOf(AppContext.user.getCallMinutes());
			if (callMinutes!=null) {
				duration_textview.setText(callMinutes + " 分钟");
			} else {
				duration_textview.setText("0 分钟");
			}
		}else {
			duration_textview.setText("0 分钟");
		}
		
		
		registration_time_textview = (TextView) findViewById(R.id.registration_time_textview);
		if (AppContext.user != null) {
			// Shows the registration time as stored, or an empty string when either the user or
			// the time is missing.
			if (AppContext.user.getRegisterTime()!=null) {
				registration_time_textview.setText(AppContext.user.getRegisterTime());
			} else {
				registration_time_textview.setText("");
			}		
		}else {
			registration_time_textview.setText("");
		}
		
		recently_landed_textview = (TextView) findViewById(R.id.recently_landed_textview);
		// The last-login field is first filled from AppContext.time when it has a value.
		if (AppContext.time != null) {
			if (AppContext.time.getTime()!=null) {
				recently_landed_textview.setText(AppContext.time.getTime());
			} else {
				recently_landed_textview.setText("");
			}		
		}else {
			recently_landed_textview.setText("");
		}		
		// This block always runs after the one above and sets the same view, so its result is what
		// stays shown. That result is the user's login time, or an empty string when the user or
		// the time is missing.
		if (AppContext.user != null) {
			if (AppContext.user.getLoginTime()!=null) {
				recently_landed_textview.setText(AppContext.user.getLoginTime());
			} else {
				recently_landed_textview.setText("");
			}
		}else {
			recently_landed_textview.setText("");
		}
		
		
	}


	public void exit() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exit, and the superclass handler is skipped for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_btn:
			exit();
			break;

		}

	}

}
