/*
 * Makes HTTP GET and POST requests and returns the response text, or null on failure. The calls
 * run either synchronously on the caller's thread or asynchronously on one background
 * HandlerThread. A lazily created singleton owns that thread and a Handler bound to its Looper.
 * Each async method posts a Runnable, so queued requests run one at a time in the order they were
 * posted, and listeners are called on the worker thread, not the caller's. After release() quits
 * the thread and clears the instance, getInstance() builds a new one.
 */
package com.privaria.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.privaria.email.SslHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HttpManager {
    /**
     * Null until init or getInstance is first called, and null again after release.
     */
    private static HttpManager instance;

    private HandlerThread workerThread = new HandlerThread("http work");
    private Handler handler;

    /**
     * The thread must be started before getLooper(), which waits until the Looper exists. The
     * Handler then queues work onto that thread.
     */
    private HttpManager() {
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    /**
     * Each call makes a new instance with a new thread. An earlier instance is not released here,
     * so call release first to stop its thread.
     */
    public static void init() {
        instance = new HttpManager();
    }

    public static void release() {
        if (instance == null) {
            return;
        }
        // quit() drops messages still queued, so requests that have not started yet never call
        // their listener.
        instance.workerThread.quit();
        instance = null;
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            init();
        }

        return instance;
    }

    /**
     * 在工作线程中发起GET请求，结果通过listener回调
     */
    public void getAsync(final String url, final ResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("VEyes_HttpRequestManager", "requestHttp()");
                HttpURLConnection urlConnection = null;

                try {
                    URL urlGet = new URL(url);
                    urlConnection = (HttpURLConnection) urlGet.openConnection();
                    urlConnection.setConnectTimeout(2000);
                    // Only the connect timeout is set. The body is read only on a 200 response;
                    // any other status, a bad URL or an I/O error hands the listener null.
                    if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                        InputStream is = urlConnection.getInputStream();
                        int num = -1;
                        byte[] buffer = new byte[1024];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Copies the stream in 1 KB chunks until read returns -1. The collected
                        // bytes are then decoded as UTF-8 in one go, so a multi-byte character
                        // split across two chunks stays intact.
                        while (-1 != (num = is.read(buffer))) {
                            baos.write(buffer, 0, num);
                            baos.flush();
                        }

                        String rsp = new String(baos.toString("utf-8"));
                        // The listener is called without a null check here; only getAsyncSafe
                        // checks it.
                        listener.onHttpResponse(rsp);
                    } else {
                        listener.onHttpResponse(null);
                    }
                } catch (MalformedURLException mE) {
                    mE.printStackTrace();
                    listener.onHttpResponse(null);
                } catch (IOException iE) {
                    iE.printStackTrace();
                    listener.onHttpResponse(null);
                } finally {
                    if (null != urlConnection) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 将url中的空格替换为%20后再发起请求
     */
    public void getAsyncSafe(final String urlStr, final ResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only spaces are encoded, so "a b" becomes "a%20b" and other characters pass
                // through unchanged. getSync then runs on the worker thread.
                String s = getSync(urlStr.replace(" ", "%20"));
                if (null != listener) {
                    listener.onHttpResponse(s);
                }
            }
        });
    }

    /**
     * Blocks the calling thread. For any status from 200 to 399 it returns the body with each line
     * followed by "\n", so a trailing newline is always added. Other statuses and errors give
     * null, and exceptions are printed rather than thrown.
     */
    public static String getSync(String urlStr) {
        SslHelper.applyDefaultSsl(null);
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        StringBuilder sb = null;
        try {
            URL httpGet = new URL(urlStr);
            urlConnection = (HttpURLConnection) httpGet.openConnection();
            urlConnection.setRequestProperty("Charset", "UTF-8");

            int respCode = urlConnection.getResponseCode();
            Log.d("VEyes_HttpRequestManager", "openConnection getResponseCode:" + respCode);
            // For example, 200 returns the text, while 404 skips the read and returns null.
            if (respCode >= HttpURLConnection.HTTP_OK &&
                    respCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                sb = new StringBuilder();
                String line = "";
                while (null != (line=br.readLine())) {
                    sb.append(line);
                    sb.append("\n");
                }
            } else {
                // The error stream is not read. Only its object reference is logged.
                InputStream errorStream = urlConnection.getErrorStream();
                Log.e("VEyes_HttpRequestManager", "error stream: " + errorStream);
            }
        } catch (MalformedURLException mE) {
            mE.printStackTrace();
        } catch (IOException iE) {
            iE.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }

        // sb stays non-null only when a 2xx or 3xx body was read, which is how every failure path
        // ends up returning null.
        return null != sb ? sb.toString() : null;
    }

    public interface ResponseListener {
        void onHttpResponse(String response);
    }

    /**
     * If postSync throws, the exception is printed and the listener is not called at all, so the
     * caller gets no reply.
     */
    public void postAsync(final String data, final String url, final ResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("VEyes_HttpRequestManager", "requestHttpsPost");

                try {
                    String s = postSync(data, url);
                    listener.onHttpResponse(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static HostnameVerifier hv = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    };

    /**
     * Sends data as the request body with 5-second connect and read timeouts, and returns the same
     * way as getSync. Only MalformedURLException and IOException are caught. Other exceptions,
     * such as a NullPointerException from null data, propagate to the caller after finally
     * disconnects.
     */
    public static String postSync(String data, String url) throws Exception {
        SslHelper.applyDefaultSsl(null);
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        StringBuilder sb = null;
        try {
            URL httpGet = new URL(url);
            urlConnection = (HttpURLConnection) httpGet.openConnection();
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setDoOutput(true);//允许输出
            urlConnection.setDoInput(true);
            //不使用缓存
            urlConnection.setUseCaches(false);

            OutputStream os = urlConnection.getOutputStream();
            // getBytes() uses the platform default charset; the Charset request header does not
            // change how the body is encoded.
            os.write(data.getBytes());
            os.flush();

            // getResponseCode completes the request after the body is written. The output stream
            // is flushed but not closed.
            int respCode = urlConnection.getResponseCode();
            Log.d("VEyes_HttpRequestManager", "openConnection getResponseCode:" + respCode);
            if (respCode >= HttpURLConnection.HTTP_OK &&
                    respCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                sb = new StringBuilder();
                String line = "";
                while (null != (line=br.readLine())) {
                    sb.append(line);
                    sb.append("\n");
                }
            } else {
                InputStream errorStream = urlConnection.getErrorStream();
                Log.e("VEyes_HttpRequestManager", "error stream: " + errorStream);
            }
        } catch (MalformedURLException mE) {
            mE.printStackTrace();
        } catch (IOException iE) {
            iE.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }

        return null != sb ? sb.toString() : null;
    }
}
