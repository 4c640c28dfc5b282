/*
 * Requests one page of Post records for a counselor from the GET_ALLANSWERINGPOSTLIST_COUNSELOR
 * endpoint. createSendData posts counselorId, lastEndTime and pageSize as given, and createParser
 * supplies a parser that decodes the JSON body into a GetAllAnsweringPostListResponse holding the
 * list and a hasMore flag.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.Post;

import java.util.List;

public class GetAllAnsweringPostListRequest extends AbstractRequester {
	private String counselorId;
	private String lastEndTime;
	private String pageSize;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_ALLANSWERINGPOSTLIST_COUNSELOR);
		// This request keys on counselorId, whereas the answered-post list request sends userId;
		// the paging fields lastEndTime and pageSize travel as unchanged strings.
		request.addPostParam("counselorId", counselorId);
		request.addPostParam("lastEndTime", lastEndTime);
		request.addPostParam("pageSize", pageSize);
		request.setGet(false);
		return request;
	}

	/**
	 * @param counselorId
	 * @param lastEndTime
	 * @param pageSize
	 */
	public GetAllAnsweringPostListRequest(String counselorId,
			String lastEndTime, String pageSize) {
		this.counselorId = counselorId;
		this.lastEndTime = lastEndTime;
		this.pageSize = pageSize;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetAllAnsweringPostListParser();
	}

	public static class GetAllAnsweringPostListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			GetAllAnsweringPostListResponse response = null;
			// A null body gives a null response, not an empty page.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetAllAnsweringPostListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * Unlike the answered-post response, this one has no unread count, heart count or lastTime; a
	 * reply missing hasMore or list leaves false and null.
	 */
	public static class GetAllAnsweringPostListResponse {
		/** 是否有更多 */
		private boolean hasMore;
		/** 列表 */
		private List<Post> list;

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
		public List<Post> getList() {
			return list;
		}

		/**
		 * @param list
		 *            the list to set
		 */
		public void setList(List<Post> list) {
			this.list = list;
		}

	}

}
