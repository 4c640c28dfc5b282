/*
 * Checks whether a phone number is already registered for a user type. phoneNumber and userType
 * are posted to URL_BASE plus JUDGE_PHONENUMBER, and the nested parser maps a non-null JSON body
 * onto PhoneNumberExistResponse, which exposes a single boolean.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class PhoneNumberExistRequest extends AbstractRequester {
	private String phoneNumber;
	/**
	 * userType is a String here and is sent as given, with no conversion such as String.valueOf.
	 */
	private String userType;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.JUDGE_PHONENUMBER);
		data.addPostParam("phoneNumber", phoneNumber);
		data.addPostParam("userType", userType);
		data.setGet(false);
		return data;
	}

	public PhoneNumberExistRequest(String phoneNumber, String userType) {
		this.phoneNumber = phoneNumber;
		this.userType = userType;
	}

	@Override
	protected AbstractParser createParser() {
		return new PhoneNumberExistParser();
	}

	public static class PhoneNumberExistParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			PhoneNumberExistResponse response = null;
			if (body != null) {
				// Only a non-null body is converted. A null body leaves the result null, so
				// callers should not read isExist from it.
				response = GlobalGSon.getInstance().fromJson(body,
						PhoneNumberExistResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	public static class PhoneNumberExistResponse {
		/**
		 * The converter fills this field by its name, so the reply key is isExist. If it is left
		 * unset, the field defaults to false, meaning "not registered".
		 */
		private boolean isExist;

		public boolean isExist() {
			return isExist;
		}

		public void setExist(boolean isExist) {
			this.isExist = isExist;
		}
	}
}
