/*
 * Posts userId, counselorId and isCounselorCare to the ADD_CARE endpoint and does not decode the
 * reply. createSendData builds the request from the constructor fields, and the AddCareParser from
 * createParser returns null from each of its hooks, so no response object comes out of this
 * request.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class AddCareRequest extends AbstractRequester{
	private String userId;
	private String counselorId;
	private String isCounselorCare;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE+WellaRaUserRequestData.ADD_CARE);
		request.addPostParam("userId", userId);
		request.addPostParam("counselorId", counselorId);
		// isCounselorCare is sent as the caller's string unchanged; no boolean conversion happens
		// here, unlike ChangeUserPasswordRequest, which takes a boolean flag.
		request.addPostParam("isCounselorCare", isCounselorCare);
		request.setGet(false);
		return request;
	}

	public AddCareRequest(String userId, String counselorId,
			String isCounselorCare) {
		this.userId = userId;
		this.counselorId = counselorId;
		this.isCounselorCare = isCounselorCare;
	}
	@Override
	protected AbstractParser createParser() {
		return new AddCareParser();
	}
	
	public static class AddCareParser extends ResponseParser{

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
