/*
 * Serializable bean for one money movement. It holds a type code, an amount, the resulting
 * balance, the source account, card and user text, a pay mode and two time strings. Each field is
 * set and read through its own getter and setter, with no checks or conversion.
 */
package com.wellara.user.model;

import java.io.Serializable;

public class DealDetail implements Serializable{

	/**
	 * A fixed serial id lets instances written by one build of this class be read by another build
	 * with compatible fields.
	 */
	private static final long serialVersionUID = -6175854272791800168L;
	
	private String callUser;

	private String aliPayNumber;

	/**
	 * The codes are plain ints defined by the code that fills them in, and this class never checks
	 * them.
	 */
	private int type;

	/**
	 * Amounts and balance are doubles, so sums of many entries can pick up binary rounding such as
	 * 0.1 + 0.2 != 0.3.
	 */
	private double value;

	private double balance;

	private String comeFromAccount;

	private String bankCardInfo;

	private String userInfo;

	/**
	 * Both times are stored as already-formatted strings, and nothing here parses or validates
	 * them.
	 */
	private String time;

	private String payMode;

	private String callTime;

	public String getCallUser() {
		return callUser;
	}

	public void setCallUser(String callUser) {
		this.callUser = callUser;
	}

	public String getAliPayNumber() {
		return aliPayNumber;
	}

	public void setAliPayNumber(String aliPayNumber) {
		this.aliPayNumber = aliPayNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getComeFromAccount() {
		return comeFromAccount;
	}

	public void setComeFromAccount(String comeFromAccount) {
		this.comeFromAccount = comeFromAccount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public String getCallTime() {
		return callTime;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public String getBankCardInfo() {
		return bankCardInfo;
	}

	public void setBankCardInfo(String bankCardInfo) {
		this.bankCardInfo = bankCardInfo;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

}
