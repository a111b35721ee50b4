/*
 * Downloads one URL to a file by streaming into a sibling .tmp file and renaming it onto the
 * target only when the download completes without being cancelled. It runs on DownloadManager's
 * handler thread and reports through the optional listener: onStart and progress 0 first, then
 * whole-percent progress, then onFinish with success or failure. Cancellation is a volatile flag
 * checked between buffer reads. Whatever the outcome, the finally block closes the streams,
 * removes any leftover temp file, disconnects, and asks the manager to drop the task.
 */
package com.privaria.utils;

import android.util.Log;

import com.privaria.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask implements Runnable {
    private String url;
    private String filePath;
    private volatile boolean cancelled = false;
    private DownloadManager.DownloadListener listener;
    /**
     * This initialiser runs before the constructor body, so filePath uses the camera directory
     * unless the four-argument constructor recomputes it.
     */
    private String downloadDir = AppSettings.cameraDir;

    public DownloadTask(String name, String url, DownloadManager.DownloadListener listener) {
        this.filePath = downloadDir + "/" + name;
        this.url = url;
        this.listener = listener;
    }

    public DownloadTask(String name, String url, DownloadManager.DownloadListener listener, String downloadDir) {
        this(name, url, listener);
        this.downloadDir = downloadDir;
        filePath = downloadDir + "/" + name;
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
        }
    }

    @Override
    public void run() {
        if (null != listener) {
            listener.onStart(this);
            listener.onProgress(this, 0);
        }
        HttpURLConnection connection = null;
        FileOutputStream output = null;
        InputStream is = null;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection)url.openConnection();
            String pathName = filePath;
            String pathName_tmp = pathName+".tmp";
            Log.d("VPai_DownloadTask", "pathName = "+pathName);

            int contentLength = connection.getContentLength();
            long freeSpace = PasswordUtils.getAvailableSpace(downloadDir);
            // The download is refused unless it leaves 300,000,000 bytes free in the target
            // directory; with 500 MB free, at most 200 MB is accepted.
            if(contentLength > (freeSpace - 300*1000*1000)){
                if(listener != null)
                    listener.onFinish(this, false);
                return;
            }
            /**下载的文件*/

            File file = new File(pathName);

            File file_tmp = new File(pathName_tmp);
            is = connection.getInputStream();

            // An existing target and a stale temp file are both removed before writing, so an
            // earlier copy is replaced.
            if(file.exists()){
                Log.i("VPai_DownloadTask","file exists,delete it");
                file.delete();
            }

            if(file_tmp.exists()){
                file_tmp.delete();
            }

            File dir = file.getParentFile();
            String path = dir.getAbsolutePath();
            Log.i("VPai_DownloadTask","dir = "+path);
            File filedir = new File(path);
            if(!filedir.exists()) {
                filedir.mkdirs();
            }
            file_tmp.createNewFile();

            output=new FileOutputStream(file_tmp);

            byte[] b = new byte[1024];
            int j = 0;
            int offset = 0;
            int curProgress = 0;
            int targetProgress = 0;
            while( (j = is.read(b))!=-1 ){
                if(cancelled)
                    break;
                output.write(b, 0, j);
                offset += j;
                // The percentage is bytes read over the reported length, so 512 KB of 2 MB gives
                // 25. The listener is only called when the integer percentage rises, so there are
                // at most about 100 progress callbacks.
                targetProgress = (int)(offset * 1.0f/contentLength*100.f);
                if (targetProgress > curProgress) {
                    if (null != listener) {
                        listener.onProgress(this, targetProgress);
                    }
                    curProgress = targetProgress;
                }
            }
            output.flush();
            output.close();
            is.close();
            if (cancelled) {
                if (null != listener) {
                    listener.onFinish(this, false);
                }
            } else {
                file_tmp.renameTo(file);
                if (null != listener) {
                    listener.onProgress(this, 100);
                    listener.onFinish(this, true);
                }
            }
            if(file_tmp.exists())
                file_tmp.delete();
        } catch (MalformedURLException e) {
            Log.e("VPai_DownloadTask", "bad url", e);
            if(null != listener)
                listener.onFinish(this, false);
        } catch (IOException e) {
            Log.e("VPai_DownloadTask", "download failed", e);
            if(null != listener)
                listener.onFinish(this, false);
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            File tmp = new File(filePath + ".tmp");
            if (tmp.exists())
                tmp.delete();
            if (null != connection) {
                connection.disconnect();
            }
            // This drops the finished task from the manager's pending list and handler queue; if
            // the manager was shut down, getInstance creates a new one here.
            DownloadManager.getInstance().cancelTask(this);
        }
    }
}
