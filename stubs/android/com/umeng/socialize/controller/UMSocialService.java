package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for Umeng's share service: no share platform is available here, so a share ends at
 * once, telling the listener so.
 */
public class UMSocialService {

	public void share(Context context, SocializeListeners.SnsPostListener listener) {
		listener.onComplete("没有可用的分享平台");
	}
}
