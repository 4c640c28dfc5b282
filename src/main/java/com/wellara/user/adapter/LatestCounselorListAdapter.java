/*
 * Lists counselor contacts, each row showing avatar, name, sex, age, location, service hours,
 * price and an online or offline icon, and opens a detail screen when a row is tapped. Nothing is
 * shown until setNeedShow(true); after that an empty or null list yields one placeholder row with
 * a prompt, and a filled list one row per counselor. getView stores the position in the row's
 * Holder, and the shared click listener reads it back to pick the counselor and the target screen.
 * Callers changing the list or flag must notify the adapter themselves.
 */
package com.wellara.user.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.activity.ActivityCounselorDetail;
import com.wellara.user.activity.ActivityExpertDetail;
import com.wellara.user.activity.ActivityLinKman;
import com.wellara.user.model.Counselor;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 联系人的adapter
 * 
 * 
 */
public class LatestCounselorListAdapter extends BaseAdapter {

	private Context context;
	private List<Counselor> list;
	/**
	 * Starts false, so getCount returns 0 and the list stays blank until setNeedShow(true) is
	 * called.
	 */
	private boolean needShow;
	private ProgressDialog progressDialog;

	public void setNeedShow(boolean needShow) {
		this.needShow = needShow;
	}

	public List<Counselor> getList() {
		return list;
	}

