/*
 * A callback that receives one integer progress value per report.
 */
package com.common.async_http;

public interface IResponseProgressListener {
	void onProgress(int progress);
}
