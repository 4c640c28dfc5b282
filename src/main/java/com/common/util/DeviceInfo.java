package com.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.net.Server;

/**
 * What the network looks like to the HTTP layer: Wi-Fi or not, and the WAP proxy of a mobile APN.
 */
public class DeviceInfo {
	private static final DeviceInfo instance = new DeviceInfo();

	public static DeviceInfo getInstance() {
		return instance;
	}

	private NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * A mobile network whose APN sets an HTTP proxy.
	 */
	public boolean isWapApn(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& !Tools.isEmpty(android.net.Proxy.getDefaultHost());
	}

	public Apn getApn(Context context) {
		return new Apn(new Server(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
	}

	public static class Apn {
		private final Server proxyServer;

		Apn(Server proxyServer) {
			this.proxyServer = proxyServer;
		}

		public Server getProxyServer() {
			return proxyServer;
		}
	}
}
