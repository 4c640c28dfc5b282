/*
 * Shows the details of one account transaction. The launching intent carries a "deal", which
 * supplies the balance line, and a "detail" that is either a Call or an Order. onCreate turns the
 * detail's class into a type code, and initView fills the same seven text views with different
 * rows for each type. For a Call, the user row can be tapped: onClick shows a progress dialog, and
 * launchCounselorDetailsRequest loads that user's counselor record and opens an expert or
 * counselor screen. Back and the title-bar button both finish the screen with a fade.
 */
package com.wellara.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.wellara.user.R;
import com.wellara.user.model.Call;
import com.wellara.user.model.Counselor;
import com.wellara.user.model.Deal;
import com.wellara.user.model.Order;
import com.wellara.user.requests.GetCounselorDeatilRequest;
import com.wellara.user.utils.LogUtils;

import java.io.Serializable;

public class ActivityAccountDetail extends RootActivity implements View.OnClickListener {

	private TextView account_detail_line1_value,earning_textview,amount_textview,Branch_way_textview,
	from_the_account_textview,account_detail_line4_value,from_user_textview;
	private ImageButton titlebar_btn_return;
	private TextView titlebar_textview_title;
	/**
	 * "2" for an Order and "3" for a Call. It is set only in onCreate and read in initView, so the
	 * class check must run before initView.
	 */
	private String	type;
	private Deal deal;
	private Order order;
	private Call call;
	private Counselor counselor;
 	/**
 	 * Holds the response of the last successful counselor lookup.
 	 */
 	private GetCounselorDeatilRequest.CounselorDetailsResponse counselorRes;
 	/**
 	 * Holds the lookup while it is in flight and is cleared only on the success path.
 	 */
 	private GetCounselorDeatilRequest getCounselorDeatilRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		deal=(Deal) getIntent().getSerializableExtra("deal");
		 // This extra decides which layout variant initView builds. An object that is neither a
		 // Call nor an Order leaves type unset.
		 Serializable item = getIntent().getSerializableExtra("detail");
		 if (item instanceof Call) {
			 call=(Call) item;
			 type = "3";
		} else if (item instanceof Order) {
			order=(Order) item;
			type = "2";
		}
		 
	 
		initView();
	}
	
	public void initView()
	{
		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		titlebar_textview_title = (TextView)findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText("交易明细");
		account_detail_line1_value = (TextView) findViewById(R.id.account_detail_line1_value);
		earning_textview = (TextView) findViewById(R.id.earning_textview);
		amount_textview = (TextView) findViewById(R.id.amount_textview);
		Branch_way_textview = (TextView) findViewById(R.id.Branch_way_textview);
		from_the_account_textview = (TextView) findViewById(R.id.from_the_account_textview);
		account_detail_line4_value = (TextView) findViewById(R.id.account_detail_line4_value);
		from_user_textview = (TextView) findViewById(R.id.from_user_textview);
		 // Order branch. The serial number uses the Alipay number and falls back to the order id
		 // when that is null.
		 if (type.equals("2")) {
			 if (order.getAliPayNumber()!=null) {
				 account_detail_line1_value.setText("流水号："+order.getAliPayNumber());
			}else {
				account_detail_line1_value.setText("流水号："+order.getOrderId());
			}
			 earning_textview.setText("类型：充值");
			 amount_textview.setText(LogUtils.getStringToHtml(ActivityAccountDetail.this, R.string.turnover17, order.getTotalFee()));
			 Branch_way_textview.setText("支付方式：支付宝");
			 from_the_account_textview.setText("来自账号："+order.getBuyerEmail());
			 // The account row is filled but hidden here. The Call branch sets it VISIBLE again,
			 // so each branch sets this row's visibility itself.
			 from_the_account_textview.setVisibility(View.GONE);
			 from_user_textview.setText("时间："+order.getConfirmTime());
			 // The balance is rounded with getDoubleRound and formatted through the turnover16
			 // string.
			 account_detail_line4_value.setText(LogUtils.getStringToHtml(ActivityAccountDetail.this, R.string.turnover16, LogUtils.getDoubleRound(deal.getBalance())));
		} else {
			 // Call branch: the same rows take other meanings here. Branch_way shows the user,
			 // from_the_account shows the end time, line4 shows the duration and from_user shows
			 // the balance.
			 account_detail_line1_value.setText("流水号："+call.getCallId());
			 earning_textview.setText("类型：消费");
			 amount_textview.setText(LogUtils.getStringToHtml(ActivityAccountDetail.this, R.string.turnover17, call.getTransferMoney()));
			 
			 // The displayed number is the receiver id plus 1000000, as every screen shows ids.
			 Long userNo = call.getReceiverId()+1000000;
			 // For example, receiver id 25 displays as 1000025. The click listener is added only
			 // in this branch, so onClick's Branch_way case runs only when call is set.
			 Branch_way_textview.setText("来自用户："+userNo );
             Branch_way_textview.setOnClickListener(this);
			
			 from_the_account_textview.setText("时间："+call.getEndTime());
			 from_the_account_textview.setVisibility(View.VISIBLE);
			 account_detail_line4_value.setText("通话时长："+call.getCallLong()+" 分钟");
			 from_user_textview.setText(LogUtils.getStringToHtml(ActivityAccountDetail.this, R.string.turnover16, LogUtils.getDoubleRound(deal.getBalance())));
			
		}
		
	}

	/**
	 * Loads a counselor and opens the expert or counselor detail screen. showMyDialog(MSG_MISSDIALOG) runs
	 * on every completion path, pairing with showMyDialog(MY_RUN_DIALOG) in onClick.
	 */
	private void launchCounselorDetailsRequest(String userId) {
    	// The request is kept in a field because its listener is called back later.
    	getCounselorDeatilRequest = new GetCounselorDeatilRequest(userId);  
		getCounselorDeatilRequest.StartRequest(new IResponseListener() {
			
			@Override
			public void onRequestComplete(BaseResponse response) {
				// A success whose data is missing or is not a CounselorDetailsResponse is treated
				// like a failure and shows the server message in a centered toast.
				if(response.isSuccess()) {
					
					if (response.getData()!=null && response.getData() instanceof GetCounselorDeatilRequest.CounselorDetailsResponse) {
						getCounselorDeatilRequest = null;
						showMyDialog(MSG_MISSDIALOG);
						counselorRes = (GetCounselorDeatilRequest.CounselorDetailsResponse) response.getData();
						counselor = counselorRes.getCounselor();
						// Type 0 opens the expert screen, and every other value opens the
						// counselor screen.
						if (counselor.getType() == 0) {
							goExoertDetails(counselor);
						} else {
							goConsultantDetails(counselor);
						}
					}else
					{
						showMyDialog(MSG_MISSDIALOG);
						LogUtils.popupToastCenter(ActivityAccountDetail.this, "对不起，"+response.getMsg());
					}
				} else {
					showMyDialog(MSG_MISSDIALOG);
					LogUtils.popupToastCenter(ActivityAccountDetail.this, "对不起，"+response.getMsg());
				}
				
			}
		});
    }
	private void goExoertDetails(Counselor counselor) {
		// Hands the counselor over as an intent extra. Because setFlags follows addFlags, the
		// intent ends with CLEAR_TOP as its only flag, so an existing instance of the target is
		// brought forward and the activities above it are closed.
		Intent intent = new Intent(ActivityAccountDetail.this, ActivityExpertDetail.class);
		intent.putExtra("counselor", counselor);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	private void goConsultantDetails(Counselor counselor) {
		// Same steps as goExoertDetails, but the target is ActivityCounselorDetail.
		Intent intent = new Intent(this,
				ActivityCounselorDetail.class);
		intent.putExtra("counselor", counselor);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	public void exit()
	{
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by exit, so the screen closes with the fade/hold animation instead of
		// the default transition.
		if (keyCode == KeyEvent.KEYCODE_BACK ){
			exit();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			exit();
			break;
		case R.id.Branch_way_textview:
			showMyDialog(MY_RUN_DIALOG);
			// The lookup sends the raw receiver id, without the 1000000 offset that initView adds
			// for display.
			launchCounselorDetailsRequest(""+call.getReceiverId());
			
			break;
		default:
			break;
		}
	}
 
	
}
