/*
 * Reads and writes strings in the private preferences file "wellara_user". Every getInstance call
 * builds a new wrapper over that same file.
 */
package com.common.perference;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.user.AppContext;

/**
 * The app's saved strings, in one SharedPreferences file.
 */
public class BasePerference {
	private final SharedPreferences preferences;

	private BasePerference(Context context) {
		preferences = context.getSharedPreferences("wellara_user", Context.MODE_PRIVATE);
	}

	/**
	 * Needs AppContext.onCreate to have run, because it takes the context from the application
	 * instance.
	 */
	public static BasePerference getInstance() {
		return getInstance(AppContext.getInstance().getContext());
	}

	public static BasePerference getInstance(Context context) {
		return new BasePerference(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void save(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		preferences.edit().putString(key, value).commit();
	}
}
