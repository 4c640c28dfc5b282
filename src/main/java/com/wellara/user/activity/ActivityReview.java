/*
 * Shows the profile of the user held in AppContext.user on the activity_user_details screen.
 * onCreate first binds every view in initView and then fills them in setData, so setData relies on
 * initView having run. Most fields fall back to a "无" or anonymous text when the user or the value
 * is null, and the age comes from the birthday through getAge. The title-bar return button and the
 * hardware back key both end in exit, which closes the screen with the fade/hold animation.
 */
package com.wellara.user.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 *@description :用户详情
 */
public class ActivityReview extends RootActivity implements View.OnClickListener {

	private ImageButton titlebar_btn_return;
	private TextView titlebar_textview_title;
	private DisplayImageOptions options;
	private CircleImageView icon_imageview;				// 头像
	private ImageView grade_imageview,add_remove_img;;					// 等级图
	private TextView nickname_textview;					// 昵称
	private TextView number_textview,identity_textview;	// 编号，等级对应的信誉
	private TextView integral_textview;					// 积分
	private TextView grade_textview;					// 等级
	private TextView add_remove_textview;				// 加关注，取消关注
	private TextView blacklists_textview;				// 移除黑名单，加入黑名单
	private TextView call_number_textview;				// 通话次数	
	private TextView last_call_textview;				// 上次通话
	private TextView age_textview,sex_textview;			// 年龄
	private TextView sex1_textview;						// 性别
	private TextView city_textview;						// 所在城市
	private TextView synopsis_textview;					// 简介
	private TextView online_time_textview;				// 总在线时长
	private TextView duration_textview;					// 总时长
	private TextView registration_time_textview;		// 注册时间
	private TextView recently_landed_textview;			// 	最近登录
	/**
	 * Parses birthdays of the form yyyy-MM-dd for getAge; a string in any other form makes parse
	 * throw and getAge falls back to its default.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * initView must come before setData, because setData writes into the views that initView looks
	 * up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);
		initView();
		setData();
	}
	
	/**
	 * 
	 *@description 1.初始化布局 
	 */
	public void initView() {
		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		// The title falls back to "用户：匿名" whether the user object or only its nickname is missing.
		if(AppContext.user != null) {
			if (AppContext.user.getNickName() != null) {
				titlebar_textview_title.setText("用户："+AppContext.user.getNickName());
			} else {
				titlebar_textview_title.setText("用户：匿名");
			}
		} else {
			titlebar_textview_title.setText("用户：匿名");
		}
		icon_imageview = (CircleImageView)findViewById(R.id.icon_imageview);	//头像
		grade_imageview = (ImageView)findViewById(R.id.grade_imageview);
		nickname_textview = (TextView)findViewById(R.id.nickname_textview);
		number_textview = (TextView)findViewById(R.id.number_textview);
		identity_textview  = (TextView) findViewById(R.id.identity_textview);
		integral_textview = (TextView)findViewById(R.id.integral_textview);
		grade_textview = (TextView)findViewById(R.id.grade_textview);	//等级
		add_remove_textview  = (TextView) findViewById(R.id.add_remove_textview);
		blacklists_textview  = (TextView) findViewById(R.id.blacklists_textview);
		call_number_textview  = (TextView) findViewById(R.id.call_number_textview);
		last_call_textview  = (TextView) findViewById(R.id.last_call_textview);
		age_textview  = (TextView) findViewById(R.id.age_textview);
		sex1_textview  = (TextView) findViewById(R.id.sex1_textview);
		city_textview  = (TextView) findViewById(R.id.city_textview);
		synopsis_textview  = (TextView) findViewById(R.id.synopsis_textview);
		online_time_textview  = (TextView) findViewById(R.id.online_time_textview);
		duration_textview  = (TextView) findViewById(R.id.duration_textview);
		registration_time_textview  = (TextView) findViewById(R.id.registration_time_textview);
		recently_landed_textview  = (TextView) findViewById(R.id.recently_landed_textview);
	}

