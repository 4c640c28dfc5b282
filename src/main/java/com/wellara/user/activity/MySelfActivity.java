/*
 * Shows the stored user's profile screen: nickname, user number, phone, balance, head image and
 * counts of new and total announcements, with rows that lead to other screens. onCreate restores
 * the cached user from preferences into the shared AppContext.user, and initView fills every field
 * from it before starting the announcement count request. onResume redraws name and sex, then
 * starts a user detail request and a fresh count request. The detail reply replaces
 * AppContext.user, writes it back to the "user" preference and updates the balance line. Both
 * callbacks write straight to the views, so the views must be bound in initView before either
 * request starts.
 */
package com.wellara.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.model.User;
import com.wellara.user.requests.GetNewAnnouncementCountRequest;
import com.wellara.user.requests.GetUserDeatilRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.CircleImageView;

/**
 * 我的界面
 */
public class MySelfActivity extends RootActivity implements View.OnClickListener
{
	private TextView titlebar_textview_title;
	private ImageButton titlebar_btn_ok;

	private CircleImageView icon_imageview;
	private TextView sex_textview, nickname_textview, userno_textview, phoneno_textview, new_message_textview,
			total_message_textview, withdraw_deposit_textview;
	private DisplayImageOptions options;

	private LinearLayout introduce_linearlayout, information_layout, subsidiary_accounts_layout, basic_data_layout,
			top_up_layout;
	
	private GetNewAnnouncementCountRequest getNewAnnouncementCountRequest;
	private GetNewAnnouncementCountRequest.CountResponse res;
	/**
	 * Counts kept as text; they stay "0" until the first successful count reply.
	 */
	private String totalstr = "0";
	private String newstr = "0";
	/**
	 * Announcement markers read from preferences before each count request and sent as its first
	 * two arguments.
	 */
	private String lasttime, lastid;

