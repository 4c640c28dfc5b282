/*
 * Recharge screen. A positive amount entered here goes into an order request to the back end. A
 * successful reply whose data is a String is treated as the order info for Alipay's PayTask, which
 * runs on a worker thread, and the outcome is shown back on the UI thread. showDialog(1000) is
 * called when the order request starts, and showDialog(1001) on every path that ends it.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.CreateOrderRequest;
import com.wellara.user.utils.LogUtils;

/**
 * Recharge: an amount, an order sent to the back end, then the payment through Alipay; the
 * result is shown.
 */
public class ActivityPayorder extends RootActivity implements View.OnClickListener {
	private EditText payoder_editext_totalfee;
	private Button payoder_buttonnext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payorder);
		ImageButton titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_textview_title)).setText(R.string.payorder_title);
		payoder_editext_totalfee = (EditText) findViewById(R.id.payoder_editext_totalfee);
		LogUtils.setPricePoint(payoder_editext_totalfee);
		payoder_buttonnext = (Button) findViewById(R.id.payoder_buttonnext);
		payoder_buttonnext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the next button and the title-bar back button use this listener, so any other id
		// closes the screen.
		if (v.getId() != R.id.payoder_buttonnext) {
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
			return;
		}
		String totalFee = payoder_editext_totalfee.getText().toString();
		// An empty or non-positive amount is rejected before any request is sent.
		if (totalFee.length() == 0 || Double.parseDouble(totalFee) <= 0) {
			LogUtils.popupToastCenter(this, "请输入充值金额");
			return;
		}
		// Needs a logged-in AppContext.user.
		String userId = "" + AppContext.user.getUserId();
		showDialog(1000);
		// The order number is the user id followed by the current milliseconds: user 42 at 1234 ms
		// gives "421234".
		new CreateOrderRequest(userId + System.currentTimeMillis(), totalFee, userId)
				.StartRequest(new IResponseListener() {
					@Override
					public void onRequestComplete(BaseResponse response) {
						// Only a String payload is passed on as order info; a success with any
						// other data type takes the failure branch.
						if (response.isSuccess() && response.getData() instanceof String) {
							pay((String) response.getData());
						} else {
							showDialog(1001);
							LogUtils.popupToastCenter(ActivityPayorder.this, "对不起，" + response.getMsg());
						}
					}
				});
	}

	private void pay(final String orderInfo) {
		// PayTask.pay blocks until the payment flow ends, so it runs off the UI thread; the toast
		// and finish are then posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				final String result = new PayTask(ActivityPayorder.this).pay(orderInfo);
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(1001);
						// Only a result equal to PayTask.PAID counts as paid and closes the
						// screen; any other result leaves it open so the user can retry.
						if (PayTask.PAID.equals(result)) {
							LogUtils.popupToastCenter(ActivityPayorder.this, "充值成功");
							finish();
						} else {
							LogUtils.popupToastCenter(ActivityPayorder.this, "支付未完成，没有充值");
						}
					}
				});
			}
		}).start();
	}
}
