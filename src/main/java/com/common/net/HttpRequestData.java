package com.common.net;

/**
 * What HttpEngine sends: the url, the method, the body and whether the app's headers go with it.
 * The session cookie and the user agent are shared by all requests.
 */
public class HttpRequestData {
	public static volatile String cookie;
	public static volatile String userAgent;

	protected String url;
	protected String encode = "UTF-8";
	private boolean get;
	private boolean gzip;
	private boolean appUrl = true;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setGet(boolean get) {
		this.get = get;
	}

	public boolean isGet() {
		return get;
	}

	public void setAppUrl(boolean appUrl) {
		this.appUrl = appUrl;
	}

	public boolean isAppUrl() {
		return appUrl;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public boolean isGzip() {
		return gzip;
	}

	/**
	 * The POST body; this base class has none.
	 */
	public byte[] getData() {
		return null;
	}

	public String toString(boolean isPost) {
		return "";
	}
}
