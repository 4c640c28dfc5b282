/*
 * Backs a list of tree-hole posts, turning each AuditPost into a row that shows author, time,
 * content, heart senders, hug senders and hug count. getView fills a recycled row from the post's
 * JSON-encoded name and id lists. It stores the row position as each clickable view's tag so the
 * shared listeners can find the post again. Clicks either open ActivityResponseCounselor, fetch
 * the author's details and open ActivityUserDetails, or send a hug request. After a successful
 * hug, the row's Post is replaced with the server's copy and the list is redrawn.
 */
package com.wellara.user.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.json.GlobalGSon;
import com.common.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.response.StringListResponse;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.activity.ActivityResponseCounselor;
import com.wellara.user.activity.ActivityUserDetails;
import com.wellara.user.model.AuditPost;
import com.wellara.user.model.Post;
import com.wellara.user.model.User;
import com.wellara.user.requests.DoHugRequest;
import com.wellara.user.requests.GetUserDeatilRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TreeHolePostItemAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and dialogs, build intents and start activities, so it needs to be able
	 * to show dialogs and start activities directly.
	 */
	private Context context;

	/**
	 * Shared by every row, so it never captures a post; it reads the row position back from the
	 * tag set in getView and looks the post up in the current list at click time.
	 */
	private OnClickListener resListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag must be the Integer position stored in getView; any other tag type makes
			// this cast throw.
			int index = (Integer) v.getTag();
			AuditPost post = list.get(index);
			String nickName = post.getNickName();
			
			Intent intent = new Intent(context, ActivityResponseCounselor.class);
			// This listener is attached to the heart-names row and sends type "0". hugResListener is
			// attached to the hug-names row and sends "1".
			intent.putExtra("type", "0");
			intent.putExtra("nickName", nickName);
			intent.putExtra("postId", post.getPost().getPostId());
			context.startActivity(intent);

		}
	};
	
	/**
	 * Reads the Integer position tag that getView puts on the hug-names row just before it is made
	 * visible.
	 */
	private OnClickListener hugResListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int index = (Integer) v.getTag();
			AuditPost post = list.get(index);
			String nickName = post.getNickName();
			
			Intent intent = new Intent(context, ActivityResponseCounselor.class);
			intent.putExtra("type", "1");
			intent.putExtra("nickName", nickName);
			intent.putExtra("postId", post.getPost().getPostId());
			context.startActivity(intent);

		}
	};
	
	/**
	 * Attached to every row's head image; it starts an asynchronous user-detail fetch for the
	 * post's author, and the response decides whether a details screen opens.
	 */
	private OnClickListener headListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int index = (Integer) v.getTag();
			AuditPost post = list.get(index);
			
			launchGetUserDeatilRequest(index,""+ post.getPost().getUserId());
			
		}
	};

	/**
	 * Backing data; may be null, which getCount and getItem treat as an empty list.
	 */
	private List<AuditPost> list;

	public TreeHolePostItemAdapter(Context context, List<AuditPost> list) {
		this.context = context;
		this.list = list;
	}

	public List<AuditPost> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setList(List<AuditPost> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across list changes.
		return position;
	}

	/**
	 * Builds the heart line from the post's counselorNames JSON: names are joined by space,
	 * full-width comma, space, then a space and the heart suffix are appended. For example,
	 * ["A","B"] gives "A ， B " followed by the suffix. Returns null for empty input, a null parse
	 * result or an empty list, and getView then hides the row.
	 */
	private String getResponseTxt(Post post) {
		if (!Tools.isEmpty(post.getCounselorNames())) {
			StringListResponse res = GlobalGSon.getInstance().fromJson(
					post.getCounselorNames(), StringListResponse.class);
			if (res != null && res.getStringList() != null
					&& res.getStringList().size() > 0) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < res.getStringList().size(); i++) {
					if (i == 0) {
						buf.append(res.getStringList().get(i));
					} else {
						buf.append(" ");
						buf.append("，");
						buf.append(" ");
						buf.append(res.getStringList().get(i));
					}
				}
				buf.append(" ");
				buf.append("送了爱心");
				return buf.toString();
			}
		}

		return null;

	}
	
	/**
	 * Same joining as getResponseTxt, but it reads hugNames and appends the hug suffix instead.
	 */
	private String getResponseTxtB(Post post) {
		if (!Tools.isEmpty(post.getHugNames())) {
			StringListResponse res = GlobalGSon.getInstance().fromJson(
					post.getHugNames(), StringListResponse.class);
			if (res != null && res.getStringList() != null
					&& res.getStringList().size() > 0) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < res.getStringList().size(); i++) {
					if (i == 0) {
						buf.append(res.getStringList().get(i));
					} else {
						buf.append(" ");
						buf.append("，");
						buf.append(" ");
						buf.append(res.getStringList().get(i));
					}
				}
				buf.append(" ");
				buf.append("送了拥抱");
				return buf.toString();
			}
		}

		return null;

	}

	/**
	 * Counts entries in a JSON string list; empty text, a null parse result or a null list all
	 * give 0.
	 */
	private int getListResponseCnt(String listStr) {
		int cnt = 0;
		if (!Tools.isEmpty(listStr)) {
			StringListResponse listResponse = GlobalGSon.getInstance()
					.fromJson(listStr, StringListResponse.class);
			if (listResponse != null) {
				List<String> strList = listResponse.getStringList();
				if (strList != null) {
					cnt = strList.size();
				}
			}
		}

		return cnt;
	}

	/**
	 * True only when target exactly equals one entry, by String.equals; empty target or list text
	 * gives false without parsing.
	 */
	private boolean isInListResponse(String target, String listStr) {
		boolean ret = false;
		if (!Tools.isEmpty(listStr) && !Tools.isEmpty(target)) {
			StringListResponse listResponse = GlobalGSon.getInstance()
					.fromJson(listStr, StringListResponse.class);
			if (listResponse != null) {
				List<String> strList = listResponse.getStringList();
				if (strList != null) {
					ret = strList.contains(target);
				}
			}
		}
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			// Inflating with no parent drops the root's layout params, so full-width params are
			// set explicitly before the view goes into the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tree_hole_item, null);
			LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(ll);

			holder = new Holder();
			holder.headImgv = (CircleImageView) convertView
					.findViewById(R.id.contactlistview_imgview);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.nickname_textview);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.date_and_time_textview);
			holder.postContent = (TextView) convertView
					.findViewById(R.id.invitation_details_textview);
			holder.heartLayout = (LinearLayout) convertView
					.findViewById(R.id.response_linearlayout);
			holder.hug_textview = (TextView) convertView
					.findViewById(R.id.hug_textview);
			holder.sendTv = (TextView) convertView
					.findViewById(R.id.send_textview);
			holder.heartCnt = (TextView) convertView
					.findViewById(R.id.present_textview);
			holder.addheartLayout = (RelativeLayout)convertView
					.findViewById(R.id.addheart_layout);
			holder.enfold_textview = (TextView)convertView
					.findViewById(R.id.id_enfold_textview);
			holder.enfold_imgview = (ImageView)convertView
					.findViewById(R.id.enfold_imgview);
			holder.hug_linearlayout = (LinearLayout)convertView
					.findViewById(R.id.hug_linearlayout);
			holder.makeCallLayout = (LinearLayout)convertView
					.findViewById(R.id.id_response_layout);
			holder.dohug_layout = (LinearLayout)convertView
					.findViewById(R.id.dohug_layout);
	
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Rows are recycled, so each step below sets both branches (visibility, listener,
		// clickability) to clear state left over from the post this view showed before.
		Post cellData = list.get(position).getPost();

		// The heart count comes from the counselors id list, not from counselorNames, so it can
		// differ from the number of names shown.
		holder.heartCnt.setText(""
				+ getListResponseCnt(list.get(position).getPost()
						.getCounselors()));

		convertView.setClickable(true);
		holder.index = position;

		holder.postContent.setText(cellData.getContent());

		holder.addheartLayout.setClickable(true);
		holder.addheartLayout.setTag(position);
		// Users cannot add hearts; this control only ever shows the explanation dialog.
		holder.addheartLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlertDialog("用户不能加心，只能拥抱哟!");
			}
		});

		// The heart-names row is shown and clickable only when there is at least one name, and its
		// position tag is refreshed on each bind.
		String txt = getResponseTxt(cellData);
		if (Tools.isEmpty(txt)) {
			holder.heartLayout.setVisibility(View.GONE);
			holder.heartLayout.setOnClickListener(null);
		} else {
			holder.heartLayout.setVisibility(View.VISIBLE);
			holder.heartLayout.setOnClickListener(resListener);
			holder.heartLayout.setTag(position);
			holder.sendTv.setText(txt);
		}
		
		
		String hugTxt = getResponseTxtB(cellData);
		
		if (Tools.isEmpty(hugTxt)) {
			holder.hug_linearlayout.setVisibility(View.GONE);
			holder.hug_linearlayout.setOnClickListener(null);
		} else {
			holder.hug_linearlayout.setVisibility(View.VISIBLE);
			holder.hug_linearlayout.setOnClickListener(hugResListener);
			holder.hug_linearlayout.setTag(position);
			holder.hug_textview.setText(hugTxt);
		}

		holder.dohug_layout.setClickable(true);
		holder.dohug_layout.setTag(position);
		// setOnClickListener makes a view clickable again, so the hugged check below must run
		// after it for setClickable(false) to take effect.
		holder.dohug_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				Post post = list.get(index).getPost();
				launchDoHugRequest(index, "" + post.getPostId() , "" + AppContext.user.getUserId());
			}
		});
		
		
		
		
		
		
		
		
		
		// Post times are expected with seconds and a four-digit year and are shown with a
		// two-digit year and minutes only.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date dDate = null;
		try {
			dDate = format.parse(cellData.getPostTime());

		} catch (ParseException e) {
			// 日期在这里不能匹配成功
			e.printStackTrace();
		}

		SimpleDateFormat resFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
		// fall back to the raw time text when it could not be parsed
		String reTime = dDate == null ? cellData.getPostTime() : resFormat.format(dDate);
		holder.timeTv.setText(reTime);
		
		// The hug count shown is the size of the hugIds list, which launchDoHugRequest refreshes
		// after a successful hug.
		holder.enfold_textview.setText(""
				+ getListResponseCnt(list.get(position).getPost().getHugIds()));
		
		
		// The current user's id is compared as a string with the hugIds entries. If it is present,
		// the icon and text switch to the hugged style and the hug button stops accepting clicks,
		// so one user cannot hug the same post twice from this row.
		boolean hugged = isInListResponse(""+AppContext.user.getUserId(), list.get(position).getPost().getHugIds());
		if (hugged) {
			holder.enfold_imgview.setImageResource(R.drawable.hug_p);
			holder.enfold_textview.setTextColor(context.getResources().getColor(R.color.common_titlebg));
			holder.dohug_layout.setClickable(false);
		} else {
			holder.enfold_imgview.setImageResource(R.drawable.hug);
			holder.enfold_textview.setTextColor(context.getResources().getColor(R.color.gray_text));
			holder.dohug_layout.setClickable(true);
		}
		
		
		
		
		// Visible types 0 and 3 show the stored nickname, or the anonymous label when it is null,
		// and load the head image from the server file URL. Types 1 and 2 show the anonymous label
		// and the local placeholder image.
		if (cellData.getVisibleType() == 0) {
			
			if( list.get(position).getNickName() != null ){
				holder.nickName.setText(list.get(position).getNickName());
			} else {
			holder.nickName.setText("匿名");
			}
			ImageLoader.getInstance().displayImage(
					WellaRaUserRequestData.URL_BASE
							+ "getFile.action?dir=picDir&file="
							+ list.get(position).getHeadImageUrl(),
					holder.headImgv, AppContext.getInstance().options);
		} else if (cellData.getVisibleType() == 1) {
			holder.nickName.setText("匿名");
			holder.headImgv.setImageResource(R.drawable.niming);
		} else if (cellData.getVisibleType() == 2) {
			holder.nickName.setText("匿名");
			holder.headImgv.setImageResource(R.drawable.niming);
		} else if (cellData.getVisibleType() == 3) {
			
			if( list.get(position).getNickName() != null ){
				holder.nickName.setText(list.get(position).getNickName());
			} else {
			holder.nickName.setText("匿名");
			}
			ImageLoader.getInstance().displayImage(
					WellaRaUserRequestData.URL_BASE
							+ "getFile.action?dir=picDir&file="
							+ list.get(position).getHeadImageUrl(),
					holder.headImgv, AppContext.getInstance().options);
		}
		
		
		// The head listener is bound for every visibility type; hiding details for types 1 and 2
		// happens later in goUserDetails.
		holder.headImgv.setClickable(true);
		holder.headImgv.setTag(position);
		holder.headImgv.setOnClickListener(headListener);
		
		
		
		
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private static class Holder {
		public TextView nickName;
		public TextView timeTv;
		public TextView postContent;
		public TextView sendTv;
		public LinearLayout heartLayout;
		public TextView hug_textview;
		public TextView heartCnt;
		public CircleImageView headImgv;
		public int index;
		public RelativeLayout addheartLayout;
		public TextView one_textview;
		public TextView enfold_textview;
		public ImageView enfold_imgview;
		public LinearLayout hug_linearlayout;
		public LinearLayout makeCallLayout;
		public LinearLayout dohug_layout;
	}

	
