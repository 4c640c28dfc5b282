/*
 * Loads bitmaps for URLs through a static soft-reference memory cache, then a local file named by
 * the MD5 of the URL, then a download through ImageRequest. getImage answers a memory hit at once;
 * otherwise it queues a RequestRecord under the URL in urlImageViewMap and starts at most one load
 * per URL, tracked in imageViewTaskSet. When a file read (AsyncLoadImage) or a download finishes,
 * the URL leaves imageViewTaskSet and exeListeners hands the bitmap to every record queued for
 * that URL. Callers normally share one instance from getDefaultImageDownloader, though the memory
 * cache is static and shared anyway.
 */
package com.common.image_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.common.async_http.AsyncTaskEx;
import com.common.async_http.BaseResponse;
import com.common.async_http.IResponseListener;
import com.common.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ImageDownloader使用ImageRequest来联网下载图片,并且同一时间内(多线程同时使用指定Url获取图片的过程中)
 * 同一URL的联网下载只进行一次,也就是说ImageDownloader通过getImage()得到的图片有可能不是通过本次调用联网下载的,
 * 也有可能是其他getImage()调用中新下载下来的。
 * 如果图片已保存在SDCard中，则直接从SDCard中读取而不必再去从网络下载。
 * **/

public class ImageDownloader {

	/**
	 * When false, a URL with no local file is neither downloaded nor queued; getImage returns
	 * early and a listener gets null.
	 */
	public static boolean load3g = true;

	private static final String TAG = "ImageDownloader";

	private static ImageDownloader mDefaultImageDownloader = null;

