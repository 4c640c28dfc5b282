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
		BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath,options);
        options.inJustDecodeBounds = false;
        // Scales by the larger side, clamped to 1..100; for example, 2000x1500 with needSize 500
        // gives 4. The decoder rounds down to a power of two, so 3 acts as 2.
        int scale =  options.outHeight/needSize;
        int widthScale = options.outWidth/needSize;
        if(scale<widthScale)	scale = widthScale;
        if (scale <= 0)  scale = 1;
        if (scale >= 100) scale = 100;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(filepath, options);
	}
}
