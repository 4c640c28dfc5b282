/*
 * Fetches one counselor's detail by user id through a single POST parameter and reads the reply
 * into CounselorDetailsResponse. The constructor stores the id, createSendData puts it in the
 * request, and createParser returns the parser that maps the body.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Counselor;

public class GetCounselorDeatilRequest extends AbstractRequester {

	private String userId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_GETCOUNSELORDEATIL_COUNSELOR );
		setReq.addPostParam("userId", this.userId);
		setReq.setGet(false);
		return setReq;
	}
	
	public GetCounselorDeatilRequest(String userId) {
		this.userId= userId;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetCounselorDeatilParser();
	}
	
	public static class GetCounselorDeatilParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// A null body gives null; otherwise the JSON is mapped onto this wrapper's counselor
			// field.
			CounselorDetailsResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						CounselorDetailsResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}

	/**
	 * Wraps a single Counselor, and getCounselor returns null when the reply has no counselor
	 * entry.
	 */
	public static class CounselorDetailsResponse {
		private Counselor counselor;

		public Counselor getCounselor() {
			return counselor;
		}

		public void setCounselor(Counselor counselor) {
			this.counselor = counselor;
		}
	}
	
}
