/*
 * Requests a page of deals for a user, filtered by type, and reads the reply into
 * GetDealListResponse with a hasMore flag and a list of Deal. The constructor stores the user id,
 * page size, cursor time and type. createSendData sends them as POST parameters, and createParser
 * returns the parser for the body.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Deal;

import java.util.List;

public class GetDealListRequest extends AbstractRequester {

	private String userId ;
	private String pageSize;
	private String lastEndTime ;
	private String type ;
	
	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GETDEAL_LIST );
		setReq.addPostParam("userId", this.userId);
		setReq.addPostParam("pageSize", this.pageSize);
		setReq.addPostParam("lastEndTime", this.lastEndTime);
		setReq.addPostParam("type", this.type);
		setReq.setGet(false);
		return setReq;
	}
	
	/**
	 * Argument order is userId, pageSize, lastEndTime, type, which differs from
	 * GetAllPostListRequest, where lastEndTime comes before pageSize; all are strings, so swapped
	 * arguments still compile.
	 */
	public GetDealListRequest(String userId, String pageSize, String lastEndTime, String type) {
		this.userId= userId;
		this.pageSize = pageSize;
		this.lastEndTime = lastEndTime;
		this.type = type;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetDealListParser();
	}
	
	public static class GetDealListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// A null body gives a null response instead of an empty list.
			GetDealListResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body, GetDealListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			// Fake mode returns null for this request.
			return null;
		}

	}
	
	/**
	 * hasMore is false and list is null when the reply omits them.
	 */
	public static class GetDealListResponse{
		private boolean hasMore;
		private List<Deal> list;
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<Deal> getList() {
			return list;
		}
		public void setList(List<Deal> list) {
			this.list = list;
		}
	}
	
}
