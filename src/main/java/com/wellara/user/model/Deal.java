/*
 * Read-only, Serializable account entry with getters only.
 */
package com.wellara.user.model;

import java.io.Serializable;

/**
 * One line of the user's account: 0 提现, 1 收入, 2 充值, 3 消费.
 */
public class Deal implements Serializable {

	private static final long serialVersionUID = 2376868140726988361L;

	private Long dealId;
	/**
	 * Boxed type: compare with equals, e.g. Integer.valueOf(3).equals(getType()) for 消费, since
	 * unboxing a null throws.
	 */
	private Integer type;
	private String time;
	/**
	 * value and balance are Double and may be null.
	 */
	private Double value;
	private Double balance;

	public Long getDealId() {
		return dealId;
	}

	public Double getValue() {
		return value;
	}

	public String getTime() {
		return time;
	}

	public Integer getType() {
		return type;
	}

	public Double getBalance() {
		return balance;
	}
}
