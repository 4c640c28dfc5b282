/*
 * Coordinates downloads: startDownloadTask finds or creates a DownloadBean per URL through
 * DBOpenHelper, adds it to downLoadTasks and runs a SingleDownloader on the shared static pool,
 * while listeners are kept per URL in downLoadRecordMap. Worker threads report back through
 * sendDownLoadProgress, which posts a Message to a Handler on the manager's own HandlerThread;
 * handleMessage passes it to handleMsg, which saves the bean and tells that URL's listeners about
 * progress, completion or failure. startDownloadTask and handleMsg both use these collections and
 * are synchronized on the instance, so a new request and an event are never handled at once.
 */
package com.common.file_downloader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件下载管理
 */
public class DownloaderManager  implements Handler.Callback{
    
    /**
     * Event codes travel as Message.what and reach listeners as the event argument; handleMsg acts
     * on 2, 3 and 4, so code 1 only gets the bean saved.
     */
    public static final int DOWNLOAD_EVENT_GETLENTH_DONE = 1;
    public static final int DOWNLOAD_EVENT_GETCONTENT_SECTION_DONE = 2;
    public static final int DOWNLOAD_EVENT_GETLENTH_ERROR = 3;
    public static final int DOWNLOAD_EVENT_GETCONTENT_ERROR = 0x04;
    private static final int DOWNLOAD_EVENT_FIRST =0x00;
    /**
     * ThreadPoolExecutor keeps 5 threads, queues up to 10 more tasks in sWorkQueue, and only then
     * adds threads up to 128; extra threads idle for 10 seconds end, and a task arriving when 128
     * run and the queue is full is rejected with RejectedExecutionException.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 10;
    private Handler handler;
    /**
     * Entries are added by startDownloadTask and removed only by the removeDownloadTask methods,
     * so listeners stay subscribed after a download ends.
     */
    private ConcurrentHashMap<String,ArrayList<DownLoadRecord>> downLoadRecordMap= new ConcurrentHashMap<String,ArrayList<DownLoadRecord>>();
    /**
     * contains and remove rely on DownloadBean's equals; startDownloadTask probes with a bean that
     * has only the URL set.
     */
    private Vector<DownloadBean> downLoadTasks = new Vector<DownloadBean>();
    private static DownloaderManager instance;
    
    //文件下载存储路径
    public static String path = Environment.getExternalStorageDirectory()
            + File.separator + "DownloaderManager"+ File.separator;
    /**
     * Affects only beans created after the call, since startDownloadTask copies path into each new
     * bean; the value should end with File.separator because SingleDownloader joins folder and
     * file name as plain strings.
     */
    public static void setPath(String path) {
        DownloaderManager.path = path;
    }
    public static String dbPath = Environment.getExternalStorageDirectory()
            + File.separator + "DownloaderManager"+ File.separator;
    static {
        // Runs once at class load, so it creates only the default folder, before setPath can
        // change path.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        }
    }