/**
 * Holds the pending user-detail request and its last successful response; both are replaced on
 * each head-image click.
 */
private GetUserDeatilRequest getUserDeatilRequest;
private GetUserDeatilRequest.GetUserDeatilResponse resUser;
	/**
	 * index is captured for the callback, which looks the post up again when the response arrives
	 * to read its visibility type.
	 */
	private void launchGetUserDeatilRequest(final int index,String userId) {
		
		getUserDeatilRequest = new GetUserDeatilRequest(userId);
		getUserDeatilRequest.StartRequest(new IResponseListener() {

			@Override
			public void onRequestComplete(BaseResponse response) {
				// The callback proceeds only when the response succeeded and carries the expected
				// data type; any other outcome shows the server message as a centred toast.
				if (response.isSuccess() && null != response.getData()
						&& response.getData() instanceof GetUserDeatilRequest.GetUserDeatilResponse) {
					
					
					getUserDeatilRequest = null;
					
					resUser = (GetUserDeatilRequest.GetUserDeatilResponse) response.getData();
					if (resUser.getUser() != null) {
						
						Post post = list.get(index).getPost();
						goUserDetails(resUser.getUser() , post.getVisibleType());
					}
					

				} else {
					LogUtils.popupToastCenter(context, response.getMsg());
				}

			}
		});
		
	}
	
	/**
	 * Visibility types 1 and 2 produce a privacy toast instead of opening the details screen;
	 * every other type passes the user and the visibility type to ActivityUserDetails.
	 */
	private void goUserDetails(User user , int visibletype) {
		
		if (visibletype ==1 || visibletype==2) {
			LogUtils.popupToastCenter(context, "本用户的信息保密...");
		} else {
		Intent intent = new Intent(context, ActivityUserDetails.class);
		intent.putExtra("type", "0");
		intent.putExtra("visibletype", visibletype);
	

		intent.putExtra("user", user);
		context.startActivity(intent);
		}
	}
	
