/*
 * Fetches the detail of one deal by id and type, and parses the reply into a model chosen by that
 * type. createSendData sends both values as POST parameters. createParser passes the same type
 * into GetDealDetailParser, so the request and the parser agree on which model is expected.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.AccountDeal;
import com.wellara.user.model.Call;
import com.wellara.user.model.Order;

public class GetDealDetailRequest extends AbstractRequester {

	private String id;
	private String type;
	
	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_DEAL_DETAIL );
		setReq.addPostParam("id", this.id);
		setReq.addPostParam("type", this.type);
		setReq.setGet(false);
		return setReq;
	}
	
	public GetDealDetailRequest(String id, String type) {
		this.id= id;
		this.type = type;
	}

	@Override
	protected AbstractParser createParser() {
		// The type is handed over when the parser is made, so it comes from the value the
		// constructor stored.
		return new GetDealDetailParser(type);
	}
	
	public static class GetDealDetailParser extends ResponseParser {

		private String type;
		
		public GetDealDetailParser(String type){
			this.type = type;
		}
		
		@Override
		protected AbstractParser createParser() {
			return null;
		}

		// The deal type decides which model the body is parsed into
		@Override
		protected Object parseBody(String body) {
			// Type "0" maps to AccountDeal, "1" and "3" both map to Call, and "2" maps to Order;
			// any other string returns null without reading the body. The model is returned
			// directly, not wrapped in a response object, and type must not be null because equals
			// is called on it.
			if(type.equals("0")){
				return GlobalGSon.getInstance().fromJson(body, AccountDeal.class);
			}else if(type.equals("1")){
				return GlobalGSon.getInstance().fromJson(body, Call.class);
			}else if(type.equals("2")){
				return GlobalGSon.getInstance().fromJson(body, Order.class);
			}else if(type.equals("3")){
				return GlobalGSon.getInstance().fromJson(body, Call.class);
			}
			return null;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}
	
}
