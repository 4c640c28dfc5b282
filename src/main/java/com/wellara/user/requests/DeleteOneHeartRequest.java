/*
 * Posts a counselor id to the GET_DELETEONEHEAT_COUNSELOR endpoint and decodes the reply into a
 * DeleteOneHeartResponse. createSendData sends only counselorId, and createParser supplies a
 * DeleteOneHeartParser that runs GlobalGSon on any non-null body.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class DeleteOneHeartRequest extends AbstractRequester {
	private String counselorId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_DELETEONEHEAT_COUNSELOR);
		request.addPostParam("counselorId", counselorId);
		request.setGet(false);
		return request;
	}

	/**
	 * @param counselorId
	 */
	public DeleteOneHeartRequest(String counselorId) {
		this.counselorId = counselorId;
	}

	@Override
	protected AbstractParser createParser() {
		return new DeleteOneHeartParser();
	}

	public static class DeleteOneHeartParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			DeleteOneHeartResponse response = null;
			// A null body returns null; a non-null body yields an object with no fields, so the
			// result only tells the caller that some body arrived, not what it contained.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						DeleteOneHeartResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * The parser reads the reply into this class. It is non-static, so Gson makes it without an
	 * enclosing DeleteOneHeartRequest.
	 */
	public class DeleteOneHeartResponse {
	}
}
