/*
 * Serializable bean for one post. It holds the author id, the text and post time, visibility and
 * audit codes, a heart count, and several string fields about counselors, hugs and reads. It also
 * carries a derived unread flag. The class only stores values; it never fills, splits or
 * cross-checks one field against another.
 */
package com.wellara.user.model;

import java.io.Serializable;

public class Post implements Serializable {

	private static final long serialVersionUID = -1907580948350356815L;

	private Long postId;

	private Long userId;

	private String content;

	private String postTime;

	private Integer visibleType;

	/**
	 * Boxed Integer, so it is null until set, and callers that unbox it must handle that.
	 */
	private Integer heartCount;

	/**
	 * Ids and names are kept as single strings; this class does not split them or keep them in
	 * step with each other.
	 */
	private String counselors;

	private Integer auditStatus;

	private String counselorNames;

	private String hugIds;

	private String hugNames;

	/**
	 * This string is stored apart from hasUnread below, and no code here derives one from the
	 * other.
	 */
	private String hasReads;

	/**
	 * A primitive field, so it defaults to false when never set, unlike the boxed fields above.
	 */
	private boolean hasUnread;

	public boolean isHasUnread() {
		return hasUnread;
	}

	public void setHasUnread(boolean hasUnread) {
		this.hasUnread = hasUnread;
	}

	public String getHasReads() {
		return hasReads;
	}

	public void setHasReads(String hasReads) {
		this.hasReads = hasReads;
	}

	public String getHugIds() {
		return hugIds;
	}

	public void setHugIds(String hugIds) {
		this.hugIds = hugIds;
	}

	public String getHugNames() {
		return hugNames;
	}

	public void setHugNames(String hugNames) {
		this.hugNames = hugNames;
	}

	public String getCounselorNames() {
		return counselorNames;
	}

	public void setCounselorNames(String counselorNames) {
		this.counselorNames = counselorNames;
	}

	public Integer getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(Integer auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getCounselors() {
		return counselors;
	}

	public void setCounselors(String counselors) {
		this.counselors = counselors;
	}

	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public Integer getVisibleType() {
		return visibleType;
	}

	public void setVisibleType(Integer visibleType) {
		this.visibleType = visibleType;
	}

	public Integer getHeartCount() {
		return heartCount;
	}

	public void setHeartCount(Integer heartCount) {
		this.heartCount = heartCount;
	}
}
