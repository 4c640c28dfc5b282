/*
 * Posts a reply's content, the answering counselor's id and the target post id to the
 * GET_DOPOST_COUNSELOR endpoint. createSendData builds the form from the constructor fields, and
 * createParser supplies an AnswerPostParser that reads a non-null body with GlobalGSon.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class AnswerPostRequest extends AbstractRequester {
	private String postId;
	private String answerCounselorId;
	private String content;

	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData request = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE
						+ WellaRaUserRequestData.GET_DOPOST_COUNSELOR);
		request.addPostParam("postId", postId);
		request.addPostParam("answerCounselorId", answerCounselorId);
		request.addPostParam("content", content);
		request.setGet(false);
		return request;
	}

	/**
	 * 通过请求post的信息得到回复结果
	 * @param content
	 * @param answerCounselorId
	 * @param postId
	 */
	public AnswerPostRequest(String content, String answerCounselorId,
			String postId) {
		// Arguments arrive as content, answerCounselorId, postId, the reverse of the order the
		// fields are posted in; all three are Strings, so swapped arguments compile but send the
		// wrong values.
		this.content = content;
		this.answerCounselorId = answerCounselorId;
		this.postId = postId;
	}

	@Override
	protected AbstractParser createParser() {
		return new AnswerPostParser();
	}

	public static class AnswerPostParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			AnswerPostParser response = null;
			// A null body returns null without calling fromJson.
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body,
						AnswerPostParser.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}
}
