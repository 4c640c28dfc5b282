package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Replacement for afinal's FinalHttp (afinal is not served): a POST of the params' multipart
 * entity on a worker thread, with the callbacks on the main thread.
 */
public class FinalHttp {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int timeout = 30000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	@SuppressWarnings("unchecked")
	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			public void run() {
				HttpPost post = new HttpPost(url);
				post.setEntity(params.getEntity());
				// The client Android itself has: HttpClients' builder needs classes newer than Android's.
				DefaultHttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
				HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
				try {
					HttpResponse response = client.execute(post);
					final int code = response.getStatusLine().getStatusCode();
					final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					handler.post(new Runnable() {
						public void run() {
							if (code == 200) {
								callBack.onSuccess((T) body);
							} else {
								callBack.onFailure(null, code, body);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.toString());
						}
					});
				}
			}
		}).start();
	}
}
