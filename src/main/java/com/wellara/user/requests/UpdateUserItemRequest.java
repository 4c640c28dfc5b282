/*
 * Sends a user id, a key and a value as form parameters in a POST to the update-user-item endpoint
 * and supplies the parser for its reply. createSendData joins URL_BASE with the endpoint name and
 * fills the body, while createParser returns the nested parser, which reads the reply as JSON.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class UpdateUserItemRequest extends AbstractRequester {
	private String userId;
	private String key;
	private String value;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(WellaRaUserRequestData.URL_BASE
				+ WellaRaUserRequestData.UPDATE_USER_ITEM);
		// addPostParam skips any null argument, so a null userId, key or value is left out of the
		// body rather than sent as empty.
		data.addPostParam("userId", userId);
		data.addPostParam("key", key);
		data.addPostParam("value", value);
		data.setGet(false);
		return data;
	}

	public UpdateUserItemRequest(String userId, String key, String value) {
		this.userId = userId;
		this.key = key;
		this.value = value;
	}

	@Override
	protected AbstractParser createParser() {
		return new UpdateUserItemParser();
	}

	public static class UpdateUserItemParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String jsonString) {
			if (jsonString != null) {
				UpdateUserItemResponse response = GlobalGSon.getInstance().fromJson(jsonString,
						UpdateUserItemResponse.class);
			}
			return null;
		}

		@Override
		protected Object parseFakeBody(String fakeString) {
			return null;
		}

	}

	public static class UpdateUserItemResponse {
	}
}
