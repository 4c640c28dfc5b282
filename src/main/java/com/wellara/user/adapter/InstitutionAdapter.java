/*
 * Renders institution rows from plain CellData records, each carrying four already formatted
 * strings copied into the matching TextViews of an institution_item row. Rows are recycled through
 * a Holder kept in the view tag, and every bind rewrites all four texts. The list passed in or set
 * later must be non-null, since getCount and getItem use it directly; after setCellList the caller
 * still has to notify the adapter for visible rows to change.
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

public class InstitutionAdapter extends BaseAdapter {

	private Context context;
	private List<CellData> cellList;

	public InstitutionAdapter(Context context, List<CellData> cellList) {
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
					R.layout.institution_item, null);
			// Row height is fixed at 70 dp, converted to pixels by Tools.getPixelByDip, and width
			// fills the list; these params replace the XML ones lost by inflating without a
			// parent.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Tools.getPixelByDip(
							context, 70));
			convertView.setLayoutParams(ll);
			holder = new Holder();
			holder.institution_textview = (TextView) convertView
					.findViewById(R.id.institution_textview);
			holder.member_textview = (TextView) convertView
					.findViewById(R.id.member_textview);
			holder.address_textview = (TextView) convertView
					.findViewById(R.id.address_textview);
			holder.aggregate_score_textview = (TextView) convertView
					.findViewById(R.id.aggregate_score_textview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CellData cellData = cellList.get(position);
		holder.institution_textview.setText(cellData.institution_textview);
		holder.member_textview.setText(cellData.member_textview);
		holder.address_textview.setText(cellData.address_textview);
		holder.aggregate_score_textview.setText(cellData.aggregate_score_textview);
		
		return convertView;
	}

	/**
	 * Fields hold display text only, named after the views they fill; a null field shows as empty
	 * text.
	 */
	public static class CellData {

		public String institution_textview;
		public String member_textview;
		public String address_textview;
		public String aggregate_score_textview;
	}

	private static class Holder {
		public TextView institution_textview;
		public TextView member_textview;
		public TextView address_textview;
		public TextView aggregate_score_textview;
	}
}
