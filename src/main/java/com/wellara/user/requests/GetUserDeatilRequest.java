/*
 * Loads one user's details by id. userId is posted to URL_BASE plus GET_USER_DEATIL, and the
 * nested parser maps a non-null JSON body onto GetUserDeatilResponse, whose user field holds the
 * returned User.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.User;

public class GetUserDeatilRequest extends AbstractRequester {
	private String userId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_USER_DEATIL);
		// The single form field. Its key must stay "userId" for the server to read it.
		data.addPostParam("userId", userId);
		data.setGet(false);
		return data;
	}

	public GetUserDeatilRequest(String userId) {
		this.userId = userId;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetUserDeatilParser();
	}

	public static class GetUserDeatilParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			GetUserDeatilResponse response = null;
			// A null body short-circuits to a null result. Otherwise the reply is converted by
			// field name.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetUserDeatilResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
	}

	/**
	 * The reply's user object is read from the JSON key user. If it is absent and the converter
	 * leaves the field unset, getUser returns null.
	 */
	public static class GetUserDeatilResponse {
		private User user;

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}
	}
}
