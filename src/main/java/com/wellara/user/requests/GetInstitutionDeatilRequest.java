/*
 * Fetches an institution by id with one POST parameter and parses the reply into this file's own
 * GetInsitutuionListResponse, so the detail arrives as a list of Institution rather than a single
 * object. The constructor stores the id, createSendData sends it, and createParser returns the
 * parser.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Institution;

import java.util.List;

public class GetInstitutionDeatilRequest extends AbstractRequester {

	private String institutionId;
	
	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_GETINSTITUTIONDEATIL_COUNSELOR);
		setReq.addPostParam("institutionId", this.institutionId);
		setReq.setGet(false);
		return setReq;
	}
	
	public GetInstitutionDeatilRequest(String institutionId) {
		this.institutionId = institutionId;
	}
	
	@Override
	protected AbstractParser createParser() {
		return new GetInstitutionDeatilParser();
	}
	
	public static class GetInstitutionDeatilParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// The name resolves to the class declared in this file, not the same-named one in
			// GetInsitutionListRequest; callers read the institutions through getList, and a null
			// body gives null.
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
	 * The parser reads the reply into this class. It is a non-static inner class, so Gson makes it
	 * without an enclosing GetInstitutionDeatilRequest.
	 */
	public class GetInsitutuionListResponse {
		/**
		 * Null when the reply has no list field; a single institution still comes back inside this
		 * list.
		 */
		private List<Institution> list;

		public List<Institution> getList() {
			return list;
		}

		public void setList(List<Institution> list) {
			this.list = list;
		}
	}
	
}
