package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update SDK, which is not served: there is no update server, so it finds
 * no update and shows nothing.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}
}
