/*
 * Builds the app's main screen: a TabHost with three tabs, whose tags are "0", "1" and "2", each
 * hosting its own activity. The selected tab's icon and text colour are highlighted. A
 * heart-reminder request is sent once while the second tab is being built, and again on every
 * "Update_TAB" broadcast. It reads and writes a per-user last time and answered id in preferences,
 * and shows or hides a badge on the second tab from the returned count. A Back key press is caught
 * and opens a confirm-exit dialog instead of closing the screen.
 */
package com.wellara.user.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.perference.BasePerference;
import com.umeng.update.UmengUpdateAgent;
import com.wellara.user.AppContext;
import com.wellara.user.R;
import com.wellara.user.requests.GetHeartRemindRequest;

public class TabMainActivity extends CustomTabActivity {
	private static final int MSG_ExitFlag = 10;
	/**
	 * Tab tags are numeric strings because onTabChanged and notifyMoveBar parse them with
	 * Integer.valueOf and use the result as an index into drs, drs_selected and the TabWidget
	 * children.
	 */
	private static final String LINKMAN = "0";
	private static final String TREEHOLE = "1";
	private static final String MY = "2";

	/**
	 * drs and drs_selected are parallel arrays indexed by tab position, so their order must match
	 * the order in which CreateTab adds the tabs.
	 */
	int[] drs = new int[]{R.drawable.contacts,R.drawable.tree_hole,R.drawable.my};
	int[] drs_selected = new int[]{R.drawable.contactacts_selected,R.drawable.tree_hole_selected,R.drawable.my_selected};
	
	private boolean isExit;
	private Handler handler;
	/**
	 * Badge view on the second tab's indicator: it is assigned in CreateTab and shown or hidden by
	 * the reminder request callback.
	 */
	private ImageView image1;
	/**
	 * Last successful reminder response; it stays null until a request succeeds, and onTabChanged
	 * skips saving while it is null.
	 */
	private GetHeartRemindRequest.AddHeartLastTimeResponse res;			//心语提醒
	private GetHeartRemindRequest getHeartRemindRequest;
	
