/*
 * Requests an SMS verification code for a phone number. The request posts phone and mode to
 * URL_BASE plus GET_COUNSELORVERIFY_CODE. The nested parser maps the reply onto the shared
 * BaseResponse type only, so callers get the common response fields and no payload specific to
 * this call.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.async_http.BaseResponse;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class GetSMSUserVerifyCodeRequest extends AbstractRequester {
	private String phone;
	private String mode;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_COUNSELORVERIFY_CODE);
		// phone and mode are both sent exactly as given to the constructor, with no formatting or
		// checks here.
		data.addPostParam("phone", phone);
		data.addPostParam("mode", mode);
		data.setGet(false);
		return data;
	}

	public GetSMSUserVerifyCodeRequest(String phone, String mode) {
		this.phone = phone;
		this.mode = mode;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetSMSUserVerifyCodeParser();
	}

	public static class GetSMSUserVerifyCodeParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			BaseResponse response = null;
			// A non-null body is converted to BaseResponse. A null body yields null.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						BaseResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	public static class GetSMSUserVerifyCodeResponse {

	}
}
