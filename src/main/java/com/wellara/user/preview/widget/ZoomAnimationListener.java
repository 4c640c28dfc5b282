/*
 * Callbacks for each zoom step, given x, y and z, and for completion.
 */
package com.wellara.user.preview.widget;

public interface ZoomAnimationListener {

	public void onZoom(float x, float y, float z);

	public void onComplete();

}
