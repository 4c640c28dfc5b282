/*
 * Carries a downloaded image back to the requester, either as a decoded Bitmap or as raw bytes,
 * depending on which path the image parser takes.
 */
package com.common.image_loader;

import android.graphics.Bitmap;

import com.common.async_http.BaseResponse;

/**
 * Image Response 
 *
 */
public class ImageResponse extends BaseResponse{
    Bitmap image = null;
    byte[] dataBytes = null;
    
	public void setDataBytes(byte[] d){
		// Stores the caller's array itself, not a copy.
		this.dataBytes = d;
	}
	
	public byte[] getDataBytes(){
		return dataBytes;
	}
    /**
     * Get Image
     * @return
     */
	public Bitmap getImage() {
		return image;
	}
    /**
     * setImage
     * @param image
     */
	public void setImage(Bitmap image) {
		this.image = image;
	}
}
