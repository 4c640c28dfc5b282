/*
 * Sends a single key/value change for a user to the GET_CHANDECOUNSELORDATA_COUNSELOR endpoint.
 * createSendData posts userId, key and value exactly as given, and createParser supplies a
 * ChangeCounselorDataParser that hands a non-null body to GlobalGSon.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class ChangeCounselorDataRequest extends AbstractRequester {
	private String userId;
	private String key;
	private String value;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE+WellaRaUserRequestData.GET_CHANDECOUNSELORDATA_COUNSELOR);
		request.addPostParam("userId", userId);
		// key and value are both free strings; nothing here limits which keys are allowed, and one
		// request carries one pair, so several changes need several requests.
		request.addPostParam("key", key);
		request.addPostParam("value", value);
		request.setGet(false);
		return request;
	}

	/**
	 * @param userId
	 * @param key
	 * @param value
	 */
	public ChangeCounselorDataRequest(String userId, String key, String value) {
		this.userId = userId;
		this.key = key;
		this.value = value;
	}

	@Override
	protected AbstractParser createParser() {
		return new ChangeCounselorDataParser();
	}
	
	public static class ChangeCounselorDataParser extends ResponseParser{

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			ChangeCounselorDataParser response = null;
			// A null body short-circuits to a null result.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						ChangeCounselorDataParser.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}

}
