/*
 * Requests the list of institutions with no parameters and reads the reply into
 * GetInsitutuionListResponse. createSendData builds a bare non-GET request to the institution-list
 * address, and createParser returns the parser.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Institution;

import java.util.List;

public class GetInsitutionListRequest extends AbstractRequester {

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_GETINSTITUTIONLIST_COUNSELOR);
		setReq.setGet(false);
		return setReq;
	}
	
	@Override
	protected AbstractParser createParser() {
		return new GetInsitutionListParser();
	}
	
	public static class GetInsitutionListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// A null body gives null; otherwise the reply's list is mapped into the inner response
			// class.
			GetInsitutuionListResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetInsitutuionListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}

	/**
	 * Carries only the institution list, with none of the paging fields found in the deal and post
	 * list responses.
	 */
	public class GetInsitutuionListResponse {
		private List<Institution> list;

		public List<Institution> getList() {
			return list;
		}

		public void setList(List<Institution> list) {
			this.list = list;
		}
	}
	
}
