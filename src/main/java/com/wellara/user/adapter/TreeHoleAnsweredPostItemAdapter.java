/*
 * Lists AuditPost entries, each one's wrapped Post supplying the content and post time for one
 * tree_hole_item row. A null list gives zero rows and getItem returns null. Rows are recycled
 * through a Holder in the view tag, and each bind writes the content, the time and the heart
 * layout's visibility.
 */
package com.wellara.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.user.R;
import com.wellara.user.model.AuditPost;
import com.wellara.user.model.Post;
import com.wellara.user.widget.CircleImageView;

import java.util.List;

public class TreeHoleAnsweredPostItemAdapter extends BaseAdapter {

	private Context context;
	private List<AuditPost> list;

	public TreeHoleAnsweredPostItemAdapter(Context context, List<AuditPost > list) {
		super();
		this.context = context;
		this.list = list;
	}

	public List<AuditPost> getList() {
		return list;
	}

	public void setList(List<AuditPost> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get( position );

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if ( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tree_hole_item, null);
			// The inflated row loses its XML layout params without a parent, so full width and
			// content height are set here.
			AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(ll);
			holder = new Holder();
			holder.headImgv = (CircleImageView) convertView
					.findViewById(R.id.contactlistview_imgview);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.nickname_textview);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.date_and_time_textview);
			holder.postContent   = (TextView) convertView
					.findViewById(R.id.invitation_details_textview);
			holder.heartLayout = (LinearLayout) convertView.findViewById(R.id.response_linearlayout );
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Being clickable, the row takes its own taps rather than passing them to the list's
		// item-click handling.
		convertView.setClickable(true);
		holder.index = position;
		// getPost is read without a null check, so every AuditPost in the list must wrap a Post.
		Post cellData   =  list.get( position ).getPost();
		
		holder.postContent.setText( cellData.getContent() );
		// The heart layout is hidden on every bind, so no row from this adapter shows it, recycled
		// or not.
		holder.heartLayout.setVisibility( View.GONE );
		holder.timeTv.setText( cellData.getPostTime() );
		return convertView;
	}

	private static class Holder {
		public int index;
		// 头像
		public CircleImageView headImgv;
		// 昵称
		public TextView nickName;
		// 时间
		public TextView timeTv;
		// 帖子内容
		public TextView postContent;
		//心的布局
		private LinearLayout heartLayout;
	}
}
