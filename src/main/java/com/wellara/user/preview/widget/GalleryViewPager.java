/*
 * ViewPager that lets a zoomable GestureImageView keep horizontal drags until the image reaches an
 * edge. handleMotionEvent stores the down point in last and returns the offset from it for move
 * and up events. Intercept and touch handling both combine that offset with the current view's
 * edge state to decide whether ViewPager gets the event. While mCurrentView is null, paging works
 * as in a plain ViewPager.
 */
package com.wellara.user.preview.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
	
	/**
	 * Public so the owner can point it at the page now shown; no code here assigns it.
	 */
	public GestureImageView mCurrentView;
	
	/**
	 * Set only on ACTION_DOWN, so each offset is measured from the start of the gesture, not from
	 * the previous move.
	 */
	PointF last;

	public GalleryViewPager(final Context context) {
		super(context);
	}

	public GalleryViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private float[] handleMotionEvent(final MotionEvent event) {
		float dx = 0, dy = 0;
		// Masking removes the pointer-index bits, so multi-touch actions still match the plain
		// action constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// Only the first pointer is read; other fingers do not affect the offset.
			PointF curr = new PointF(event.getX(0), event.getY(0));
			dx = curr.x - last.x;
			dy = curr.y - last.y;
			return new float[]{dx, dy};
		// Falls through to default and returns null, so down events and all unhandled actions give
		// no offset.
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
		default:
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		boolean rs = false;
		// On ACTION_UP ViewPager always sees the event first, even when the checks below decline
		// it.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}
		float[] deltaPos = handleMotionEvent(event);
		// The pager takes the gesture when there is no image yet or the image allows it.
		if (mCurrentView == null || mCurrentView.pagerCanScroll()) {
			rs = super.onInterceptTouchEvent(event);
		} else if (deltaPos != null && mCurrentView.onRightSide() && deltaPos[0] < 0) {
			rs = super.onInterceptTouchEvent(event);
		} else if (deltaPos != null && mCurrentView.onLeftSide() && deltaPos[0] > 0) {
			rs = super.onInterceptTouchEvent(event);
		} else if (deltaPos == null && (mCurrentView.onLeftSide() || mCurrentView.onRightSide())) {
			rs = super.onInterceptTouchEvent(event);
		}
		// Returning false leaves the gesture with the child image view.
		return rs;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean rs = false;
		// Uses the same edge rules as interception, so the image and the pager agree on who
		// handles each drag.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onTouchEvent(event);
		}
		float[] deltaPos = handleMotionEvent(event);
		if (mCurrentView == null || mCurrentView.pagerCanScroll()) {
			rs = super.onTouchEvent(event);
		} else if (deltaPos != null && mCurrentView.onRightSide() && deltaPos[0] < 0) {
			rs = super.onTouchEvent(event);
		} else if (deltaPos != null && mCurrentView.onLeftSide() && deltaPos[0] > 0) {
			rs = super.onTouchEvent(event);
		} else if (deltaPos == null && (mCurrentView.onLeftSide() || mCurrentView.onRightSide())) {
			rs = super.onTouchEvent(event);
		}
		return rs;
	}

}
