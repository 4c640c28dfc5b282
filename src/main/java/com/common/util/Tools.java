/*
 * Static helpers for strings, hashing, screen units, error text, dates and drawing, with no shared
 * state between them.
 */
package com.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.wellara.user.model.Constant;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class Tools {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String getMD5(String s) {
		try {
			// Every Java platform must provide MD5, so the catch below is not expected to run.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking gives an int from 0 to 255, so %02x always prints two digits: byte -1
				// prints ff and byte 10 prints 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getPixelByDip(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		// printStackTrace writes the whole chain, causes included, into the string.
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static String getCurrentDateStr() {
		return Constant.dateFormat.format(new Date());
	}

	/**
	 * A filled circle of the given colour, 2 * radius wide, with an optional ring.
	 */
	public static Bitmap makeCircle(int radius, boolean stroke, float strokeWidth, int alpha,
			int red, int green, int blue) {
		// A square of side 2 * radius; radius must be positive, because createBitmap rejects a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(alpha, red, green, blue));
		canvas.drawCircle(radius, radius, radius, paint);
		if (stroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			// A stroke straddles its path, so insetting by half the width keeps the ring inside
			// the bitmap. With radius 20 and width 4 it is drawn at 18, covering 16 to 20, in the
			// fill's colour.
			canvas.drawCircle(radius, radius, radius - strokeWidth / 2, paint);
		}
		return bitmap;
	}
}
