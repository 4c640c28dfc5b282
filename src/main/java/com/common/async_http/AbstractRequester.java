package com.common.async_http;

import android.util.Log;

import com.common.net.HttpEngine;
import com.common.net.HttpRequestData;
import com.common.net.NetworkErrorException;
import com.common.net.NetworkTimeoutException;
import com.common.net.ServerErrorException;
import com.common.util.Tools;
import com.wellara.user.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public abstract class AbstractRequester extends
		AsyncTaskEx<HttpRequestData, Integer, BaseResponse> {

	/**
	 * Shared across all requesters; when true, every request sleeps one second and then parses a
	 * null string.
	 */
	public static boolean fakeTest = false;

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 10;
	/**
	 * This pool keeps 5 core threads. Once those are busy, up to 10 tasks wait in the queue, and
	 * only a full queue makes it add threads, up to 128. Extra threads end after 10 idle seconds.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(
			10);

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sWorkQueue, sThreadFactory);

	/**
	 * Always returns true, so breakHttpTask always asks for cancellation with interruption.
	 */
	public boolean isRunning() {
		return true;
	}

	public void breakHttpTask() {
		if (this.isRunning())
			this.cancel(true);
	}


	public IResponseProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(IResponseProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	IResponseProgressListener progressListener;

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only the first value is forwarded; doInBackground publishes 100 once, after parsing
		// ends.
		if (progressListener != null && values != null) {
			progressListener.onProgress(values[0]);
		}
	}

	IResponseListener listener = null;

	public void setListener(IResponseListener l) {
		this.listener = l;
	}

	/**
	 * Set from HttpEngine.getLength after the request, narrowed from long to int; it stays -1 on
	 * the fake and local paths.
	 */
	protected int length = -1;

	protected abstract AbstractParser createParser();

	@Override
	protected BaseResponse doInBackground(HttpRequestData... param) {
		AbstractParser parser = createParser();

		if (fakeTest) {
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return parser.parser(null);
		} else {
			String url = param[0].getUrl();

			if (url.startsWith(preLocal)) {
				return parser.parser(url);
			} else {
				HttpEngine httpEngine = HttpEngine.create(AppContext
						.getInstance().getContext());
				try {
					Log.v("system.out", param[0].getUrl());
					InputStream inputs = null;
					if(param[0].isGzip()){
						try {
							// If wrapping in GZIPInputStream throws, inputs stays null and parse
							// is still called with null.
							inputs = new GZIPInputStream(httpEngine.executeHttpRequest(param[0]));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						inputs = httpEngine.executeHttpRequest(param[0]);
					}
					 
					 length= (int) httpEngine.getLength();
					BaseResponse baseRep = parser.parse(inputs);

					this.publishProgress(100);

					return baseRep;

				} catch (NetworkTimeoutException e) {
					e.printStackTrace();
					BaseResponse response = new BaseResponse();
					response.setMsg("网络请求超时");
					return response;
				} catch (NetworkErrorException e) {
					e.printStackTrace();
					BaseResponse response = new BaseResponse();
					response.setStatus(5000);
					response.setMsg("网络错误");
					return response;
				} catch (ServerErrorException e) {
					e.printStackTrace();
					BaseResponse response = new BaseResponse();
					// The exception is attached only when it carries error JSON that Tools.isEmpty
					// reports as non-empty.
					if (!Tools.isEmpty(e.getErrordJson()))
						response.setException(e);
					response.setStatus(5002);
					response.setMsg("连接服务器错误");
					return response;
				}
			}
		}
	}

	/**
	 * Replaces any listener set before, then starts the same path as the no-argument overload.
	 */
	public void StartRequest(IResponseListener aListener) {
		listener = aListener;
		StartRequest();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(BaseResponse result) {
		super.onPostExecute(result);
		// With no listener, the result is dropped.
		if (listener != null)
			listener.onRequestComplete(result);
	}

	/**
	 * If createSendData returns null, execution is skipped, so onPostExecute never runs and no
	 * listener hears back. Any exception from execute is printed and swallowed.
	 */
	public void StartRequest() {

		HttpRequestData[] params = new HttpRequestData[1];
		params[0] = createSendData();

		try {
			if (params[0] != null)
				this.execute(params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected abstract HttpRequestData createSendData();

	public final static String preLocal = "local://";
}
