package com.wellara.user.model;

import java.io.Serializable;

/**
 * Serializable bean for one answer to a post: its own id, the post it belongs to, the answering
 * counselor id, text, answer time and a read flag.
 */
public class PostAnswer implements Serializable{
	
	private static final long serialVersionUID = -1360192390320540283L;

	private Long postAnswerId;
	
	/**
	 * Defaults to false until set, so a freshly built answer counts as unread.
	 */
	private boolean hasRead;
	
	public Long getPostAnswerId() {
		return postAnswerId;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public void setPostAnswerId(Long postAnswerId) {
		this.postAnswerId = postAnswerId;
	}

	/**
	 * These fields are declared after some accessors, but Java ignores that order, and
	 * serialization is unaffected.
	 */
	private Long postId;

	private Long answerCounselorId;
	
	private String content;
	
	private String answerTime;

	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

	public Long getAnswerCounselorId() {
		return answerCounselorId;
	}

	public void setAnswerCounselorId(Long answerCounselorId) {
		this.answerCounselorId = answerCounselorId;
	}	
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}
}
