/*
 * Shows a back-office screen for a counselor's behavior record. onCreate inflates the layout,
 * initView looks up the title bar and the profile views, and then setData runs. setData has an
 * empty body, so the profile views keep whatever the layout gives them. The title-bar return text
 * and the hardware back key both lead to exit, which finishes the activity with the fade/hold
 * transition.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.user.R;

/**
 * 后台-咨询师-行为记录
 * 
 */

public class ActivityBackstageRecord extends RootActivity implements
		View.OnClickListener {

	private TextView titlebar_text_return;
	private TextView titlebar_textview_title;

	private ImageView icon_imageview;
	private TextView nickname_textview;
	private TextView cell_phone_number_textview;
	private TextView number_textview;
	private TextView identity_textview;
	private TextView subsidiary_organ_textview;
	private TextView registration_date_textview;
	private TextView lastlogin_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backstage_record);

		initView();
		setData();
	}

	/**
	 * Must run after setContentView, because every findViewById here searches the inflated layout.
	 * The return text is made visible and routed to onClick.
	 */
	public void initView() {
		titlebar_text_return = (TextView) findViewById(R.id.titlebar_text_return);
		titlebar_text_return.setVisibility(View.VISIBLE);
		titlebar_text_return.setOnClickListener(this);

		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("后台—咨询师-行为记录");

		icon_imageview = (ImageView) findViewById(R.id.icon_imageview);
		nickname_textview = (TextView) findViewById(R.id.nickname_textview);
		cell_phone_number_textview = (TextView) findViewById(R.id.cell_phone_number_textview);
		number_textview = (TextView) findViewById(R.id.number_textview);
		identity_textview = (TextView) findViewById(R.id.identity_textview);
		subsidiary_organ_textview = (TextView) findViewById(R.id.subsidiary_organ_textview);
		registration_date_textview = (TextView) findViewById(R.id.registration_date_textview);
		lastlogin_textview = (TextView) findViewById(R.id.lastlogin_textview);
	}

	public void setData() {

	}

	public void exit() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by exit, and the superclass handler is skipped for it. All other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The return text is the only view given this listener, so its id is the only case.
		switch (v.getId()) {

		case R.id.titlebar_text_return:
			exit();
			break;

		}

	}

}
