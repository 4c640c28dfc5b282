/*
 * Fetches the users listed under one post's hugs. Only the post id is sent, as a POST field, to
 * URL_BASE plus GET_POST_HUG. createParser supplies the nested parser, which converts a non-null
 * JSON body into GetUserListResponse, holding a list of User objects and a hasMore flag.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.User;

import java.util.List;

public class GetPostHugUserListRequest extends AbstractRequester {
	private String postId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_POST_HUG);
		data.addPostParam("postId", postId);
		// Sends as POST, in line with the single addPostParam call.
		data.setGet(false);
		return data;
	}

	public GetPostHugUserListRequest(String postId) {
		this.postId = postId;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetPostHugUserListParser();
	}

	public static class GetPostHugUserListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			GetUserListResponse response = null;
			// A null body returns null with no conversion attempted, so callers must handle a null
			// result.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetUserListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
	}

	/**
	 * The JSON keys must be list and hasMore to fill these fields. If the converter leaves them
	 * unset, hasMore stays false and list stays null, so check list before iterating.
	 */
	public static class GetUserListResponse {
		private List<User> list;
		private boolean hasMore;

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<User> getList() {
			return list;
		}

		public void setList(List<User> list) {
			this.list = list;
		}
	}
}
