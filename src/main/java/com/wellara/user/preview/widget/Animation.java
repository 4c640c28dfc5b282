/*
 * One step of a frame-driven animation; update reports whether it should continue.
 */
package com.wellara.user.preview.widget;

public interface Animation {

	public boolean update(GestureImageView view, long deltaMillis);
	
}
