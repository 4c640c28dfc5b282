/*
 * A checked exception that carries only a message string; callers must catch or declare it.
 */
package com.common.net;

public class NetworkTimeoutException extends Exception {

	private static final long serialVersionUID = -2711585329532213906L;

	public NetworkTimeoutException(String msg) {
		super(msg);
	}
}
