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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}
}