    IntentFilter intentFilter;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.main_activity);

		UmengUpdateAgent.update(this); 
		UmengUpdateAgent.setUpdateOnlyWifi(false);  
		// CreateTab must run before anything calls notifyMoveBar usefully, because it is what sets
		// canSettab.
		CreateTab();
        intentFilter = new IntentFilter();
        intentFilter.addAction("Update_TAB");  
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(updateTabReceiver, intentFilter);    
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateTabReceiver);  
	}
	
	/**
	 * On "Update_TAB", reloads the stored last time and answered id for the current user and
	 * resends the reminder request, so the badge is refreshed without recreating the tabs.
	 */
	BroadcastReceiver updateTabReceiver = new BroadcastReceiver() {  
      @Override  
      public void onReceive(Context context, Intent intent) {  
          Log.v("ActivityLinKman", "onReceive called!!!!!!!!!");  
          if ("Update_TAB".equals(intent.getAction())) {  
      		// Preference keys end with the user id, so each user keeps separate values; the
      		// defaults "0000-00-00 00:00:00" and "-1" are used when nothing has been stored yet.
      		String lastTime = BasePerference.getInstance().getString("heartRemindLastTime" + AppContext.user.getUserId(),"0000-00-00 00:00:00");
    		String answeredId = BasePerference.getInstance().getString("heartRemindAnsweredId" + AppContext.user.getUserId(),"-1");
    		launchAddHeartLastTimeRequest(lastTime,AppContext.user.getUserId()+"",answeredId);       
          }  
      }  
	};
	
	
	/**
	 * Inflates tab_view three times and adds the tabs in the order tag "0", "1", "2", matching the
	 * drs arrays; highlighting is enabled only after all three exist.
	 */
	private void CreateTab() {
		TabHost ab_tab = getTabHost();
		getTabHost().setOnTabChangedListener(new TabClickListener());

		if (ab_tab != null) {
			View view = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
			ImageView image = (ImageView) view.findViewById(R.id.icon);
			Drawable d = getResources().getDrawable(drs[0]);
			image.setImageDrawable(d);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			((TextView) view.findViewById(R.id.text)).setText(R.string.link_man);

			ab_tab.addTab(ab_tab.newTabSpec(LINKMAN)
					.setIndicator(view)
					.setContent(new Intent(this, ActivityLinKman.class)));
			overridePendingTransition(R.anim.fade, R.anim.hold);
			
			view = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
			ImageView image1 = (ImageView) view.findViewById(R.id.icon);
			d = getResources().getDrawable(drs[1]);
			image1.setImageDrawable(d);
			image1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Assigned before the request below is launched, so the callback that toggles the
			// badge finds this field already set; the local image1 above shadows it and only holds
			// the icon.
			this.image1 = (ImageView) view.findViewById(R.id.icon1);
			
			//加载心语提醒
			String lastTime = BasePerference.getInstance().getString("heartRemindLastTime" + AppContext.user.getUserId(),"0000-00-00 00:00:00");
			String answeredId = BasePerference.getInstance().getString("heartRemindAnsweredId" + AppContext.user.getUserId(),"-1");
			launchAddHeartLastTimeRequest(lastTime,AppContext.user.getUserId()+"",answeredId);
			
			((TextView) view.findViewById(R.id.text)).setText(R.string.tree_hole);
			ab_tab.addTab(ab_tab.newTabSpec(TREEHOLE)
					.setIndicator(view)
					.setContent(new Intent(this, ActivityTreeHole.class)));
			overridePendingTransition(R.anim.fade, R.anim.hold);

			view = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
			ImageView image2 = (ImageView) view.findViewById(R.id.icon);
			d = getResources().getDrawable(drs[2]);
			image2.setImageDrawable(d);
			image2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			Intent loginIntent = new Intent(this, MySelfActivity.class);
			((TextView) view.findViewById(R.id.text)).setText(R.string.my);
			ab_tab.addTab(ab_tab.newTabSpec(MY).setIndicator(view).setContent(loginIntent));
			overridePendingTransition(R.anim.fade, R.anim.hold);
			
			// Until now notifyMoveBar has done nothing, even if TabHost fired the change listener
			// while tabs were being added; the explicit call then highlights tab "0".
			canSettab =true;
			notifyMoveBar(LINKMAN);
		}
	}
	
	/**
	 * When the tab tagged "1" is selected and a response exists, saves its last time and last id
	 * for the current user, then recolours the tabs.
	 */
	private class TabClickListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			// Integer.valueOf would throw NumberFormatException on a non-numeric tag; all three
			// tags are digits.
			if(Integer.valueOf(tabId)==1)
			{
				if(res != null)
				{
					BasePerference.getInstance().save("heartRemindLastTime" + AppContext.user.getUserId(),res.getLastTime());
					BasePerference.getInstance().save("heartRemindAnsweredId" + AppContext.user.getUserId(),res.getLastId()+"");
				}
			}
			notifyMoveBar(tabId);
		}
	}
	
	boolean canSettab;
	/**
	 * For tag "2", child 2 gets drs_selected[2] and the common_titlebg colour, while children 0
	 * and 1 get drs[0], drs[1] and gray_text.
	 */
	private void notifyMoveBar(String currentTabTag) {
		if (canSettab) {
			int index = Integer.valueOf(currentTabTag);
			TabHost ab_tab = getTabHost();
			// The child count must not exceed 3, the length of drs and drs_selected.
			for (int i = 0; i < ab_tab.getTabWidget().getChildCount(); i++) {
				View view = ab_tab.getTabWidget().getChildAt(i);
				ImageView image = (ImageView) view.findViewById(R.id.icon);
				TextView tv = (TextView) view.findViewById(R.id.text);
				if (i == index) {
					image.setImageResource(drs_selected[i]);
					tv.setTextColor(getResources().getColor(R.color.common_titlebg)); 
				} else {
					image.setImageResource(drs[i]);
					tv.setTextColor(getResources().getColor(R.color.gray_text)); 
				}
			}
		}
	}
	

	/**
	 * 提交上次心语提醒时间，并接收回执
	 */
    private void launchAddHeartLastTimeRequest(String lastTime,String userId,String answeredId){                   
	    // Each call replaces the held request reference. On failure, or when the data has another
	    // type, nothing is saved and the badge keeps its current state.
	    getHeartRemindRequest = new GetHeartRemindRequest(lastTime,userId,answeredId);
	    getHeartRemindRequest.StartRequest(new IResponseListener() {
			
			@Override
			public void onRequestComplete(BaseResponse response) {
				if (response.isSuccess()&& response.getData()!=null&&response.getData() instanceof GetHeartRemindRequest.AddHeartLastTimeResponse) {
					getHeartRemindRequest = null;
					res = (GetHeartRemindRequest.AddHeartLastTimeResponse) response.getData();
					BasePerference.getInstance().save("heartRemindLastTime" + AppContext.user.getUserId(),res.getLastTime());
					BasePerference.getInstance().save("heartRemindAnsweredId" + AppContext.user.getUserId(),res.getLastId()+"");
					res.getHeartCount();
					// A count of 3 makes the badge VISIBLE; a count of 0 or less hides it with
					// GONE.
					if(res.getHeartCount() > 0)
					{
						image1.setVisibility(View.VISIBLE);
					}else {
						image1.setVisibility(View.GONE);
					}
				}
			}
		});
    }
	
	/**
	 * Back key presses never reach the default handling: the press opens the exit dialog, and
	 * finishing happens only through that dialog's OK button.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 System.out.println("4--------------------"+event.getKeyCode()+"---------------------"+event.getAction());
		 long exitTime = 0;
		// Only ACTION_DOWN is handled, so one press opens one dialog; the matching ACTION_UP goes
		// on to super.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {//排除KeyUp事件
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				openAlertDialog();
			}
			// Returning true consumes the event, which stops the default Back behaviour from
			// closing the activity.
			return true;
		}
		return super.dispatchKeyEvent(event);

	}
	
	/**
	 * 退出弹框
	 */
	private void openAlertDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		dialog.setView(view);
		// The dialog is shown before its texts and listeners are set; both act on the same
		// inflated view, so the changes appear in the shown dialog.
		dialog.show();
		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("温馨提示");
		TextView txtchgedpay = (TextView) view.findViewById(R.id.txtchgedpay);
		txtchgedpay.setText("您确定要退出知心话APP吗？");
		Button btnOk = (Button) view.findViewById(R.id.btnok);
		btnOk.setText("确定");
		Button btnCancel = (Button) view.findViewById(R.id.btncancel);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Closes the dialog first, then finishes the tab host activity itself.
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
}
