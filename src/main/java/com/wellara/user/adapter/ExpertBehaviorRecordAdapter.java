/*
 * Shows a list of CellData entries, each a set of ready-made strings, in fixed-height rows,
 * copying every field unchanged into its matching text view. Rows are recycled, and their child
 * views are cached in a Holder stored in each row's tag.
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

public class ExpertBehaviorRecordAdapter extends BaseAdapter {
	/**
	 * Values are shown exactly as given, with no formatting here; a null field shows as empty
	 * text.
	 */
	public static class CellData {
		public String nickname;
		public String Time;
		public String sex;
		public String address;
		public String age;
	}

	private Context context;
	private List<CellData> cellList;
	
	public ExpertBehaviorRecordAdapter(Context context, List<CellData> cellList){
		this.context = context;
		this.cellList = cellList;
	}
	
	public List<CellData> getCellList(){
		return this.cellList;
	}
	
	/**
	 * Swapping the list does not redraw; notifyDataSetChanged must be called afterwards.
	 */
	public void setCellList(List<CellData> cellList){
		this.cellList = cellList;
	}
	
	
	@Override
	public int getCount() {
		// cellList must be non-null here, and also in getItem and getView.
		return this.cellList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cellList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.expert_behavior_record_item, null);
			// Each row is fixed at 70 dp, converted to pixels for the screen density, and spans
			// the full list width.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					Tools.getPixelByDip(this.context, 70));
			convertView.setLayoutParams(ll);

			holder = new Holder();
			holder.nickname = (TextView) convertView
					.findViewById(R.id.nickname_textview);
			holder.Time = (TextView) convertView
					.findViewById(R.id.time_textview);
			holder.sex = (TextView) convertView.findViewById(R.id.sex_textview);
			holder.address = (TextView) convertView
					.findViewById(R.id.address_textview);
			holder.age = (TextView) convertView.findViewById(R.id.age_textview);
			convertView.setTag(holder);
		} else {
			// Any recycled view is assumed to be one of these rows and to carry a Holder tag.
			holder = (Holder) convertView.getTag();
		}
		CellData cellData = this.cellList.get(position);
		holder.nickname.setText(cellData.nickname);
		holder.Time.setText(cellData.Time);
		holder.sex.setText(cellData.sex);
		holder.age.setText(cellData.age);
		holder.address.setText(cellData.address);
		
		return convertView;
	}
	
	private static class Holder {
		public TextView nickname;
		public TextView Time;
		public TextView sex;
		public TextView address;
		public TextView age;
	}

}
