/*
 * Integer codes for a download's state: 1 while updating, 2 on completion, 3 on error.
 */
package net.tsz.afinal;

public class DownloadStatus {

    /**
     * 下载更新中
     */
    final public static int DOWNLOAD_UPDATE = 1;
    /**
     * 下载完成
     */
    final public static int DOWNLOAD_COMPELETE = 2;
    /**
     * 下载错误
     */
    final public static int DOWNLOAD_ERROR = 3;

}
