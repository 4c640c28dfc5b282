/*
 * Read-only counsellor profile: getters only, Serializable under a fixed serialVersionUID, so
 * adding or removing fields does not by itself stop older serialized instances from being read.
 */
package com.wellara.user.model;

import java.io.Serializable;

/**
 * A counsellor (type 0 心理咨询师, 1 知心顾问), as the back end sends it.
 */
public class Counselor implements Serializable {

	private static final long serialVersionUID = 837614594946225310L;

	private Long userId;
	/**
	 * Boxed Integer: getType may return null, so compare with equals or check for null before
	 * unboxing to tell 0 from 1.
	 */
	private Integer type;
	private String nickName;
	private Integer sex;
	private String birthDay;
	private String location;
	private String headImgUrl;
	private String certificateImgUrls;
	/**
	 * price may be null; check it before passing it to a method taking a primitive double such as
	 * LogUtils.getDoubleRound.
	 */
	private Double price;
	/**
	 * Boolean wrappers: a missing flag reads as null, not false, so test them with
	 * Boolean.TRUE.equals(...).
	 */
	private Boolean isOpenService;
	private Boolean isAllDay;
	/**
	 * Kept as text; LogUtils.isInDates compares such strings character by character, so they must
	 * be zero-padded "HH:mm", e.g. "09:00" not "9:00", for its result to hold.
	 */
	private String serviceStartTime;
	private String serviceEndTime;
	/**
	 * Primitive int, unlike its neighbours: when no value is set it stays 0 rather than null.
	 */
	private int credits;
	private Integer level;
	private String bachelor;
	private String experienceYear;
	private String intelligence;
	private String certificateNumber;
	private String major;
	private String profession;
	private String skills;
	private String selfIntroduction;
	private Integer callMinutes;
	private String registerTime;
	private String loginTime;

	public Integer getLevel() {
		return level;
	}

	public Integer getSex() {
		return sex;
	}

	public String getMajor() {
		return major;
	}

	public String getCertificateImgUrls() {
		return certificateImgUrls;
	}

	public Double getPrice() {
		return price;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public String getNickName() {
		return nickName;
	}

	public String getServiceStartTime() {
		return serviceStartTime;
	}

	public String getIntelligence() {
		return intelligence;
	}

	public Integer getType() {
		return type;
	}

	public int getCredits() {
		return credits;
	}

	public String getSkills() {
		return skills;
	}

	public Boolean getIsAllDay() {
		return isAllDay;
	}

	public Long getUserId() {
		return userId;
	}

	public String getCertificateNumber() {
		return certificateNumber;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getLocation() {
		return location;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getSelfIntroduction() {
		return selfIntroduction;
	}

	public String getProfession() {
		return profession;
	}

	public String getExperienceYear() {
		return experienceYear;
	}

	public String getServiceEndTime() {
		return serviceEndTime;
	}

	public Boolean getIsOpenService() {
		return isOpenService;
	}

	public Integer getCallMinutes() {
		return callMinutes;
	}

	public String getBachelor() {
		return bachelor;
	}
}
