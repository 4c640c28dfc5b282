/*
 * Read-only admin view of one account entry. It extends Activity directly rather than
 * RootActivity. initView binds twelve labelled text views and sets the title. setData and onClick
 * are empty, so nothing in this class sets those labels' text. Any touch that reaches the activity
 * itself, or Back, closes it.
 */
package com.wellara.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.wellara.user.R;

/**
 * 后台账目明细，不可编辑
 */
public class ActivityBackstageAccountsDetail extends Activity implements View.OnClickListener {
	
	private TextView titlebar_text_return;
	private TextView account_detail_textview;//账目明细（1/2）
	private TextView time_textview;			//时间
	private TextView user_textview;			//使用者
	private TextView expert_textview;		//专家
	private TextView third_party_textview;	//第三方 公司
	private TextView fourth_party_textview; //第四方 公司
	private TextView price_textview;		//价格
	private TextView duration_textview;		//时长
	private TextView type_textview;			//类型（收费、消费）
	private TextView amount_textview;		//金额
	private TextView expert_divide_into_textview;//专家收入
	private TextView company_earnings_textview;	//公司收入
	private TextView titlebar_textview_title;	//主题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backstage_accounts_detail);
		initView();	
	}
	
	public void initView(){
		account_detail_textview = (TextView) findViewById(R.id.account_detail_textview);
		time_textview = (TextView) findViewById(R.id.time_textview);
		user_textview = (TextView) findViewById(R.id.user_textview);
		expert_textview = (TextView) findViewById(R.id.expert_textview);
		third_party_textview = (TextView) findViewById(R.id.third_party_textview);
		fourth_party_textview = (TextView) findViewById(R.id.fourth_party_textview);
		price_textview = (TextView) findViewById(R.id.price_textview);
		duration_textview = (TextView) findViewById(R.id.duration_textview);
		type_textview = (TextView) findViewById(R.id.type_textview);
		amount_textview = (TextView) findViewById(R.id.amount_textview);
		expert_divide_into_textview = (TextView) findViewById(R.id.expert_divide_into_textview);
		company_earnings_textview = (TextView) findViewById(R.id.company_earnings_textview);
		
		titlebar_text_return = (TextView) findViewById(R.id.titlebar_text_return);
		// Taps on this view go to onClick, whose switch has no cases.
		titlebar_text_return.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("账目明细");
		
	}
	public void setData(){
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {		
		}
	}
	public void exit()
	{
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		exit();
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same fade as a stray touch.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			exit();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
