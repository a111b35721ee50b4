/*
 * Replaces the thread default uncaught-exception handler with a singleton that posts a long toast
 * instead of passing the error on. init records the previous default handler and installs the
 * singleton. It must run before any crash, so the toast has a Context.
 */
package com.privaria;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Context context;
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Handler handler;

    static
    {
        // Created eagerly when the class loads. The Handler made in the constructor binds to the
        // Looper of the thread that loads this class, so that thread needs a Looper.
        CrashHandler.instance = new CrashHandler();
    }

    private CrashHandler()
    {
        this.handler = new Handler();
        new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
    }

    public void uncaughtException(final Thread thread, final Throwable t)
    {
        // handleException returns true for every non-null throwable, so the earlier handler only
        // ever receives a null one.
        if(!this.handleException(t) && this.defaultHandler != null)
        {
            this.defaultHandler.uncaughtException(thread, t);
        }
    }

    public static CrashHandler getInstance()
    {
        return CrashHandler.instance;
    }

    public void init(final Context context)
    {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private boolean handleException(final Throwable t)
    {
        if(t == null)
            return false;

        handler.post(new Runnable()
        {
            public void run()
            {
                Toast.makeText(CrashHandler.this.context, R.string.crash_tip, Toast.LENGTH_LONG).show();
            }
        });
        return true;
    }
}
