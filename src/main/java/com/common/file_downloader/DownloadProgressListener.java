/*
 * One-method callback that is given an int download identifier.
 */
package com.common.file_downloader;

public interface DownloadProgressListener {
	 public void onDownloadProgress(int downloadId);
}
