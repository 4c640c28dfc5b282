/*
 * Base screen that wraps each inflated layout in a RelativeLayout under a title bar, loads an
 * optional asset font, and offers helpers for font changes, hiding the keyboard and delayed
 * runnables. Subclasses must assign titleLayout before calling setContentView(int), because that
 * method dereferences it and lays the content out below its id. A connectivity broadcast receiver,
 * created in onCreate, is registered and unregistered only through the enable and disable helpers,
 * and it forwards each connectivity broadcast to the overridable onNetworkAvailable hook.
 */
package com.wellara.user.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.Tools;
import com.wellara.user.R;

import java.util.Hashtable;

public class BaseActivity extends RootActivity
{
	public static final String ACTIVITY_ANIM_UP = "up";
	public static final String ACTIVITY_ANIM_DOWN = "down";
	private Hashtable<String, Integer> activityAnims = new Hashtable<String, Integer>();
	
	public Typeface mTypeDigital;
	
	private NetWorkCommingReciever mNetworkReciever;
	
	
	private ImageButton btn_left, btn_right;
	private Button txtBtn_left;
	private RelativeLayout ly_content;
	private View contentView;
	public View titleLayout;
	private FrameLayout mTitleView;
	private RelativeLayout mTitleLayout;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Requested before super.onCreate and before any content is set, since window features
		// cannot be requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.AppTheme);
		
		AssetManager am = getAssets();
		try
		{
			// A missing or unreadable font asset throws a RuntimeException, which is swallowed,
			// leaving mTypeDigital null so changeFont leaves text views unchanged.
			mTypeDigital = Typeface.createFromAsset(am, "font.ttf");
		}
		catch (RuntimeException ex)
		{}
		
		mNetworkReciever = new NetWorkCommingReciever();
	}

	public void hideInputDialog(EditText editText)
	{
		try
		{ 
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0 );
		}
		catch (Exception e)
		{}
	}
	
	protected void setOrientation()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}

	public void changeFont(ViewGroup parent)
	{
		// Walks the view tree depth-first; Button and EditText are TextView subclasses and also
		// get the font, while a null typeface makes every TextView fall through untouched because
		// it is not a ViewGroup.
		for(int i = 0; i < parent.getChildCount(); i++)
		{
			View v = parent.getChildAt(i);
			if(v instanceof TextView && mTypeDigital != null)
			{
				TextView t = (TextView)v;
				t.setTypeface(mTypeDigital);
			}
			else if(v instanceof ViewGroup)
				changeFont((ViewGroup)v);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void setContentView(int resId)
	{
		ly_content = new RelativeLayout(this);
		ly_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		// The title bar is fixed at 48 dip high, converted to pixels for the current screen
		// density.
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Tools.getPixelByDip(BaseActivity.this, 48)));
		ly_content.addView(titleLayout);
		
		contentView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(resId, null);
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // If titleLayout has no id set, this rule has no valid anchor.
        rlParam.addRule(RelativeLayout.BELOW, titleLayout.getId());
        contentView.setLayoutParams(rlParam);
		ly_content.setBackgroundColor(Color.rgb(24, 37, 63));
		ly_content.addView(contentView);
		
		// Passes a View, so the framework overload runs instead of this int version, avoiding
		// recursion.
		setContentView(ly_content);
	}
	
	private class NetWorkCommingReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
            	onNetworkAvailable(); 
            }
		}
	}
	
	public void enableNetworkCommingListener()
	{
		if(mNetworkReciever != null)
		{
			IntentFilter intentFilter = new IntentFilter();  
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        
	        // Each call registers the receiver again, so calls should be paired with
	        // disableNetworkCommingListener.
	        registerReceiver(mNetworkReciever, intentFilter);
		}
	}
	
	public void disableNetworkCommingListener()
	{
		if(mNetworkReciever != null)
		{
			try
			{
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which is caught so disabling without enabling first does nothing.
				unregisterReceiver(mNetworkReciever);
			}
			catch(IllegalArgumentException e)
			{}
		}
	}
	
	protected void onNetworkAvailable()
	{
		; //override this method for processing onNetworkAvailable();
	}
	
	public void delayPost(Runnable runnable, long delayTimeInMillis)
	{
		// A new Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		
		handler.postDelayed(runnable, delayTimeInMillis);
	}
}
