/*
 * Requests a page of announcements for a user and user type by posting the paging values
 * lastEndTime and lastId with the page size. The reply is parsed into GetAnnouncementResponse. The
 * constructor only stores the values, createSendData turns them into POST parameters, and
 * createParser supplies the parser.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Announcement;

import java.util.List;

public class GetAnnouncementListRequest extends AbstractRequester {

	private String lastEndTime;
	private String lastId;
	private String userId;
	private String userType;
	private String pageSize;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_ANNOUNCEMENT);
		// All five values go out as strings exactly as given; none is checked or defaulted here,
		// so a null argument reaches addPostParam unchanged.
		setReq.addPostParam("lastEndTime", this.lastEndTime);
		setReq.addPostParam("lastId", this.lastId);
		setReq.addPostParam("userId", this.userId);
		setReq.addPostParam("userType", this.userType);
		setReq.addPostParam("pageSize", this.pageSize);
		setReq.setGet(false);
		return setReq;
	}

	public GetAnnouncementListRequest(String lastEndTime, String lastId,
			String userId, String userType, String pageSize) {
		this.lastEndTime = lastEndTime;
		this.lastId = lastId;
		this.userId = userId;
		this.userType = userType;
		this.pageSize = pageSize;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetAnnouncementListParser();
	}

	public static class GetAnnouncementListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// Returns null for a null body; otherwise each field missing from the JSON keeps its
			// Java default, which is null, or false for hasMore.
			GetAnnouncementResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetAnnouncementResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			// No fake data is built here, so fake mode yields null for this request.
			return null;
		}

	}

	/**
	 * Shape of the reply: lastTime is kept as a string and is not converted to a number or date.
	 */
	public static class GetAnnouncementResponse {
		private String lastTime;
		private boolean hasMore;
		private List<Announcement> list;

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

		public List<Announcement> getList() {
			return list;
		}

		public void setList(List<Announcement> list) {
			this.list = list;
		}

	}

}
