/*
 * Serializable record that pairs a counselor id with an institution id and a time string. All
 * three are boxed or String values, so each stays null until it is set.
 */
package com.wellara.user.model;

import java.io.Serializable;

public class Perform implements Serializable{

	private static final long serialVersionUID = -6890330179065778744L;

	private Long counselorId;
	
	private Long instutionId;
	
	private String performTime;

	public Long getCounselorId() {
		return counselorId;
	}

	public void setCounselorId(Long counselorId) {
		this.counselorId = counselorId;
	}
	
	public Long getInstutionId() {
		return instutionId;
	}

	public void setInstutionId(Long instutionId) {
		this.instutionId = instutionId;
	}

	public String getPerformTime() {
		return performTime;
	}

	public void setPerformTime(String performTime) {
		this.performTime = performTime;
	}
}
