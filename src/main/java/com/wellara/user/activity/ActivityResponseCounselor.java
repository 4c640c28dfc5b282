/*
 * Shows the replies to one post, chosen by the "type" intent extra: the counselors who answered
 * it, or the users on its hug list. onCreate shows a loading dialog, initView binds the ListView
 * to one of two inner adapters, and one network request then refills either counselors or users.
 * It also sets the summary line from the "nickName" extra and the list size, then notifies the
 * matching adapter. Tapping a counselor row opens a detail screen and sends a read-mark request;
 * on success it updates that row and broadcasts two refresh actions. Tapping a user row opens the
 * user details screen.
 */
package com.wellara.user.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.model.Counselor;
import com.wellara.user.model.PostAnswerCounselor;
import com.wellara.user.model.User;
import com.wellara.user.requests.GetPostHugUserListRequest;
import com.wellara.user.requests.GetResponseCounselorRequest;
import com.wellara.user.requests.GetResponseCounselorRequest.GetAnswerPostCounselorListResponse;
import com.wellara.user.requests.ReadPostAnswerRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityResponseCounselor extends RootActivity implements View.OnClickListener {

	private ListView expertListView;
	/**
	 * Shared by the counselor request callback, CounselorListAdapter and its click listener. The
	 * callback clears and refills it in place, so the adapter always reads this same list
	 * instance.
	 */
	private List<PostAnswerCounselor> counselors = new ArrayList<PostAnswerCounselor>();
	private TextView remindTv;
	private ImageButton leftButton;
	/**
	 * Defaults to 0 when the launching intent carries no "postId". It is sent as a decimal string
	 * in both list requests.
	 */
	private long postId;
	private GetResponseCounselorRequest getResponseCounselorRequest;
	private CounselorListAdapter adapter;
	private UserListAdapter userAdapter;
	/**
	 * Besides the values noted, "3" also selects the counselor list, and it is the only value that
	 * shows the unread marker on counselor rows.
	 */
	private String type;//0：问题。1：点赞
	/**
	 * Filled only by the hug-list request and read by UserListAdapter. Like counselors, it is
	 * cleared and refilled in place.
	 */
	private List<User> users=new ArrayList<User>();
	private GetPostHugUserListRequest getPostHugUserListRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_reply_detail);
		showDialog(MY_RUN_DIALOG);
		// The request launched below needs postId and type, so both are read before initView and
		// the request.
		postId = getIntent().getLongExtra("postId", 0);
		type=getIntent().getStringExtra("type");
		initView();
		// "0" and "3" load counselor answers. Every other value, including "1", loads the hug user
		// list.
		if(type.equals("0")||type.equals("3")){
			launchGetResponseCounselorRequest();
		}else{
			launchGetPostHugUserListRequest();
		}

	}
	private void launchGetResponseCounselorRequest() {
		// The field keeps the request object while it runs. The success branch sets it back to
		// null.
		getResponseCounselorRequest = new GetResponseCounselorRequest("" + postId);
		getResponseCounselorRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				// Success needs both a success flag and a payload of the expected response type.
				// Anything else goes to the failure branch, which only closes the dialog and shows
				// a toast with the server message.
				if (response.isSuccess() && response.getData()!=null && response.getData() instanceof GetAnswerPostCounselorListResponse) {
					getResponseCounselorRequest = null;
					// Both outcomes call showDialog(MSG_MISSDIALOG), so the dialog onCreate started with
					// MY_RUN_DIALOG is followed up even when the request fails.
					showDialog(MSG_MISSDIALOG);
					// The list is cleared before adding, so a repeated load replaces the rows
					// instead of appending to them.
					counselors.clear();
					GetAnswerPostCounselorListResponse res = (GetAnswerPostCounselorListResponse) response.getData();
					// A null list in the payload leaves the list empty, and the summary then
					// reports a count of 0.
					if(res.getList() !=null){
					counselors.addAll(res.getList());
					}
					// The summary shows the poster's nickname from the launching intent and the
					// number of answers that came back.
					remindTv.setText(LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover11,
							getIntent().getStringExtra("nickName"),
							counselors.size()));
					adapter.notifyDataSetChanged();
				} else {
					showDialog(MSG_MISSDIALOG);
					Toast.makeText(ActivityResponseCounselor.this, "获取回应列表失败:" + response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void launchGetPostHugUserListRequest() {
		getPostHugUserListRequest = new GetPostHugUserListRequest("" + postId);
		getPostHugUserListRequest.StartRequest(new IResponseListener() {
			@Override
			public void onRequestComplete(BaseResponse response) {
				// Uses the same success test as the counselor request, checked here against
				// GetUserListResponse.
				if (response.isSuccess() && response.getData()!=null && response.getData() instanceof GetPostHugUserListRequest.GetUserListResponse) {
					getPostHugUserListRequest = null;
					showDialog(MSG_MISSDIALOG);
					users.clear();
					GetPostHugUserListRequest.GetUserListResponse res=(GetPostHugUserListRequest.GetUserListResponse) response.getData();
					if(res.getList() !=null){
						users.addAll(res.getList());
					}
					// Same as the counselor case, but built from string turnover12 and the number
					// of users.
					remindTv.setText(LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover12,
							getIntent().getStringExtra("nickName"),
							users.size()));
					userAdapter.notifyDataSetChanged();
				} else {
					showDialog(MSG_MISSDIALOG);
					Toast.makeText(ActivityResponseCounselor.this, "获取回应列表失败:" + response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Both adapters are always created, but only one is attached. A type other than "0", "1" or
	 * "3" leaves the ListView with no adapter, even though onCreate still starts the hug-list
	 * request.
	 */
	public void initView() {
		adapter = new CounselorListAdapter();
		userAdapter=new UserListAdapter();
		expertListView = (ListView) findViewById(R.id.reply_listview);
		if(type.equals("0")){
			expertListView.setAdapter(adapter);
		}else if(type.equals("1")){
			expertListView.setAdapter(userAdapter);
		}else if(type.equals("3")){
			expertListView.setAdapter(adapter);
		}
		remindTv = (TextView) findViewById(R.id.reply_problem_remind);
		((TextView) findViewById(R.id.titlebar_textview_title)).setText("树洞");
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 返回按钮返回
	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled here. It leaves through the same exit path
		// as the hardware back key.
		switch (v.getId()) {
		case R.id.left_btn:
			exit();
			break;
		default:
			break;
		}
	}

	// 退出
	public void exit() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	// 手机返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by exit(), so the fade/hold transition plays, and false is returned
		// instead of calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row adapter for counselors. Each row is a PostAnswerCounselor, and its Counselor (getSelor)
	 * supplies everything shown except the read flag.
	 */
	class CounselorListAdapter extends BaseAdapter {
		private ReadPostAnswerRequest readPostAnswerRequest;
		/**
		 * One formatter per adapter, shared by getAge calls, for birthdays in yyyy-MM-dd form.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int getCount() {
			return counselors.size();
		}

		@Override
		public Object getItem(int position) {
			return counselors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 根据出生日期获取年龄
		 */

		private int getAge(String birthday) {
			// The age is the difference between the current year and the birth year, using
			// Date.getYear, so month and day are ignored. An empty birthday, or one that does not
			// parse, falls through to the fixed value 18.
			if (!Tools.isEmpty(birthday)) {
				Date date = new Date();
				Date oldDate;
				try {
					oldDate = dateFormat.parse(birthday);
					return date.getYear() - oldDate.getYear();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return 18;
		}

		/**
		 * Cached child views for a recycled row. The index field ties the view back to its list
		 * position for the click listener.
		 */
		class Holder {
			public int index;
			public ImageView contactlistview_imgview;
			public CircleImageView igv;
			public TextView nickname;
			public TextView sex;
			public TextView address;
			public TextView age;
			public TextView Time;
			public ImageView icon1;
			public TextView price_textview;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when the ListView has none to recycle. Recycled rows reuse
			// the Holder stored in the tag, so every field must be set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityResponseCounselor.this).inflate(R.layout.linkman_common_item, null);
				AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(ll);
				holder = new Holder();
				holder.igv = (CircleImageView) convertView.findViewById(R.id.contactlistview_imgview_head);
				holder.contactlistview_imgview = (ImageView) convertView.findViewById(R.id.contactlistview_imgview);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname_textview);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.Time = (TextView) convertView.findViewById(R.id.time_textview);
				holder.sex = (TextView) convertView.findViewById(R.id.sex_textview);
				holder.address = (TextView) convertView.findViewById(R.id.address_textview);
				holder.age = (TextView) convertView.findViewById(R.id.age_textview);
				holder.price_textview = (TextView) convertView.findViewById(R.id.unit_price_textview);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Every row's PostAnswerCounselor is expected to carry a Counselor. cellData is used
			// right away without a null check.
			Counselor cellData = counselors.get(position).getSelor();
			holder.index = position;
			// Only type "3" shows the icon1 marker for unread answers. For any other type it is
			// hidden whatever the read flag says.
			if(type.equals("3")){
				if(counselors.get(position).isHasRead()){
					holder.icon1.setVisibility(View.GONE);
				}else{
					holder.icon1.setVisibility(View.VISIBLE);
				}
			}else{
				if(counselors.get(position).isHasRead()){
					holder.icon1.setVisibility(View.GONE);
				}else{
					holder.icon1.setVisibility(View.GONE);
				}
			}

			// First pass sets only the service-hours text. The second pass below picks the status
			// image and price text, and may overwrite this text when the counselor is currently
			// off hours.
			if (cellData.getIsOpenService()) {// 是否开启服务
				if (cellData.getIsAllDay()) {// 如果全天提供服务
					holder.Time.setText("全天提供服务");
				} else {
					// Is treated as all-day service even when getIsAllDay is false.
					if (cellData.getServiceStartTime().equals("00:00") && cellData.getServiceEndTime().equals("23:59")) {
						holder.Time.setText("全天提供服务");
					} else {
						// Times are zero-padded "HH:mm" strings, so string order matches clock
						// order. For example, "09:00" to "18:00" takes turnover9, while "22:00" to
						// "06:00" (start not before end) takes turnover8.
						if (cellData.getServiceStartTime().compareTo(cellData.getServiceEndTime()) < 0) {
							holder.Time.setText(
									LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover9, cellData.getServiceStartTime(), cellData.getServiceEndTime()));
						} else {
							holder.Time.setText(
									LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover8, cellData.getServiceStartTime(), cellData.getServiceEndTime()));
						}
					}
				}
			} else {
				holder.Time.setText("暂时不提供服务");
			}
			// The current time is formatted as "HH:mm", the same form as the service times, so
			// LogUtils.isInDates can compare them.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			String time = formatter.format(new Date());
			// Chooses online/offline from the same conditions as above: no service means offline,
			// and all-day means online. Otherwise the current time decides, checked against the
			// service window.
			if (cellData.getIsOpenService()) {// 是否开启服务
				if (cellData.getIsAllDay()) {// 如果全天提供服务
					holder.contactlistview_imgview.setImageResource(R.drawable.online);
					holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					holder.price_textview.setText(LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover5, cellData.getPrice()));
				} else {
					if (cellData.getServiceStartTime().equals("00:00") && cellData.getServiceEndTime().equals("23:59")) {
						holder.contactlistview_imgview.setImageResource(R.drawable.online);
						holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						holder.price_textview.setText(LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover5, cellData.getPrice()));
					} else if (LogUtils.isInDates(time, cellData.getServiceStartTime(), cellData.getServiceEndTime())) {// 判断在不在时间内
						holder.contactlistview_imgview.setImageResource(R.drawable.online);
						holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						holder.price_textview.setText(LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover5, cellData.getPrice()));
					} else {
						holder.contactlistview_imgview.setImageResource(R.drawable.notline);
						holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						holder.price_textview.setText(LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover5a, cellData.getPrice()));
						if (cellData.getServiceStartTime().compareTo(cellData.getServiceEndTime()) < 0) {
							holder.Time.setText(LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover9a, cellData.getServiceStartTime(), cellData.getServiceEndTime()));
						}else{
							holder.Time.setText(
									LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover8a, cellData.getServiceStartTime(), cellData.getServiceEndTime()));
						}
					}
				}
			} else {
				holder.contactlistview_imgview.setImageResource(R.drawable.notline);
				holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.price_textview.setText(LogUtils.getStringToHtml(ActivityResponseCounselor.this, R.string.turnover5a, cellData.getPrice()));
			}
			/* 昵称 */
			if (cellData.getNickName() != null) {
				// A missing nickname shows the anonymous label instead.
				holder.nickname.setText(cellData.getNickName());
			} else {
				holder.nickname.setText("匿名");
			}
			/* 性别 */
			holder.sex.setText(cellData.getSex() == 0 ? "男" : "女");
			/* 年龄 */
			if (cellData != null) {
				if (cellData.getBirthDay() != null) {
					holder.age.setText(getAge(cellData.getBirthDay()) + "岁");
				} else {
					holder.age.setText("(保密)");
				}
			} else {
				holder.age.setText("(保密)");
			}
			holder.address.setText(cellData.getLocation());

			// The avatar is loaded from the server's getFile.action endpoint, with the head image
			// name as the file parameter and the app-wide display options.
			ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=" + cellData.getHeadImgUrl(), holder.igv,
					AppContext.getInstance().options);
			convertView.setClickable(true);
			// All rows share one listener. It finds the row through the Holder tag instead of
			// through a captured position.
			convertView.setOnClickListener(listener);

			return convertView;
		}

		/**
		 * Uses holder.index as it stood at the last getView, which is the position this view
		 * currently shows.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				Counselor selor;
				int index;
				Holder holder = (Holder) v.getTag();
				if (holder != null) {
					index = holder.index;
					selor = counselors.get(index).getSelor();
					// Counselor type 0 opens ActivityExpertDetail and type 1 opens
					// ActivityCounselorDetail. Any other type does nothing on tap. In both cases a
					// non-cancelable progress dialog is stored in AppContext.progressDialog before
					// the new screen starts.
					if (selor.getType() == 0) {// 点击专家
						AppContext.progressDialog = ProgressDialog.show(ActivityResponseCounselor.this, null, "加载中，请等待...", true, false);
						goExoertDetails(selor);
						// The read-mark request goes out right after the detail screen starts. It
						// sends the counselor's user id and the answer id.
						launchReadPostAnswerRequest(index, "" + selor.getUserId(), "" + counselors.get(index).getPostAnswerId());
					}
					if (selor.getType() == 1) {// 点击咨询
						AppContext.progressDialog = ProgressDialog.show(ActivityResponseCounselor.this, null, "加载中，请等待...", true, false);
						goConsultantDetails(selor);
						launchReadPostAnswerRequest(index, "" + selor.getUserId(), "" + counselors.get(index).getPostAnswerId());
					}
				}
			}
		};

		private void goExoertDetails(Counselor counselor) {
			Intent intent = new Intent(ActivityResponseCounselor.this, ActivityExpertDetail.class);
			intent.putExtra("counselor", counselor);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// setFlags replaces the flags set by addFlags, so the intent ends up with
			// FLAG_ACTIVITY_CLEAR_TOP only.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 打开某个界面
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}

		private void goConsultantDetails(Counselor counselor) {
			Intent intent = new Intent(ActivityResponseCounselor.this, ActivityCounselorDetail.class);
			intent.putExtra("counselor", counselor);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 打开某个界面
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}

		/**
		 * Broadcasts action "Update_UI_SELOR" with no extras, after an answer is marked read.
		 */
		private void informRefresh() {
			Intent br = new Intent();
			br.setAction("Update_UI_SELOR");
			sendBroadcast(br);
		}

		/**
		 * Broadcasts action "Update_TAB" with no extras, after an answer is marked read.
		 */
		private void informTabRefresh() {
			Intent br = new Intent();
			br.setAction("Update_TAB");
			sendBroadcast(br);
		}

		/**
		 * index is the position captured at tap time. On success it is used to flip that row's
		 * hasRead flag in counselors.
		 */
		private void launchReadPostAnswerRequest(final int index, String counselorId, String postAnswerId) {
			readPostAnswerRequest = new ReadPostAnswerRequest(counselorId, postAnswerId);
			readPostAnswerRequest.StartRequest(new IResponseListener() {
				@Override
				public void onRequestComplete(BaseResponse response) {
					readPostAnswerRequest = null;
					if (response.isSuccess()) {
						// Sets the read flag locally, refreshes the list so the unread marker goes
						// away, then sends both broadcasts. On failure the flag stays unchanged
						// and only the server message is shown.
						counselors.get(index).setHasRead(true);
						adapter.notifyDataSetChanged();
						informRefresh();
						informTabRefresh();
					} else {
						Toast.makeText(ActivityResponseCounselor.this, response.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Row adapter for the hug user list. It reads users directly and opens ActivityUserDetails on
	 * tap.
	 */
	class UserListAdapter extends BaseAdapter {

		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * 获取总数
		 */
		@Override
		public int getCount() {
			return users.size();
		}

		/**
		 * 获取数据
		 */
		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 根据出生日期获取年龄
		 */

		private int getAge(String birthday) {
			if (!Tools.isEmpty(birthday)) {
				Date date = new Date();
				Date oldDate;
				try {
					oldDate = dateFormat.parse(birthday);
					return date.getYear() - oldDate.getYear();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return 18;
		}

		class Holder {
			public int index;
			public CircleImageView igv;
			public TextView nickname;
			public TextView sex;
			public TextView address;
			public TextView age;
			public TextView Time;
		}
		/**
		 * 获取到某一项的view
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Same inflate-or-reuse pattern as the counselor adapter, using the user1_item layout
			// and a smaller Holder.
			if (convertView == null) {
				convertView=LayoutInflater.from(ActivityResponseCounselor.this).inflate(R.layout.user1_item, null);
				AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(ll);
				holder = new Holder();
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname_textview);
				holder.Time = (TextView) convertView.findViewById(R.id.time_textview);
				holder.sex = (TextView) convertView.findViewById(R.id.sex_textview);
				holder.address = (TextView) convertView.findViewById(R.id.address_textview);
				holder.age = (TextView) convertView.findViewById(R.id.age_textview);
				holder.igv = (CircleImageView) convertView.findViewById(R.id.contactlistview_imgview_head);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			User cellData = users.get(position);
			holder.index = position;

			// The login time is expected as "yyyy-MM-dd HH:mm:ss" and shown as "yy-MM-dd HH:mm",
			// with a two-digit year and no seconds. A value that fails to parse leaves loginDate
			// null, and the row shows empty text.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date loginDate = null;
			try {
				loginDate = format.parse(cellData.getLoginTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat shortFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
			String reTime = loginDate != null ? shortFormat.format(loginDate) : "";
			holder.Time.setText(reTime);
			/* 昵称 */
			if (cellData.getNickName() != null) {
				holder.nickname.setText(cellData.getNickName());
			} else {
				holder.nickname.setText("匿名");
			}
			// getSex is compared as a boxed value, so null is checked first and shows "无". Codes
			// 0, 1 and 2 map to labels, and any other code sets no text on this row.
			if (cellData.getSex() != null) {
				if (cellData.getSex() == 0) {
					holder.sex.setText("性别：" + "男");
				} else if (cellData.getSex() == 1) {
					holder.sex.setText("性别：" + "女");
				} else if (cellData.getSex() == 2) {
					holder.sex.setText("性别：" + "无");
				}
			} else {
				holder.sex.setText("性别：" + "无");
			}
			// A missing birthday shows "无". A present but empty or unparseable one goes through
			// getAge and shows 18.
			if (cellData.getBirthDay() != null) {
				holder.age.setText("年龄：" + getAge(cellData.getBirthDay()) + "岁");
			} else {
				holder.age.setText("年龄：" + "无");
			}
			if (cellData.getLocation() != null) {
				holder.address.setText("地址：" + cellData.getLocation());
			} else {
				holder.address.setText("地址：" + "无");
			}
			ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=" + cellData.getHeadImgUrl(),holder.igv,
									AppContext.getInstance().options);
			convertView.setClickable(true);
			convertView.setOnClickListener(listener);

			return convertView;
		}
		/**
		 * Like the counselor listener, it reads the position from the Holder tag and stores a
		 * progress dialog in AppContext.progressDialog before starting the details screen.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				int position;
				User user;
				Holder holder = (Holder) v.getTag();
				if (holder != null) {
					position = holder.index;
					user = users.get(position);
					AppContext.progressDialog = ProgressDialog.show(ActivityResponseCounselor.this, null,	"加载中，请等待...", true, false);
					goUserDetails(user);
				}
			}
		};
		private void goUserDetails(User user) {
			Intent intent = new Intent(ActivityResponseCounselor.this, ActivityUserDetails.class);
			intent.putExtra("user", user);
			// The user object travels as the "user" extra, and "type" is always sent as "1" from
			// this screen.
			intent.putExtra("type", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}

	}

}
