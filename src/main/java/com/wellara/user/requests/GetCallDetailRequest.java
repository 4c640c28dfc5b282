/*
 * Fetches one call by its id through a single POST parameter and reads the reply into
 * CallResponse, whose call field holds the model. createSendData builds the request from the id
 * stored by the constructor, and createParser supplies the parser for the body.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Call;

public class GetCallDetailRequest extends AbstractRequester {

	private String callId;
	
	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_CALL_DETAIL);
		data.addPostParam("callId", callId);
		data.setGet(false);
		return data;
	}

	public GetCallDetailRequest(String callId){
		this.callId = callId;
	}
	
	@Override
	protected AbstractParser createParser() {
		return new GetCallDetailParser();
	}
	
	public static class GetCallDetailParser extends ResponseParser {
		
		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// A null body gives a null CallResponse; a non-null body whose JSON lacks a call field
			// gives a response whose getCall returns null.
			CallResponse response = null;
			if (body != null){
				response = GlobalGSon.getInstance().fromJson(body, CallResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			// Fake mode returns null for this request.
			return null;
		}
		
	}
	
	public static class CallResponse {
		private Call call;

		public Call getCall() {
			return call;
		}

		public void setCall(Call call) {
			this.call = call;
		}
		
	}
	
}