/**
 * Holds the pending hug request; it is cleared in the success branch of its callback.
 */
private DoHugRequest doHugRequest;
	

	/**
	 * postId and userId are sent as strings; on success the response's Post replaces the one at
	 * index.
	 */
	private void launchDoHugRequest(final int index, String postId, String userId) {
		doHugRequest = new DoHugRequest(postId, userId);
		doHugRequest.StartRequest(new IResponseListener() {

			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess()
						&& null != response.getData()
						&& response.getData() instanceof DoHugRequest.GetPostResponse) {
					doHugRequest = null;
					
					openAlertDialog("拥抱一下，就是给Ta鼓励哟!");
					DoHugRequest.GetPostResponse  doHugResponse = (DoHugRequest.GetPostResponse) response.getData();
					// Replacing the Post and redrawing updates the hug count, hug-names row and
					// hugged style from the server's lists, not from a local increment.
					list.get(index).setPost(doHugResponse.getPost());
					notifyDataSetChanged();
					
					
					
				} else {
					// Failure shows the server message in the same dialog used for success.
					openAlertDialog(response.getMsg());

				}

			}
			
			
		});
		
	}
	
	/**
	 * Shows a one-button notice dialog with a fixed title and the given message at 14sp; the
	 * cancel button is hidden, so OK is the only way to dismiss it from its buttons.
	 */
	private void openAlertDialog(String message) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = (LayoutInflater.from(context)).inflate(
				R.layout.dialog, null);
		// The custom view is set with zero spacing so the dialog layout fills the window edge to
		// edge.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();

		((TextView) view.findViewById(R.id.title)).setText("温馨提醒");
		TextView txtchgedpay = ((TextView) view.findViewById(R.id.txtchgedpay));
		txtchgedpay.setText(message);
		txtchgedpay.setTextSize(14);

		Button btnOk = (Button) view.findViewById(R.id.btnok);
		btnOk.setText(R.string.ok);

		Button btnCancel = (Button) view.findViewById(R.id.btncancel);
		btnCancel.setVisibility(View.GONE);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

}
