/*
 * Holds one download's URL, file name, directory, total length, status and progress record. Every
 * getter and setter is synchronized on the bean, and Downloader locks the same bean while it
 * rewrites the record, so that read-modify-write does not interleave with setters called from
 * other threads. Identity is the URL alone, since equals and hashCode look only at downLoadUrl.
 */
package com.common.file_downloader;

public class DownloadBean {
   public final static int DOWNLOAD_STATUS_IDLE = 1;	
   private final static int DOWNLOAD_STATUS_FIRST = 0;	
   public final static int DOWNLOAD_STATUS_PENDING = 5;	
   public final static int DOWNLOAD_STATUS_GETCONTENT = 3;
   public final static int DOWNLOAD_STATUS_GETLENTGH_ERROR = 6;
   
   public final static int DOWNLOAD_STATUS_GETCONTENT_ERROR = 7;
   public final static int DOWNLOAD_STATUS_GETLENGTH = 2;
   public final static int DOWNLOAD_STATUS_DONE = 4;

   
   private String fileName;
   private String downLoadUrl;
   private String saveDirPath;
   
   /**
    * New beans start as idle, value 1.
    */
   private int status=DOWNLOAD_STATUS_IDLE;

   /**
    * Semicolon-separated start,end pairs, one for each download thread in threadId order;
    * Downloader moves each start forward as bytes arrive.
    */
   private String downloadReord;
   
   private int totalLength;
			
	public synchronized int getStatus() {
		return status;
	}

	public synchronized void setStatus(int status) {
		this.status = status;
	}

	public synchronized String getFileName() {
		return fileName;
	}

	public synchronized void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public synchronized String getSaveDirPath() {
		return saveDirPath;
	}

	public synchronized void setSaveDirPath(String saveDirPath) {
		this.saveDirPath = saveDirPath;
	}

	public synchronized String getDownLoadUrl() {
		return downLoadUrl;
	}

	public synchronized void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public synchronized String getDownloadReord() {
		return downloadReord;
	}

	public synchronized void setDownloadReord(String downloadReord) {
		this.downloadReord = downloadReord;
	}

	public synchronized int getTotalLength() {
		return totalLength;
	}

	public synchronized void setTotalLength(int totalLength) {
			this.totalLength = totalLength;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result=false;
		if(o!=null&&o instanceof DownloadBean){
			 if(o==this){
			  result=true;
			 }else{
				  DownloadBean otherobj=(DownloadBean)o;
				  // Reads the other bean's URL without its lock; if the other bean's URL is null,
				  // this throws.
				  result=otherobj.downLoadUrl.equals(this.downLoadUrl);
				  
			 }				 
		}		
		return result;	
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException while the URL is unset, so set it before putting the bean in
		// a hashed collection.
		return downLoadUrl.hashCode();
	}

}
