/*
 * Shows a refund request's details: the amount passed in the "money" extra, and the bank name plus
 * the last five card digits parsed from AppContext.user's bank info string. All the work happens
 * in initView during onCreate. The confirm button, the title-bar back button and the Back key each
 * just close the screen with a fade.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.utils.LogUtils;

/**
 * 申请退款结果
 */
public class ActivityGetmomeyResults extends RootActivity implements
		View.OnClickListener {
	private ImageButton titlebar_btn_return;
	private TextView titlebar_textview_title;
	private TextView confirm_textview;
	private TextView confirm1_textview;
	private Button comsoft_btn;
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmomey_results);
		initView();
		setData();
	}

	public void initView() {
		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("申请退款");

		confirm_textview = (TextView) findViewById(R.id.confirm_textview);
		money = this.getIntent().getStringExtra("money");
		confirm_textview.setText(LogUtils.getStringToHtml(this, R.string.money,
				money));

		confirm1_textview = (TextView) findViewById(R.id.confirm1_textview);

		// 从银行信息中取出银行名称和卡号后五位
		String bankInfoParts[] = AppContext.user.getBankInfo().split(",");

		String bankNamePair = bankInfoParts[1];
		String cardNumberPair = bankInfoParts[2];

		String bankName = bankNamePair.split(":")[1];
		// Drops the first and last characters of the value, so a value written as "X" with its
		// quotes becomes X.
		bankName = bankName.substring(1, bankName.length() - 1);

		String cardTail = cardNumberPair.split(":")[1];

		// Drops the last character and then keeps the final five; for example, 123456789] becomes
		// 123456789 and then 56789. A value shorter than five characters after trimming makes
		// substring throw.
		cardTail = cardTail.substring(0, cardTail.length() - 1);
		int length = cardTail.length();
		cardTail = cardTail.substring(length - 5);

		confirm1_textview.setText(LogUtils.getStringToHtml(this,
				R.string.cardnumber, cardTail, bankName));
		comsoft_btn = (Button) findViewById(R.id.comsoft_btn);
		comsoft_btn.setOnClickListener(this);

	}

	public void setData() {

	}

	public void exit() {
		this.finish();
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		case R.id.comsoft_btn:
			// The confirm button and the title-bar back button both only close the screen.
			exit();
			break;
		case R.id.left_btn:
			exit();
			break;
		default:
			break;
		}
	}

}
