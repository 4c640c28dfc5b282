package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK, which is not served and whose service can't be reached: no
 * payment is made, so pay() answers that the order is not paid. Only a test's own call to
 * answerPaid makes it answer paid.
 */
public class PayTask {
	public static final String PAID = "9000";
	public static final String NOT_PAID = "6001";

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the order described by orderInfo, blocking until done; gives PAID or NOT_PAID.
	 */
	public String pay(String orderInfo) {
		return paid ? PAID : NOT_PAID;
	}

	public static void answerPaid(boolean answer) {
		paid = answer;
	}
}
