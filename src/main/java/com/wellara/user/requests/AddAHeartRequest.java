/*
 * Sends postId and counselorId to the GET_ADDAHEART_COUNSELOR endpoint and reads the reply as a
 * heart count. createSendData builds the request from the two constructor fields, and createParser
 * hands back an AddAHeartParser whose parseBody turns the JSON body into an AddAHeartResponse.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class AddAHeartRequest extends AbstractRequester{
	private String postId;
	private String counselorId;

	@Override
	protected HttpRequestData createSendData() {
		// The URL is URL_BASE with the endpoint constant appended; both fields go as post
		// parameters, and setGet(false) marks the request as not a GET.
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE+WellaRaUserRequestData.GET_ADDAHEART_COUNSELOR);
		request.addPostParam("postId", postId);
		request.addPostParam("counselorId", counselorId);
		request.setGet(false);
		return request;
	}

	public AddAHeartRequest(String postId, String counselorId) {
		this.postId = postId;
		this.counselorId = counselorId;
	}

	@Override
	protected AbstractParser createParser() {
		return new AddAHeartParser();
	}
	
	public static class AddAHeartParser extends ResponseParser{

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			AddAHeartResponse response = null;
			// A null body skips JSON parsing and yields a null response, so callers must check for
			// null before reading heartCount.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						AddAHeartResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}
	
	public static class AddAHeartResponse{
		private int heartCount;

		/**
		 * @return the heartCount
		 */
		public int getHeartCount() {
			return heartCount;
		}

		/**
		 * @param heartCount the heartCount to set
		 */
		public void setHeartCount(int heartCount) {
			this.heartCount = heartCount;
		}
		
	}
}
