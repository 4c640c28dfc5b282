/*
 * Shows a user's balance records (Deal objects) in a list. It shows no rows until
 * setNeedShow(true), then a single "no details" row when the list is null or empty, and otherwise
 * one row per deal. Each row gets a type label, a formatted amount, a rounded balance and the
 * logged-in user's avatar. Tapping a row requests that deal's detail and, on success, opens
 * ActivityAccountDetail with both the response and the deal.
 */
package com.wellara.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.activity.ActivityAccountDetail;
import com.wellara.user.model.Deal;
import com.wellara.user.requests.GetDealDetailRequest;
import com.wellara.user.requests.WellaRaUserRequestData;
import com.wellara.user.utils.LogUtils;
import com.wellara.user.widget.CircleImageView;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:余额明细
 */
public class AccountDetailListAdapter extends BaseAdapter {
	private Context context;
	private List<Deal> list;	 //记录数据集
	private GetDealDetailRequest getDealDetailRequest;
	/**
	 * Defaults to false, which makes getCount return 0, so the list stays blank until the caller
	 * enables it.
	 */
	private boolean needShow;
	
	public AccountDetailListAdapter(Context context, List<Deal> cellList) {
		this.context = context;
		this.list = cellList;
	}
	
	public void setNeedShow(boolean needShow){
		this.needShow = needShow;
	}
	
	public List<Deal> getList() {
		return list;
	}
	//列表更新入口
	public void setList(List<Deal> cellList) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
		// redraw.
		this.list = cellList;
	}

	/**
	 * With needShow false the count is 0. With needShow true it is 1 for a null or empty list (the
	 * placeholder row), or 5 for five deals.
	 */
	@Override
	public int getCount() {
		if(!needShow){
			return 0;
		}else{
			if(list != null && list.size() > 0){
				return list.size();
			}else{
				return 1;
			}
		}
		
	}

	@Override
	public Object getItem(int position) {
		// The placeholder position returns an empty string rather than a Deal.
		if(list == null || list.size() ==0){
			return "";
		}else{
			return list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if(list == null || list.size() ==0){
			// The placeholder is inflated fresh each time and carries no Holder tag or click
			// listener, so tapping it does nothing.
			view = LayoutInflater.from(context).inflate(R.layout.commom, null);
			TextView textView = (TextView)view.findViewById(R.id.textView1);
			textView.setText("您还没有账户明细!");
		}else{
			Holder holder;
			// A recycled view is reused only if it is a LinearLayout; otherwise a new user_item
			// row is inflated and gets a fresh Holder in its tag.
			if(view == null || !(view instanceof LinearLayout)){
				view = LayoutInflater.from(context).inflate(R.layout.user_item, null);
				
				AbsListView.LayoutParams ll_child = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(ll_child);
	
				holder = new Holder();
				holder.layout = (LinearLayout) view.findViewById(R.id.layout);
				holder.layout1 = (LinearLayout) view.findViewById(R.id.layout1);
				holder.nickname = (TextView) view.findViewById(R.id.nickname_textview);
				holder.Time = (TextView) view.findViewById(R.id.time_textview);
				holder.sex = (TextView) view.findViewById(R.id.sex_textview);
				holder.address = (TextView) view.findViewById(R.id.address_textview);
				holder.igv = (CircleImageView) view.findViewById(R.id.contactlistview_imgview_head);
				
				view.setTag(holder);
			}else{
				holder = (Holder) view.getTag();
			}
			
			if(list.size() == 0){
				holder.layout.setVisibility(View.GONE);
				holder.layout1.setVisibility(View.VISIBLE);
				
			}else{
				holder.layout.setVisibility(View.VISIBLE);
				holder.layout1.setVisibility(View.GONE);
				
			}
			
			final Deal cellData = list.get(position);
			// Stores the position so the one shared click listener can look up the matching deal.
			holder.index = position;
			holder.Time.setText(cellData.getTime());
			// Type codes 0 to 3 map to withdrawal, income, top-up and spending labels; any other
			// code leaves the label text unchanged.
			if(cellData.getType() == 0)
			{
				holder.nickname.setText("提现");
			}else if(cellData.getType() == 1)
			{
				holder.nickname.setText("收入");
			}else if(cellData.getType() == 2)
			{
				holder.nickname.setText("充值");
			}else if(cellData.getType() == 3)
			{
				holder.nickname.setText("消费");
			}
			
			holder.sex.setText(LogUtils.getStringToHtml(context, R.string.turnover17, cellData.getValue()));
			// The balance is rounded by LogUtils.getDoubleRound before it goes into the turnover16
			// string, while the amount goes into turnover17 unrounded.
			String balance = LogUtils.getDoubleRound(cellData.getBalance());
			holder.address.setText(LogUtils.getStringToHtml(context, R.string.turnover16, balance));
	
			// The image URL is built from URL_BASE and the logged-in user's head image, so every
			// row shows the same avatar.
			ImageLoader.getInstance().displayImage(WellaRaUserRequestData.URL_BASE+"getFile.action?dir=picDir&file="+AppContext.user.getHeadImgUrl(),holder.igv,AppContext.getInstance().options);
			
			view.setClickable(true);
			view.setOnClickListener(listener);
		}
		return view;
	}
	
	//监听
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The row's tag is the Holder set in getView; its index picks the deal from the list
			// as it is at click time.
			Holder holder = (Holder) v.getTag();
			if (holder != null) {
				int index = holder.index;
				Deal deal = list.get(index);
				launchGetDealDetailRequest(deal.getDealId()+"",deal.getType()+"",deal);
			}
		}
	};
	
	/**
	 * The cast requires context to be an Activity. The detail response goes in the "detail" extra
	 * and the deal in the "deal" extra.
	 */
	private void goAccountDetai(Serializable s, Deal deal) {
		Intent intent = new Intent(context, ActivityAccountDetail.class);
		intent.putExtra("detail", s);
		intent.putExtra("deal", deal);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	private void launchGetDealDetailRequest(String dealId,String type, final Deal deal) {
		getDealDetailRequest = new GetDealDetailRequest(dealId,type);
		getDealDetailRequest.StartRequest(new IResponseListener() {

			@Override
			public void onRequestComplete(BaseResponse response) {
				// The reference is cleared on every completion. Only a successful response opens
				// the detail screen; a failure is ignored silently.
				getDealDetailRequest = null;
				if (response.isSuccess()) {
					Serializable s = (Serializable) response.getData();
					goAccountDetai(s, deal);
				}
			}
		});
	}
	
	private static class Holder {
		public int index;
		public TextView nickname;
		public TextView sex;
		public TextView Time;
		public TextView address;
		public CircleImageView igv;
		public LinearLayout layout;
		public LinearLayout layout1;
	}
}
