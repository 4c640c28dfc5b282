/*
 * Logs a user in with phone and password. Both are posted as form fields to URL_BASE plus
 * GET_LOGINCOUNSELOR_COUNSELOR. createParser returns the nested parser, which converts a non-null
 * JSON body into LoginUserResponse carrying the logged-in User.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.User;

public class LoginUserRequest extends AbstractRequester {

	private String phone;
	private String password;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_LOGINCOUNSELOR_COUNSELOR);
		// Adds phone, then password, as POST fields taken unchanged from the constructor.
		data.addPostParam("phone", phone);
		data.addPostParam("password", password);
		// setGet(false) keeps the credentials in the POST form.
		data.setGet(false);
		return data;
	}

	public LoginUserRequest(String phone, String password) {
		this.phone = phone;
		this.password = password;
	}

	@Override
	protected AbstractParser createParser() {
		return new LoginUserParser();
	}

	public static class LoginUserParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			LoginUserResponse response = null;
			// Conversion runs only for a non-null body. A null body makes the result null.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						LoginUserResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * The user field is filled from the reply's user key. Callers should check getUser for null
	 * before use.
	 */
	public static class LoginUserResponse {
		private User user;

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}
	}
}
