/*
 * Admin screen for account transaction details, built on the call-records layout. initView sets
 * the title, wires the return and OK buttons and hides the administrator label. The OK button
 * opens a full-screen popup inflated from popwindow_spenddetail and anchored under
 * administrator_relativelayout. The return button and Back both close the screen with a fade.
 */
package com.wellara.user.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellara.user.R;

/**
 * 后台----账户——交易明细
 */
public class ActivityBackstageAccount extends RootActivity implements
		View.OnClickListener {

	private TextView 
			titlebar_textview,titlebar_text_return,titlebar_btn_ok,administrator_textview;//顶部条目
	private EditText 	user_no_editexte,three_number_no_editexte,four_number__editext,expert_editext;//使用者、专家、三方公司、第四方公司	
	private PopupWindow mPopupWindow;
	private EditText timesetting_editext_begintime,timesetting_editext_endtime;
	private LinearLayout popwindows_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_records);		
		initView();
		

	}

	public void initView() {
		titlebar_textview = (TextView) findViewById(R.id.titlebar_textview);
		titlebar_textview.setText( "后台-账户—交易明细");
		titlebar_text_return = (TextView) findViewById(R.id.titlebar_text_return);
		titlebar_text_return.setOnClickListener(this);
		titlebar_btn_ok = (TextView) findViewById(R.id.titlebar_btn_ok);
		titlebar_btn_ok.setOnClickListener(this);
		administrator_textview = (TextView) findViewById(R.id.administrator_textview);
		administrator_textview.setVisibility(View.GONE);
		administrator_textview.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.titlebar_text_return:
			exit();
			break;
			case R.id.titlebar_btn_ok:
				// The popup drops down from this layout, not from the button that was tapped.
				makePopupWindow_detailType(findViewById(R.id.administrator_relativelayout));
				break;
		default:
			break;
		}
	}

	public void setData() {		
		
		
	}

	private void makePopupWindow_detailType(View v){
		// 一个自定义的布局，作为显示的内容
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popLayout = inflater.inflate(R.layout.popwindow_spenddetail, null);
		// The popup fills the window in both directions.
		mPopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Sets a background so outside touches and Back can dismiss the popup along with
		// setOutsideTouchable; older Android versions require a background for this.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		timesetting_editext_begintime = (EditText) findViewById(R.id.timesetting_editext_begintime);
		timesetting_editext_endtime = (EditText) findViewById(R.id.timesetting_editext_endtime);
		
		// The animation style is set after the popup is shown, and update() is called so the popup
		// picks up the change.
		mPopupWindow.showAsDropDown(v);
		mPopupWindow.setAnimationStyle(R.style.popupAnimation);
		mPopupWindow.update();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs exit, so the screen closes with the same fade as the return button.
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
