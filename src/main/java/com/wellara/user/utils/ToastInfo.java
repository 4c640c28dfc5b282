/*
 * Keeps one shared Toast, created with the context of the first getInstance call, so each new
 * message replaces the one on screen instead of waiting behind it.
 */
package com.wellara.user.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastInfo {
	private Toast toast;
	private static ToastInfo instance = null;

	public void setText(String info) {
		toast.setText(info);
	}

	public void setText(int id) {
		toast.setText(id);
	}

	/**
	 * A toast already on screen is cancelled first, so showing restarts it with the current text.
	 */
	public void show() {
		if (toast.getView().isShown()) {
			toast.cancel();
		}
		toast.show();
	}

	public void cancel() {
		if (toast.getView().isShown()) {
			toast.cancel();
		}
	}

	public void setGravity(int gravity, int xOffset,
	int yOffset) {
		if (toast != null) {
			toast.setGravity(gravity, xOffset, yOffset);
		}
	}
	public void setView(LinearLayout ll) {
		if(toast!=null){
			toast.setView(ll);
		}
	}
	private ToastInfo(Context context) {
		// Sets the shared instance itself; getInstance relies on this.
		instance = this;
		toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	}

	public static ToastInfo getInstance(Context context) {
		if (instance == null) {
			synchronized (ToastInfo.class) {
				if (instance == null) {
					new ToastInfo(context);
				}
			}
		}

		return instance;
	}
}
