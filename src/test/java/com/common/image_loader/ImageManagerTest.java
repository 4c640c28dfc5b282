package com.common.image_loader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.wellara.user.BackEndTest;
import com.wellara.user.requests.WellaRaUserRequestData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageManagerTest extends BackEndTest {
	@Test
	public void loadsAPictureOnceThenServesItFromMemoryAndFromItsFile() {
		Context context = RuntimeEnvironment.getApplication();
		String url = WellaRaUserRequestData.URL_BASE + "getFile.action?dir=picDir&file=head_9001.png";
		ImageView first = new ImageView(context);
		ImageDownloader.getDefaultImageDownloader().getImage(context, 0, first, url, null);
		waitFor(() -> bitmap(first) != null);
		assertEquals(96, bitmap(first).getWidth());

		server.stop();
		ImageView again = new ImageView(context);
		ImageDownloader.getDefaultImageDownloader().getImage(context, 0, again, url, null);
		assertEquals(96, bitmap(again).getHeight());
		// ImageManager's memory is empty: the picture comes from the file LocalImageManager keeps.
		final Bitmap[] got = new Bitmap[1];
		ImageManager.getImage(context, url, new ImageManager.RequestImageListener() {
			public void onProgress(int progress) {
			}

			public void onRecievedImage(Bitmap result) {
				got[0] = result;
			}
		});
		waitFor(() -> got[0] != null);
		assertEquals(96, got[0].getWidth());
	}

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
