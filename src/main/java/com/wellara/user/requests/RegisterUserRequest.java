/*
 * Registers a new user account. Four values from the constructor are posted to URL_BASE plus
 * GET_REGISTER_USER. createParser supplies the nested parser, which converts a non-null JSON body
 * into RegisterUserResponse carrying the created User.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.User;

public class RegisterUserRequest extends AbstractRequester {
	private String phone;
	private String smsVerifyCode;
	private String password;
	private String nickName;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_REGISTER_USER);
		// The form keys here (phone, smsVerifyCode, password, nickName) must match what the server
		// expects. The values pass through unchanged.
		data.addPostParam("phone", phone);
		data.addPostParam("smsVerifyCode", smsVerifyCode);
		data.addPostParam("password", password);
		data.addPostParam("nickName", nickName);
		data.setGet(false);
		return data;
	}

	/**
	 * Arguments follow the same order as the form fields: phone, smsVerifyCode, password,
	 * nickName.
	 */
	public RegisterUserRequest(String phone, String smsVerifyCode,
			String password, String nickName) {
		this.phone = phone;
		this.smsVerifyCode = smsVerifyCode;
		this.password = password;
		this.nickName = nickName;
	}

	@Override
	protected AbstractParser createParser() {
		return new RegisterUserParser();
	}

	public static class RegisterUserParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			RegisterUserResponse response = null;
			// A null body gives a null result. Otherwise the JSON is mapped by field name.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						RegisterUserResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * The user field is read from the reply's user key. If it is absent and left unset, getUser
	 * returns null.
	 */
	public static class RegisterUserResponse {
		private User user;

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}
	}
}
