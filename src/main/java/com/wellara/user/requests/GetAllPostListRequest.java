/*
 * Builds a paged POST request for posts and reads the JSON reply into a response that holds a
 * hasMore flag and a list of AuditPost wrappers. The constructor stores the four query values, and
 * createSendData copies them into request parameters when the requester asks for send data.
 * createParser hands back the parser that turns the body into GetAllPostListResponse.
 * parseFakeBody returns a fixed ten-item page instead of reading the body.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.AuditPost;
import com.wellara.user.model.Post;

import java.util.ArrayList;
import java.util.List;

public class GetAllPostListRequest extends AbstractRequester {

	private String userId;
	private String lastEndTime;
	private String pageSize;
	private boolean onlyCounselorVisible;
	
	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_GETALLPOSTLIST_COUNSELOR );
		setReq.addPostParam("userId", this.userId);
		setReq.addPostParam("lastEndTime", this.lastEndTime);
		setReq.addPostParam("pageSize", this.pageSize);
		// The boolean is sent in its string form, so true becomes the parameter value "true".
		setReq.addPostParam("onlyCounselorVisible", onlyCounselorVisible+"");
		// Marked as non-GET, matching the values added with addPostParam.
		setReq.setGet(false);
		return setReq;
	}
	
	public GetAllPostListRequest(String userId, String lastEndTime, String pageSize ,boolean onlyCounselorVisible) {  
		this.userId= userId;
		this.lastEndTime = lastEndTime;
		this.pageSize = pageSize;
		this.onlyCounselorVisible = onlyCounselorVisible;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetAllPostListParser();
	}
	
	public static class GetAllPostListParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			// Returns null, so this parser supplies no further parser of its own.
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// A null body yields a null response rather than an empty one, so callers must check
			// for null before reading hasMore or list.
			GetAllPostListResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetAllPostListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			// Ignores body and builds a canned page: hasMore is true, and each of the ten entries
			// wraps a Post with content "content" and heart count 10.
			GetAllPostListResponse response = new GetAllPostListResponse();
			response.setHasMore(true);
			List<AuditPost> list = new ArrayList<AuditPost>();
			for(int i = 0; i < 10; i++){
				Post p = new Post();
				p.setContent("content");
				p.setHeartCount(10);
				AuditPost auditPost = new AuditPost();
				auditPost.setPost(p);
				list.add(auditPost);
			}
			response.setList(list);
			return response;
		}
		
	}
	
	/**
	 * hasMore tells whether another page follows, and list stays null when the reply has no list
	 * field.
	 */
	public static class GetAllPostListResponse{
		private boolean hasMore;
		private List<AuditPost> list;
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<AuditPost> getList() {
			return list;
		}
		public void setList(List<AuditPost> list) {
			this.list = list;
		}
	}

}