    //线程池等待队列
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);
    //线程工厂
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    //线程池规格
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
    
    /**
     * One subscriber of a URL; startDownloadTask sets url and listener, and handleMsg reads only
     * listener.
     */
    static class DownLoadRecord {
        String url;
        DownloadListener listener;
        File file;
    }
    
    /**
     * 获取单例
     */
    public synchronized static DownloaderManager getInstance() {
        if (instance == null) {
            instance =new DownloaderManager();
        }
        return instance;
    }
    
    public DownloaderManager() {
        HandlerThread handlerThread = new HandlerThread("DownloaderManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * 在下载管理线程中处理下载事件
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the HandlerThread; returning true marks the message as handled.
        print("handleMessage",(DownloadBean)msg.obj,msg.what,msg.arg1);
        handleMsg((DownloadBean)msg.obj, msg.what,msg.arg1);
        return true;
    }
    
    private void print(String tag,DownloadBean bean,int event,int arg1) {
        Log.v(tag,"event is "+event+" arg1 is "+arg1+" bean:status is "+bean.getStatus()+" record info is "+bean.getDownloadReord()  +" total length is "+bean.getTotalLength()+" down size is "+getLengthFromRecord(bean.getTotalLength(), bean.getDownloadReord()));
    }
    
    /**
     * The bean is written to the database on every event, before listeners see it.
     * getInstance(null) runs only after startDownloadTask has called
     * DBOpenHelper.getInstance(context), because that call comes before any task can post an
     * event. Synchronized like startDownloadTask, so no listener is added while the list is read.
     * A download that is done or has failed leaves downLoadTasks, so the URL can be started again.
     */
    private synchronized void handleMsg(DownloadBean bean,int event,int arg1) {
        print("handleMsg",bean,event,arg1);
        DBOpenHelper.getInstance(null).update(bean);
        // May be null when no listener was ever registered for the URL, which each case checks.
        ArrayList<DownLoadRecord> list=  downLoadRecordMap.get(bean.getDownLoadUrl());
        switch (event) {
            case DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_SECTION_DONE:
                // Example: total 1000 and record "0,124;500,624" leave 250 missing, so
                // downloadSize is 750 and onProgress gets 750 * 100 / 1000 = 75 by integer
                // division.
                int downloadSize = getLengthFromRecord(bean.getTotalLength(),bean.getDownloadReord());
                if(list != null) {
                    for (DownLoadRecord downLoadRecord : list) {
                        if (downLoadRecord.listener != null) {
                            print("downloadSize", bean, event, downloadSize);
                            downLoadRecord.listener.onProgress(downloadSize  * 100
                                    / bean.getTotalLength());
                            // Completion passes event 2, which lets listeners tell success apart
                            // from the error codes 3 and 4.
                            if (downloadSize == bean.getTotalLength()) {
                                downLoadRecord.listener.onRecievedFileDone(event,0,0,bean.getSaveDirPath());
                            }
                        }
                    }
                }
                // Finished only when no range is missing: the stored task for the URL is deleted
                // and the URL leaves downLoadTasks.
                if (downloadSize == bean.getTotalLength()) {
                    DBOpenHelper.getInstance(null).delete(bean.getDownLoadUrl());
                    downLoadTasks.remove(bean);
                }
                break;
            // Length and content errors both drop the task and hand their own code to each
            // listener.
            case DownloaderManager.DOWNLOAD_EVENT_GETLENTH_ERROR:
                downLoadTasks.remove(bean);
                if(list != null) {
                    for (DownLoadRecord downLoadRecord : list) {
                        if (downLoadRecord.listener != null) {
                            downLoadRecord.listener.onRecievedFileDone(event,0,0,bean.getSaveDirPath());
                        }
                    }
                }
                break;
            case DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_ERROR:
                downLoadTasks.remove(bean);
                if(list != null) {
                    for (DownLoadRecord downLoadRecord : list) {
                        if (downLoadRecord.listener != null) {
                            downLoadRecord.listener.onRecievedFileDone(event,0,0,bean.getSaveDirPath());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Called from worker threads; the bean rides in msg.obj and is handled later, in posting
     * order, on the HandlerThread. arg1 reaches only the logs.
     */
    public void sendDownLoadProgress(DownloadBean bean,int event,int arg1) {
        print("sendDownLoadProgress",bean,event,arg1);
        Message msg =  handler.obtainMessage(event);
        msg.arg1 = arg1;
        msg.obj = bean;
        msg.sendToTarget();
    }
    
 
    
    /**
     * 开始下载任务
     */
    public synchronized void startDownloadTask(Context context,String url,DownloadListener listener) {
        if(url != null) {
            DownloadBean testBean = new DownloadBean();
            testBean.setDownLoadUrl(url);
            // Already running: no new SingleDownloader starts, and the listener below joins the
            // existing task.
            if (downLoadTasks.contains(testBean)){
            } else {
                // A download stopped part-way goes on from its stored record.
                DownloadBean bean = DBOpenHelper.getInstance(context).getDownloadTask(url);
                if (bean == null) {
                    bean = new DownloadBean();
                    bean.setDownLoadUrl(url);
                    bean.setSaveDirPath(path);
                    DBOpenHelper.getInstance(context).save(bean);
                }
                downLoadTasks.add(bean);
                SingleDownloader downloader = new SingleDownloader(context, bean);
                exeTask(downloader);
            }
            
            // Registered after the task is queued, yet before any of its events is handled,
            // because handleMsg waits for this synchronized method to return. A listener added
            // twice gets each event twice.
            if(listener != null) {
                ArrayList<DownLoadRecord> list = downLoadRecordMap.get(url);
                if(list==null) {
                    list = new ArrayList<DownLoadRecord>();
                    downLoadRecordMap.put(url, list);
                }
                DownLoadRecord record = new DownLoadRecord();
                record.listener = listener;
                record.url = url;
                list.add(record);
            }
        }
    }
    
    /**
     * remove DownloadTask
     * @param url
     */
    public synchronized void removeDownloadTask(String url){
        // Drops every listener of the URL; the download itself keeps running and stays in
        // downLoadTasks.
        if(url != null) {
            downLoadRecordMap.remove(url);
        }
    }
    
    /**
     * remove DownloadTask
     * @param listener
     */
    public synchronized boolean removeDownloadTask(DownloadListener listener){
        // Matches listeners by identity and removes only the first record found, in the first list
        // holding it; a list left empty takes its URL out of the map. Returns false for a null or
        // unknown listener.
        if(listener != null) {
           for (Map.Entry<String,ArrayList<DownLoadRecord>> entry:downLoadRecordMap.entrySet()) {
                ArrayList<DownLoadRecord> listenerList = entry.getValue();
                boolean removed = false;
                Iterator<DownLoadRecord> recordIter = listenerList.iterator();
                while (recordIter.hasNext()) {
                    if (recordIter.next().listener == listener) {
                        recordIter.remove();
                        removed = true;
                        break;
                    }
                }
                if (removed) {
                    if(listenerList.size() == 0) {
                        downLoadRecordMap.remove(entry.getKey());
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    public static interface DownloadListener{
    	/**
    	 * 获取下载情况
    	 * @param progress 下载进度，取值范围0-100
    	 */
        void onProgress(int progress);
        /**
         * 下载完成
         * @param event  事件
         * @param downloadFilePath 下载文件的保存目录
         */
        void onRecievedFileDone(int event,int arg1,int arg2,String downloadFilePath);
    }
    


    /**
     * SingleDownloader also uses this to queue one task per byte range of a file.
     */
    public void exeTask(Runnable runnable) {
        sExecutor.execute(runnable);
    }
    
    
    
    /**
     * Record holds "start,end" ranges joined by ";", both ends inclusive; the sum of end + 1 -
     * start is the part still missing. Returns -1 for a null record; items without exactly two
     * fields are skipped, and a non-numeric end makes parseInt throw NumberFormatException.
     */
    private int getLengthFromRecord(int totalLength,String record) {
        int length = -1;
        if (record != null) {
            String[] records = record.split(";");
            int missingLength = 0;
            if (records != null && records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    String[] eachRecord = records[i].split(",");
                    if (eachRecord != null && eachRecord.length==2) {
                        missingLength += (Integer
                                .parseInt(eachRecord[1])
                                + 1 - Integer
                                .parseInt(eachRecord[0]));
                    }
                }
            }
            // A fresh record from SingleDownloader covers the whole file, for example 1000 bytes
            // in eight ranges of 125, so the result starts at 0.
            length = (totalLength - missingLength);
        }
        return length;
    }
    

}
