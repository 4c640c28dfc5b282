/*
 * Searches institutions by location and keyword. Both are posted to URL_BASE plus
 * GET_SEARCHINSITUTIONS_COUNSELOR. The nested parser converts a non-null JSON body into
 * SearchInsitutionsResponse, which wraps a list of Institution objects.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Institution;

import java.util.List;

public class SearchInsitutionsRequest extends AbstractRequester {
	private String location;
	private String keyWord;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_SEARCHINSITUTIONS_COUNSELOR);
		// Both search terms are sent unchanged under the keys location and keyWord.
		data.addPostParam("location", location);
		data.addPostParam("keyWord", keyWord);
		data.setGet(false);
		return data;
	}

	public SearchInsitutionsRequest(String location, String keyWord) {
		this.location = location;
		this.keyWord = keyWord;
	}

	@Override
	protected AbstractParser createParser() {
		return new SearchInsitutionsParser();
	}

	public static class SearchInsitutionsParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			SearchInsitutionsResponse response = null;
			// Only a non-null body is converted. A null body leaves the result null.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						SearchInsitutionsResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * The list is filled from the reply's list key. Callers should guard against a null list when
	 * the key is missing.
	 */
	public static class SearchInsitutionsResponse {
		private List<Institution> list;

		public List<Institution> getList() {
			return list;
		}

		public void setList(List<Institution> list) {
			this.list = list;
		}
	}
}
