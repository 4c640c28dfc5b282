/*
 * Adapter for a list of CellData records, each holding five strings. Every row is a
 * backstage_record_item view of fixed height, and its five text views get the matching CellData
 * fields.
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

/**
 * 功能:客户经理设置后台记录
 */
public class BackstageRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Must be non-null, because getCount and getItem use it without a check.
	 */
	private List<CellData> cellList;
	
	public BackstageRecordAdapter(Context context, List<CellData> cellList) {
		this.context = context;
		this.cellList = cellList;
	}
	
	public List<CellData> getCellList() {
		return cellList;
	}

	public void setCellList(List<CellData> cellList) {
		// Replaces the reference only; call notifyDataSetChanged afterwards so the list redraws.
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
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		// Only a null view triggers inflation; any recycled view is assumed to carry a Holder in
		// its tag.
		if(view==null) {
			view = LayoutInflater.from(context).inflate(R.layout.backstage_record_item, null);
			
			// Every row gets a height of 70 converted by Tools.getPixelByDip, whatever its text.
			AbsListView.LayoutParams ll_child = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.getPixelByDip(context, 70));
			view.setLayoutParams(ll_child);

			
			holder = new Holder();
			holder.nickname = (TextView) view.findViewById(R.id.nickname_textview);
			holder.Time = (TextView) view.findViewById(R.id.time_textview);
			holder.sex = (TextView) view.findViewById(R.id.sex_textview);
			holder.address = (TextView) view.findViewById(R.id.address_textview);
			holder.age = (TextView) view.findViewById(R.id.age_textview);
			
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// A null field is passed to setText, which TextView shows as empty text.
		CellData cellData = cellList.get(position);
		holder.nickname.setText(cellData.nickname);
		holder.Time.setText(cellData.Time);
		holder.sex.setText(cellData.sex);
		holder.age.setText(cellData.age);
		holder.address.setText(cellData.address);
		
		return view;
	}
	
	/**
	 * Plain holder for one row's display strings; getView copies them into the row without
	 * formatting.
	 */
	public static class CellData {
		public String nickname;
		public String sex;
		public String Time;
		public String address;
		public String age;
	}
	
	private static class Holder {
		public TextView nickname;
		public TextView sex;
		public TextView Time;
		public TextView address;
		public TextView age;
	}
}
