/*
 * Read-only message record: getters only, no setters or constructor arguments, so other code
 * cannot change an instance.
 */
package com.wellara.user.model;

/**
 * A system message for users.
 */
public class Announcement {

	private Long id;
	private String time;
	private String fromName;
	private Integer userType;
	private Integer msgType;
	/**
	 * msgData1 and msgData2 are boxed, so either getter may return null; unboxing one unchecked
	 * throws NullPointerException.
	 */
	private Integer msgData1;
	private Integer msgData2;
	private String content;

	public Integer getMsgData1() {
		return msgData1;
	}

	public String getFromName() {
		return fromName;
	}

	public Integer getMsgData2() {
		return msgData2;
	}

	public String getTime() {
		return time;
	}

	public Long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public Integer getUserType() {
		return userType;
	}

	public Integer getMsgType() {
		return msgType;
	}
}
