/*
 * Requests one page of AuditPost records for a user from the GET_ALLANSWEREDPOSTLIST_COUNSELOR
 * endpoint. createSendData posts userId, lastEndTime and pageSize as given, and createParser
 * supplies a parser that decodes the JSON body into a GetAllAnsweredPostListResponse. That
 * response carries the page list together with an unread count, a heart count, a lastTime string
 * and a hasMore flag.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.AuditPost;

import java.util.List;

public class GetAllAnsweredPostListRequest extends AbstractRequester {
	private String userId;
	private String lastEndTime;
	private String pageSize;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_ALLANSWEREDPOSTLIST_COUNSELOR);
		request.addPostParam("userId", userId);
		// lastEndTime and pageSize are strings, so both go out unchanged; for example a pageSize
		// of "20" is posted as pageSize=20 with no parsing or range check here.
		request.addPostParam("lastEndTime", lastEndTime);
		request.addPostParam("pageSize", pageSize);
		request.setGet(false);
		return request;
	}

	/**
	 * @param userId
	 * @param lastEndTime
	 * @param pageSize
	 */
	public GetAllAnsweredPostListRequest(String userId, String lastEndTime,
			String pageSize) {
		this.userId = userId;
		this.lastEndTime = lastEndTime;
		this.pageSize = pageSize;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetAllAnsweredPostListParser();
	}

	public static class GetAllAnsweredPostListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			GetAllAnsweredPostListResponse response = null;
			// A null body yields a null response rather than an empty page, so a caller must check
			// for null before reading hasMore or list.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetAllAnsweredPostListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}
	
	/**
	 * Fields are filled by name from the JSON reply; members missing from it leave their Java
	 * defaults, such as 0 for unRead and heartCnt, false for hasMore and null for list and
	 * lastTime.
	 */
	public static class GetAllAnsweredPostListResponse {
		/** 未读数*/
		private long unRead;
		private int heartCnt;
		private String lastTime;
		/** 是否有更多 */
		private boolean hasMore;
		/** 列表 */
		private List<AuditPost> list;

		/**
		 * @return the unRead
		 */
		public long getUnRead() {
			return unRead;
		}

		/**
		 * @param unRead the unRead to set
		 */
		public void setUnRead(long unRead) {
			this.unRead = unRead;
		}

		/**
		 * @return the heartCnt
		 */
		public int getHeartCnt() {
			return heartCnt;
		}

		/**
		 * @param heartCnt
		 *            the heartCnt to set
		 */
		public void setHeartCnt(int heartCnt) {
			this.heartCnt = heartCnt;
		}

		/**
		 * @return the lastTime
		 */
		public String getLastTime() {
			return lastTime;
		}

		/**
		 * @param lastTime
		 *            the lastTime to set
		 */
		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}

		/**
		 * @return the hasMore
		 */
		public boolean isHasMore() {
			return hasMore;
		}

		/**
		 * @param hasMore
		 *            the hasMore to set
		 */
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		/**
		 * @return the list
		 */
		public List<AuditPost> getList() {
			return list;
		}

		/**
		 * @param list
		 *            the list to set
		 */
		public void setList(List<AuditPost> list) {
			this.list = list;
		}

	}
}
