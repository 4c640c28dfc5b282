/*
 * Asks the server how many announcements are new for a user and reads back two counts. The
 * constructor stores the four query values, and createSendData turns them into POST form fields
 * sent to URL_BASE plus GET_NEWANNOUNCEMENT_COUNT. createParser hands back the nested parser,
 * whose parseBody maps the JSON reply onto CountResponse for the caller.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class GetNewAnnouncementCountRequest extends AbstractRequester {
	private String lastTime;
	private String lastId;
	private String userId;
	private int userType;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_NEWANNOUNCEMENT_COUNT);
		data.addPostParam("lastTime", lastTime);
		data.addPostParam("lastId", lastId);
		data.addPostParam("userId", userId);
		// userType is the only non-string value, so String.valueOf turns it into text for the
		// form, for example 3 becomes "3".
		data.addPostParam("userType", String.valueOf(userType));
		// Marks the request as a POST, which matches the addPostParam calls above.
		data.setGet(false);
		return data;
	}

	public GetNewAnnouncementCountRequest(String lastTime, String lastId,
			String userId, int userType) {
		this.lastTime = lastTime;
		this.lastId = lastId;
		this.userId = userId;
		this.userType = userType;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetNewAnnouncementCountParser();
	}

	public static class GetNewAnnouncementCountParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			// No nested parser is supplied, because this parser converts the whole body itself in
			// parseBody.
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			CountResponse response = null;
			// A null body gives a null result and skips conversion. Otherwise the JSON keys are
			// matched by field name onto CountResponse.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						CountResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
	}

	/**
	 * Both counts are long values. If the converter leaves a field unset, it keeps its Java
	 * default of 0, so a reply missing newCount reads as zero new announcements.
	 */
	public static class CountResponse {
		private long totalCount;
		private long newCount;

		public long getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(long totalCount) {
			this.totalCount = totalCount;
		}

		public long getNewCount() {
			return newCount;
		}

		public void setNewCount(long newCount) {
			this.newCount = newCount;
		}
	}
}