	/**
	 * Creates the shared instance lazily; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized ImageDownloader getDefaultImageDownloader() {

		if (mDefaultImageDownloader == null) {
			mDefaultImageDownloader = new ImageDownloader();
		}

		return mDefaultImageDownloader;
	}

	/**
	 * The list is removed before any callback runs, so each waiting record is served once. A
	 * record with a listener gets the callback instead of having its view set; one with neither
	 * only wanted the picture cached.
	 */
	private void exeListeners(String imageUrl, Bitmap bitmap) {
		ArrayList<RequestRecord> list = urlImageViewMap.remove(imageUrl);
		if (list != null) {
			for (RequestRecord record : list) {
				if (record.listener != null) {
					record.listener.onRecievedImage(bitmap);
				} else if (record.imgv != null) {
					record.imgv.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * One waiting caller for a URL; either field may be null.
	 */
	static class RequestRecord {
		RequestImageListener listener;
		ImageView imgv;
	}

	public interface RequestImageListener {
		public void onProgress(int progress);

		public void onRecievedImage(Bitmap result);
	}

	/**
	 * Static, so shared by all instances; it only moves forward when more than 3000 ms have passed
	 * since its last value.
	 */
	private static long lastTime = 0l;

	/**
	 * Static and shared by every instance; the garbage collector may clear a soft reference, so a
	 * present key can still yield null.
	 */
	private static ConcurrentHashMap<String, SoftReference<Bitmap>> ramCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	private ConcurrentHashMap<String, WeakReference<Bitmap>> bitmapWeakCache = null;

	/**
	 * Recycles the cached bitmap if it is still reachable, then drops the key.
	 */
	public static void releaseImage(String imgUrl) {
		SoftReference<Bitmap> ref = ramCache.get(imgUrl);
		if (ref != null && ref.get() != null) {
			ref.get().recycle();
		}
		ramCache.remove(imgUrl);
	}

	/**
	 * Recycles each reachable, not yet recycled bitmap, then empties the cache.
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
	 * Keeps only entries whose bitmap is reachable and not recycled; ConcurrentHashMap allows
	 * removing keys while they are being enumerated.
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

	private Object mLock = new Object();

	/**
	 * Synchronous and never downloads; a bitmap read from the file is returned but not put into
	 * ramCache, and the result may be null.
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
	 * 首先查找内存软引用及SDCard，若找到就返回Bitmap对象，若没有找到则联网下载
	 * */
	public void getImage(final Context context, final int resId,
			final ImageView imageView, final String imageUrl,
			final RequestImageListener listener) {
		// A null URL does nothing: no listener call and no change to the view.
		if (imageUrl != null) {

			// 先从软引用内存中读取
			if (ramCache.get(imageUrl) != null) {
				Bitmap bitmap = ramCache.get(imageUrl).get();
				// A recycled bitmap cannot be drawn, so its entry is dropped and the call falls
				// through to a reload.
				if (bitmap != null && bitmap.isRecycled()) {
					ramCache.remove(imageUrl);
					bitmap = null;
				}
				if (bitmap != null) {
					if (listener != null) {
						listener.onRecievedImage(bitmap);
					} else if (imageView != null) {
						imageView.setImageBitmap(bitmap);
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
			// getFileSize gives -1 when no file exists; the upper-case form of the name is tried
			// second.
			if (fileSize == -1) {
				fileSize = LocalImageManager.getFileSize(fileName.toUpperCase());
			}

			// In this case the view keeps its placeholder and no record is queued, so nothing
			// serves this call later.
			if (fileSize == -1 && !load3g) {
				// 本地没有图片且不允许通过移动网络下载
				long time = System.currentTimeMillis();
				if (time - lastTime > 3000) {

					lastTime = time;
				}
				if (listener != null) {
					listener.onRecievedImage(null);
				}
				return;
			}

			// 遍历查看当前imageView以及存在并去除
			Iterator<String> keys = urlImageViewMap.keySet().iterator();
			// Drops any earlier record for the same view under any URL, so a reused view, e.g. a
			// list row that asked for URL A and now asks for B, is not overwritten later by A's
			// picture; a list left empty loses its key.
			while (keys.hasNext()) {
				String key = keys.next();
				ArrayList<RequestRecord> list = urlImageViewMap.get(key);
				if (list != null) {
					Iterator<RequestRecord> it = list.iterator();
					while (it.hasNext()) {
						RequestRecord record = it.next();
						if (imageView != null && imageView.equals(record.imgv)) {
							it.remove();
							if (list != null && list.size() == 0) {
								keys.remove();
							}
						}
					}
				}
			}
			RequestRecord record = new RequestRecord();
			record.listener = listener;
			record.imgv = imageView;
			// A record is added even while a load is running, which is how concurrent callers
			// share one load.
			ArrayList<RequestRecord> list = urlImageViewMap.get(imageUrl);

			if (list != null) {
				list.add(record);
			} else {
				list = new ArrayList<RequestRecord>();
				list.add(record);
				urlImageViewMap.put(imageUrl, list);
			}

			// Only the first caller for a URL starts a load; the entry stays in the set until that
			// load completes.
			if (!imageViewTaskSet.contains(imageUrl)) {
				imageViewTaskSet.add(imageUrl);
				if (fileSize != -1) {
					// A local file exists, so it is read and decoded in the background.
					AsyncLoadImage r = new AsyncLoadImage();
					Holder params = new Holder();
					params.url = imageUrl;
					try {
						r.execute(params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ImageRequest r = new ImageRequest(imageUrl);
					r.StartRequest(new IResponseListener() {
						@Override
						public void onRequestComplete(BaseResponse response) {
							// Cleared before the records are served, so a call made from here on
							// starts a fresh request.
							imageViewTaskSet.remove(imageUrl);
							if (response instanceof ImageResponse
									&& response.isSuccess()) {
								ImageResponse r = (ImageResponse) response;
								ByteArrayInputStream in = null;
								Bitmap bitmap = null;
								try {
									in = new ByteArrayInputStream(
											r.getDataBytes());
									// A caught exception or OutOfMemoryError leaves bitmap null, and
									// null is still passed to the waiting records.
									bitmap = BitmapFactory.decodeStream(in);
									ramCache.put(imageUrl,
											new SoftReference<Bitmap>(bitmap));
									// Drops the response bytes once decoded; System.gc() asks the
									// runtime to reclaim them.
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
								// A null result from decodeStream has already been cached as a
								// soft reference to null, which the next lookup treats as a miss.
								exeListeners(imageUrl, bitmap);
							} else {
								// A failed request tells the waiting records too, with null.
								exeListeners(imageUrl, null);
							}

						}
					});
				}
			}
		}
	}

	/**
	 * Listener-only form: no view and no placeholder, so the view-matching loop removes nothing.
	 */
	public void getImage(final Context context, final String imageUrl,
			final RequestImageListener listener) {
		getImage(context, 0, null, imageUrl, listener);
	}

	/**
	 * Carries the URL into the background task and the decoded bitmap back out in the same object.
	 */
	static class Holder {
		Bitmap bitmap;
		String url;
	}

	/**
	 * Inner class, so onPostExecute reaches this instance's task set and record map.
	 */
	class AsyncLoadImage extends AsyncTaskEx<Holder, Integer, Holder> {
		private static final int CORE_POOL_SIZE = 5;
		private static final int MAXIMUM_POOL_SIZE = 128;
		private static final int KEEP_ALIVE = 10;

		@Override
		protected void onPostExecute(Holder result) {
			super.onPostExecute(result);
			// A null bitmap is not cached, so the next call tries the file again.
			if (result != null && result.bitmap != null) {
				ramCache.put(result.url, new SoftReference<Bitmap>(
						result.bitmap));
			}
			// As after a download, the next call for this URL starts a fresh load.
			imageViewTaskSet.remove(result.url);
			exeListeners(result.url, result.bitmap);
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

	}

	/**
	 * 
	 * 记录当前已经存在的请求图片的任务url
	 */
	private HashSet<String> imageViewTaskSet = new HashSet<String>();

	/**
	 * 
	 * key: imgUrl， value：请求记录列表
	 */
	private HashMap<String, ArrayList<RequestRecord>> urlImageViewMap = new HashMap<String, ArrayList<RequestRecord>>();

}
