/*
 * Binds a list of AuditPost rows to list items that show each post's text, time, author nickname,
 * avatar, unread marker, heart and hug counts, and the names of those who responded. Heart, hug
 * and hug-state values are JSON string lists stored on the Post, parsed through StringListResponse
 * by the private helpers. Row taps use the position stored in each view's tag. They open
 * ActivityResponseCounselor, show a notice dialog, or start a DoHugRequest or
 * GetUserDeatilRequest. A successful hug swaps the row's Post in the shared list and redraws the
 * adapter, while a successful user-detail lookup opens ActivityUserDetails.
 */
package com.wellara.user.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class TreeHolePostItemOAdapter extends BaseAdapter{
	private Context context;
	private List<AuditPost> list;
	/**
	 * Starts false, so the adapter reports no rows until setNeedShow(true) is called.
	 */
	private boolean needShow;
	
	/**
	 * Holds the most recent user-detail request; it is set back to null only when a valid response
	 * arrives.
	 */
	private GetUserDeatilRequest getUserDeatilRequest;
	private GetUserDeatilRequest.GetUserDeatilResponse resUser;
	
	private DoHugRequest doHugRequest;
	
	/**
	 * Reads the row position from the tag set in getView and opens the reply screen with type "3",
	 * the row's nickname and its post id.
	 */
	private View.OnClickListener resListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			AuditPost item = list.get(index);
			String nickName = item.getNickName();//需要回复的昵称
			Intent intent = new Intent(context, ActivityResponseCounselor.class);
			intent.putExtra("type", "3");
			intent.putExtra("nickName", nickName);
			intent.putExtra("postId", item.getPost().getPostId());
			context.startActivity(intent);
		}
		
	};
	
	
	
	/**
	 * Same as resListener, except it passes type "1" for the hug-response list.
	 */
	private View.OnClickListener hugResListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			AuditPost item = list.get(index);
			String nickName = item.getNickName();//需要回复的昵称
			Intent intent = new Intent(context, ActivityResponseCounselor.class);
			intent.putExtra("type", "1");//1为拥抱
			intent.putExtra("nickName", nickName);
			intent.putExtra("postId", item.getPost().getPostId());
			context.startActivity(intent);
		}
		
	};
	
	
	
	private View.OnClickListener headListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			launchGetUserDeatilRequest(index, AppContext.user.getUserId()+"");
		}
		
	};
	
	
	public TreeHolePostItemOAdapter(Context context,List<AuditPost> list) {
		this.context = context;
		this.list = list;
	}

	
	/**
	 * Neither this setter nor setList calls notifyDataSetChanged, so the list only redraws when
	 * the caller triggers it.
	 */
	public void setNeedShow(boolean needShow) {
		this.needShow = needShow;
	}
	
	public List<AuditPost> getList() {
		return list;
	}

	public void setList(List<AuditPost> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// With needShow false the list is empty; otherwise an empty or null list still yields one
		// row, the placeholder built in getView. For example, 0 posts gives 1 row and 3 posts give 3.
		return (needShow)?((list!=null && list.size()>0)?list.size():1):0;
	}

	@Override
	public Object getItem(int position) {
		// Returns an empty string for the placeholder row when the list is empty, since getCount
		// can still report one row.
		return (list!=null && list.size()!=0)?list.get(position):"";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(list!=null && list.size()!=0){
			Holder holder = null;
				// Reuse relies on every LinearLayout convertView carrying the Holder tag set
				// below; any other view gets a fresh inflate.
				if (convertView != null
						&& convertView instanceof LinearLayout) {
					view = convertView;
					holder = (Holder) convertView.getTag();
				} else {
					// Inflating with a null parent drops the root's layout params, so
					// list-compatible MATCH_PARENT/WRAP_CONTENT params are set explicitly next.
					view = LayoutInflater.from(context).inflate(R.layout.tree_hole_item, null);
					AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(ll);
					holder = new Holder();

					holder.headImgv = (CircleImageView) view.findViewById(R.id.contactlistview_imgview);
					holder.icon1 = (ImageView) view.findViewById(R.id.icon1);   // 有未读消息提示
					
					holder.nickName = (TextView) view.findViewById(R.id.nickname_textview);
					holder.timeTv = (TextView) view.findViewById(R.id.date_and_time_textview);				
					holder.postContent = (TextView) view.findViewById(R.id.invitation_details_textview);
					
					holder.heartLayout = (LinearLayout) view.findViewById(R.id.response_linearlayout);
					
					holder.hug_textview = (TextView) view.findViewById(R.id.hug_textview);
					holder.sendTv = (TextView) view.findViewById(R.id.send_textview);
					holder.heartCnt = (TextView) view.findViewById(R.id.present_textview);
					holder.addheartLayout = (RelativeLayout) view.findViewById(R.id.addheart_layout);
					
					holder.enfold_textview = (TextView) view.findViewById(R.id.id_enfold_textview);
					holder.enfold_imgview = (ImageView) view.findViewById(R.id.enfold_imgview);
					holder.hug_linearlayout = (LinearLayout) view.findViewById(R.id.hug_linearlayout);
					
					
					holder.makeCallLayout = (LinearLayout) view.findViewById(R.id.id_response_layout);
					
					
					holder.dohug_layout = (LinearLayout) view.findViewById(R.id.dohug_layout);
					
					view.setTag(holder);
				}
				
				//爱心数目
				Post cellData = list.get(position).getPost();
				// The heart count is the size of the counselors JSON list; an empty or unparsable
				// field yields 0.
				holder.heartCnt.setText(getListResponseCnt(list.get(position).getPost().getCounselors())+"");
				
				
				view.setClickable(true);
				holder.index = position;
				
				holder.postContent.setText(cellData.getContent());
				
				// Tapping the heart area only shows a one-button notice saying users can hug but
				// not add hearts.
				holder.addheartLayout.setClickable(true);
				holder.addheartLayout.setTag(position);
				holder.addheartLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//提示用户只能拥抱
						openAlertDialog("用户不能加心，只能拥抱哟!");
					}
					
				});
				
			
				//未读信息标记
				if(cellData.isHasUnread()){
					holder.icon1.setVisibility(View.VISIBLE);
				}else{
					holder.icon1.setVisibility(View.GONE);
				}
				
				// 处理回复情况
				String txt = getResponseTxt(cellData);
				
				// The listener is cleared as well as hidden, so a recycled row does not keep a
				// previous row's click handler.
				if(Tools.isEmpty(txt)){
					holder.heartLayout.setVisibility(View.GONE);
					holder.heartLayout.setOnClickListener(null);
				}else{
					holder.heartLayout.setVisibility(View.VISIBLE);
					holder.heartLayout.setOnClickListener(resListener);
					// resListener reads this Integer tag to find the row, so it must be reset on
					// every bind.
					holder.heartLayout.setTag(position);
					holder.sendTv.setText(txt);
				}
				
				// 处理拥抱情况
				String hugTxt = getResponseTxtB(cellData);
				
				// Hidden when getResponseTxtB returns null, which happens for an empty hugNames
				// field or an empty parsed list.
				if(Tools.isEmpty(hugTxt)){
					holder.hug_linearlayout.setVisibility(View.GONE);
					holder.hug_linearlayout.setOnClickListener(null);
				}else{
					holder.hug_linearlayout.setVisibility(View.VISIBLE);
					holder.hug_linearlayout.setOnClickListener(hugResListener);
					holder.hug_linearlayout.setTag(position);
					holder.hug_textview.setText(hugTxt);
				}
			
				
				//拥抱点击事件
				holder.dohug_layout.setClickable(true);
				holder.dohug_layout.setTag(position);
				holder.dohug_layout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						Post post = list.get(index).getPost();
						// The position comes from the tag rather than the captured position, so
						// the handler stays correct after this view is recycled for another row.
						launchDoHugRequest(index,post.getPostId()+"", AppContext.user.getUserId()+"");
					}
					
				});
				
				
				// 时间处理
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
				Date dDate = null;
				try {
					// A postTime that does not match the pattern, or a null one, leaves dDate
					// null, and the time label is then blank.
					dDate = format.parse(cellData.getPostTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}  
              
				// Output drops the century and the seconds, keeping the date plus hours and
				// minutes.
				SimpleDateFormat resFormat  = new SimpleDateFormat("yy-MM-dd HH:mm");    
				
				String reTime = dDate != null ? resFormat.format(dDate) : "";
				
				holder.timeTv.setText(reTime);
				
				
				holder.nickName.setText(list.get(position).getNickName());
				
				
				//拥抱数目
				holder.enfold_textview.setText(getListResponseCnt(list.get(position).getPost().getHugIds())+"");
				//加载拥抱是否
				if(isInListResponse(AppContext.user.getUserId()+"",list.get(position).getPost().getHugIds())){
					holder.enfold_imgview.setImageResource(R.drawable.hug_p);
					holder.enfold_textview.setTextColor(context.getResources().getColor(R.color.common_titlebg));
					// This must come after setOnClickListener above, because setting a click
					// listener makes a view clickable again; doing it here disables hugging twice.
					holder.dohug_layout.setClickable(false);
				}else{
					holder.enfold_imgview.setImageResource(R.drawable.hug);
					holder.enfold_textview.setTextColor(context.getResources().getColor(R.color.gray_text));
					holder.dohug_layout.setClickable(true);
				}
				
				//昵称判断
				if(cellData != null){
					// This overrides the nickname set above, so a null nickname shows as "匿名".
					if(list.get(position).getNickName() != null){
						holder.nickName.setText(list.get(position).getNickName());
					}else{
						holder.nickName.setText("匿名");
					}
				}else{
					holder.nickName.setText("匿名");
				}
				//图片
				ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=" + list.get(position).getHeadImageUrl(), holder.headImgv,
						AppContext.getInstance().options);
				// The tag gives headListener the row position, but its request uses the
				// logged-in user's ID, not this row's.
				holder.headImgv.setClickable(true);
				holder.headImgv.setTag(position);
				holder.headImgv.setOnClickListener(headListener);
			
			}else{
				// The placeholder is inflated fresh on every call and never reuses convertView.
				view = LayoutInflater.from(context).inflate(R.layout.commom,null);
				TextView tv = (TextView) view.findViewById(R.id.textView1);
				tv.setText("您还没有发过帖子哟!");
			}
			return view;
		}

	
	// ==============================================================================
	// private
	// ==============================================================================
	private String getResponseTxt(Post post) {
		// Joins the parsed counselor names with " ， " and appends " 送了爱心", so a list ["A","B"]
		// gives "A ， B 送了爱心". It returns null for an empty field or an empty list, and the caller
		// uses that null to hide the line.
		if(Tools.isEmpty(post.getCounselorNames())) return null;
		
		StringListResponse res = GlobalGSon.getInstance().fromJson(post.getCounselorNames(), StringListResponse.class);
		
		if(res == null || res.getStringList() == null || res.getStringList().size() <=0){
			return null;
		}
		
		StringBuffer buf = new StringBuffer();
		
		for(int i =0; i < res.getStringList().size(); i++){
			if(i == 0){
				buf.append(res.getStringList().get(i));
			}else{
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
	
	
	// ==============================================================================
	// private
	// ==============================================================================
	private String getResponseTxtB(Post post) {
		// Same join as getResponseTxt, but built from hugNames and ending in " 送了拥抱". For example,
		// ["A"] gives "A 送了拥抱".
		if(Tools.isEmpty(post.getHugNames())) return null;
		
		StringListResponse res = GlobalGSon.getInstance().fromJson(post.getHugNames(), StringListResponse.class);
		
		if(res == null || res.getStringList() == null || res.getStringList().size() <=0){
			return null;
		}
		
		StringBuffer buf = new StringBuffer();
		
		for(int i =0; i < res.getStringList().size(); i++){
			if(i == 0){
				buf.append(res.getStringList().get(i));
			}else{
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
	
	
	/**
	 * Returns the element count of a JSON string list. Empty input, a null parse result or a null
	 * inner list all give 0.
	 */
	private int getListResponseCnt(String listStr){
		int cnt = 0; 
		
		if(Tools.isEmpty(listStr)) return cnt;
		
		StringListResponse listResponse = GlobalGSon.getInstance().fromJson(listStr, StringListResponse.class);
		
		if(listResponse != null){
			List<String> strList = listResponse.getStringList();
			
			if(strList != null){
				cnt = strList.size();
			}
		}
		
		return cnt;
	}
	
	
	/**
	 * Exact string match against the parsed list. An empty target or an empty list string returns
	 * false without parsing.
	 */
	private boolean isInListResponse(String target,String listStr){
		boolean ret = false;
		
		if(Tools.isEmpty(listStr) || Tools.isEmpty(target)) return ret;
		
		StringListResponse listResponse = GlobalGSon.getInstance().fromJson(listStr, StringListResponse.class);
		
		if(listResponse != null){
			List<String> strList = listResponse.getStringList();
			
			if(strList != null){
				ret = strList.contains(target);
			}
		}
		
		return ret;
	}
	
	
	
	/**
	 * Caches the row's child views, stored as the row view's tag, so a reused convertView skips
	 * repeated findViewById lookups.
	 */
	private static class Holder {
		public LinearLayout dohug_layout;
		public RelativeLayout addheartLayout;
		public LinearLayout hug_linearlayout;
		public LinearLayout makeCallLayout;
		public ImageView icon1;
		public CircleImageView headImgv;
		public TextView heartCnt;
		public TextView timeTv;
		public TextView nickName;
		public TextView  enfold_textview;
		public TextView  one_textview;
		public TextView  hug_textview;
		public TextView postContent;
		public ImageView enfold_imgview;
		public TextView  sendTv;
		public int index;
		public LinearLayout heartLayout;
	}
	
	/**
	 * Builds a single-button notice with title "温馨提醒". The cancel button is hidden, so OK or a
	 * standard dialog cancel closes it.
	 */
	private void openAlertDialog(String message) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog,
				null);
		// The view is inflated standalone, so looking up its children after show() still finds
		// them.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("温馨提醒");

		TextView txtchgedpay = (TextView) view.findViewById(R.id.txtchgedpay);
		txtchgedpay.setText(message);
		txtchgedpay.setTextSize(14);

		Button btnOk = (Button) view.findViewById(R.id.btnok);
		btnOk.setText(R.string.ok);

		Button btnCancel = (Button) view.findViewById(R.id.btncancel);
		btnCancel.setVisibility(View.GONE);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View baocunv) {
				dialog.cancel();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View jujuev) {
				dialog.cancel();
			}
		});

	}
	
	
	
	/**
	 * Opens the details screen with type "2" and the fetched User as an extra.
	 */
	private void goUserDetails(User user) {
		Intent intent = new Intent(context, ActivityUserDetails.class);
		intent.putExtra("type", "2");
		intent.putExtra("user", user);

		context.startActivity(intent);
	}

	// ==============================================================================
	// network operation
	// ==============================================================================

	private void launchGetUserDeatilRequest(final int index,String userId) {
		
		getUserDeatilRequest = new GetUserDeatilRequest(userId);
		
		getUserDeatilRequest.StartRequest(new IResponseListener() {

			@Override
			public void onRequestComplete(BaseResponse response) {
				// Only a successful response whose data is a GetUserDeatilResponse is used.
				// Anything else shows the server message as a centered toast.
				if (response.isSuccess() && response.getData() != null
						&& response.getData() instanceof GetUserDeatilRequest.GetUserDeatilResponse) {
					getUserDeatilRequest = null;
					resUser = (GetUserDeatilRequest.GetUserDeatilResponse) response.getData();
					if (resUser.getUser() != null) {
						list.get(index).getPost();
						// A non-cancelable progress dialog is stored in AppContext.progressDialog
						// before the details screen opens. This adapter never dismisses it.
						AppContext.progressDialog = ProgressDialog.show(context, null, "加载中，请等待...", true, false);
						goUserDetails(resUser.getUser());
					}
				}else{
					LogUtils.popupToastCenter(context, response.getMsg());
				}

			}
		});

	}
	
	
	
	
	/**
	 * The hug request sends the post id and the logged-in user's id as strings.
	 */
	private void launchDoHugRequest(final int index,String postId,String userId){
		
		doHugRequest = new DoHugRequest(postId,userId);
		
		doHugRequest.StartRequest(new IResponseListener() {
			
			@Override
			public void onRequestComplete(BaseResponse response) {

				if(response.isSuccess() && response.getData() != null && response.getData() instanceof DoHugRequest.GetPostResponse){
					doHugRequest = null;
					DoHugRequest.GetPostResponse doHugResponse = (DoHugRequest.GetPostResponse) response.getData();
					
					// Replacing the row's Post with the server's copy updates its hugIds and
					// hugNames. The redraw that follows then shows the new count, the pressed icon
					// and the disabled hug button.
					list.get(index).setPost(doHugResponse.getPost());
					
					notifyDataSetChanged();
				}else{
					
					// On failure the server message is shown in the notice dialog rather than as a
					// toast.
					openAlertDialog(response.getMsg());
				}
			}
		});
		
	}

}
