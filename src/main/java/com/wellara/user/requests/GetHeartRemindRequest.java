/*
 * Posts a last time, a user id and an answered id, and reads the reply into
 * AddHeartLastTimeResponse, which holds a heart count, user id, last id and last time. The
 * constructor stores the three values, createSendData turns them into POST parameters, and
 * createParser returns the parser that maps the body.
 */
package com.wellara.user.requests;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.json.GlobalGSon;
import com.common.net.HttpRequestData;
import com.wellara.parser.ResponseParser;

public class GetHeartRemindRequest extends AbstractRequester {
	
	private String lastTime ;
	private String userId ;
	private String answeredId ;
	
	@Override
	protected HttpRequestData createSendData() {
		WellaRaUserRequestData setReq = new WellaRaUserRequestData(
				WellaRaUserRequestData.URL_BASE + WellaRaUserRequestData.GET_HEART_REMIND );
		// The three values go out as strings, while the reply carries userId and lastId as longs,
		// so ids leave as text and come back as numbers.
		setReq.addPostParam("lastTime", this.lastTime);
		setReq.addPostParam("userId", this.userId);
		setReq.addPostParam("answeredId", this.answeredId);
		setReq.setGet(false);
		return setReq;
	}
	
	public GetHeartRemindRequest(String lastTime, String userId, String answeredId) {
		this.lastTime= lastTime;
		this.userId = userId;
		this.answeredId = answeredId;
	}

	@Override
	protected AbstractParser createParser() {
		return new GetHeartRemindParser();
	}
	
	public static class GetHeartRemindParser extends ResponseParser {

		@Override
		protected AbstractParser createParser() {
			return null;
		}

		@Override
		protected Object parseBody(String body) {
			// A null body gives null; the result type is AddHeartLastTimeResponse, whose name
			// differs from the request's.
			AddHeartLastTimeResponse response = null;
			if (body != null) {
				response = GlobalGSon.getInstance().fromJson(body, AddHeartLastTimeResponse.class);
			}
			return response;
		}

		@Override
		protected Object parseFakeBody(String body) {
			return null;
		}

	}

	/**
	 * The numeric fields are long and read as 0 when absent from the JSON, while lastTime stays a
	 * string.
	 */
	public static class AddHeartLastTimeResponse {
		
		private long heartCount;

		private long userId;
		
		private long lastId;
		
		private String lastTime;

		public long getHeartCount() {
			return heartCount;
		}

		public void setHeartCount(long heartCount) {
			this.heartCount = heartCount;
		}

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public long getLastId() {
			return lastId;
		}

		public void setLastId(long lastId) {
			this.lastId = lastId;
		}

		public String getLastTime() {
			return lastTime;
		}

		public void setLastTime(String lastTime) {
			this.lastTime = lastTime;
		}

	}

}
