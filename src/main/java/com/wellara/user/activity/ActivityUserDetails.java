/*
 * Shows a read-only profile of a User passed in the launching Intent. The intent's "type" string
 * and "visibletype" int choose how the nickname, title bar and avatar are shown. onCreate reads
 * the three extras, binds the views in initView, then fills them in setData; setData writes into
 * the fields initView sets, so that order must hold. Avatars load through the shared ImageLoader
 * from the request base URL's getFile.action, using the user's head image name. The back key and
 * the title-bar return button both go through exit, which also dismisses the app-wide progress
 * dialog.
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
import com.wellara.user.model.User;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityUserDetails extends RootActivity implements View.OnClickListener {
	private ImageButton titlebar_btn_return;
	private TextView titlebar_textview_title;
	private TextView add_remove_textview;
	private TextView blacklists_textview;
	/**
	 * Read from the "visibletype" extra with a default of 0, and only consulted when type is "0".
	 */
	private int visibletype;
	/**
	 * Selector from the "type" extra; setData calls equals on it directly against "0", "1" and
	 * "2", so the extra must be present.
	 */
	private String type;
	/**
	 * May be null when the extra is missing; setData checks for null before each use and falls
	 * back to anonymous or placeholder text.
	 */
	private User user;

	private TextView nickname_textview, number_textview, identity_textview, integral_textview, grade_textview,
			call_number_textview, last_call_textview, age_textview, sex1_textview, city_textview, synopsis_textview,
			online_time_textview, duration_textview, registration_time_textview, recently_landed_textview;
	private ImageView add_remove_img;
	private CircleImageView icon_imageview;
	private ImageView grade_imageview;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);
		visibletype = getIntent().getIntExtra("visibletype", 0);
		type = getIntent().getStringExtra("type");
		user = (User) getIntent().getSerializableExtra("user");
		// initView must run first because setData writes into the views it looks up.
		initView();
		setData();
	}

	public void initView() {
		titlebar_btn_return = (ImageButton) findViewById(R.id.left_btn);
		titlebar_btn_return.setVisibility(View.VISIBLE);
		titlebar_btn_return.setOnClickListener(this);
		titlebar_textview_title = (TextView) findViewById(R.id.titlebar_textview_title);
		icon_imageview = (CircleImageView) findViewById(R.id.icon_imageview);
		grade_imageview = (ImageView) findViewById(R.id.grade_imageview);
		nickname_textview = (TextView) findViewById(R.id.nickname_textview);
		number_textview = (TextView) findViewById(R.id.number_textview);
		identity_textview = (TextView) findViewById(R.id.identity_textview);
		integral_textview = (TextView) findViewById(R.id.integral_textview);
		grade_textview = (TextView) findViewById(R.id.grade_textview);
		add_remove_textview = (TextView) findViewById(R.id.add_remove_textview);
		blacklists_textview = (TextView) findViewById(R.id.blacklists_textview);
		call_number_textview = (TextView) findViewById(R.id.call_number_textview);
		last_call_textview = (TextView) findViewById(R.id.last_call_textview);
		age_textview = (TextView) findViewById(R.id.age_textview);
		sex1_textview = (TextView) findViewById(R.id.sex1_textview);
		city_textview = (TextView) findViewById(R.id.city_textview);
		synopsis_textview = (TextView) findViewById(R.id.synopsis_textview);
		online_time_textview = (TextView) findViewById(R.id.online_time_textview);
		duration_textview = (TextView) findViewById(R.id.duration_textview);
		registration_time_textview = (TextView) findViewById(R.id.registration_time_textview);
		recently_landed_textview = (TextView) findViewById(R.id.recently_landed_textview);
	}

	public void setData() {
		// Nickname, title and avatar depend on type, and any other value leaves them at their
		// layout defaults. The fields after this chain are filled for every type.
		if (type.equals("0")) {
			// For type "0", visibletype 0 and 3 show the real nickname and avatar. Values 1 and 2
			// show an anonymous nickname and the built-in head_m drawable whatever the user holds,
			// and other values leave these views untouched.
			if (visibletype == 0) {
				if (user != null && user.getNickName() != null) {
					nickname_textview.setText("昵称：" +user.getNickName());
					titlebar_textview_title.setText("用户");
				} else {
					nickname_textview.setText("昵称：匿名");
					titlebar_textview_title.setText("用户：匿名");
				}
				if (user != null) {
					// The avatar URL is the request base plus getFile.action in picDir, with the
					// user's head image name appended as is.
					ImageLoader.getInstance().displayImage(
							WellaRaUserRequestData.URL_BASE+"getFile.action?dir=picDir&file=" + user.getHeadImgUrl(),
							icon_imageview, AppContext.getInstance().options);
				}
			} else if (visibletype == 1) {
				nickname_textview.setText("昵称：匿名");
				titlebar_textview_title.setText("用户");
				icon_imageview.setImageResource(R.drawable.head_m);
			} else if (visibletype == 2) {
				nickname_textview.setText("昵称：匿名");
				titlebar_textview_title.setText("用户");
				icon_imageview.setImageResource(R.drawable.head_m);
			} else if (visibletype == 3) {
				if (user != null && user.getNickName() != null) {
					nickname_textview.setText("昵称："+user.getNickName());
					titlebar_textview_title.setText("用户");
				} else {
					titlebar_textview_title.setText("用户");
					nickname_textview.setText("昵称：匿名");
				}
				if (user != null) {
					ImageLoader.getInstance().displayImage(
							WellaRaUserRequestData.URL_BASE+"getFile.action?dir=picDir&file=" + user.getHeadImgUrl(),
							icon_imageview, AppContext.getInstance().options);
				}
			}
		} else if (type.equals("1")) {
			// Types "1" and "2" behave the same. The title carries the nickname after its prefix,
			// or the anonymous marker when user or nickname is null, and the avatar loads only
			// when user is set.
			if (user != null) {
				if (user.getNickName() != null) {
					titlebar_textview_title.setText("用户："+user.getNickName());
					nickname_textview.setText("昵称：" + user.getNickName());
				} else {
					titlebar_textview_title.setText("用户：匿名");
					nickname_textview.setText("昵称：匿名");
				}
			} else {
				titlebar_textview_title.setText("用户：匿名");
				nickname_textview.setText("昵称：匿名");
			}
			if (user != null) {
				ImageLoader.getInstance().displayImage(
						WellaRaUserRequestData.URL_BASE+"getFile.action?dir=picDir&file=" + user.getHeadImgUrl(),
						icon_imageview, AppContext.getInstance().options);
			}
		} else if (type.equals("2")) {
			if (user != null) {
				if (user.getNickName() != null) {
					titlebar_textview_title.setText("用户："+ user.getNickName());
					nickname_textview.setText("昵称：" + user.getNickName());
				} else {
					titlebar_textview_title.setText("用户：匿名");
					nickname_textview.setText("昵称：匿名");
				}
			} else {
				titlebar_textview_title.setText("用户：匿名");
				nickname_textview.setText("昵称：匿名");
			}
			if (user != null) {
				ImageLoader.getInstance().displayImage(
						WellaRaUserRequestData.URL_BASE+"getFile.action?dir=picDir&file=" + user.getHeadImgUrl(),
						icon_imageview, AppContext.getInstance().options);
			}
		}
		identity_textview.setText("普通用户");
		if (user != null) {
			if (user.getUserId() != null) {
				// The shown number is the user id offset by 1000000, so id 42 gives "1000042"; a
				// missing user or id shows the bare base 1000000.
				Long userNumber = 1000000L + user.getUserId();
				number_textview.setText("" + userNumber);
			} else {
				number_textview.setText("1000000");
			}
		} else {
			number_textview.setText("1000000");
		}
		// Points and grade are fixed texts, not taken from the user.
		integral_textview.setText("2153");
		grade_textview.setText("15级");
		if (user != null) {
			// Sex codes 0, 1 and 2 map to male, female and none; any other code leaves the view's
			// existing text.
			if (user.getSex().intValue() == 0) {
				sex1_textview.setText("性别：男");
			} else if (user.getSex().intValue() == 1) {
				sex1_textview.setText("性别：女");
			} else if (user.getSex().intValue() == 2) {
				sex1_textview.setText("性别：无");
			}
		} else {
			sex1_textview.setText("性别：无");
		}
		if (user != null && user.getBirthDay() != null) {
			// getAge falls back to 18 when the birthday is empty or unparseable, so this line can
			// show 18 without a usable birthday.
			age_textview.setText("年龄：" + getAge(user.getBirthDay()) + "岁");
		} else {
			age_textview.setText("年龄：无");
		}
		if (user != null && user.getLocation() != null) {
			city_textview.setText("所在城市：" +  user.getLocation());
		} else {
			city_textview.setText("所在城市：无");
		}
		if (user != null && user.getSelfIntroduction() != null) {
			synopsis_textview.setText(user.getSelfIntroduction());
		} else {
			synopsis_textview.setText("本人很懒，还没写简介！");
		}
		duration_textview = (TextView) findViewById(R.id.duration_textview);
		if (user != null) {
			String minutes = String.valueOf(user.getCallMinutes());
			if (minutes != null) {
				duration_textview.setText("通话时长：" + minutes + " 分钟");
			} else {
				duration_textview.setText("通话时长：0 分钟");
			}
		} else {
			duration_textview.setText("通话时长：0 分钟");
		}

		registration_time_textview = (TextView) findViewById(R.id.registration_time_textview);
		// Registration and last-login times are shown as the raw values from the User getters, and
		// the line is blanked rather than labelled when a value is absent.
		if (user != null) {
			if (user.getRegisterTime() != null) {
				registration_time_textview.setText("注册时间：" + user.getRegisterTime());
			} else {
				registration_time_textview.setText("");
			}
		} else {
			registration_time_textview.setText("");
		}

		recently_landed_textview = (TextView) findViewById(R.id.recently_landed_textview);
		if (user != null) {
			if (user.getLoginTime() != null) {
				recently_landed_textview.setText("最近登录：" + user.getLoginTime());
			} else {
				recently_landed_textview.setText("");
			}
		} else {
			recently_landed_textview.setText("");
		}

	}

	/**
	 * Parses birthdays in year-month-day form such as "1990-06-15", and is used only from getAge.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Age is the difference of calendar years only. Both getYear values share the same 1900
	 * offset, which cancels, and month and day are ignored, so someone born in December already
	 * counts the full year in January.
	 */
	private int getAge(String birthday) {
		if (!Tools.isEmpty(birthday)) {
			Date date = new Date();
			try {
				Date oldDate = dateFormat.parse(birthday);
				return date.getYear() - oldDate.getYear();
			} catch (ParseException e) {
				// A parse failure is logged and falls through to the default return.
				e.printStackTrace();
			}
		}
		return 18;
	}

	public void exit() {
		// The progress dialog is a static in AppContext shared across screens; dismissing it here
		// keeps it from outliving this activity.
		if (AppContext.progressDialog != null) {
			AppContext.progressDialog.dismiss();
		}
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through exit for the fade transition, and returning without calling super
			// skips the default back handling.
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
		}
	}

}
