/*
 * Binds a list of Counselor records to list rows that show name, sex, age, location, avatar,
 * service hours, price and an online or offline icon. When the list is null or empty, it reports
 * one row and draws a placeholder layout in its place. getView works out the service state from
 * the record's flags and the current clock time, and stores the row position in a Holder kept in
 * the view's tag. One click listener, shared by all rows, reads that position back to get the
 * record and, after showing a blocking progress dialog, opens an expert or counselor detail screen
 * according to its type.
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

public class ContactAdapter extends BaseAdapter {

	private Context context;
	private List<Counselor> list;
	private ProgressDialog progressDialog;
	
	/**
	 * Pattern that getAge uses to parse birthday strings such as 2015-02-01; only the year part of
	 * the parsed date affects the result.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	

	public ContactAdapter(Context context, List<Counselor> list) {
		this.context = context;
		this.list = list;
	}

	public List<Counselor> getList() {
		return list;
	}

	/**
	 * Replacing the list does not redraw anything; the caller must then call notifyDataSetChanged
	 * so that getCount and getView see the new data.
	 */
	public void setList(List<Counselor> list) {
		this.list = list;
	}

	/**
	 * Returns 1 rather than 0 for a null or empty list, so the list still draws one row: the
	 * placeholder built in getView.
	 */
	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		// For the placeholder row an empty string is returned, so callers must not cast the item
		// to Counselor while the list is empty.
		return (list == null || list.size() == 0) ? "" : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Placeholder path: a fresh layout is inflated on every call, and no Holder or click
		// listener is attached, so clicking it does nothing here.
		if (list == null || list.size() == 0) {
			return LayoutInflater.from(context).inflate(R.layout.commom,
					null);
		}
		
		Holder holder;
		// A recycled view is reused only when it is a LinearLayout, and its Holder is read back
		// from the tag. Any other view is discarded and a new row is inflated.
		if (convertView != null && convertView instanceof LinearLayout) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.linkman_common_item, null);
			
			// Inflating with a null parent leaves the row without list layout params, so they are
			// set explicitly: full width, height wrapping the content.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
			holder.sex = (TextView) convertView.findViewById(R.id.sex_textview);
			holder.address = (TextView) convertView
					.findViewById(R.id.address_textview);
			holder.age = (TextView) convertView.findViewById(R.id.age_textview);
			holder.price = (TextView) convertView.findViewById(R.id.price_textview);
			convertView.setTag(holder);
		}
		Counselor cellData = list.get(position);
		
		// The shared click listener finds a clicked row's Counselor only through this stored
		// position. It must be refreshed on every bind, because recycled views move to new
		// positions.
		holder.index =position;
		
		// First pass sets only the hours text. The all-day flag, or a 00:00 to 23:59 window, shows
		// the all-day text. Otherwise the times are compared as strings, which orders zero-padded
		// HH:mm correctly: 09:00 against 18:00 is smaller and picks turnover9, while 22:00 against
		// 06:00 is larger and picks turnover8. Start and end times must be non-null whenever
		// service is open and not all-day.
		if(cellData.getIsOpenService()){
		if(cellData.getIsAllDay()){
			holder.Time.setText("全天提供服务");
		}else{
		if(cellData.getServiceStartTime().equals("00:00") && cellData.getServiceEndTime().equals("23:59")){
			holder.Time.setText("全天提供服务");
		}else if(cellData.getServiceStartTime().compareTo(cellData.getServiceEndTime())<0){
			holder.Time.setText(LogUtils.getStringToHtml(context, R.string.turnover9,cellData.getServiceStartTime(),cellData.getServiceEndTime()));
		}else{
			holder.Time.setText(LogUtils.getStringToHtml(context, R.string.turnover8,cellData.getServiceStartTime(),cellData.getServiceEndTime()));
		}
		}
		}else{
			holder.Time.setText("暂时不提供服务");
		}
	
		// Current time formatted as HH:mm, the same form as the stored service times, for the
		// window check below.
		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");   
		String time=formatter.format(new Date());  
		// Second pass sets the icon and price, and may overwrite the hours text. It shows the
		// online icon with turnover5 when the record is all-day, has a 00:00 to 23:59 window, or
		// LogUtils.isInDates accepts the current time. Otherwise it shows the offline icon with
		// turnover5a and replaces the hours text with turnover9a or turnover8a, using the same
		// string comparison. A closed service keeps the first-pass text.
		if(cellData.getIsOpenService()){
		if(cellData.getIsAllDay()){
			holder.contactlistview_imgview.setImageResource(R.drawable.online);
			holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.price.setText(LogUtils.getStringToHtml(context, R.string.turnover5,cellData.getPrice()));
		}else{
		if(cellData.getServiceStartTime().equals("00:00") && cellData.getServiceEndTime().equals("23:59")){
			holder.contactlistview_imgview.setImageResource(R.drawable.online);
			holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.price.setText(LogUtils.getStringToHtml(context, R.string.turnover5,cellData.getPrice()));
		}else if(LogUtils.isInDates(time,cellData.getServiceStartTime(),cellData.getServiceEndTime())){
			holder.contactlistview_imgview.setImageResource(R.drawable.online);
			holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.price.setText(LogUtils.getStringToHtml(context, R.string.turnover5,cellData.getPrice()));
		}else{
			holder.contactlistview_imgview.setImageResource(R.drawable.notline);
			holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.price.setText(LogUtils.getStringToHtml(context, R.string.turnover5a,cellData.getPrice()));
			if(cellData.getServiceStartTime().compareTo(cellData.getServiceEndTime())<0){
				holder.Time.setText(LogUtils.getStringToHtml(context, R.string.turnover9a,cellData.getServiceStartTime(),cellData.getServiceEndTime()));
				}else{
					holder.Time.setText(LogUtils.getStringToHtml(context, R.string.turnover8a,cellData.getServiceStartTime(),cellData.getServiceEndTime()));
				}
		}
		}
		}else{
			holder.contactlistview_imgview.setImageResource(R.drawable.notline);
			holder.contactlistview_imgview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.price.setText(LogUtils.getStringToHtml(context, R.string.turnover5a,cellData.getPrice()));
		}
		
		if(cellData.getNickName()!=null)
		{
			holder.nickname.setText(cellData.getNickName());
		}else{
			holder.nickname.setText("匿名");
		}
		// Sex code 0 shows the male label; any other value, not only 1, shows the female label.
		holder.sex.setText(cellData.getSex()==0?"男":"女");
		if(cellData!=null)
		{   
			// A null birthday shows the private label. A non-null one goes to getAge, which
			// returns 18 for an empty or unparseable string.
			if(cellData.getBirthDay()!=null)
			{
			   holder.age.setText((getAge(cellData.getBirthDay()))+"岁");
			}else{
				holder.age.setText("(保密)");
			}
		}else{
			holder.age.setText("(保密)");
		}
		holder.address.setText(cellData.getLocation());
		// The avatar URL is the server base plus a file request with the stored image name
		// appended; a null name is joined as the text null. Loading goes through the shared
		// ImageLoader with the app-wide display options.
		ImageLoader.getInstance().displayImage(
				WellaRaUserRequestData.URL_BASE
				+ "getFile.action?dir=picDir&file="
				+ cellData.getHeadImgUrl(), holder.igv,
				AppContext.getInstance().options);
		
		// Every row gets the same listener instance, which identifies the row through its Holder
		// tag.
		convertView.setClickable(true);
		convertView.setOnClickListener(listener);
		return convertView;
	}
	

	
	

	/**
	 * 计算年龄
	 * @param birthDay 格式为2015-02-01的字符串
	 * @return 年龄
	 */
	private int getAge(String birthDay) {
		// The age is the difference in calendar years only, ignoring month and day: a birthday of
		// 1990-12-31 gives 25 throughout 2015. Empty input skips parsing and returns the default
		// 18, and so does a ParseException.
		if(!Tools.isEmpty(birthDay))
		{
	        Date date = new Date();
	        try {
                Date oldDate = dateFormat.parse(birthDay);
  
		        return  date.getYear() - oldDate.getYear()  ;
	        } catch (ParseException e) {
		        e.printStackTrace();
	        }
		}
		
		return 18;
	}

	/**
	 * Cached child views of one row, stored in the row's tag so rebinding skips findViewById;
	 * index holds the position last bound.
	 */
	private static class Holder {
		public ImageView contactlistview_imgview;
		public CircleImageView igv;
		public TextView nickname;
		public TextView Time;
		public TextView sex;
		public TextView address;
		public TextView age;
		public TextView price;
		public int index;
	}
	
	/**
	 * Type 0 opens the expert detail and type 1 the counselor detail; any other type does nothing.
	 * The dialog is indeterminate and cannot be cancelled. It is stored in the static
	 * AppContext.progressDialog, not in this adapter's progressDialog field.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Holder holder = (Holder) v.getTag();
			if (holder != null) {
				int index = holder.index;
				final Counselor selor = list.get(index);
				if (selor.getType() == 0) {
					AppContext.progressDialog = ProgressDialog.show(context,
							null,"加载中，请等待...", true, false);
					goExoertDetails(selor);
				}
				if(selor.getType() == 1) {
					
					AppContext.progressDialog = ProgressDialog.show(context,
							null,"加载中，请等待...", true, false);
					goConsultantDetails(selor);
				}
			}
		}
	};
	
	
	// 跳转至专家详情
	private void goExoertDetails(Counselor cellData){
		// The Counselor is passed as the extra named counselor, so it must be Serializable or
		// Parcelable for putExtra. Because setFlags follows addFlags, only FLAG_ACTIVITY_CLEAR_TOP
		// remains set.
		Intent intent = new Intent(context, ActivityExpertDetail.class);
		intent.putExtra("counselor", cellData);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// When the host is ActivityLinKman, it is told to refresh before the new screen starts.
		if (context != null && context instanceof ActivityLinKman) {
			((ActivityLinKman) context).setRefreshNeed(true);
		}
		// context must be an Activity, because it is cast for the fade transition right after
		// startActivity; any other Context type throws ClassCastException.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade,
				R.anim.hold);
	}
	
	// 跳转至咨询师详情
	private void goConsultantDetails(Counselor cellData){
		// Same launch sequence as the expert path, aimed at ActivityCounselorDetail with the same
		// extra key, flag and host refresh.
		Intent intent = new Intent(context, ActivityCounselorDetail.class);
		intent.putExtra("counselor", cellData);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (context != null && context instanceof ActivityLinKman) {
			((ActivityLinKman) context).setRefreshNeed(true);
		}
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade,
				R.anim.hold);
	}
}
