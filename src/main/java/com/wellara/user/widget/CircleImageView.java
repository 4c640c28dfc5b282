package com.wellara.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.wellara.user.R;

/**
 * ImageView that draws its image center-cropped into a circle, with an optional ring around it.
 * The ring comes from the border_width (dimension, 0 = no ring) and border_color attributes of
 * R.styleable.CircleImageView.
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

	private int mBorderWidth;

	private int mBorderColor = DEFAULT_BORDER_COLOR;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Matrix mShaderMatrix = new Matrix();

	/** The drawable the cached bitmap was made from; a different drawable rebuilds the cache. */
	private Drawable mCachedDrawable;

	private Bitmap mBitmap;

	private BitmapShader mShader;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		a.recycle();

		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		dropCache();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		dropCache();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		dropCache();
	}

	/**
	 * Forgets the cached bitmap and redraws. ImageView's constructor may call the setters before
	 * this class's fields are assigned, hence no use of the final fields here.
	 */
	private void dropCache() {
		mCachedDrawable = null;
		mBitmap = null;
		mShader = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A drawable without its own bitmap is rendered at the view's size.
		dropCache();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}

		if (drawable != mCachedDrawable || mBitmap == null || mBitmap.isRecycled()) {
			mBitmap = toBitmap(drawable, contentWidth, contentHeight);
			mCachedDrawable = drawable;
			mShader = mBitmap == null ? null
					: new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		if (mShader == null) {
			return;
		}

		float diameter = Math.min(contentWidth, contentHeight);
		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;

		// Center-crop the bitmap into the circle's square.
		float scale = Math.max(diameter / mBitmap.getWidth(), diameter / mBitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f,
				cy - mBitmap.getHeight() * scale / 2f);
		mShader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(mShader);

		float radius = diameter / 2f;
		if (mBorderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		} else {
			canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		}
	}

	/**
	 * The bitmap of a BitmapDrawable as is; any other drawable is drawn into a new bitmap of its
	 * intrinsic size, or of the given size when it has none (a color, for example).
	 */
	private static Bitmap toBitmap(Drawable drawable, int fallbackWidth, int fallbackHeight) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
			return null;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			width = fallbackWidth;
			height = fallbackHeight;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Keep the bounds ImageView gave the drawable.
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}

}
