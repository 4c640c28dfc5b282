package com.common.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about its vertical (Y) axis from fromDegrees to toDegrees, with a Z translation
 * of depthZ. With reverse the view moves away (0 to depthZ); without it the view comes back
 * (depthZ to 0). The pivot is the point given to {@link #setCenterPosition(float, float)}.
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;

	private final float mToDegrees;

	private final float mDepthZ;

	private final boolean mReverse;

	private float mCenterX;

	private float mCenterY;

	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	/**
	 * The pivot in the view's own coordinates, usually half its width and height. Set it before
	 * the animation starts.
	 */
	public void setCenterPosition(float centerX, float centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		mCamera.save();
		if (mReverse) {
			mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}

}
