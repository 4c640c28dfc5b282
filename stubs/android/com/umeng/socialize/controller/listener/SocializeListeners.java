package com.umeng.socialize.controller.listener;

/**
 * Stand-in for the listeners of Umeng's share SDK.
 */
public class SocializeListeners {

	public interface SnsPostListener {
		/** The share is over; msg tells the user how it went. */
		void onComplete(String msg);
	}
}
