/*
 * Posts an institution id and a type to fetch a list of counselors, and reads the reply into
 * GetContactListResponse with a hasMore flag and the counselor list. The constructor stores both
 * values, createSendData turns them into POST parameters, and createParser returns the parser.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Counselor;

import java.util.List;

public class GetContactListRequest extends AbstractRequester {

	private String institutionId;
	private String type;
	
	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_GETCOUNTACTLIST_COUNSELOR );
		// Both parameters are sent as the given strings, and type is passed through without being
		// checked against any set of values.
		setReq.addPostParam("institutionId", this.institutionId);
		setReq.addPostParam("type", this.type);
		setReq.setGet(false);
		return setReq;
	}
	
	public GetContactListRequest(String institutionId, String type) {
		this.institutionId= institutionId;
		this.type = type;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetContactListParser();
	}
	
	public static class GetContactListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			GetContactListResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetContactListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			// Unlike the other parsers here, fake mode parses the given body the same way
			// parseBody does, so a fake reply must be supplied as real JSON; a null body gives
			// null.
			GetContactListResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetContactListResponse.class);
			}
			return response;
		}
		
	}

	/**
	 * The same simple name is also declared inside GetLatestCounselorContactListRequest with an
	 * extra lastTime field, so callers must refer to the right enclosing class.
	 */
	public static class GetContactListResponse{
		private boolean hasMore;
		private List<Counselor> list;
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<Counselor> getList() {
			return list;
		}
		public void setList(List<Counselor> list) {
			this.list = list;
		}
	}

}
