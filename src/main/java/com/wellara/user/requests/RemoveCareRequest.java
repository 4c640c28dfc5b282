/*
 * Removes a care (follow) link between a user and a counselor. Three values are posted to URL_BASE
 * plus REMOVE_CARE. Its parser returns null from every method, so callers get no parsed result.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

/**
 * 取消关注列表的接口    用于咨询师或者用户
 */
public class RemoveCareRequest extends AbstractRequester {
	private String userId;
	private String counselorId;
	/**
	 * A String flag, sent exactly as passed rather than converted from a boolean.
	 */
	private String isCounselorCare;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.REMOVE_CARE);
		data.addPostParam("userId", userId);
		data.addPostParam("counselorId", counselorId);
		data.addPostParam("isCounselorCare", isCounselorCare);
		data.setGet(false);
		return data;
	}

	public RemoveCareRequest(String userId, String counselorId,
			String isCounselorCare) {
		this.userId = userId;
		this.counselorId = counselorId;
		this.isCounselorCare = isCounselorCare;
	}

	@Override
	protected AbstractParser createParser() {
		return new RemoveCareParser();
	}

	public static class RemoveCareParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// The body is discarded and the result is always null.
			return null;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
	}
}