	/**
	 * Each block reads one property of AppContext.user and writes either the formatted value or a
	 * fixed fallback text into its view.
	 */
	public void setData() {

		// The avatar URL is URL_BASE plus the getFile action with the head image name as the file
		// parameter, loaded asynchronously by Universal Image Loader with the app-wide display
		// options from AppContext.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
		.displayImage(WellaRaUserRequestData.URL_BASE
				+ "getFile.action?dir=picDir&file=" + AppContext.user.getHeadImgUrl(),
				icon_imageview, AppContext.getInstance().options);
		if(AppContext.user != null) {
			if (AppContext.user.getNickName() != null) {
				nickname_textview.setText("昵称："+AppContext.user.getNickName());
			} else {
				nickname_textview.setText("昵称：无");
			}
		} else {
			nickname_textview.setText("昵称：无");
		}
		identity_textview.setText("普通用户");
		if(AppContext.user != null) {
			if (AppContext.user.getUserId() != null) {
				// The shown number is the user id offset by one million, so a user id of 42 is
				// displayed as 1000042.
				Long userNo=AppContext.user.getUserId() + 1000000L;
				number_textview.setText(userNo+"");
				
			} else {
				number_textview.setText("无");
			}
		} else {
			number_textview.setText((AppContext.user.getUserId() + 1000000L) + "");
		}
		// Points and grade are fixed texts here and are not read from the user object.
		integral_textview.setText("2153");
		grade_textview.setText("15级");
		if(AppContext.user != null) {
			// Sex codes map as 0 to male, 1 to female and 2 to none; any other code leaves the
			// view's text as it was.
			if (AppContext.user.getSex() != null) {
				if (AppContext.user.getSex() == 0) {
					sex1_textview.setText("性别：男");
				} else if (AppContext.user.getSex() == 1) {
					sex1_textview.setText("性别：女");
				} else if (AppContext.user.getSex() == 2) {
					sex1_textview.setText("性别：无");
				}
			} else {
				sex1_textview.setText("性别：无");
			}
		} else {
			sex1_textview.setText("（性别：无）");
		}
		// Age is only computed when a birthday string exists; otherwise "无" is shown.
		if(AppContext.user.getBirthDay()!=null){
			age_textview.setText("年龄：" +getAge( AppContext.user.getBirthDay())+"岁");
		}else{
			age_textview.setText("年龄："+"无");
		}
		if (AppContext.user.getLocation() != null) {
			city_textview.setText("所在城市：" + AppContext.user.getLocation());
		} else {
			city_textview.setText("所在城市：无");
		}
		if (AppContext.user.getSelfIntroduction() != null) {
			synopsis_textview.setText(AppContext.user.getSelfIntroduction());
		} else {
			synopsis_textview.setText("本人很懒，还没写简介！");
		}
		duration_textview = (TextView) findViewById(R.id.duration_textview);
		if (AppContext.user != null) {
			// The minutes value is converted with String.valueOf and formatted into the
			// turnover13a string resource through LogUtils.getStringToHtml.
			String callMinutes = String.valueOf(AppContext.user.getCallMinutes());
			if(callMinutes!=null){
				duration_textview.setText(LogUtils.getStringToHtml(this,R.string.turnover13a,callMinutes));
			}else{
				duration_textview.setText(LogUtils.getStringToHtml(this,R.string.turnover13,0));
			}
		}else {
			duration_textview.setText(LogUtils.getStringToHtml(this,R.string.turnover13,0));
		}
		registration_time_textview = (TextView) findViewById(R.id.registration_time_textview);
		if (AppContext.user != null) {
			if (AppContext.user.getRegisterTime() != null) {
				registration_time_textview.setText("注册时间："+AppContext.user.getRegisterTime());
			} else {
				registration_time_textview.setText("");
			}
		} else {
			registration_time_textview.setText("");
		}
		recently_landed_textview = (TextView) findViewById(R.id.recently_landed_textview);
		if (AppContext.user != null) {
			if (AppContext.user.getLoginTime() != null) {
				recently_landed_textview.setText("最近登录："+AppContext.user.getLoginTime());
			} else {
				recently_landed_textview.setText("");
			}
		} else {
			recently_landed_textview.setText("");
		}
		
	}
	
	/**
	 * Returns the difference of the calendar years only, ignoring month and day, so a birthday in
	 * yyyy-MM-dd form whose year is 30 before the current year gives 30 on every day of the
	 * current year. Both getYear values are offset by the same 1900, so the offset cancels out.
	 */
	private int getAge(final String birth) {
		if (!Tools.isEmpty(birth)) {
			Date now = new Date();
			try {
				Date birthDate = dateFormat.parse(birth); // 出生日期
				int oldYear = birthDate.getYear();
				int nowYear = now.getYear();
				return nowYear - oldYear;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Reached when the birthday is empty or fails to parse, so such users show an age of 18.
		return 18;
	}

	/**
	 * Finishes the activity and then overrides the transition, so the fade/hold pair replaces the
	 * default closing animation.
	 */
	public void exit() { // 关闭本页面
		this.finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through exit so that it uses the same animation as the title-bar
		// button, and the superclass handling is skipped for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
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
