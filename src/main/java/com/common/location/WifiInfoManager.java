package com.common.location;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Holds the WifiManager whose scan results (nearby access points) a cell locator reads. The
 * present {@link CellLocationManager} takes its fix from the platform instead and does not read
 * it.
 */
public class WifiInfoManager {

	private final WifiManager wifiManager;

	public WifiInfoManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

}
