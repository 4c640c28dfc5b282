/*
 * Holds the URL, body parameters and query parameters of one call to the user service and turns
 * them into form-encoded text. Request classes build the URL from URL_BASE plus one endpoint name
 * and fill the two tables with addPostParam and addGetParam; getData then yields the body and
 * getUrl the address. Both tables are encoded by params2String, and clearUrl empties all three so
 * the object can be filled again.
 */
package com.wellara.user.requests;

import android.util.Log;

import com.common.net.HttpRequestData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class WellaRaUserRequestData extends HttpRequestData {
	/**
	 * Keys are unique, so adding a key twice keeps only the last value; Hashtable also fixes no
	 * order, so parameters may be sent in any order.
	 */
	private Hashtable<String, String> postParams = new Hashtable<String, String>();
	private Hashtable<String, String> getParams = new Hashtable<String, String>();
	/**
	 * Each endpoint name below is appended to this base, e.g. URL_BASE + UPDATE_USER_ITEM gives
	 * the update-user-item address.
	 */
	public static String URL_BASE = "http://203.0.113.10:80/zhixinhua/";
	public static String GET_COUNSELORVERIFY_CODE = "getSmsUserVerifyCode.action";
	public static String GET_REGISTER_USER = "registerUser.action";
	public static String GET_CREATEORDER_USER = "createOrder.action";
	public static String GET_LOGINCOUNSELOR_COUNSELOR = "loginUser.action";
	public static String JUDGE_PHONENUMBER = "judgePhoneNumberExist.action";
	public static String GET_TOKENCOUNSELOR_COUNSELOR = "checkUserToken.action";
	public static String GET_GETINSTITUTIONLIST_COUNSELOR = "getInsitutionList.action";
	public static String GET_GETINSTITUTIONDEATIL_COUNSELOR = "getInstitutionDeatil.action";
	public static String GET_GETCOUNSELORDEATIL_COUNSELOR = "getCounselorDeatil.action";
	public static String GET_DELETEONEHEAT_COUNSELOR = "deleteOneHeart.action";
	public static String GET_SEARCHCOUNSELORS_COUNSELOR = "searchCounselors.action";
	public static String GET_ADDAHEART_COUNSELOR = "addAHeart.action";
	public static String GET_DOPOST_COUNSELOR = "doPost.action";
	public static String GET_GETALLPOSTLIST_COUNSELOR = "getAllPostList.action";
	public static String GET_SEARCHINSITUTIONS_COUNSELOR = "searchInsitutions.action";
	public static String GET_ALLANSWEREDPOSTLIST_COUNSELOR = "getAllAnsweredPostList.action";
	public static String GET_ALLANSWERINGPOSTLIST_COUNSELOR = "getAllAnsweringPostList.action";
	public static String GET_CHANDECOUNSELORDATA_COUNSELOR = "changeCounselorData.action";
	public static String URL_CHECK_UPDATE = "/updateVersion";
	public static String GET_GETCOUNTACTLIST_COUNSELOR = "getContactList.action";
	public static String GET_GETUSERLIST_COUNSELOR = "getUserCareList.action";
	public static String GET_USER_DEATIL = "getUserDetail.action";
	public static String UPDATE_USER_ITEM = "updateUserItem.action";
	public static String MAKE_CALL_REQUEST = "makeCall.action";
	public static String WITH_DRAWOR_DRAWBACK = "withDrawOrDrawback.action";
	public static String GET_POST_ANSWERED_COUNSELOR = "getAnswerPostCounselorList.action";
	public static String ADD_CARE = "addCare.action";
	public static String READ_POST_ANSWER = "readPostAnswer.action";
	public static String REMOVE_CARE = "removeCare.action";
	public static String FINDCARE = "findCare.action";
	public static String GETDEAL_LIST = "getDealList.action";
	public static String GET_CALL_DETAIL = "getCallDetail.action";
	public static String DO_HUG = "doHug.action";
	public static String GET_HEART_REMIND = "getHeartRemind.action";
	public static String GET_NEWANNOUNCEMENT_COUNT = "getNewAnnouncementCount.action";
	public static String GET_ANNOUNCEMENT = "getAnnouncementList.action";
	public static String CHANGE_USER_PASSWORD = "changeUserPassword.action";
	public static String GET_DEAL_DETAIL = "getDealDetail.action";
	public static String GET_POST_HUG = "getPostHugUserList.action";

	public WellaRaUserRequestData(String url) {
		setUrl(url);
	}

	/**
	 * Produces key=value pairs joined by '&', with each value URL-encoded in the inherited
	 * charset, e.g. {a: "x y"} gives "a=x+y"; a null or empty table gives an empty string.
	 */
	public String params2String(Hashtable<String, String> params) {
		if (params != null) {
			StringBuffer temp = new StringBuffer();
			Enumeration<String> myEnum = params.keys();
			while (myEnum.hasMoreElements()) {
				String key = myEnum.nextElement();
				if (key != null) {
					String value = params.get(key);
					temp.append(key);
					temp.append('=');
					try {
						// If the charset is unsupported the pair is still written, as "key=" with
						// no value.
						temp.append(URLEncoder.encode(value, encode));
					} catch (UnsupportedEncodingException e) {
						 temp.append("");
					}
					temp.append('&');
				}
			}

			// Drops the trailing '&' left by the loop, so "a=1&" becomes "a=1"; an empty buffer is
			// left alone.
			if (temp.length() > 1) {
				temp.deleteCharAt(temp.length() - 1);
			}
			String p = temp.toString();
			// the body may carry passwords, so only its length is logged
			Log.v("VSFinanceHttp", "post body length is: " + p.length());
			return p;
		} else {
			return "";
		}
	}

	public void addPostParam(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		postParams.put(key, value);
	}

	public void addGetParam(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		getParams.put(key, value);
	}

	/**
	 * Returns the post table as bytes in the inherited charset, or null when that charset is not
	 * supported.
	 */
	@Override
	public byte[] getData() {
		byte[] result = null;
		try {
			result = this.params2String(postParams).getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String toString(boolean isPost) {
		if (isPost) {
			return this.params2String(postParams);
		} else {
			return this.params2String(getParams);
		}
	}

	/**
	 * Query parameters are appended only when there are some and isAppUrl() holds; otherwise the
	 * stored url is returned unchanged.
	 */
	@Override
	public String getUrl() {
		String urlBody = url;
		if (getParams.size() > 0) {
			if (isAppUrl()) {
				// A url that already has a query gets '&', e.g. "x.action?a=1" plus {b: 2} gives
				// "x.action?a=1&b=2"; one without gets '?'.
				if (url.indexOf('?') > 0) {
					urlBody += "&" + this.params2String(getParams);
				} else {
					urlBody += "?" + this.params2String(getParams);
				}
			}
		}
		return urlBody;
	}

	public void clearUrl() {
		postParams.clear();
		getParams.clear();
		url = "";
	}
}
