package net.tsz.afinal.http;

/**
 * Replacement for afinal's request callback (afinal is not served); FinalHttp calls it on the
 * main thread.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
