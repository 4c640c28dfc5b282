/*
 * Read-only call record: Serializable, with getters only, so other code cannot change it.
 */
package com.wellara.user.model;

import java.io.Serializable;

/**
 * A paid call between the user and a counsellor.
 */
public class Call implements Serializable {

	private static final long serialVersionUID = 4009878550264512195L;

	private String callId;
	/**
	 * callLong and transferMoney are boxed and may be null; check them before unboxing.
	 */
	private Integer callLong;
	private Double transferMoney;
	private Long receiverId;
	private String endTime;

	public String getCallId() {
		return callId;
	}

	public Long getReceiverId() {
		return receiverId;
	}

	public Double getTransferMoney() {
		return transferMoney;
	}

	public String getEndTime() {
		return endTime;
	}

	public Integer getCallLong() {
		return callLong;
	}
}
