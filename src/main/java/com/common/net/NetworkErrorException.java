/*
 * A checked exception that carries only a message string.
 */
package com.common.net;

public class NetworkErrorException extends Exception {

	private static final long serialVersionUID = 5123873422870446153L;

	public NetworkErrorException(String msg) {
		super(msg);
	}
}
