package com.baidu.sapi2;

/**
 * Stand-in for Baidu's sign-in SDK (SAPI), which is not served: a sign-in service with no one
 * signed in, so HttpEngine sends no BDUSS cookie.
 */
public class SapiAccountManager {
	private static final SapiAccountManager instance = new SapiAccountManager();

	public static SapiAccountManager getInstance() {
		return instance;
	}

	public boolean isLogin() {
		return false;
	}

	public String getSession(String key) {
		return null;
	}
}
