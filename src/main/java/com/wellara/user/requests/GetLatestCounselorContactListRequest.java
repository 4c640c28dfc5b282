/*
 * Requests a page of counselors for a user by posting the page size and a lastEndTime value. It
 * reads the reply into this file's GetContactListResponse, which adds lastTime to the hasMore flag
 * and the counselor list. The constructor stores the values, createSendData sends them as POST
 * parameters, and createParser returns the parser.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Counselor;

import java.util.List;

public class GetLatestCounselorContactListRequest extends AbstractRequester {

	private String userId;
	private String pageSize;
	private String lastEndTime;
	
	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_GETUSERLIST_COUNSELOR );
		setReq.addPostParam("userId", this.userId);
		setReq.addPostParam("pageSize", this.pageSize);
		setReq.addPostParam("lastEndTime", this.lastEndTime);
		setReq.setGet(false);
		return setReq;
	}
	
	/**
	 * Argument order is userId, pageSize, lastEndTime; all are strings, so swapping pageSize and
	 * lastEndTime compiles without error.
	 */
	public GetLatestCounselorContactListRequest(String userId, String pageSize , String lastEndTime) {
		this.userId= userId;
		this.pageSize = pageSize;
		this.lastEndTime = lastEndTime;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetLatestCounselorContactListParser();
	}
	
	public static class GetLatestCounselorContactListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// GetContactListResponse here is the nested class below, which has lastTime, not the
			// one in GetContactListRequest; a null body gives null.
			GetContactListResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetContactListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}
		
	}
	
	/**
	 * lastTime sits beside hasMore and stays null when the reply lacks it.
	 */
	public static class GetContactListResponse{
		private String lastTime;
		private boolean hasMore;
		private List<Counselor> list;
		public String getLastTime() {
			return lastTime;
		}
		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}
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
