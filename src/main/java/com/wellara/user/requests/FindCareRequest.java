/*
 * Posts userId, counselorId and isCounselorCare to the FINDCARE endpoint and reads the reply into
 * a BoolResponse carrying one flag. createSendData builds the form from the constructor fields,
 * and createParser supplies a FindCareParser whose parseBody maps the JSON body onto BoolResponse.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class FindCareRequest extends AbstractRequester{
	private String userId;
	private String counselorId;
	private String isCounselorCare;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE+WellaRaUserRequestData.FINDCARE);
		request.addPostParam("userId", userId);
		request.addPostParam("counselorId", counselorId);
		// isCounselorCare is the caller's string sent unchanged; these are the same three fields
		// AddCareRequest posts, but they go to a different endpoint and the reply is decoded.
		request.addPostParam("isCounselorCare", isCounselorCare);
		request.setGet(false);
		return request;
	}

	/**
	 * @param userId
	 * @param counselorId
	 * @param isCounselorCare
	 */
	public FindCareRequest(String userId, String counselorId,
			String isCounselorCare) {
		this.userId = userId;
		this.counselorId = counselorId;
		this.isCounselorCare = isCounselorCare;
	}

	@Override
	protected AbstractParser createParser() {
		return new FindCareParser();
	}

	public static class FindCareParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			BoolResponse response = null;
			// A null body returns null, not a BoolResponse with false, so callers must tell no
			// reply apart from a false flag.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						BoolResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	public static class BoolResponse {
		private boolean bool;

		/**
		 * @return the bool
		 */
		public boolean isBool() {
			return bool;
		}

		/**
		 * @param bool
		 *            the bool to set
		 */
		public void setBool(boolean bool) {
			this.bool = bool;
		}

	}

}
