package com.wellara.user.model;

import java.io.Serializable;

/**
 * A paid call between the user and a counsellor.
 */
public class Call implements Serializable {

	private static final long serialVersionUID = 4009878550264512195L;

	private String callId;
	private Integer callLong;
	private Double transferMoney;
	private Long receiverId;
	private String endTime;
	private String toInstitudeId;

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public Integer getCallLong() {
		return callLong;
	}

	public void setCallLong(Integer callLong) {
		this.callLong = callLong;
	}

	public Double getTransferMoney() {
		return transferMoney;
	}

	public void setTransferMoney(Double transferMoney) {
		this.transferMoney = transferMoney;
	}

	public Long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(Long receiverId) {
		this.receiverId = receiverId;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getToInstitudeId() {
		return toInstitudeId;
	}

	public void setToInstitudeId(String toInstitudeId) {
		this.toInstitudeId = toInstitudeId;
	}
}
