package com.wellara.user.model;

/**
 * A tree-hole post with its author's name and head picture.
 */
public class AuditPost {

	private Post post;
	private String nickName;
	private String headImageUrl;

	public Post getPost() {
		return post;
	}
	public void setPost(Post post) {
		this.post = post;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public String getNickName() {
		return nickName;
	}
}
