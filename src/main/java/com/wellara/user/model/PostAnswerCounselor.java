/*
 * Serializable pairing of an answer id and read flag with the Counselor object itself rather than
 * only its id.
 */
package com.wellara.user.model;

import java.io.Serializable;

public class PostAnswerCounselor implements Serializable{
	
	private static final long serialVersionUID = -7265309719847930664L;

	/**
	 * A primitive long, so it defaults to 0 when unset, unlike PostAnswer's nullable Long id.
	 */
	private long postAnswerId;
	
	private boolean hasRead;

	private Counselor selor;
	
	public long getPostAnswerId() {
		return postAnswerId;
	}

	public void setPostAnswerId(long postAnswerId) {
		this.postAnswerId = postAnswerId;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public Counselor getSelor() {
		return selor;
	}

	public void setSelor(Counselor selor) {
		this.selor = selor;
	}
	
}
