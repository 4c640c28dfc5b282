/*
 * Base activity for the app's screens, providing broadcast receivers, a loading dialog and
 * keyboard helpers. onCreate registers a connectivity receiver and an operation receiver, and
 * onDestroy unregisters both, so each live instance hears the operation broadcast.
 * finishAllActivities packs a "finish" flag into a Bundle and broadcasts it, and each registered
 * instance then reaches onNotifiedOpAction and finishes itself. onResume and onPause report to the
 * MobclickAgent analytics agent, and onPause also sets the exit animation.
 */
package com.wellara.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.wellara.user.R;
import com.wellara.user.widget.NetReceiver;

public class RootActivity extends Activity
{
	public static final int MY_RUN_DIALOG = 1000;
	public static final int MSG_MISSDIALOG = 1001;

	protected boolean shouldLock = true;
	public int IS_CAN_ACTION = 0;
	private ProgressDialog dialog;
	protected Handler handler;
	public AsyncTask myThread;
	public static boolean isActive = true;
	
	NetReceiver mReceiver = new NetReceiver();
	IntentFilter mFilter = new IntentFilter();
	/**
	 * Unwraps the "bundle" extra that sendOperation attaches and passes it to onNotifiedOpAction.
	 */
	BroadcastReceiver mOpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onNotifiedOpAction(intent.getBundleExtra("bundle"));
		}
	};
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	    mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(mReceiver, mFilter);
	    // Both receivers are registered per instance and must be unregistered in onDestroy; the
	    // operation action is a static field, so it is set before any instance exists.
	    registerReceiver(mOpReceiver, new IntentFilter(OP_RECEIVED));
		
	}
	
	private static String OP_RECEIVED = "android.provider.Telephony.OP_RECEIVED";
	public static long locktime = 0L;

	/**
	 * Subclasses may override this to handle other keys; a null bundle is ignored, and only a true
	 * "finish" entry closes the activity.
	 */
	protected void onNotifiedOpAction(Bundle opParams)
	{
		if (opParams == null)
		{
			return;
		}
		if (opParams.getBoolean("finish", false))
		{
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// showDialog calls this only the first time an id is shown and reuses the built dialog
		// until removeDialog drops it.
		if (id == MY_RUN_DIALOG)
		{
			dialog = new ProgressDialog(this);
			dialog.setMessage("加载中，请稍后...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		else if (id == MSG_MISSDIALOG)
		{
			dialog.dismiss();

		}
		return super.onCreateDialog(id);
	}

	public void finishAllActivities()
	{
		Bundle b = new Bundle();
		b.putBoolean("finish", true);
		sendOperation(b);
	}

	public void showMyDialog(int dialog, AsyncTask thread)
	{
		// Stores the task in myThread and shows the dialog unless the id is 0; any exception from
		// showDialog is ignored.
		myThread = thread;
		if (dialog != 0)
		{
			try
			{
				showDialog(dialog);
			}
			catch (Exception e)
			{
			}
		}

	}

	public void showMyDialog(int dialog)
	{
		try
		{
			showDialog(dialog);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void dismissMyDialog(int dialog)
	{
		try
		{
			// Removing after dismissing makes the next showDialog rebuild the dialog through
			// onCreateDialog; dismissing an id never shown throws, and the catch swallows that.
			super.dismissDialog(dialog);
			super.removeDialog(dialog);
		}
		catch (Exception e)
		{
		}
	}

	public void sendOperation(Bundle opParams)
	{
		Intent sendIntent = new Intent(OP_RECEIVED);
		sendIntent.putExtra("bundle", opParams);
		sendBroadcast(sendIntent);
	}

	public void closeInputMethod(IBinder token)
	{
		try
		{
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{

		}
	}

	public void openInputMethod(View v)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
		catch (Exception e)
		{
		}
	}

	public boolean isInputMethodVisible()
	{
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// InputMethodManager.isActive() with no argument reports whether any view in the process
		// is active for input.
		return imm.isActive();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Every subclass plays out_to_right when it is paused.
		overridePendingTransition(0, R.anim.out_to_right);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() 
	{
		unregisterReceiver(mReceiver);
		unregisterReceiver(mOpReceiver);
		super.onDestroy();
	}	
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
