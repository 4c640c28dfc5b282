package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng's share SDK, which is not served: gives the share service.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
