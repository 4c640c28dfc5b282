/*
 * Searches counselors by filters. The constructor stores seven values, and createSendData posts
 * them to URL_BASE plus GET_SEARCHCOUNSELORS_COUNSELOR. createParser returns the nested parser,
 * which turns a non-null JSON body into SearchCounselorsResponse holding a list of Counselor
 * objects.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Counselor;

import java.util.List;

public class SearchCounselorsRequest extends AbstractRequester {
	private String userId;
	private String questionType;
	private String sex;
	private String location;
	/**
	 * Price bounds are Strings and go out as given. Nothing here checks that minPrice is not above
	 * maxPrice.
	 */
	private String maxPrice;
	private String minPrice;
	/**
	 * The only non-string filter. It is converted when the form is built.
	 */
	private boolean isPresence;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_SEARCHCOUNSELORS_COUNSELOR);
		data.addPostParam("userId", userId);
		data.addPostParam("questionType", questionType);
		data.addPostParam("sex", sex);
		data.addPostParam("location", location);
		// minPrice is added before maxPrice, matching the constructor's argument order rather than
		// the order the fields are declared in.
		data.addPostParam("minPrice", minPrice);
		data.addPostParam("maxPrice", maxPrice);
		// String.valueOf sends the boolean as "true" or "false".
		data.addPostParam("isPresence", String.valueOf(isPresence));
		data.setGet(false);
		return data;
	}

	/**
	 * Argument order is userId, questionType, sex, location, minPrice, maxPrice, isPresence.
	 * Passing the prices the other way round would swap the bounds.
	 */
	public SearchCounselorsRequest(String userId, String questionType,
			String sex, String location, String minPrice, String maxPrice,
			boolean isPresence) {
		this.userId = userId;
		this.questionType = questionType;
		this.sex = sex;
		this.location = location;
		this.minPrice = minPrice;
		this.maxPrice = maxPrice;
		this.isPresence = isPresence;
	}

	@Override
	protected AbstractParser createParser() {
		return new SearchCounselorsParser();
	}

	public static class SearchCounselorsParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			SearchCounselorsResponse response = null;
			// A null body returns null. Otherwise the reply's list key is mapped onto Counselor
			// objects.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						SearchCounselorsResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * If the reply has no list key and the field is left unset, getList returns null rather than
	 * an empty list.
	 */
	public static class SearchCounselorsResponse {
		private List<Counselor> list;

		public List<Counselor> getList() {
			return list;
		}

		public void setList(List<Counselor> list) {
			this.list = list;
		}
	}
}
