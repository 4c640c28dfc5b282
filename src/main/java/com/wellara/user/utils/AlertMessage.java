/*
 * Shows a long message to the user as a toast: the platform default when customed is false, or
 * else a toast whose view is a padded, white-text TextView built once and kept for reuse.
 */
package com.wellara.user.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.Tools;

import java.lang.ref.WeakReference;

public class AlertMessage {
	/**
	 * Held weakly so the cached view can be reclaimed; when it is, the next call builds a new one.
	 */
	private static WeakReference<TextView> view;
	public static boolean customed = false;

	public static void show(Context context, String message) {
		if (customed) {
			show(context, message, Toast.LENGTH_LONG);
		} else {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	public static void show(Context context, String message, int length) {
		try {
			TextView toastMsg;
			if (view != null && view.get() != null) {
				toastMsg = view.get();
			} else {
				toastMsg = new TextView(context);
				int padding8dp = Tools.getPixelByDip(context, 8);
				int padding15dp = Tools.getPixelByDip(context, 15);
				toastMsg.setPadding(padding15dp, padding8dp, padding15dp,
						padding8dp);
				toastMsg.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				int height = Tools.getPixelByDip(context, 30);
				toastMsg.setMinHeight(height);
				toastMsg.setText(message);
				toastMsg.setTextColor(Color.WHITE);
				view = new WeakReference<TextView>(toastMsg);
			}
			
			Toast toast = new Toast(context);
			// Set again on every call because a reused view still shows the previous message.
			toastMsg.setText(message);
			toast.setView(toastMsg);
			toast.setDuration(length);
			toast.show();
		} catch (Exception e) {
		}
	}
}