	/**
	 * Parses birthdays in yyyy-MM-dd form for getAge; one instance is reused across calls on this
	 * adapter.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public void setList(List<Counselor> list) {
		this.list = list;
	}

	public LatestCounselorListAdapter(Context context, List<Counselor> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		if (!needShow) {
			return 0;
		}
		// The single row for an empty list is the placeholder built in getView; getItem returns an
		// empty string for it.
		if (list == null || list.size() <= 0) {
			return 1;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null || list.size() == 0 ? "" : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The placeholder is inflated fresh on each call and gets no tag or click listener, so
		// tapping it does nothing.
		if (list == null || list.size() == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.commom, null);
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText("您还没有联系人哟，抓紧添加！");

		} else {
			Holder holder = null;
			// A recycled view is reused only when it is a LinearLayout; any other view is replaced
			// by a fresh row and holder before getTag is read.
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.linkman_common_item, null);
				AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(ll);

				holder = new Holder();
				holder.contactlistview_imgview = (ImageView) convertView
						.findViewById(R.id.contactlistview_imgview);
				holder.igv = (CircleImageView) convertView
						.findViewById(R.id.contactlistview_imgview_head);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname_textview);
				holder.Time = (TextView) convertView
						.findViewById(R.id.time_textview);
				holder.sex = (TextView) convertView
						.findViewById(R.id.sex_textview);
				holder.address = (TextView) convertView
						.findViewById(R.id.address_textview);
				holder.age = (TextView) convertView
						.findViewById(R.id.age_textview);
				holder.price = (TextView) convertView
						.findViewById(R.id.unit_price_textview);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Counselor cellData = list.get(position);
			// The click listener uses this index to find the counselor, so it is refreshed on
			// every bind of a recycled row.
			holder.index = position;

			// First pass sets the hours text: all-day service, or 00:00 to 23:59, shows the
			// all-day label; otherwise the two HH:mm strings are compared as text, which orders
			// them as times when zero-padded, so 09:00 to 18:00 uses turnover9 while 22:00 to
			// 06:00, crossing midnight, uses turnover8.
			if (cellData.getIsOpenService()) {
				if (cellData.getIsAllDay()) {
					holder.Time.setText("全天提供服务");
				} else {
					if (cellData.getServiceStartTime().equals("00:00")
							&& cellData.getServiceEndTime().equals("23:59")) {
						holder.Time.setText("全天提供服务");
					} else {
						if (cellData.getServiceStartTime().compareTo(
								cellData.getServiceEndTime()) < 0) {
							holder.Time.setText(LogUtils.getStringToHtml(
									context, R.string.turnover9, cellData
											.getServiceStartTime(), cellData
											.getServiceEndTime()));
						} else {
							holder.Time.setText(LogUtils.getStringToHtml(
									context, R.string.turnover8, cellData
											.getServiceStartTime(), cellData
											.getServiceEndTime()));
						}
					}
				}
			} else {
				holder.Time.setText("暂时不提供服务");
			}
            // Current time in the same HH:mm form, passed with the service window to
            // LogUtils.isInDates to decide whether an open counselor shows as online.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String time = formatter.format(new Date());
            // Second pass sets the icon and price: online with turnover5 for all-day or in-hours
            // service, offline with turnover5a otherwise; an open counselor outside hours also has
            // the hours text rewritten with the a-variants, replacing the first pass.
            if (cellData.getIsOpenService()) {
				if (cellData.getIsAllDay()) {
					holder.contactlistview_imgview
							.setImageResource(R.drawable.online);
					holder.contactlistview_imgview
							.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					holder.price.setText(LogUtils.getStringToHtml(context,
							R.string.turnover5, cellData.getPrice()));
				} else {
					// 是否全天提供服务
					if (cellData.getServiceStartTime().equals("00:00")
							&& cellData.getServiceEndTime().equals("23:59")) {
						holder.contactlistview_imgview
								.setImageResource(R.drawable.online);
						holder.contactlistview_imgview
								.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						holder.price.setText(LogUtils.getStringToHtml(context,
								R.string.turnover5, cellData.getPrice()));
					} else {
						if (LogUtils.isInDates(time, cellData
								.getServiceStartTime(), cellData
								.getServiceEndTime())) {
							holder.contactlistview_imgview
									.setImageResource(R.drawable.online);
							holder.contactlistview_imgview
									.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							holder.price.setText(LogUtils.getStringToHtml(
									context, R.string.turnover5, cellData
											.getPrice()));
						} else {
							holder.contactlistview_imgview
									.setImageResource(R.drawable.notline);
							holder.contactlistview_imgview
									.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							holder.price
									.setText(LogUtils
											.getStringToHtml(
													context,
													R.string.turnover5a,
													cellData.getPrice()));
							if (cellData.getServiceStartTime().compareTo(
									cellData.getServiceEndTime()) < 0) {
								holder.Time.setText(LogUtils.getStringToHtml(
										context, R.string.turnover9a, cellData
												.getServiceStartTime(),
										cellData.getServiceEndTime()));
							} else {
								holder.Time.setText(LogUtils.getStringToHtml(
										context, R.string.turnover8a, cellData
												.getServiceStartTime(),
										cellData.getServiceEndTime()));
							}
						}
					}
				}
			} else {
				holder.contactlistview_imgview
						.setImageResource(R.drawable.notline);
				holder.contactlistview_imgview
						.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.price.setText(LogUtils.getStringToHtml(context,
						R.string.turnover5a, cellData.getPrice()));
			}

			
			if (cellData.getNickName() != null) {
				holder.nickname.setText(cellData.getNickName());
			} else {
				holder.nickname.setText("匿名");
			}
			// Sex code 0 shows the male label and any other value the female one.
			holder.sex.setText(cellData.getSex() == 0 ? "男" : "女");

			if (cellData != null) {
				if (cellData.getBirthDay() != null) {
					// A null birthday shows the private label; an empty or unparseable one reaches
					// getAge, which falls back to 18.
					holder.age.setText(getAge(cellData.getBirthDay()) + "岁");
				} else {
					holder.age.setText("(保密)");
				}
			} else {
				holder.age.setText("(保密)");
			}
			holder.address.setText(cellData.getLocation());
			// The avatar URL is the base plus a file query holding the head image name, loaded
			// with the app-wide display options.
			ImageLoader.getInstance().displayImage(
					WellaRaUserRequestData.URL_BASE
							+ "getFile.action?dir=picDir&file="
							+ cellData.getHeadImgUrl(),
					holder.igv, AppContext.getInstance().options);
			// Only counselor rows get the listener; being clickable, the row handles its own tap
			// instead of the list's item-click handling.
			convertView.setClickable(true);
			convertView.setOnClickListener(listener);
		}
		return convertView;
	}

	private static class Holder {

		public int index;

		public ImageView contactlistview_imgview;
		public CircleImageView igv;
		public TextView nickname;
		// 时间
		public TextView Time;
		public TextView sex;
		public TextView address;
		public TextView age;
		public TextView price;

	}

	/**
	 * Age is the difference between the current and the parsed calendar year, so month and day do
	 * not affect it; empty or unparseable input returns 18.
	 */
	private int getAge(String birthDay) {
		if (!Tools.isEmpty(birthDay)) {
			Date date = new Date();
			try {
				Date oldDate = dateFormat.parse(birthDay);
				return date.getYear() - oldDate.getYear();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 18;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag is the Holder set in getView; its index selects the counselor from the
			// current list.
			Holder holder = (Holder) v.getTag();

			if (holder != null) {
				int index = holder.index;
				Counselor selor = list.get(index);
				// Type 0 opens the expert detail screen and type 1 the counselor detail screen,
				// each after showing a non-cancelable loading dialog kept in
				// AppContext.progressDialog; other types do nothing.
				if (selor.getType() == 0) {
					AppContext.progressDialog = ProgressDialog.show(context,
							null, "加载中，请等待...", true, false);
					goExoertDetails(selor);
				}
				if (selor.getType() == 1) {
					AppContext.progressDialog = ProgressDialog.show(context,
							null, "加载中，请等待...", true, false);
					goConsultantDetails(selor);
				}
			}
		}
	};

	/**
	 * Sends the counselor as the "counselor" extra; an ActivityLinKman context is told to refresh
	 * first, and the context must be an Activity because it is cast to set the fade transition.
	 */
	private void goExoertDetails(Counselor cellData) {
		Intent intent = new Intent(context, ActivityExpertDetail.class);
		intent.putExtra("counselor", cellData);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (context != null && context instanceof ActivityLinKman) {
			((ActivityLinKman) context).setRefreshNeed(true);
		}
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Same steps as goExoertDetails, but targets ActivityCounselorDetail.
	 */
	private void goConsultantDetails(Counselor selor) {
		Intent intent = new Intent(context, ActivityCounselorDetail.class);
		intent.putExtra("counselor", selor);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (context != null && context instanceof ActivityLinKman) {
			((ActivityLinKman) context).setRefreshNeed(true);
		}
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
	}
}
