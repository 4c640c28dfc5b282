/*
 * Posts a token to the GET_TOKENCOUNSELOR_COUNSELOR endpoint and reads the reply into a
 * CheckUserTokenResponse holding a User. createSendData sends only the token field set in the
 * constructor; createParser supplies a CheckUserTokenParser whose parseBody maps the JSON body
 * onto that response class.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.User;

/** 请求验证用户token是否过期 */
public class CheckUserTokenRequest extends AbstractRequester {
	private String token;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_TOKENCOUNSELOR_COUNSELOR);
		request.addPostParam("token", token);
		request.setGet(false);
		return request;
	}

	/**
	 * @param token
	 */
	public CheckUserTokenRequest(String token) {
		this.token = token;
	}

	@Override
	protected AbstractParser createParser() {
		return new CheckUserTokenParser();
	}

	public static class CheckUserTokenParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			CheckUserTokenResponse response = null;
			// A null body yields a null response; a parsed body whose user member is missing gives
			// a response whose getUser returns null, so callers check both levels.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						CheckUserTokenResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * Holds the decoded reply; its only field is the user object.
	 */
	public static class CheckUserTokenResponse {
		private User user;

		/**
		 * @return the user
		 */
		public User getUser() {
			return user;
		}

		/**
		 * @param user
		 *            the user to set
		 */
		public void setUser(User user) {
			this.user = user;
		}

	}

}
