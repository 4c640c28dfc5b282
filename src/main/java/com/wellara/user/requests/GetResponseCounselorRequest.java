/*
 * Looks up the counselors who replied to a given post. The post id goes as a POST field to
 * URL_BASE plus GET_POST_ANSWERED_COUNSELOR. The nested parser, returned by createParser, turns a
 * non-null JSON body into GetAnswerPostCounselorListResponse, which wraps a list of
 * PostAnswerCounselor entries.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;
import com.wellara.user.model.PostAnswerCounselor;

import java.util.List;

/**
 * 根据帖子id查询回复的咨询师列表
 */
public class GetResponseCounselorRequest extends AbstractRequester {
	/**
	 * Id of the post being queried, stored by the constructor and sent unchanged as the postId
	 * form field.
	 */
	private String postId;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData data = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_POST_ANSWERED_COUNSELOR);
		data.addPostParam("postId", postId);
		// Sends as POST, matching the form field added above.
		data.setGet(false);
		return data;
	}

	public GetResponseCounselorRequest(String postId) {
		this.postId = postId;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetResponseCounselorParser();
	}

	public static class GetResponseCounselorParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			GetAnswerPostCounselorListResponse response = null;
			// Only a non-null body is converted. A null body leaves the result null.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						GetAnswerPostCounselorListResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * Only the list key is read from the reply. If the reply lacks it and the converter leaves the
	 * field unset, getList returns null rather than an empty list.
	 */
	public static class GetAnswerPostCounselorListResponse {
		private List<PostAnswerCounselor> list;

		public List<PostAnswerCounselor> getList() {
			return list;
		}

		public void setList(List<PostAnswerCounselor> list) {
			this.list = list;
		}
	}
}
