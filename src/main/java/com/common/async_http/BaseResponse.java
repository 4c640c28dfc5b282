package com.common.async_http;

/**
 * The reply envelope {"status":0,"msg":…,"data":…}. Status 0 is a success; a new response, such
 * as the one a timeout gives, is not.
 */
public class BaseResponse {
	private int status = -1;
	private String msg;
	private Object data;
	private transient Exception exception;
	private transient int size = -1;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return status == 0;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
