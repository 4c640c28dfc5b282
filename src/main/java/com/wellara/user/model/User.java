/*
 * The editable profile fields have getters and setters, while userId, userName, balance,
 * callMinutes, registerTime and loginTime have getters only, so code can change a profile but not
 * those values.
 */
package com.wellara.user.model;

import java.io.Serializable;

/**
 * The logged-in user or another user's public profile, as the back end sends it.
 */
public class User implements Serializable {

	/**
	 * Fixed UID: earlier serialized instances still read after fields change; altering the number
	 * makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1324747786072610798L;

	private Long userId;
	private String userName;
	private String nickName;
	/**
	 * sex is an Integer and may be null.
	 */
	private Integer sex;
	private String birthDay;
	private String location;
	private String selfIntroduction;
	private String headImgUrl;
	/**
	 * balance is boxed and may be null; unboxing it unchecked throws NullPointerException.
	 */
	private Double balance;
	private String payPassword;
	/**
	 * bankInfo is a single String, not a BankInfo; any structure in it must be parsed by whoever
	 * reads it.
	 */
	private String bankInfo;
	private Integer callMinutes;
	private String registerTime;
	private String loginTime;

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getSex() {
		return sex;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getBirthDay() {
		return birthDay;
	}
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public String getSelfIntroduction() {
		return selfIntroduction;
	}
	public void setSelfIntroduction(String selfIntroduction) {
		this.selfIntroduction = selfIntroduction;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}
	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getPayPassword() {
		return payPassword;
	}
	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}

	public String getBankInfo() {
		return bankInfo;
	}
	public void setBankInfo(String bankInfo) {
		this.bankInfo = bankInfo;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getUserName() {
		return userName;
	}

	public Integer getCallMinutes() {
		return callMinutes;
	}

	public Double getBalance() {
		return balance;
	}

	public Long getUserId() {
		return userId;
	}
}
