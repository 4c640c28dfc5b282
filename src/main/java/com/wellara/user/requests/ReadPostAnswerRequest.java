/*
 * Marks a post answer as read for a user. The request posts userId and postAnswerId to URL_BASE
 * plus READ_POST_ANSWER. Every method of its parser returns null, so callers receive no parsed
 * payload from this request.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

/**
 * 用户读取帖子回复（按用户id和回复id）
 */
public class ReadPostAnswerRequest extends AbstractRequester {
	private String userId;
	private String postAnswerId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.READ_POST_ANSWER);
		// Both ids are sent unchanged as POST form fields.
		data.addPostParam("userId", userId);
		data.addPostParam("postAnswerId", postAnswerId);
		data.setGet(false);
		return data;
	}

	public ReadPostAnswerRequest(String userId, String postAnswerId) {
		this.userId = userId;
		this.postAnswerId = postAnswerId;
	}

	@Override
	protected AbstractParser createParser() {
		return new ReadPostAnswerParser();
	}

	public static class ReadPostAnswerParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// The reply body is ignored and the result is always null, whatever the server sends.
			return null;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
	}
}
