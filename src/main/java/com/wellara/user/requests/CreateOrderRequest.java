/*
 * Posts an order id, a total fee and a user id to the GET_CREATEORDER_USER endpoint and gives back
 * the reply body as raw text. createSendData builds the form from the constructor fields, and
 * CreateOrderParser returns the body string itself rather than decoding JSON.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class CreateOrderRequest extends AbstractRequester {
	private String orderId;
	/**
	 * totalFee is held and sent as a string, so the caller chooses its format; no numeric check or
	 * rounding happens here.
	 */
	private String totalFee;
	private String userId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_CREATEORDER_USER);
		request.addPostParam("orderId", orderId);
		request.addPostParam("totalFee", totalFee);
		request.addPostParam("userId", userId);
		request.setGet(false);
		return request;
	}

	/**
	 * @param orderId
	 * @param totalFee
	 * @param userId
	 */
	public CreateOrderRequest(String orderId, String totalFee, String userId) {
		this.orderId = orderId;
		this.totalFee = totalFee;
		this.userId = userId;
	}

	@Override
	protected AbstractParser createParser() {
		return new CreateOrderParser();
	}

	public static class CreateOrderParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			return body;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}
}
