package com.common.image_loader;

import android.graphics.BitmapFactory;

import com.common.async_http.AbstractParser;
import com.common.async_http.AbstractRequester;
import com.common.async_http.BaseResponse;
import com.common.net.HttpRequestData;
import com.common.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageRequest extends AbstractRequester{
	private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 10;

    /**
     * At most 10 tasks wait here. Threads beyond CORE_POOL_SIZE start only once the queue is full,
     * and with 128 threads and a full queue, execute rejects new tasks.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

    
    /** When true, the raw image bytes are kept and saved to the local cache instead of decoding a Bitmap. */
    public static boolean cacheImage = true;
    String imageUrl = null;
    
    
	@Override
	protected HttpRequestData createSendData() {
		HttpRequestData data = new HttpRequestData();
        data.setUrl(imageUrl);
        data.setGet(true);
        data.setAppUrl(false);
		return data;
	}
	
	@Override
	protected AbstractParser createParser(){
		return new ImagePaser(imageUrl);
	}
	
	public ImageRequest(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	@Override
	protected ThreadPoolExecutor getThreadPoolExecutor(){
		return sExecutor;
	}
	
	class ImagePaser extends AbstractParser{
		public String url;
		public ImagePaser(String url) {
			this.url = url;
		}

		@Override
		protected BaseResponse parser(String json) {
			return null;
		}
		/**
		 * parse the image
		 * <li>with caching enabled, the raw bytes are kept and written to the local cache</li>
		 * <li>otherwise the stream is decoded straight into a Bitmap</li>
		 * 
		 */
		public BaseResponse parse(InputStream in) {
			ImageResponse imgResponse = new ImageResponse();
			if(!ImageRequest.cacheImage){
				try {
					// Yields null if the data cannot be decoded. No status is set in this branch.
					imgResponse.image = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				byte[] temp = new byte[256];
				int count = 0;
				int sumReadLen = 0;
				try {
					try {
						do {
							count = in.read(temp);
							if (count < 0) {
								break;
							}
							if (count > 0){
								outstream.write(temp, 0, count);
								sumReadLen += count;
								// Percent of the expected length; for example, 512 of 2048 bytes
								// gives 25.
								publishProgress(sumReadLen*100/length);
							}
							// With no length given (-1), the stream is read to its end.
						} while (length < 0 || sumReadLen < length);
					} catch (Exception e) {
						e.printStackTrace();
						// A read failure ends in the IOException catch below, so nothing that
						// arrived before it is stored or saved.
						throw new IOException(e);
					}
					byte[] data = outstream.toByteArray();
					outstream.close();
					imgResponse.setDataBytes(data);
					imgResponse.setSize(length);
					// Never overwrites: if a file with this name exists, saveImage leaves it in
					// place and its result is ignored.
					LocalImageManager.saveImage(Tools.getMD5(url), imgResponse.getDataBytes());
					// Status becomes 0 only when at least one byte arrived; otherwise it keeps
					// what BaseResponse set.
					if(data!= null && data.length > 0){
						imgResponse.setStatus(0);
					}
				} catch (IOException e) {
					imgResponse.setStatus(5000);
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					imgResponse.setStatus(5003);
				}
			}
			return imgResponse;
		}
		@Override
		protected AbstractParser createParser() {
			return new ImagePaser(url);
		}
	}
}
