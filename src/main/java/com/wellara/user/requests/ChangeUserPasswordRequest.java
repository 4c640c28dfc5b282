/*
 * Posts a phone number, a new password, an SMS verification code and a pay-password flag to the
 * CHANGE_USER_PASSWORD endpoint. createSendData builds the form from the constructor fields, and
 * the parser from createParser returns null from parseBody, so the reply body is not turned into
 * any object.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class ChangeUserPasswordRequest extends AbstractRequester{
	private String phone;
	private String password;
	private String smsVerifyCode;
	private boolean isPayPassword;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE+WellaRaUserRequestData.CHANGE_USER_PASSWORD);
		request.addPostParam("phone", phone);
		request.addPostParam("password", password);
		request.addPostParam("smsVerifyCode", smsVerifyCode);
		// The boolean becomes the text "true" or "false" through String.valueOf, since post
		// parameters here are strings; for example isPayPassword = true posts isPayPassword=true.
		request.addPostParam("isPayPassword", String.valueOf(isPayPassword));
		request.setGet(false);
		return request;
	}

	/**
	 * @param phone
	 * @param password
	 * @param smsVerifyCode
	 * @param isPayPassword
	 */
	public ChangeUserPasswordRequest(String phone, String password,
			String smsVerifyCode, boolean isPayPassword) {
		this.phone = phone;
		this.password = password;
		this.smsVerifyCode = smsVerifyCode;
		this.isPayPassword = isPayPassword;
	}

	@Override
	protected AbstractParser createParser() {
		return new ChangeUserPasswordParser();
	}

	public static class ChangeUserPasswordParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			return null;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}
}
