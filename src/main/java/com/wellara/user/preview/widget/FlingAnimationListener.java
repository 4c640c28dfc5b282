/*
 * Receives the offset of each fling step, plus one completion call on the final step.
 */
package com.wellara.user.preview.widget;

public interface FlingAnimationListener {

	public void onMove(float deltaX, float deltaY);

	public void onComplete();
	
}
