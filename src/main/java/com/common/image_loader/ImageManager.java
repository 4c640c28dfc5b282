/*
 * Loads bitmaps for URLs using only static state: a soft-reference memory cache, a local file
 * named by the MD5 of the URL, and a download through ImageRequest. getImage answers a memory hit
 * at once, reads an existing file through AsyncLoadImage on its own thread pool, or downloads. The
 * loading table folds concurrent downloads of one URL into one, and later callers wait in
 * waitingList until it finishes. Results reach callers only through RequestImageListener; the
 * ImageView only gets a placeholder or a cleared image.
 */
package com.common.image_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.common.async_http.AsyncTaskEx;
import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.util.DeviceInfo;
import com.common.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageManager {

	/**
	 * When false, downloads run only while WiFi is connected; local files are still read either
	 * way.
	 */
	public static boolean load3g = true;

	/**
	 * Recycles the cached bitmap if it is still reachable and removes its key.
	 */
	public static void releaseImage(String imgUrl) {
		SoftReference<Bitmap> ref = ramCache.get(imgUrl);
		if (ref != null && ref.get() != null) {
			ref.get().recycle();
		}
		ramCache.remove(imgUrl);
	}

	/**
	 * Recycles every reachable, unrecycled bitmap before clearing the map.
	 */
	public static void releaseAllImage() {
		Enumeration<String> e = ramCache.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			SoftReference<Bitmap> ref = ramCache.get(key);
			if (ref.get() != null && !ref.get().isRecycled()) {
				ref.get().recycle();
			}
		}
		ramCache.clear();
	}

	/**
	 * Prunes entries whose soft reference was cleared or whose bitmap was recycled.
	 */
	public static void releaseRecycledImage() {
		Enumeration<String> e = ramCache.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			SoftReference<Bitmap> ref = ramCache.get(key);
			if (ref.get() != null && !ref.get().isRecycled()) {

			} else {
				ramCache.remove(key);
			}
		}
	}

	/**
	 * Memory first, then the MD5-named file on the calling thread; it never downloads or fills
	 * ramCache, and it may return null.
	 */
	public Bitmap getImageBitmap(String imageUrl) {
		Bitmap bitmap = null;
		// 先从软引用内存中读取
		if (ramCache.get(imageUrl) != null) {
			bitmap = ramCache.get(imageUrl).get();
			if (bitmap != null)
				return bitmap;
		}
		// 从SDCard中读取
		bitmap = LocalImageManager.loadImage(Tools.getMD5(imageUrl));

		return bitmap;
	}

	/**
	 * Synchronized on the class, so two callers cannot both find loading empty for a URL and both
	 * start a download.
	 */
	public static synchronized void getImage(final Context context,
			final int resId, final ImageView imageView, final String imageUrl,
			final RequestImageListener listener) {
		if (imageUrl != null) {

			// 先从软引用内存中读取
			if (ramCache.get(imageUrl) != null) {
				Bitmap bitmap = ramCache.get(imageUrl).get();
				if (bitmap != null && bitmap.isRecycled()) {
					ramCache.remove(imageUrl);
					bitmap = null;
				}
				// A memory hit with no listener returns without touching the view.
				if (bitmap != null) {
					if (listener != null) {
						listener.onRecievedImage(bitmap);
					}
					return;
				}
			}

			if (imageView != null) {
				if (resId != 0) {
					// 设置背景资源
					imageView.setBackgroundResource(resId);
				} else {
					// 清除图片
					imageView.setImageBitmap(null);
				}
			}

			final String fileName = Tools.getMD5(imageUrl);
			long fileSize = LocalImageManager.getFileSize(fileName);
			if (fileSize == -1) {
				fileSize = LocalImageManager.getFileSize(fileName.toUpperCase());
			}
			// Each such call reads the file separately; loading and waitingList are used only for
			// downloads.
			if (fileSize != -1) {
				AsyncLoadImage r = new AsyncLoadImage();
				Holder params = new Holder();
				params.listener = listener;
				params.url = imageUrl;
				try {
					r.execute(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (!load3g) {
					// 不允许通过移动网络下载时，仅在WiFi下联网下载图片
					long time = System.currentTimeMillis();
					if (time - lastTime > 3000) {
						lastTime = time;

					}
					// With downloads limited to WiFi and no WiFi, the listener gets null at once
					// and nothing waits.
					if (!DeviceInfo.getInstance().isWifiConnected(context)) {
						if (listener != null) {
							listener.onRecievedImage(null);
						}
						return;
					}
				}

				// A download for this URL is already running: a listener joins waitingList, and a
				// call without one just returns.
				if (loading.get(imageUrl) != null) {
					if (listener != null) {
						RequestRecord record = new RequestRecord();
						record.listener = listener;
						record.url = fileName;
						waitingList.add(record);
					}
				} else {
					// The value is only a marker; presence of the key is what counts.
					loading.put(imageUrl, "1");
					ImageRequest r = new ImageRequest(imageUrl);
					r.StartRequest(new IResponseListener() {
						@Override
						public void onRequestComplete(BaseResponse response) {
							// Removed before the callbacks, so a request made from a listener
							// starts a new download.
							loading.remove(imageUrl);
							Bitmap bitmap = null;
							if (response instanceof ImageResponse
									&& response.isSuccess()) {
								ImageResponse r = (ImageResponse) response;
								ByteArrayInputStream in = null;
								try {
									in = new ByteArrayInputStream(
											r.getDataBytes());
									bitmap = BitmapFactory.decodeStream(in);
									ramCache.put(imageUrl,
											new SoftReference<Bitmap>(bitmap));
									r.setDataBytes(null);
									System.gc();
								} catch (Exception e) {

								} catch (OutOfMemoryError e) {

								} finally {
									if (in != null) {
										try {
											in.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
							// The first caller, if it passed a listener, and each waiting record are
							// told once; on failure they are told null.
							if (listener != null) {
								listener.onRecievedImage(bitmap);
							}
							if (waitingList != null) {
								// After a removal both i and count step back, so the record that
								// shifts into slot i is not skipped; e.g. with matching records
								// [A, B], A goes at i = 0, i returns to 0 and B is read there.
								int count = waitingList.size();
								for (int i = 0; i < count; i++) {
									RequestRecord record = waitingList
											.get(i);
									// Records hold the MD5 of the URL, the file name.
									if (fileName.equals(record.url)) {
										waitingList.remove(i--);
										count--;
										record.listener
												.onRecievedImage(bitmap);
									}
								}
							}
						}
					});
				}
			}
		}
	}

	private static long lastTime = 0l;

	public synchronized static void getImage(final Context context,
			final String imageUrl, final RequestImageListener listener) {
		getImage(context, 0, null, imageUrl, listener);
	}

	/**
	 * Reads only an existing file under the MD5 name as given; with no file nothing happens and
	 * the listener is never called.
	 */
	public static void getImageFromSDCard(final String imageUrl,
			final RequestImageListener listener) {
		final String fileName = Tools.getMD5(imageUrl);
		long fileSize = LocalImageManager.getFileSize(fileName);
		if (fileSize != -1) {
			AsyncLoadImage r = new AsyncLoadImage();
			Holder params = new Holder();
			params.listener = listener;
			params.url = imageUrl;
			try {
				r.execute(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries listener and URL into the task and the bitmap back out.
	 */
	static class Holder {
		RequestImageListener listener;
		Bitmap bitmap;
		String url;
	}

	static class AsyncLoadImage extends
			AsyncTaskEx<Holder, Integer, Holder> {
		private static final int CORE_POOL_SIZE = 5;
		private static final int MAXIMUM_POOL_SIZE = 128;
		private static final int KEEP_ALIVE = 10;
		/**
		 * Under ThreadPoolExecutor rules, threads beyond the 5 core ones start only once 10 tasks
		 * are queued, and new tasks are rejected when 128 threads are busy and the queue is full.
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
				CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
				TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

		@Override
		protected void onPostExecute(Holder result) {
			super.onPostExecute(result);
			if (result != null) {
				// Caches even a null bitmap; a soft reference to null counts as a miss in later
				// lookups.
				ramCache.put(result.url, new SoftReference<Bitmap>(
						result.bitmap));
			}

			if (result != null && result.listener != null) {
				result.listener.onRecievedImage(result.bitmap);
			}
		}

		@Override
		protected Holder doInBackground(Holder... params) {
			try {
				Bitmap img = LocalImageManager.loadImage(Tools
						.getMD5(params[0].url));
				params[0].bitmap = img;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected ThreadPoolExecutor getThreadPoolExecutor() {
			return sExecutor;
		}
	}

	/**
	 * Static and shared by all callers; soft references may be cleared by the garbage collector,
	 * so a present key can still yield null.
	 */
	private static ConcurrentHashMap<String, SoftReference<Bitmap>> ramCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	/**
	 * URLs with a download in flight; Hashtable's methods are synchronized.
	 */
	private static Hashtable<String, String> loading = new Hashtable<String, String>();

	/**
	 * Listeners that arrived while a download for their URL was running.
	 */
	private static ArrayList<RequestRecord> waitingList = new ArrayList<RequestRecord>();

	static class RequestRecord {
		RequestImageListener listener;
		String url;
	}

	public interface RequestImageListener {
		public void onProgress(int progress);

		public void onRecievedImage(Bitmap result);
	}
}
