/*
 * Starts a call between a user and a counselor. Four ids are posted to URL_BASE plus
 * MAKE_CALL_REQUEST. The nested parser converts a non-null JSON body into CallIdResponse, so the
 * caller receives the callId the server assigns.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

/**
 * 呼叫活动
 */
public class MakeCallRequest extends AbstractRequester {
	private String counselorId;
	private String userId;
	private String toInstitudeId;
	private String userInsitutionId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.MAKE_CALL_REQUEST);
		// Each id goes under its own form key. The keys are spelled as the fields are, for example
		// toInstitudeId and userInsitutionId.
		data.addPostParam("counselorId", counselorId);
		data.addPostParam("userId", userId);
		data.addPostParam("toInstitudeId", toInstitudeId);
		data.addPostParam("userInsitutionId", userInsitutionId);
		data.setGet(false);
		return data;
	}

	/**
	 * The argument order differs from the field order. The third argument is userInsitutionId and
	 * the fourth is toInstitudeId, so swapping them sends each id under the other key.
	 */
	public MakeCallRequest(String counselorId, String userId,
			String userInsitutionId, String toInstitudeId) {
		this.counselorId = counselorId;
		this.userId = userId;
		this.toInstitudeId = toInstitudeId;
		this.userInsitutionId = userInsitutionId;
	}

	@Override
	protected AbstractParser createParser() {
		return new MakeCallParser();
	}

	/**
	 * Holds the id the server returns for the new call, read from the JSON key callId.
	 */
	public static class CallIdResponse {

		private String callId;

		public String getCallId() {
			return callId;
		}

		public void setCallId(String callId) {
			this.callId = callId;
		}
	}

	public static class MakeCallParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			CallIdResponse response = null;
			// A null body returns null. Otherwise the JSON is mapped onto CallIdResponse.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						CallIdResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}
}
