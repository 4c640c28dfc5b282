package com.wellara.user.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.wellara.user.R;

/**
 * Connectivity receiver registered by every RootActivity for
 * ConnectivityManager.CONNECTIVITY_ACTION. Tells the user with a toast when the network is gone.
 */
public class NetReceiver extends BroadcastReceiver {

	public NetReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast is sticky and is replayed at every registration, that is at every screen
		// opening; only real changes count.
		if (isInitialStickyBroadcast()) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, R.string.noInternet, Toast.LENGTH_SHORT).show();
		}
	}

}
