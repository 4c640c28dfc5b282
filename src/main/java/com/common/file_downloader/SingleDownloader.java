/*
 * Prepares one download on a pool thread: it checks that the bean is idle, sends a GET to learn
 * the content length, picks a file name and closes the stream, then builds or reuses the bean's
 * range record and queues one Downloader per range through DownloaderManager.exeTask. Every
 * failure on this path, including a non-200 reply or an unknown length, posts
 * DOWNLOAD_EVENT_GETCONTENT_ERROR through sendDownLoadProgress. The static header helpers at the
 * end serve logging.
 */
package com.common.file_downloader;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单个文件下载
 */
public class SingleDownloader implements Runnable {
    private static final String TAG = "FileDownloader";
    private static final int blockSize = 400800000;
    //目标下载文件分段的最大数目
    private static final int maxSectionNum =8;
    private DownloadBean downloadInfo;
    private Context context;
    public SingleDownloader(Context context,DownloadBean downloadInfo) {
        if (context == null || downloadInfo == null) {
            throw new IllegalArgumentException(
                    "Downloader must have valid Arguments");
        }
        this.context = context;
        this.downloadInfo = downloadInfo;
    }

    /**
     * 获取当前文件名字
     */
    private String getFileName(HttpURLConnection conn) {
        // Name order: last URL segment, then Content-Disposition, then a random UUID with .tmp.
        // The URL segment keeps any query, so .../b.zip?x=1 gives b.zip?x=1.
        String filename = toFileName(downloadInfo.getDownLoadUrl());
        if (filename == null || "".equals(filename.trim())) {// 如果获取不到文件名称
            for (int i = 0;; i++) {
                String value = conn.getHeaderField(i);
                if (value == null)
                    break;
                if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
                    // Matching runs on the lowercased header, so a name found here is lowercase
                    // and is everything after filename=.
                    Matcher m = Pattern.compile(".*filename=(.*)").matcher(
                            value.toLowerCase());
                    if (m.find()) {
                        String name = toFileName(m.group(1));
                        if (name != null)
                            return name;
                    }
                }
            }
            filename = UUID.randomUUID() + ".tmp";// 默认取一个文件名
        }
        return filename;
    }

    /**
     * 取路径的最后一段作为文件名，无效时返回null
     */
    private static String toFileName(String name) {
        // With no slash both lastIndexOf calls give -1, so the whole string is kept; the blank, .
        // and .. checks use the trimmed text, but n is returned untrimmed.
        String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        String t = n.trim();
        if ("".equals(t) || ".".equals(t) || "..".equals(t)) {
            return null;
        }
        return n;
    }

    public void run() {
        // Only idle beans are run. Any other bean posts an error and throws on the pool
        // thread.
        if(downloadInfo == null || downloadInfo.getStatus() != DownloadBean.DOWNLOAD_STATUS_IDLE){
            DownloaderManager.getInstance().sendDownLoadProgress(downloadInfo, DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_ERROR, 0);
            throw new IllegalArgumentException(
                    "SingleDownloader must have valid downloadInfo");
        }
        try {
            URL downUrl = new URL(downloadInfo.getDownLoadUrl());
            File file = new File(downloadInfo.getSaveDirPath());
            if (!file.exists()) {
                file.mkdirs();
            }
            // This connection only learns length and name; its stream is closed below and the
            // ranges are fetched by the Downloader tasks.
            HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
            http.setConnectTimeout(50 * 1000);
            http.setReadTimeout(50 * 1000);// 设置从主机读取数据超时（单位：毫秒）
            http.setRequestMethod("GET");
            http.connect();

            // Only 200 goes on; any other code, 206 included, posts an error with arg1 -1.
            if (http.getResponseCode() == 200) {
                downloadInfo.setTotalLength(http.getContentLength());
                // getContentLength gives -1 when the length is unknown; the RuntimeException is
                // then caught below, which posts a further error with arg1 0.
                if (downloadInfo.getTotalLength() <= 0) {
                    DownloaderManager.getInstance().sendDownLoadProgress(downloadInfo, DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_ERROR, -1);
                    throw new RuntimeException("Unkown file size ");
                }
                
                downloadInfo.setFileName(getFileName(http));

                InputStream inStream = http.getInputStream();
                if (http.getContentLength() < 1 || inStream == null) {
                    DownloaderManager.getInstance().sendDownLoadProgress(downloadInfo, DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_ERROR, 0);
                    if(inStream != null) {
                        inStream.close();
                    }
                    return;
                }
                inStream.close();
                // Ranged parts: with no record the file is cut into at most maxSectionNum parts;
                // with one, each part goes on from where the record says.
                int length = downloadInfo.getTotalLength();
                if (downloadInfo.getDownloadReord() == null) {
                    // Ceiling division: length 1000 gives section 125 and eight ranges 0,124 to
                    // 875,999; length 10 gives section 2 and only five ranges, 0,1 to 8,9.
                    int section = (length + maxSectionNum - 1) / maxSectionNum;
                    StringBuffer record = new StringBuffer();
                    for (int start = 0; start < length; start += section) {
                        record.append(start == 0 ? "" : ";").append(start).append(",").append(Math.min(start + section, length) - 1);
                    }
                    downloadInfo.setDownloadReord(record.toString());
                }
                // Folder and name are joined as strings, so getSaveDirPath must end with a
                // separator.
                File saveFile = new File(downloadInfo.getSaveDirPath() + downloadInfo.getFileName());
                String[] sections = downloadInfo.getDownloadReord().split(";");
                for (int i = 0; i < sections.length; i++) {
                    String[] ends = sections[i].split(",");
                    int start = Integer.parseInt(ends[0]);
                    // Each range is parsed again and queued with its index i; an existing record
                    // is used as it stands, so only the ranges it lists are queued.
                    DownloaderManager.getInstance().exeTask(new Downloader(downloadInfo, saveFile, start, start, Integer.parseInt(ends[1]), i));
                }
            }
            else{
                DownloaderManager.getInstance().sendDownLoadProgress(downloadInfo, DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_ERROR, -1);
            }
        } catch (Exception e) {
            // Any exception above, such as a malformed URL or an I/O failure, ends here with arg1
            // 0.
            DownloaderManager.getInstance().sendDownLoadProgress(downloadInfo, DownloaderManager.DOWNLOAD_EVENT_GETCONTENT_ERROR, 0);
        }
    }
    
    /**
     * 获取HttpResponse Header
     * 
     * @param http
     * @return
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        // LinkedHashMap keeps header order; a repeated key keeps its last value, and index 0, the
        // status line, may have a null key.
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0;; i++) {
            String value = http.getHeaderField(i);
            if (value == null)
                break;
            header.put(http.getHeaderFieldKey(i), value);
        }
        return header;
    }

    /**
     * 打印HttpResponse Header
     * 
     * @param http
     */
    public static void printResponseHeader(HttpURLConnection http) {
        Map<String, String> header = getHttpResponseHeader(http);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // A null key prints the value alone.
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            print(key + entry.getValue());
        }
    }

    private static void print(String msg) {
        Log.i(TAG, msg);
    }
}
