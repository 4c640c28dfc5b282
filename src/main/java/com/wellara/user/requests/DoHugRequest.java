/*
 * Posts a post id and user id to the DO_HUG endpoint and reads the reply into a GetPostResponse
 * that carries a Post. createSendData builds the form from the constructor fields, and
 * createParser supplies a DoHugParser whose parseBody maps the JSON body onto GetPostResponse.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Post;

public class DoHugRequest extends AbstractRequester{
	private String userId;
	private String postId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE+WellaRaUserRequestData.DO_HUG);
		request.addPostParam("postId", postId);
		request.addPostParam("userId", userId);
		request.setGet(false);
		return request;
	}

	/**
	 * @param postId
	 * @param userId
	 */
	public DoHugRequest(String postId, String userId) {
		// The constructor takes postId first and userId second, the reverse of the field order;
		// both are Strings, so swapped arguments compile but post the wrong ids.
		this.userId = userId;
		this.postId = postId;
	}

	@Override
	protected AbstractParser createParser() {
		return new DoHugParser();
	}
	
	public static class DoHugParser extends ResponseParser{

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			GetPostResponse response = null;
			// A null body gives null without parsing.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetPostResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}
	
	public static class GetPostResponse {
		private Post post;

		/**
		 * @return the post
		 */
		public Post getPost() {
			return post;
		}

		/**
		 * @param post
		 *            the post to set
		 */
		public void setPost(Post post) {
			this.post = post;
		}

	}
}
