/*
 * Decodes a local image file downsampled to roughly a requested size and shows it in an ImageView,
 * reading the file once for its bounds and again for its pixels.
 */
package com.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageViewHelper {

    /**
     * 本地图片装载
     * @param iv
     * @param needSize 需要显示的大小
     * @param filepath 本地文件路径
     */
    public static void loadLocalImage(ImageView iv, int needSize,
            String filepath) {
        Bitmap bitmap = decodeFileWithSizeLimite(needSize, filepath);
        iv.setImageBitmap(bitmap);
    }

    /**
     * 得到需要显示大小的bitmap
     * @param needSize 需要显示的大小
     * @param filepath 本地文件路径
     * @return
     */
    public static Bitmap decodeFileWithSizeLimite(int needSize, String filepath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // A bounds-only pass fills outWidth and outHeight without building a bitmap; the flag is
        // cleared so the second decode returns pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, opts);
        opts.inJustDecodeBounds = false;
        // needSize must be positive. Example: 3000 high and 4000 wide with needSize 400 gives 7
        // and 10, so inSampleSize is 10; the larger ratio is clamped to 1..100.
        int bH = opts.outHeight / needSize;
        int bW = opts.outWidth / needSize;

        int max = bH < bW ? bW : bH;
        if (max <= 0)
            max = 1;
        if (max >= 100)
            max = 100;
        opts.inSampleSize = max;

        return BitmapFactory.decodeFile(filepath, opts);
    }

}
