/*
 * Runs download tasks one at a time on a single background HandlerThread. The thread is created
 * with the instance, which getInstance makes lazily and init makes directly. The handler's message
 * queue serves as the task queue: enqueue posts a task, and cancelTask flags it and removes it
 * from the queue. Creating the manager also posts a sweep of leftover .tmp files in the camera
 * directory, which runs before any task enqueued afterwards. shutdown cancels the tracked pending
 * tasks, stops the thread and drops the instance, so the next getInstance builds a fresh one.
 */
package com.privaria.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.privaria.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private static DownloadManager instance;
    private List<DownloadTask> pendingTasks = new ArrayList<>();
    private Map<String, DownloadTask> runningTasks = new HashMap<>();
    private Handler handler;
    private HandlerThread thread;

    private DownloadManager() {
        thread = new HandlerThread("HttpDownload");
        thread.start();
        handler = new Handler(thread.getLooper());
        cleanTempFiles();
    }

    public static void init() {
        instance = new DownloadManager();
    }

    public static void shutdown() {
        // clear pending tasks
        if (null == instance) {
            return;
        }

        synchronized (instance.pendingTasks) {
            for (DownloadTask task : instance.pendingTasks) {
                task.cancel();
                instance.handler.removeCallbacks(task);
            }
            instance.pendingTasks.clear();
        }
        instance.thread.quit();
        instance = null;
    }

    public static DownloadManager getInstance() {
        if (null == instance) {
            init();
        }
        return instance;
    }

    public void cancelTask(DownloadTask task) {
        synchronized (pendingTasks) {
            pendingTasks.remove(task);
        }
        task.cancel();
        // removeCallbacks only drops the task if it has not started; a running task sees the
        // cancelled flag after its next buffer read and stops.
        handler.removeCallbacks(task);
    }

    public void enqueue(DownloadTask task) {
        handler.post(task);
    }

    public interface DownloadListener {
        void onStart(DownloadTask task);
        void onProgress(DownloadTask task, int progress);
        void onFinish(DownloadTask task, boolean succeed);
    }

    public void cleanTempFiles(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                File filedir = new File(AppSettings.cameraDir);
                if(!filedir.isDirectory() || !filedir.exists()) {
                    return;
                }

                File files[] = filedir.listFiles();
                if(files == null)
                    return;
                for(int i = 0; i < files.length; i++) {
                    if(files[i].isDirectory())
                        continue;
                    String fname = files[i].getName();
                    // Only visible files whose names end in .tmp are deleted; subdirectories and
                    // names starting with a dot are skipped.
                    if (fname.length() > 0
                            && !fname.startsWith(".")
                            && fname.endsWith(".tmp")) {
                        Log.d("Vpai_HttpDownloadManager","delete tmp file: "+fname);
                        files[i].delete();
                    }
                }
            }
        });
    }
}
