/*
 * Shared mutable static settings: remote host and port, account credentials, an app id, a log tag,
 * a main institution id and two timestamp formats.
 */
package com.wellara.user.model;

import java.text.SimpleDateFormat;

public class Constant {
	public static String CLOOPEN_URL = "app.cloopen.com";

	public static String CLOOPEN_PORT = "8883";

	public static String ACCOUNT_SID = "YOUR_ACCOUNT_SID";

	public static String ACCOUNT_TOKEN = "YOUR_ACCOUNT_TOKEN";

	public static String APPID = "YOUR_APP_ID";

	public static String TAG = "wellara";

	public static Long MAIN_INSITUTION_ID = 1l;

	/**
	 * Two patterns for one instant: this one uses separators, while dateFormatSimple packs the
	 * fields into fourteen digits.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat dateFormatSimple = new SimpleDateFormat(
			"yyyyMMddHHmmss");
}
