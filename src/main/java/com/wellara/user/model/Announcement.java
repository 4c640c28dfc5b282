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
	private Integer msgData1;
	private Integer msgData2;
	private String content;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public Integer getMsgData1() {
		return msgData1;
	}

	public void setMsgData1(Integer msgData1) {
		this.msgData1 = msgData1;
	}

	public Integer getMsgData2() {
		return msgData2;
	}

	public void setMsgData2(Integer msgData2) {
		this.msgData2 = msgData2;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
