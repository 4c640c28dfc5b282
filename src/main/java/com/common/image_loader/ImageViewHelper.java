package com.common.image_loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * ImageViewHelper
 *
 */
public class ImageViewHelper {
	
	/**
	 * <b>Load image from local sdcard.</b>
	 * Load Local Image
	 * @param iv ImageView,ImageView need to show the image
	 * @param needSize ImageView width size,expcet height
	 * @param filepath Path of Image in  sdcard
	 */
	public static void loadLocalImage(ImageView iv,int needSize,String filepath){
		iv.setImageBitmap(decodeFileWithSizeLimite(needSize,filepath));
	}
	
	
	public static Bitmap decodeFileWithSizeLimite(int needSize,String filepath){
		BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath,o);
        o.inJustDecodeBounds = false;
        // Scales by the larger side, clamped to 1..100; for example, 2000x1500 with needSize 500
        // gives 4. The decoder rounds down to a power of two, so 3 acts as 2.
        int be =  o.outHeight/needSize;
        int be1 = o.outWidth/needSize;
        if(be<be1)	be = be1;
        if (be <= 0)  be = 1;
        if (be >= 100) be = 100;
        o.inSampleSize = be;
        return BitmapFactory.decodeFile(filepath, o);
	}
}
