/*
 * Read-only, Serializable recharge record with getters only.
 */
package com.wellara.user.model;

import java.io.Serializable;

/**
 * A recharge order and its payment.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 2762321507095186232L;

	private String aliPayNumber;
	private String orderId;
	/**
	 * totalFee is a boxed Double, null when not set, so check it before unboxing or formatting.
	 */
	private Double totalFee;
	private String buyerEmail;
	/**
	 * confirmTime is kept as a plain String; no date parsing happens here.
	 */
	private String confirmTime;

	public String getOrderId() {
		return orderId;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public String getAliPayNumber() {
		return aliPayNumber;
	}

	public Double getTotalFee() {
		return totalFee;
	}

	public String getBuyerEmail() {
		return buyerEmail;
	}
}
