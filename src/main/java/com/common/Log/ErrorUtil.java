package com.common.Log;

import android.content.Context;

public class ErrorUtil {

	/**
	 * The app's label, fit for a file name; the package name when it has none.
	 */
	public static String getApplicationName(Context context) {
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		String name = label == null ? "" : label.toString().replaceAll("[^\\w\\u4e00-\\u9fa5.-]", "");
		return name.length() == 0 ? context.getPackageName() : name;
	}
}
