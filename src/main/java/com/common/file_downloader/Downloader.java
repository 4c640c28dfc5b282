package com.common.file_downloader;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one byte segment, up to endPos inclusive, into the shared file, starting the write at
 * downloadPos.
 */
public class Downloader implements Runnable{

	private final static String TAG="Downloader";
	private File saveFile;
	private int startPos;
	private int downloadPos;
	private int endPos;	
	private DownloadBean downloadBean;
	private int threadId=-1;
	
	public Downloader(DownloadBean downloadBean,File saveFile,int startPos,int downloadPos,int endPos,int threadId){
		this.saveFile=saveFile;
		this.startPos=startPos;
		this.downloadPos=downloadPos;
		this.endPos=endPos;
		this.downloadBean=downloadBean;
		this.threadId=threadId;
	}
	

	@Override
	public void run() {
		// The body runs at most once, because both success and failure break out. If downloadPos
		// is already past endPos, nothing is requested.
		while(downloadPos<=endPos){
			try{				
				URL downUrl=new URL(downloadBean.getDownLoadUrl());

				HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();  
	            http.setConnectTimeout(5 * 1000);  
	            http.setReadTimeout(5 * 1000);  
	            // HTTP ranges include both ends, so bytes=0-1023 covers 1024 bytes. The range starts
	            // where the write starts, so a part that goes on asks only for what it still lacks.
	            http.setRequestProperty("Range", "bytes=" + downloadPos + "-" + endPos);  
	            http.setRequestMethod("GET");   
	            InputStream inStream=http.getInputStream();
	            byte[] buffer = new byte[1024];  
	            int count = 0;
	            // "rwd" writes content to storage on every write. Each thread opens its own
	            // handle, so seek positions are not shared.
	            RandomAccessFile threadfile = new RandomAccessFile(this.saveFile, "rwd"); 
	            threadfile.seek(this.downloadPos);
	            while ((count = inStream.read(buffer, 0, 1024)) != -1){
	                threadfile.write(buffer, 0, count);  
	                // After each chunk of up to 1024 bytes, the position advances by the bytes
	                // actually read and the record is rewritten.
	                downloadPos+=count;
	               this.updateDownLoadInfo();   
	               
	               print(downloadBean,DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_SECTION_DONE,this.threadId);
	               DownloaderManager.getInstance().sendDownLoadProgress(downloadBean, DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_SECTION_DONE, this.threadId);
	            }  
	            
	            threadfile.close();  
	            inStream.close(); 
	            break;
			}catch(Exception e){
				// Any failure reports a content error for this threadId and ends the thread.
				DownloaderManager.getInstance().sendDownLoadProgress(downloadBean, DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_ERROR,this.threadId);
				break;
			}
		}
	}
	private void print(DownloadBean bean,int event,int arg1){
		Log.v("DownloadBean1","event is "+String.valueOf(event)+" arg1 is "+String.valueOf(arg1)+" bean:status is "+String.valueOf(bean.getStatus())+" record info is "+bean.getDownloadReord()+" total length is "+String.valueOf(bean.getTotalLength())+" down size is "+String.valueOf(this.getLengthFromRecord(bean.getTotalLength(), bean.getDownloadReord())));		
	}
	
    /**
     * Downloaded bytes = total minus the sum of (end+1-start). For example, total 2000 with record
     * "500,999;1500,1999" gives 2000-1000=1000. A null record gives -1.
     */
    private int getLengthFromRecord(int totalLength,String record){
    	int result=-1;
    	if(record!=null){
    		int missingLength=0;
    		String[] sections=record.split(";");
    		String[] ends=null;
    		if(sections!=null&&sections.length>0){
    			 for(int i=0;i<sections.length;i++){
    				 ends=sections[i].split(",");
    				 if(ends!=null&&ends.length==2){
    					 // bytes still missing in this segment
    					 missingLength+=Integer.parseInt(ends[1])+1-Integer.parseInt(ends[0]);
    				 }				 
    			 }				 
    		}
    		
    		result=totalLength-missingLength;
    	}			
		return result;    	
    }
	
	/**
	 * Rewrites only this thread's entry. For threadId 1 at position 1500, "0,999;1000,1999"
	 * becomes "0,999;1500,1999". A null or shorter record is left unchanged. The parts' threads
	 * take turns on the bean, so none writes back an entry another has just moved on.
	 */
	private void updateDownLoadInfo(){
		synchronized(this.downloadBean){
		if(this.downloadBean.getDownloadReord()!=null){
		     String[] sections=this.downloadBean.getDownloadReord().split(";");
		     if(sections!=null&&sections.length>this.threadId){
		    	 sections[threadId]=String.valueOf(this.downloadPos)+","+String.valueOf(this.endPos);
		    	 StringBuffer record=new StringBuffer();
		    	 for(int i=0;i<sections.length;i++){
		    		  if(i>0) record.append(";");
		    		  record.append(sections[i]);
		    	 }		    	
		    	 this.downloadBean.setDownloadReord(record.toString());
		     }				 
		}
		}
	}
	
}
