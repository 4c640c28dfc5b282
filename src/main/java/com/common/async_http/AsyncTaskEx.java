/*
 * Runs one background job per instance on a shared thread pool and reports back on the main
 * thread. execute runs onPreExecute on the caller's thread, then queues doInBackground; when it
 * returns, finish posts to the main-thread handler, which picks onPostExecute or onCancelled by
 * checking the cancelled flag at delivery time. publishProgress follows the same path. The started
 * flag allows a single execute per instance.
 */
package com.common.async_http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Works like android.os.AsyncTask: doInBackground runs on the pool that getThreadPoolExecutor()
 * gives, and the result and progress are handed to the main thread. A cancelled task gets
 * onCancelled() instead of onPostExecute.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

	/**
	 * Five core threads; further tasks wait in a queue of 10, and only once that queue is full are
	 * more threads started, up to 128, each ending after 10 idle seconds.
	 */
	private static final ThreadPoolExecutor sDefaultExecutor = new ThreadPoolExecutor(5, 128, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10));

	/**
	 * Bound to the main looper, so every posted callback runs on the UI thread whichever thread
	 * posts it.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * compareAndSet on started lets only one of two racing execute calls pass; cancelled can be
	 * set before or after execute.
	 */
	private final AtomicBoolean started = new AtomicBoolean();
	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Volatile because execute writes it on the caller's thread while cancel may read it from any
	 * thread.
	 */
	private volatile FutureTask<Result> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	protected ThreadPoolExecutor getThreadPoolExecutor() {
		return sDefaultExecutor;
	}

	public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		if (!started.compareAndSet(false, true)) {
			throw new IllegalStateException("Cannot execute task: a task can be executed only once");
		}
		onPreExecute();
		future = new FutureTask<Result>(new Callable<Result>() {
			public Result call() {
				// A RuntimeException from doInBackground is logged and the result stays null, so
				// onPostExecute receives null unless the task was cancelled.
				Result result = null;
				try {
					result = doInBackground(params);
				} catch (RuntimeException e) {
					Log.e("AsyncTaskEx", "doInBackground failed", e);
				}
				finish(result);
				return result;
			}
		});
		getThreadPoolExecutor().execute(future);
		return this;
	}

	private void finish(final Result result) {
		sHandler.post(new Runnable() {
			public void run() {
				// Checked on the main thread when the post runs, so a cancel that lands after
				// doInBackground returns still yields onCancelled instead of onPostExecute.
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			}
		});
	}

	protected final void publishProgress(final Progress... values) {
		sHandler.post(new Runnable() {
			public void run() {
				if (!isCancelled()) {
					onProgressUpdate(values);
				}
			}
		});
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		// The flag is set first; the return is false when execute has not run yet, since future is
		// still null.
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}
}
