package com.wellara.user.preview.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable page image of the preview pager. At scale 1 the image is fitted into the view (fit
 * center) and the pager may take the swipe; pinching or a double tap zooms in, a drag pans the
 * zoomed image within its edges, and another double tap goes back to scale 1. A single tap is
 * delivered as a click. Setting a new image resets the zoom.
 */
public class GestureImageView extends ImageView {

	/** Largest zoom, relative to the fitted size. */
	private static final float MAX_SCALE = 4f;

	/** Zoom a double tap goes to from scale 1. */
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Tolerance in pixels (and in scale) for the edge and zoom tests. */
	private static final float EPSILON = 1f;

	private final Matrix mMatrix = new Matrix();

	private final float[] mValues = new float[9];

	private final RectF mRect = new RectF();

	/** The matrix scale at which the image fits the view; relative scale 1. */
	private float mFitScale = 1f;

	private ScaleGestureDetector mScaleDetector;

	private GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());
		resetZoom();
	}

	/**
	 * True when the image is not zoomed in, so the pager may take a horizontal swipe.
	 */
	public boolean pagerCanScroll() {
		return getRelativeScale() <= 1f + EPSILON / 100f;
	}

	/**
	 * True when the image's left edge is at (or inside) the view's left edge.
	 */
	public boolean onLeftSide() {
		if (!getImageRect()) {
			return true;
		}
		return mRect.left >= -EPSILON;
	}

	/**
	 * True when the image's right edge is at (or inside) the view's right edge.
	 */
	public boolean onRightSide() {
		if (!getImageRect()) {
			return true;
		}
		return mRect.right <= getWidth() + EPSILON;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
				&& getParent() != null) {
			// A pinch belongs to the image, not to the pager.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Fits the drawable into the view, centred, at relative scale 1. Does nothing until both the
	 * view and the drawable have a size. ImageView's constructor may call setImageDrawable before
	 * the fields exist, hence the null check.
	 */
	private void resetZoom() {
		if (mMatrix == null) {
			return;
		}
		mMatrix.reset();
		mFitScale = 1f;
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (d != null && viewWidth > 0 && viewHeight > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			mFitScale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
			mMatrix.setScale(mFitScale, mFitScale);
			mMatrix.postTranslate((viewWidth - dw * mFitScale) / 2f, (viewHeight - dh * mFitScale) / 2f);
		}
		setImageMatrix(mMatrix);
	}

	/** Current zoom relative to the fitted size. */
	private float getRelativeScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X] / mFitScale;
	}

	/**
	 * Puts the displayed image's bounds into mRect. False when there is no sized drawable.
	 */
	private boolean getImageRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return false;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		return true;
	}

	/**
	 * Zooms by factor about (px, py), keeping the relative scale within 1 and MAX_SCALE. A
	 * drawable without a size (a color placeholder) is not zoomed.
	 */
	private void zoomBy(float factor, float px, float py) {
		if (!getImageRect()) {
			return;
		}
		float current = getRelativeScale();
		float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
		factor = target / current;
		mMatrix.postScale(factor, factor, px, py);
		applyMatrix();
	}

	/**
	 * Keeps the image on screen: a side smaller than the view is centred, a larger side may not
	 * leave a gap at either edge. Then shows the matrix.
	 */
	private void applyMatrix() {
		if (getImageRect()) {
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			float dx = 0;
			float dy = 0;
			if (mRect.width() <= viewWidth) {
				dx = (viewWidth - mRect.width()) / 2f - mRect.left;
			} else if (mRect.left > 0) {
				dx = -mRect.left;
			} else if (mRect.right < viewWidth) {
				dx = viewWidth - mRect.right;
			}
			if (mRect.height() <= viewHeight) {
				dy = (viewHeight - mRect.height()) / 2f - mRect.top;
			} else if (mRect.top > 0) {
				dy = -mRect.top;
			} else if (mRect.bottom < viewHeight) {
				dy = viewHeight - mRect.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mMatrix);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return performClick();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (pagerCanScroll()) {
				zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
			} else {
				resetZoom();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mScaleDetector.isInProgress() || pagerCanScroll()) {
				return false;
			}
			mMatrix.postTranslate(-distanceX, -distanceY);
			applyMatrix();
			return true;
		}
	}

}
