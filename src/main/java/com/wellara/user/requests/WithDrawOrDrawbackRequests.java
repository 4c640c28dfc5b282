/*
 * Sends a withdrawal or drawback as a POST with six form fields, among them a fee, bank details
 * and a password, to the matching endpoint, and parses the JSON reply. The constructor stores the
 * fields, createSendData copies them into a WellaRaUserRequestData, and createParser supplies the
 * nested parser.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class WithDrawOrDrawbackRequests extends AbstractRequester {
	private String type;
	private String userId;
	private String nickName;
	private String fee;
	private String bankInfo;
	private String password;

	@Override
	protected HttpRequestData createSendData() {
		// The data is typed as HttpRequestData, so each addPostParam call needs a cast; any null
		// field is left out of the body.
		HttpRequestData data = new WellaRaUserRequestData(WellaRaUserRequestData.URL_BASE
				+ WellaRaUserRequestData.WITH_DRAWOR_DRAWBACK);
		((WellaRaUserRequestData) data).addPostParam("type", type);
		((WellaRaUserRequestData) data).addPostParam("userId", userId);
		((WellaRaUserRequestData) data).addPostParam("nickName", nickName);
		((WellaRaUserRequestData) data).addPostParam("fee", fee);
		((WellaRaUserRequestData) data).addPostParam("bankInfo", bankInfo);
		((WellaRaUserRequestData) data).addPostParam("password", password);
		data.setGet(false);
		return data;
	}

	public WithDrawOrDrawbackRequests(String type, String userId, String nickName, String fee,
			String bankInfo, String password) {
		this.type = type;
		this.userId = userId;
		this.nickName = nickName;
		this.fee = fee;
		this.bankInfo = bankInfo;
		this.password = password;

	}

	@Override
	protected AbstractParser createParser() {
		return new WithDrawOrDrawbackParser();
	}

	public static class WithDrawOrDrawbackParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String jsonString) {
			// Returns null for a null body; otherwise Gson maps the JSON onto the response class,
			// which declares no fields, so the result carries no data.
			WithDrawOrDrawbackResponse response = null;
			if (jsonString != null) {
				response = GlobalGSon.getInstance().fromJson(jsonString, WithDrawOrDrawbackResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String fakeString) {
			return null;
		}

	}

	public static class WithDrawOrDrawbackResponse {
	}
}
