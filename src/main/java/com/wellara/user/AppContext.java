/*
 * Process-wide state lives in public static fields that activities read and replace directly.
 * onCreate runs before any activity: it sets the instance, installs the crash handler, sets up
 * image loading, and restores the user saved under "user".
 */
package com.wellara.user;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.Log.UncaughtExceptionHandler;
import com.common.json.GlobalGSon;
import com.common.perference.BasePerference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wellara.user.model.Call;
import com.wellara.user.model.DealDetail;
import com.wellara.user.model.User;

/**
 * The application: holds the logged-in user and the shared UI helpers, installs the crash
 * handler, sets up Universal Image Loader and restores the user saved under "user".
 */
public class AppContext extends Application {

	/**
	 * Null when nobody is logged in; logout sets it to null, and ChooseCityActivity updates its
	 * location.
	 */
	public static User user;
	public static ProgressDialog progressDialog;
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static Call call;
	public static DealDetail time;

	/**
	 * Null until onCreate runs; volatile so that other threads see it once set.
	 */
	private static volatile AppContext instance;

	public DisplayImageOptions options;

	public static AppContext getInstance() {
		return instance;
	}

	public Context getContext() {
		return getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before the BasePerference.getInstance() call below, which reads this instance.
		instance = this;
		// Installed before the rest of setup, so failures later in onCreate reach it too.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.h)
				.showImageForEmptyUri(R.drawable.h).showImageOnFail(R.drawable.h)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// The options become the defaults, so display calls made without their own options get the
		// same placeholder and caching.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
		// Restoring on each process start keeps a login across restarts; logout and the city
		// update keep this key current.
		user = GlobalGSon.getInstance().fromJson(
				BasePerference.getInstance().getString("user", ""), User.class);
	}
}
