package com.wellara.user.model;

import java.io.Serializable;

/**
 * One line of the user's account: 0 提现, 1 收入, 2 充值, 3 消费.
 */
public class Deal implements Serializable {

	private static final long serialVersionUID = 2376868140726988361L;

	private Long dealId;
	private Integer type;
	private String time;
	private Double value;
	private Double balance;

	public Long getDealId() {
		return dealId;
	}

	public void setDealId(Long dealId) {
		this.dealId = dealId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}
}
