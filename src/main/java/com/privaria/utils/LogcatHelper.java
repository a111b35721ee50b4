/*
 * start runs a logcat process filtered to this app's pid, and a reader thread appends its output
 * to a new time-stamped file. stop clears running and destroys the process, and the reader thread
 * then leaves its loop. The static volatile running is what both threads read. logcatProcess is
 * only read or changed while holding the instance's monitor, which start, stop and the reader's
 * final check share.
 */
package com.privaria.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Captures this process's logcat into a file in the app's log folder, one file per start, from a
 * reader thread. running is true from start() until stop() (or the capture ends).
 */
public class LogcatHelper {
    private static final String TAG = "VEyes_LogcatHelper";
    public static volatile boolean running = false;
    private static LogcatHelper instance;

    private Process logcatProcess;

    public static synchronized LogcatHelper getInstance() {
        if (instance == null) {
            instance = new LogcatHelper();
        }
        return instance;
    }

    public synchronized void start(Context context) {
        // Calling start while a capture is running does nothing, so there is only ever one logcat
        // process.
        if (running) {
            return;
        }
        File dir = new File(context.getExternalFilesDir(null), "log");
        // The mkdirs result is not checked. If the folder is missing, opening the file fails and
        // the failure goes to the reader's catch.
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        final File logFile = new File(dir, "logcat-" + stamp + ".txt");
        String pid = String.valueOf(android.os.Process.myPid());
        try {
            // The --pid argument keeps other processes' output out of the file.
            logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + pid});
        } catch (IOException e) {
            Log.e(TAG, "logcat start failed", e);
            return;
        }
        // running is set only after exec has succeeded, so a failed start leaves it false.
        running = true;
        // The thread holds its own reference, so the field being cleared by stop or replaced by a
        // later start does not change which stream it reads.
        final Process process = logcatProcess;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                     FileOutputStream out = new FileOutputStream(logFile, true)) {
                    String line;
                    // Destroying the process ends its output, so a blocked readLine returns null
                    // or throws, and the loop ends either way.
                    while (running && (line = reader.readLine()) != null) {
                        out.write((line + "\n").getBytes());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "logcat capture ended", e);
                }
                synchronized (LogcatHelper.this) {
                    // Only the current capture may clear running. A reader that ends late, after
                    // stop and a new start, must not mark the newer capture as stopped.
                    if (logcatProcess == process) {
                        running = false;
                    }
                }
            }
        }, "logcat-capture").start();
        Log.d(TAG, "capturing logcat to " + logFile);
    }

    public synchronized void stop() {
        // Clearing the flag first lets the reader loop stop at its next check even if more lines
        // are still buffered.
        running = false;
        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }
    }
}