	private GetUserDeatilRequest getUserDeatilRequest;
	private GetUserDeatilRequest.GetUserDeatilResponse resUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself);
		
        // The user JSON stored under "user" is parsed into the shared AppContext.user before
        // initView, because initView reads every profile field from it; the detail callback writes
        // this key back.
        String resStr = BasePerference.getInstance().getString("user", "");
        AppContext.user = GlobalGSon.getInstance().fromJson(resStr, User.class);
        
        initView();
	}

	public void initView()
	{
		titlebar_btn_ok = (ImageButton) findViewById(R.id.right_btn);
		titlebar_btn_ok.setVisibility(View.VISIBLE);
		titlebar_btn_ok.setBackgroundResource(R.drawable.setting_button);
		titlebar_btn_ok.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		titlebar_textview_title.setText(R.string.my);
        
		nickname_textview = (TextView) findViewById(R.id.nickname_textview);
		// Each profile line falls back to a fixed text when the user or the field is null; the
		// formatted variants pass a string resource and the value to LogUtils.getStringToHtml.
		if(AppContext.user != null) {
			if(AppContext.user.getNickName() != null) {
				nickname_textview.setText(LogUtils.getStringToHtml(this, R.string.turnover20, AppContext.user.getNickName()));
			} else {
				nickname_textview.setText("昵称 无");
			}
		} else {
			nickname_textview.setText("昵称 无");
		}

		icon_imageview = (CircleImageView) findViewById(R.id.icon_imageview);
		// The image URL is the server base plus getFile.action, with the user's head image name as
		// the file parameter; it loads with the app-wide display options.
		ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file="+AppContext.user.getHeadImgUrl(), 
				icon_imageview, AppContext.getInstance().options);
		
		sex_textview = (TextView) findViewById(R.id.sex_textview);
        // The sex line is hidden here, yet its text is still set below and again in onResume.
        sex_textview.setVisibility(View.GONE);
        if(AppContext.user != null) {
        	if(AppContext.user.getSex() != null) {    		
        		// Code 0 shows male, 1 female and 2 none; any other code leaves the text as it
        		// was.
        		if(AppContext.user.getSex() == 0) {
            		sex_textview.setText("(男)");
            	} else if(AppContext.user.getSex() == 1) {
            		sex_textview.setText("(女)");
            	} else if(AppContext.user.getSex() == 2) {
            		sex_textview.setText("（性别：无）");
            	}
        	} else {
        		sex_textview.setText("（性别：无）");
        	}
        } else {
        	sex_textview.setText("（性别：无）");
        }
        
        userno_textview = (TextView) findViewById(R.id.userno_textview);
        if(AppContext.user != null) {
	        if(AppContext.user.getUserId() != null) {
	        	// The shown ID is the user id plus 1000000, so user id 42 shows as 1000042.
	        	Long userNo = 1000000L + AppContext.user.getUserId();
	        	userno_textview.setText(LogUtils.getStringToHtml(this, R.string.turnover19, userNo));
	        } else {
	        	userno_textview.setText("ID号：无");
	        }
        } else {
        	userno_textview.setText("ID号：无");
        }
		
		phoneno_textview = (TextView) findViewById(R.id.phoneno_textview);
		if(AppContext.user != null) {
			if(AppContext.user.getUserName() != null) {
				phoneno_textview.setText(LogUtils.getStringToHtml(this, R.string.turnover18, AppContext.user.getUserName()));
			} else {
				phoneno_textview.setText("手机号：");
			}
		} else {
			phoneno_textview.setText("手机号：");
		}
		
		new_message_textview = (TextView) findViewById(R.id.new_message_textview);
		// The defaults apply when no announcement marker has been saved yet; the user id is sent
		// as text and the user type is fixed at 1.
		lasttime = BasePerference.getInstance().getString("announcementLastTime", "0000-00-00 00:00:00");
		lastid = BasePerference.getInstance().getString("announcementLastId", "-1");
		launchGetNewAnnouncementCountRequest(lasttime, lastid, AppContext.user.getUserId() + "", 1);
		
		withdraw_deposit_textview = (TextView) findViewById(R.id.withdraw_deposit_textview);
		if(AppContext.user != null) {			
			if(AppContext.user.getBalance() != null) {
				// The balance is formatted by LogUtils.getDoubleRound before it is inserted; a
				// missing balance or user shows "0".
				String balance = LogUtils.getDoubleRound(AppContext.user.getBalance());
				withdraw_deposit_textview.setText(LogUtils.getStringToHtml(this, R.string.turnover4, balance));
			} else {
				withdraw_deposit_textview.setText(LogUtils.getStringToHtml(this, R.string.turnover4, "0"));
			}
		} else {
			withdraw_deposit_textview.setText(LogUtils.getStringToHtml(this, R.string.turnover4, "0"));
		}
        
        // Each row sends its click to onClick, which tells the rows apart by view id.
        introduce_linearlayout = (LinearLayout) findViewById(R.id.introduce_linearlayout);
        introduce_linearlayout.setOnClickListener(this);
        information_layout = (LinearLayout) findViewById(R.id.information_layout);
        information_layout.setOnClickListener(this);
		subsidiary_accounts_layout = (LinearLayout) findViewById(R.id.subsidiary_accounts_layout);
		subsidiary_accounts_layout.setOnClickListener(this);
        basic_data_layout = (LinearLayout) findViewById(R.id.basic_data_layout);
        basic_data_layout.setOnClickListener(this);
		top_up_layout = (LinearLayout) findViewById(R.id.top_up_layout);
		top_up_layout.setOnClickListener(this);
	}
	
	//获取未读公告请求
	private void launchGetNewAnnouncementCountRequest(String lasttime, String lastid, String userNo, int userType) {
		// Each call replaces the field, so only the latest request stays referenced; the field is
		// cleared on success and left set on failure.
		getNewAnnouncementCountRequest = new GetNewAnnouncementCountRequest(lasttime, lastid, userNo, userType);
		getNewAnnouncementCountRequest.StartRequest(new IResponseListener()
		{

			@Override
			public void onRequestComplete(BaseResponse response)
			{
				if (response.isSuccess() && response.getData() != null
						&& response.getData() instanceof GetNewAnnouncementCountRequest.CountResponse)
				{
					getNewAnnouncementCountRequest = null;
					res = (GetNewAnnouncementCountRequest.CountResponse) response.getData();
					newstr = res.getNewCount() + "";
					totalstr = res.getTotalCount() + "";
					
					// A zero new count picks the turnover14a text and any other count the
					// turnover14 text; both receive the new and total counts. For example, 3 new
					// of 10 fills turnover14 with "3" and "10".
					if(newstr.equals("0")) {
						new_message_textview.setText(LogUtils.getStringToHtml(MySelfActivity.this, R.string.turnover14a, newstr, totalstr));
					} else {				
						new_message_textview.setText(LogUtils.getStringToHtml(MySelfActivity.this, R.string.turnover14, newstr, totalstr));
					}
					
				} else
				{
					// On failure or an unexpected payload, the server message shows as a centred
					// toast and the count line keeps its earlier text.
					LogUtils.popupToastCenter(MySelfActivity.this, response.getMsg());
				}
			}
		});
	}
	
    //获取用户信息
	private void launchGetUserDeatilRequest(String userId)
	{
		getUserDeatilRequest = new GetUserDeatilRequest(userId);
		getUserDeatilRequest.StartRequest(new IResponseListener()
		{
			@Override
			public void onRequestComplete(BaseResponse response)
			{
				if (response.isSuccess() && response.getData() != null
						&& response.getData() instanceof GetUserDeatilRequest.GetUserDeatilResponse)
				{
					getUserDeatilRequest = null;
					resUser = (GetUserDeatilRequest.GetUserDeatilResponse) response.getData();
					// A reply without a user keeps the user and balance already shown.
					if(resUser.getUser() != null) {
						// The fresh user replaces the shared one and is saved as JSON under
						// "user", so the next onCreate starts from it.
						AppContext.user = resUser.getUser();

						String userJson = GlobalGSon.getInstance().toJson(resUser.getUser());
						BasePerference.getInstance().save("user", userJson);

						// Only the balance line is refreshed here; name and sex are redrawn from
						// AppContext.user on the next onResume.
						String balance = LogUtils.getDoubleRound(AppContext.user.getBalance());
						withdraw_deposit_textview.setText(LogUtils.getStringToHtml(MySelfActivity.this, R.string.turnover4, balance));
					}
				}
				else
				{
					// A failure shows the server message as a toast and leaves the shared user as
					// it was.
					LogUtils.popupToastCenter(MySelfActivity.this, response.getMsg());
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs after onCreate and on each return to this screen, so changes that other screens
		// made to AppContext.user appear here; the fallback texts differ slightly from those in
		// initView.
		super.onResume();
		if(AppContext.user != null) {
			if(AppContext.user.getNickName() != null) {
				nickname_textview.setText(LogUtils.getStringToHtml(this, R.string.turnover20, AppContext.user.getNickName()));
			} else {
				nickname_textview.setText("昵称：无");
			}
		} else {
			nickname_textview.setText("昵称：无");
		}
		if(AppContext.user != null) {
			if(AppContext.user.getSex() != null) {    		
				if(AppContext.user.getSex() == 0) {
	        		sex_textview.setText("(男)");
	        	} else if(AppContext.user.getSex() == 1) {
	        		sex_textview.setText("(女)");
	        	} else if(AppContext.user.getSex() == 2) {
	        		sex_textview.setText("（无）");
	        	}
	    	} else {
	    		sex_textview.setText("（无）");
	    	}
	    } else {
	    	sex_textview.setText("（无）");
	    }
		
		// The detail and count requests start together and can finish in either order, since they
		// update different views.
		launchGetUserDeatilRequest(AppContext.user.getUserId() + "");
		
		lasttime = BasePerference.getInstance().getString("announcementLastTime", "0000-00-00 00:00:00");
		lastid = BasePerference.getInstance().getString("announcementLastId", "-1");
		launchGetNewAnnouncementCountRequest(lasttime, lastid, AppContext.user.getUserId() + "", 1);
		
		// Reloading the image picks up a changed head image name from the shared user.
		ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file="+AppContext.user.getHeadImgUrl(), 
				icon_imageview, AppContext.getInstance().options);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		// Each row and the title-bar settings button open a screen with the same fade and hold
		// transition.
		switch (v.getId())
		{
		case R.id.introduce_linearlayout:
			intent = new Intent(MySelfActivity.this, ActivityPersonal.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an ActivityPersonal already in the task is brought
			// forward and the activities above it are finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.information_layout://消息中心
			intent = new Intent(MySelfActivity.this, ActivityMessage.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.subsidiary_accounts_layout://账户明细
			intent = new Intent(MySelfActivity.this, ActivityAccountsDetailList.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.top_up_layout://充值
			intent = new Intent(MySelfActivity.this, ActivityPayorder.class);
			// The top-up screen receives an empty "balance" extra.
			intent.putExtra("balance", "");
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.basic_data_layout:
			intent = new Intent(MySelfActivity.this, ActivityBasicData.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.right_btn://设置
			intent = new Intent(MySelfActivity.this, ActiviitySetting.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
	}
}
