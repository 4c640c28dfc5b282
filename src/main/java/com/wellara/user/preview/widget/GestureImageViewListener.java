/*
 * Callbacks reporting an image view's position, scale and touch coordinates.
 */
package com.wellara.user.preview.widget;

public interface GestureImageViewListener {
	
	public void onPosition(float x, float y);
	
	public void onScale(float scale);

	public void onTouch(float x, float y);

}
