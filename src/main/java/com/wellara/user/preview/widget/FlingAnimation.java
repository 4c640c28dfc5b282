/*
 * Turns a fling velocity into a sequence of position offsets. Each update multiplies the velocity
 * by a decay factor and passes the offsets to a listener. It stops once both axes fall to the
 * threshold or below.
 */
package com.wellara.user.preview.widget;

public class FlingAnimation implements Animation {

	private float velocityX;

	private float velocityY;

	/**
	 * Applied once per update call, not scaled by the elapsed time, so the decay speed depends on
	 * how often update runs.
	 */
	private float factor = 0.9f;

	/**
	 * Uses the same units as the velocities, and there is no setter, so it stays at 50.
	 */
	private float threshold = 50f;

	private FlingAnimationListener listener;

	/**
	 * To setup the animation, use {@link #setVelocityX(float)} and {@link #setVelocityY(float)}.
	 */
	public FlingAnimation() {
		
	}
	
	@Override
	public boolean update(GestureImageView view, long deltaMillis) {
		// Offsets use the velocity before decay. For example, velocityX 1000 over 16 ms gives
		// deltaX 16, after which the velocity becomes 900.
		float deltaSeconds = deltaMillis / 1000f;
		float deltaX = velocityX * deltaSeconds;
		float deltaY = velocityY * deltaSeconds;
		velocityX *= factor;
		velocityY *= factor;

		// true while the fling should keep running
		boolean keepRunning = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold
			? true : false;

		// Without a listener the velocity still decays, and the return value still ends the
		// animation.
		if (listener != null) {
			listener.onMove(deltaX, deltaY);
			if (!keepRunning) {
				listener.onComplete();
			}
		}
		return keepRunning;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
	
}
