package com.wellara.user.model;

import java.io.Serializable;

/**
 * A recharge order and its payment.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 2762321507095186232L;

	private String aliPayNumber;
	private String orderId;
	private Double totalFee;
	private String buyerEmail;
	private String confirmTime;

	public String getAliPayNumber() {
		return aliPayNumber;
	}

	public void setAliPayNumber(String aliPayNumber) {
		this.aliPayNumber = aliPayNumber;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(Double totalFee) {
		this.totalFee = totalFee;
	}

	public String getBuyerEmail() {
		return buyerEmail;
	}

	public void setBuyerEmail(String buyerEmail) {
		this.buyerEmail = buyerEmail;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}
}
