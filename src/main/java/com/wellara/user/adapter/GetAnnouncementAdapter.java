/*
 * Binds announcement records to list rows, one row each, reusing inflated message_item views
 * through a Holder stored as the view tag. getCount and getItem read the current list, which
 * setList can swap, and a null list yields zero rows. getView writes the administrator label, the
 * time and the content text on every call, so a recycled row never keeps a previous record's
 * values.
 */
package com.wellara.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellara.user.R;
import com.wellara.user.model.Announcement;
import com.wellara.user.utils.LogUtils;

import java.util.List;

/**
 * 
 * 系统消息 Adapter
 *
 */
public class GetAnnouncementAdapter extends BaseAdapter {

	private Context context;
	private List<Announcement> list;

	public GetAnnouncementAdapter(Context context, List<Announcement> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public List<Announcement> getList() {
		return list;
	}

	public void setList(List<Announcement> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? 0 : list.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// Inflating with a null parent drops the root's XML layout params, so list-compatible
			// params (full width, content height) are set right after.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item, null);
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(ll);
			holder = new Holder();
			holder.administrator_textview = (TextView) convertView
					.findViewById(R.id.administrator_textview);
			holder.time_textview = (TextView) convertView
					.findViewById(R.id.time_textview);
			holder.message_content_textview = (TextView) convertView
					.findViewById(R.id.message_content_textview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Announcement cellData = list.get(position);
		holder.index = position;
		// Every branch writes the same administrator label, so the sender name never changes the
		// text.
		if (cellData != null) {
			if (cellData.getFromName() != null) {
				cellData.getFromName();
				holder.administrator_textview.setText("管理员");
			} else {
				holder.administrator_textview.setText("管理员");
			}

		} else {
			holder.administrator_textview.setText("管理员");
		}

		holder.time_textview.setText(cellData.getTime());
		// Content is chosen by userType, msgType, msgData2 and msgData1 in turn; for example 1, 1,
		// 1 and 3 reach the tk1 string filled with the record's content, 1, 1, 1 and 2 give plain
		// tk, and any userType other than 1 clears the text.
		if (cellData.getUserType() == 1) {
			if (cellData.getMsgType() == 1) {

				if (cellData.getMsgData2() == 1) {

					if (cellData.getMsgData1() == 2) {

						holder.message_content_textview.setText(R.string.tk);
					} else {
						holder.message_content_textview.setText(LogUtils
								.getStringToHtml(context, R.string.tk1,
										cellData.getContent()));
					}
				} else {
					holder.message_content_textview.setText("");
				}
			} else {
				holder.message_content_textview.setText(R.string.zz);
			}
		} else {
			holder.message_content_textview.setText("");
		}

		return convertView;
	}

	private static class Holder {
		public int index;
		public TextView administrator_textview;
		public TextView time_textview;
		public TextView message_content_textview;
	}
}
