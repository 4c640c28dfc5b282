/*
 * Callback that receives x and y values from a move animation.
 */
package com.wellara.user.preview.widget;

public interface MoveAnimationListener {

	public void onMove(float x, float y);

}
