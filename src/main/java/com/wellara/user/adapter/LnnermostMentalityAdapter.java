/*
 * Fills contact-style rows from CellData records of five preformatted strings, reusing the
 * linkman_common_item layout at a fixed 70 dp height. Recycled rows carry a Holder in their tag
 * with the five looked-up TextViews, and each bind copies the record's nickname, time, sex, age
 * and address into them. The list must be non-null, since getCount and getItem use it without a
 * check, and setCellList needs a following adapter notification for visible rows to update.
 */
package com.wellara.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.util.Tools;
import com.wellara.user.R;

import java.util.List;

public class LnnermostMentalityAdapter extends BaseAdapter {

	private Context context;
	private List<CellData> cellList;

	public LnnermostMentalityAdapter(Context context, List<CellData> cellList) {
		super();
		this.context = context;
		this.cellList = cellList;
	}

	public List<CellData> getCellList() {
		return cellList;
	}

	public void setCellList(List<CellData> cellList) {
		this.cellList = cellList;
	}

	@Override
	public int getCount() {

		return cellList.size();
	}

	@Override
	public Object getItem(int position) {

		return cellList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.linkman_common_item, null);
			// Explicit params replace the XML root params that inflating with a null parent drops:
			// full width, and 70 dp converted to pixels for height.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Tools.getPixelByDip(
							context, 70));
			convertView.setLayoutParams(ll);
			holder = new Holder();
			holder.nickname = (TextView) convertView
					.findViewById(R.id.nickname_textview);
			holder.Time = (TextView) convertView
					.findViewById(R.id.time_textview);
			holder.sex = (TextView) convertView
					.findViewById(R.id.sex_textview);
			holder.address = (TextView) convertView
					.findViewById(R.id.address_textview);
			holder.age = (TextView) convertView.findViewById(R.id.age_textview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CellData cellData = cellList.get(position);
		
		// Nickname, time, sex, age and address are set on every call, so recycled rows keep no
		// stale values in those views.
		holder.nickname.setText(cellData.nickName);
		holder.Time.setText(cellData.Time);
		holder.sex.setText(cellData.sex);
		holder.age.setText(cellData.age);
		holder.address.setText(cellData.address);
		return convertView;
	}

	/**
	 * Display strings only; a null field shows as empty text in its view.
	 */
	public static class CellData {
		// 时间
		public String Time;
		// 昵称
		public String nickName;
		// 性别
		public String sex;
		// 地址
		public String address;
		// 年龄
		public String age;
	}

	/**
	 * Only these five text views are looked up; other views in the shared layout keep their
	 * inflated state.
	 */
	private static class Holder {
		public TextView nickname;
		public TextView Time;
		public TextView sex;
		public TextView address;
		public TextView age;
	}
}
