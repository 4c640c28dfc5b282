/*
 * Posts new content with its author's userId and a visibleType to the GET_DOPOST_COUNSELOR
 * endpoint and does not decode the reply. createSendData builds the form from the constructor
 * fields, and DoPostParser returns null from every hook, so no response object is produced.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class DoPostRequest extends AbstractRequester{
	private String content;
	private String userId;
	private String visibleType;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE+WellaRaUserRequestData.GET_DOPOST_COUNSELOR);
		request.addPostParam("content", content);
		request.addPostParam("userId", userId);
		// visibleType is passed through as the caller's string; nothing here restricts it to a set
		// of values.
		request.addPostParam("visibleType", visibleType);
		request.setGet(false);
		return request;
	}

	/**
	 * @param content
	 * @param userId
	 * @param visibleType
	 */
	public DoPostRequest(String content, String userId, String visibleType) {
		this.content = content;
		this.userId = userId;
		this.visibleType = visibleType;
	}

	@Override
	protected AbstractParser createParser() {
		return new DoPostParser();
	}
	
	
	public static class DoPostParser extends ResponseParser{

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
