package com.common.net;

/**
 * A reply whose HTTP status is not 200; the body, if any, is kept as the error JSON.
 */
public class ServerErrorException extends Exception {

	private static final long serialVersionUID = 4526213061356418127L;

	private String errordJson;

	public ServerErrorException(String msg) {
		super(msg);
	}

	public ServerErrorException setErrordJson(String errordJson) {
		this.errordJson = errordJson;
		return this;
	}

	public String getErrordJson() {
		return errordJson;
	}
}
