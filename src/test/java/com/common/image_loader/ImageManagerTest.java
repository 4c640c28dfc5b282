/*
 * Tests the picture path through ImageDownloader, ImageManager, LocalImageManager and ImageRequest
 * against the test server. One test loads a picture and then, with the server stopped, expects it
 * back from memory and from its file after each release. Others check how callers waiting on the
 * same load are told, for both a missing picture and a null first listener. The parser tests feed
 * ImageRequest's parser a stream that breaks and one with no length set, then check what is kept.
 */
package com.common.image_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.common.async_http.BaseResponse;
import com.common.util.Tools;
import com.wellara.user.BackEndTest;
import com.wellara.user.requests.WellaRaUserRequestData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageManagerTest extends BackEndTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loadsAPictureOnceThenServesItFromMemoryAndFromItsFile() {
		String url = WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=head_9001.png";
		ImageView first = new ImageView(context);
		ImageDownloader.getDefaultImageDownloader().getImage(context, 0, first, url, null);
		waitFor(() -> bitmap(first) != null);
		// The test picture is 96 pixels wide and high.
		assertEquals(96, bitmap(first).getWidth());

		server.stop();
		ImageView again = new ImageView(context);
		ImageDownloader.getDefaultImageDownloader().getImage(context, 0, again, url, null);
		// The server is stopped and there is no wait, so this view gets its bitmap at once from
		// the downloader's memory.
		assertEquals(96, bitmap(again).getHeight());
		// ImageManager's memory is empty: the picture comes from the file LocalImageManager keeps.
		List<Bitmap> got = new ArrayList<>();
		ImageManager.getImage(context, url, told(got));
		waitFor(() -> got.size() == 1);
		assertEquals(96, got.get(0).getWidth());

		// Out of memory, the pictures are read from their file, by a view again and again.
		ImageManager.releaseImage(url);
		assertEquals(96, new ImageManager().getImageBitmap(url).getWidth());
		// The loop runs twice, so a read from file must work again after an earlier read from file
		// has been released.
		for (int i = 0; i < 2; i++) {
			ImageDownloader.releaseImage(url);
			ImageView fromFile = new ImageView(context);
			ImageDownloader.getDefaultImageDownloader().getImage(context, 0, fromFile, url, null);
			waitFor(() -> bitmap(fromFile) != null);
		}
		ImageDownloader.releaseImage(url);
		// After the last release, the downloader's bitmap lookup also falls back to the file.
		assertEquals(96, ImageDownloader.getDefaultImageDownloader().getImageBitmap(url).getWidth());
	}

	@Test
	public void tellsThoseWaitingForAPictureThatTheFirstCallerWantsNoWordOf() {
		String url = WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=head_9001.png";
		// The first request has no listener, and the second, on the same load, must still be told.
		ImageManager.getImage(context, url, null);
		List<Bitmap> waiting = new ArrayList<>();
		ImageManager.getImage(context, url, told(waiting));
		waitFor(() -> waiting.size() == 1);
		assertEquals(96, waiting.get(0).getWidth());
		ImageDownloader.getDefaultImageDownloader().getImage(context, url, null);
		ImageView view = new ImageView(context);
		ImageDownloader.getDefaultImageDownloader().getImage(context, 0, view, url, null);
		waitFor(() -> bitmap(view) != null);
	}

	@Test
	public void tellsEachCallerOnceOfAPictureThatCannotBeLoaded() {
		String url = WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=none.png";
		List<Bitmap> downloader = new ArrayList<>();
		ImageDownloader.getDefaultImageDownloader().getImage(context, url, new ImageDownloader.RequestImageListener() {
			public void onProgress(int progress) {
			}

			public void onRecievedImage(Bitmap result) {
				downloader.add(result);
			}
		});
		List<Bitmap> first = new ArrayList<>(), waiting = new ArrayList<>(), later = new ArrayList<>();
		ImageManager.getImage(context, url, told(first));
		ImageManager.getImage(context, url, told(waiting));
		waitFor(() -> downloader.size() == 1 && first.size() == 1 && waiting.size() == 1);
		// A picture that cannot be loaded is reported as null.
		assertEquals(null, waiting.get(0));
		ImageManager.getImage(context, url, told(first));
		ImageManager.getImage(context, url, told(later));
		waitFor(() -> later.size() == 1);
		// Asking again after the failure starts a new load, and the earlier waiting caller is not
		// told a second time.
		assertEquals(1, waiting.size());
	}

	@Test
	public void keepsNoPartOfAPictureWhoseReadFailed() {
		String url = WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=head_9001.png";
		ImageRequest request = new ImageRequest(url) {
			{
				// The anonymous subclass's instance initializer sets the expected length before
				// parsing.
				length = 1024;
			}
		};
		assertFalse(request.new ImagePaser(url).parse(breaking()).isSuccess());
		// The failed parse leaves no file under the URL's MD5 name, so getFileSize gives -1.
		assertEquals(-1, LocalImageManager.getFileSize(Tools.getMD5(url)));
		assertEquals(LocalImageManager.ERR_IO, LocalImageManager.saveImage("broken.png", breaking()));
		assertEquals(-1, LocalImageManager.getFileSize("broken.png"));
	}

	@Test
	public void keepsAllOfAPictureSentWithoutItsLength() throws Exception {
		byte[] picture = Files.readAllBytes(Paths.get("stubs/server/data/pictures/head_9001.png"));
		String url = WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=head_9001.png";
		BaseResponse whole = new ImageRequest(url).new ImagePaser(url).parse(new ByteArrayInputStream(picture));
		// With no length set, the parser keeps every byte the stream gives.
		assertEquals(picture.length, ((ImageResponse) whole).getDataBytes().length);
	}

	/** A stream whose connection breaks after two reads. */
	private static InputStream breaking() {
		return new InputStream() {
			private int reads;

			public int read() {
				return 0;
			}

			public int read(byte[] into, int offset, int length) throws IOException {
				// reads++ == 2 compares before incrementing. Calls 0 and 1 claim to fill the whole
				// buffer, and the third call throws.
				if (reads++ == 2) throw new IOException("connection reset");
				return length;
			}
		};
	}

	private static ImageManager.RequestImageListener told(List<Bitmap> into) {
		return new ImageManager.RequestImageListener() {
			public void onProgress(int progress) {
			}

			public void onRecievedImage(Bitmap result) {
				into.add(result);
			}
		};
	}

	private static Bitmap bitmap(ImageView view) {
		// This assumes the view's drawable is a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
