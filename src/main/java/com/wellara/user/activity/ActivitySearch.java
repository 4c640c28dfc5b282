/*
 * Runs a counselor search from filter values passed in the launching Intent and lists the results.
 * onCreate shows a progress dialog, reads the extras, builds the views and then starts
 * SearchCounselorsRequest. Its callback refills the shared counselors list and notifies the
 * adapter. CounselorListAdapter renders that list: one message row when it is empty, otherwise one
 * row per counselor showing service hours, an online or offline icon judged against the current
 * HH:mm time, price, nickname, sex, age, location and avatar. Tapping a row opens the expert or
 * counselor detail screen according to the counselor's type.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.model.Counselor;
import com.wellara.user.requests.SearchCounselorsRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *@description : 搜索 
 */
public class ActivitySearch extends RootActivity implements View.OnClickListener{
	
	private ListView expertListView; // 专家列表
	private ImageButton leftButton;
	private String userId;
	private String location;
	private String maxPrice;
	private String minPrice;
	private String sex;
	private String questionType;
	private Boolean isPresence;
	private LinearLayout remindLayout;
	private LinearLayout layout_one;
	private CounselorListAdapter adapter;
	/**
	 * The list is shared between the request callback, which replaces its contents, and the
	 * adapter, which reads it on every getCount, getView and click.
	 */
	private List<Counselor> counselors = new ArrayList<Counselor>();
	/**
	 * Holds the in-flight request; it is set to null once a successful response arrives.
	 */
	private SearchCounselorsRequest searchCounselorsRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// The progress dialog is shown while the search runs. The callback dismisses it with
		// MSG_MISSDIALOG on both success and failure.
		showDialog(MY_RUN_DIALOG);
		// Missing string extras arrive as null and are passed to the request unchanged, while a
		// missing isPresence extra becomes false.
		userId=getIntent().getStringExtra("userId");
		location=getIntent().getStringExtra("location");
		sex=getIntent().getStringExtra("sex");
		minPrice=getIntent().getStringExtra("minPrice");
		maxPrice=getIntent().getStringExtra("maxPrice");
		questionType=getIntent().getStringExtra("questionType");
		isPresence=getIntent().getBooleanExtra("isPresence", false);
		initView();
		// initView must run before the request starts, because the callback calls
		// adapter.notifyDataSetChanged on the adapter created there.
		launSearchCounselorsRequest(userId,questionType,sex,location,minPrice,maxPrice,isPresence);
		
	}
	
	/**
	 * Builds the search request from the filter values and starts it; the listener decides between
	 * refreshing the list and showing a failure toast.
	 */
	private void launSearchCounselorsRequest(String userId, String questionType,
			String sex, String location, String minPrice, String maxPrice,
			boolean isPresence) {
	   searchCounselorsRequest = new SearchCounselorsRequest(userId,questionType,sex, location, minPrice, maxPrice,isPresence);
	   searchCounselorsRequest.StartRequest(new IResponseListener() {
		@Override
		public void onRequestComplete(BaseResponse response) {
			// The response is only accepted when it succeeded and its data is a
			// SearchCounselorsResponse; anything else is handled as a failure, and the server
			// message is added to the toast.
			if (response.isSuccess() && response.getData() != null
					&& response.getData() instanceof SearchCounselorsRequest.SearchCounselorsResponse) {
				searchCounselorsRequest = null;
				showDialog(MSG_MISSDIALOG);
				// The old results are cleared before the new ones are added, so a response
				// replaces the list rather than appending to it. When the response list is null,
				// the list stays empty and no refresh is requested.
				counselors.clear();
				SearchCounselorsRequest.SearchCounselorsResponse res = (SearchCounselorsRequest.SearchCounselorsResponse)response.getData();
				if(res.getList()!=null){
					counselors.addAll(res.getList());
					adapter.notifyDataSetChanged();
				}
				
			} else {
				showDialog(MSG_MISSDIALOG);
				LogUtils.popupToastCenter(ActivitySearch.this,"搜索失败，"+response.getMsg());
			}			
		}	
	   });

	}

	public void initView() {
		adapter = new CounselorListAdapter();
		// Without this flag getCount returns 0 and not even the empty-result row would appear.
		adapter.setNeedShow(true);
		expertListView = (ListView) findViewById(R.id.reply_listview);
		expertListView.setAdapter(adapter);
		remindLayout  = (LinearLayout) findViewById(R.id.layout);
		layout_one  = (LinearLayout) findViewById(R.id.layout_one);
        TextView titlebarTv = (TextView) findViewById(R.id.titlebar_textview_title);
        titlebarTv.setText("搜索结果");
		leftButton=(ImageButton)findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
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
	
	public void exit() { // 关闭本页面
		this.finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Adapter over the outer counselors list; it holds no copy of the data, so the list must only
	 * change on the UI thread before notifyDataSetChanged is called.
	 */
	class CounselorListAdapter extends BaseAdapter {
		private boolean needShow;

		public void setNeedShow(boolean needShow) {
			this.needShow = needShow;
		}

		@Override
		public int getCount() {
			if (!needShow) {
				return 0;
			}
			// With an empty or null list the count is 1, which makes room for the single
			// "没有搜索到专家！" row drawn by getView.
			return ActivitySearch.this.counselors != null && ActivitySearch.this.counselors.size() > 0 ? ActivitySearch.this.counselors
					.size() : 1;

		}

		@Override
		public Object getItem(int position) {

			// For the empty case the item is an empty string, matching the one message row.
			return ActivitySearch.this.counselors != null && ActivitySearch.this.counselors.size() != 0 ? ActivitySearch.this.counselors
					.get(position) : "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		/**
		 * Year difference only, the same as the birthday handling in the review screen; a missing
		 * or unparsable birthday yields 18.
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
			return 18;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The empty-result layout is inflated fresh every time and returned without a Holder
			// tag, so the row click listener is never attached to it.
			if (ActivitySearch.this.counselors == null || ActivitySearch.this.counselors.size() == 0) {
				view = LayoutInflater.from(ActivitySearch.this).inflate(
						R.layout.commom, null);
				TextView emptyTextView=(TextView) view.findViewById(R.id.textView1);
				emptyTextView.setText("没有搜索到专家！");
				return view;
			}
			Holder holder;
			// A recycled view is reused only when it is a LinearLayout; otherwise a new
			// linkman_common_item row is inflated and its Holder is stored as the view's tag.
			if (view == null || !(view instanceof LinearLayout)) {
				view = LayoutInflater.from(ActivitySearch.this).inflate(
						R.layout.linkman_common_item, null);
				AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(ll);
				holder = new Holder();
				holder.igv = (CircleImageView) view
						.findViewById(R.id.contactlistview_imgview_head);
				holder.contactlistview_imgview = (ImageView) view
						.findViewById(R.id.contactlistview_imgview);
				holder.nickname = (TextView) view
						.findViewById(R.id.nickname_textview);
				holder.Time = (TextView) view.findViewById(R.id.time_textview);
				holder.sex = (TextView) view.findViewById(R.id.sex_textview);
				holder.address = (TextView) view
						.findViewById(R.id.address_textview);
				holder.age = (TextView) view.findViewById(R.id.age_textview);
				holder.unit_price_textview = (TextView) view.findViewById(R.id.unit_price_textview);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			Counselor cellData = ActivitySearch.this.counselors.get(position);
			
			// The position is stored on the holder so that the shared click listener can find the
			// counselor for the tapped row.
			holder.index = position;
			// Service-hour text: an all-day flag or the window 00:00 to 23:59 shows "全天提供服务";
			// other windows are formatted with turnover9 or turnover8, and a closed service shows
			// "暂时不提供服务".
			if(cellData.getIsOpenService()) {
				if(cellData.getIsAllDay()){
					holder.Time.setText("全天提供服务");
				} else {
					if(cellData.getServiceStartTime().equals("00:00")&&cellData.getServiceEndTime().equals("23:59")){
						holder.Time.setText("全天提供服务");
					}else{
						// The HH:mm strings are compared as text, which orders zero-padded times
						// correctly; "09:00" to "18:00" takes turnover9, while "22:00" to "06:00",
						// where the start is not before the end, takes turnover8.
						if(cellData.getServiceStartTime().compareTo(cellData.getServiceEndTime())<0){
							holder.Time.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover9,cellData.getServiceStartTime(),cellData.getServiceEndTime()));
						}else{
	 						holder.Time.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover8,cellData.getServiceStartTime(),cellData.getServiceEndTime()));
						}
					}
				}
			} else {
				holder.Time.setText("暂时不提供服务");
			}
			// The current time is formatted as HH:mm so that it can be compared with the service
			// window strings.
			SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String time = formatter.format(curDate);
			if(cellData.getIsOpenService()) {
				if(cellData.getIsAllDay()){
					holder.contactlistview_imgview
					.setImageResource(R.drawable.online);
					holder.contactlistview_imgview
							.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					holder.unit_price_textview.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover5,cellData.getPrice()));
					
				} else {
					if(cellData.getServiceStartTime().equals("00:00")&&cellData.getServiceEndTime().equals("23:59")){
						holder.contactlistview_imgview
						.setImageResource(R.drawable.online);
						holder.contactlistview_imgview
								.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						holder.unit_price_textview.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover5,cellData.getPrice()));
                    }else{
						// Inside the window the row gets the online icon and the turnover5 price
						// text; outside it gets the offline icon, turnover5a, and the hours text
						// set above is overwritten with the turnover9a or turnover8a variant.
						if(LogUtils.isInDates(time,cellData.getServiceStartTime(),cellData.getServiceEndTime())){
							holder.contactlistview_imgview
							.setImageResource(R.drawable.online);
							holder.contactlistview_imgview
									.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							holder.unit_price_textview.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover5,cellData.getPrice()));
						}else{
							holder.contactlistview_imgview
							.setImageResource(R.drawable.notline);
							holder.contactlistview_imgview
							.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							holder.unit_price_textview.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover5a,cellData.getPrice()));
							if(cellData.getServiceStartTime().compareTo(cellData.getServiceEndTime())<0){
								holder.Time.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover9a,cellData.getServiceStartTime(),cellData.getServiceEndTime()));
							}else{
		 						holder.Time.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover8a,cellData.getServiceStartTime(),cellData.getServiceEndTime()));
							}
						}
					}
					
				}
				
			} else {
				holder.contactlistview_imgview
				.setImageResource(R.drawable.notline);
				holder.contactlistview_imgview
				.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.unit_price_textview.setText(LogUtils.getStringToHtml(ActivitySearch.this,R.string.turnover5a,cellData.getPrice()));
			}
			if (cellData.getNickName() != null) {
				holder.nickname.setText(cellData.getNickName());
			} else {
				holder.nickname.setText("匿名");
			}
			
			// Sex code 0 shows male; every other value, including 2, shows female.
			holder.sex.setText(cellData.getSex() == 0 ? "男" : "女");
			if(cellData!=null){
				if(cellData.getBirthDay()!=null){
					holder.age.setText(getAge(cellData.getBirthDay())+"岁");
				}else{
					holder.age.setText("(保密)"); 
				}
			}else{
				holder.age.setText("(保密)");
			}
			
			holder.address.setText(cellData.getLocation());
			ImageLoader.getInstance()
					.displayImage(
							WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file="
									+ cellData.getHeadImgUrl(),
							holder.igv,
							AppContext.getInstance().options);
			// Every data row shares one listener, which identifies the counselor from the Holder
			// tag rather than from the view itself.
			view.setClickable(true);
			view.setOnClickListener(listener);
			return view;
		}

		class Holder {

			public CircleImageView igv;
			public ImageView contactlistview_imgview;
			public TextView nickname, Time, sex, age, address,unit_price_textview;
			public int index;
		}

		/**
		 * Looks up the counselor through holder.index. Type 0 opens the expert detail screen and
		 * type 1 the counselor detail screen, each after showing a progress dialog stored in
		 * AppContext.progressDialog; any other type does nothing.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Holder holder = (Holder) v.getTag();
				if (holder != null) {
					int index = holder.index;
					Counselor selor = ActivitySearch.this.counselors.get(index);
					if (selor.getType() ==0 ) {
						AppContext.progressDialog = ProgressDialog.show(ActivitySearch.this, null, "加载中，请等待...",
								true, false);
						goExoertDetails(selor);
					} 
					if(selor.getType() ==1) {
						AppContext.progressDialog = ProgressDialog.show(ActivitySearch.this, null, "加载中，请等待...",
								true, false);
						goConsultantDetails(selor);
					}

				}
			}
		};
		
		/**
		 * setFlags replaces the flags that addFlags set on the line before, so the Intent ends up
		 * with FLAG_ACTIVITY_CLEAR_TOP alone. The Counselor travels as the "counselor" extra.
		 */
		private void goExoertDetails(Counselor selor) {
			Intent intent = new Intent(ActivitySearch.this, ActivityExpertDetail.class);
			intent.putExtra("counselor", selor);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		
		private void goConsultantDetails(Counselor selor) {
			Intent intent = new Intent(ActivitySearch.this, ActivityCounselorDetail.class);
			intent.putExtra("counselor", selor);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}


	}

}
