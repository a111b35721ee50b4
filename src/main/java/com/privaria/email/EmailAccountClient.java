/*
 * Sends three email-account requests (check active, register, reset) to one HTTPS endpoint off the
 * main thread, then reports an integer result on the main thread. Each public method queues a
 * Runnable on the shared executor. That Runnable calls a private request method, which builds a
 * JSON body and a ResponseHandler, then calls callApiServer. callApiServer writes the action name
 * followed by the JSON, reads a response of bounded length, and hands the status and bytes to the
 * handler. The handler turns them into a code: the server's "ret" value, -1 for build, transport
 * or status failures, or -2 when the body cannot be parsed. notifyResult then posts that code
 * through the main-looper Handler.
 */
package com.privaria.email;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privaria.email.model.CheckEmailRequest;
import com.privaria.email.model.RegisterEmailRequest;
import com.privaria.email.model.ResetEmailRequest;
import com.privaria.utils.ExecutorHolder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmailAccountClient {
    public static final String TAG = "Veyes_" + EmailAccountClient.class.getSimpleName();

    /**
     * Volatile, so the double-checked locking in getInstance never sees a half-built instance from
     * another thread.
     */
    private static volatile EmailAccountClient instance;

    /**
     * Bound to the main looper, so every ResultCallback runs on the UI thread even though the
     * requests run on executor threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private EmailAccountClient() {
    }

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static EmailAccountClient getInstance() {
        if (instance == null) {
            synchronized (EmailAccountClient.class) {
                if (instance == null) {
                    instance = new EmailAccountClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once. The network call runs later on the executor, and the callback fires
     * afterwards on the main thread.
     */
    public void checkEmailActive(final CheckEmailRequest request, final ResultCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestCheckEmailActive(request, callback);
            }
        };
        ExecutorHolder.getExecutor().execute(task);
    }

    /**
     * Same queue-and-return pattern as checkEmailActive, ending in requestRegisterEmailAccount.
     */
    public void registerEmailAccount(final RegisterEmailRequest request, final ResultCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestRegisterEmailAccount(request, callback);
            }
        };
        ExecutorHolder.getExecutor().execute(task);
    }

    /**
     * Same queue-and-return pattern, ending in requestResetEmailAccount.
     */
    public void resetEmailAccount(final ResetEmailRequest request, final ResultCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestResetEmailAccount(request, callback);
            }
        };
        ExecutorHolder.getExecutor().execute(task);
    }

    /**
     * Runs on an executor thread and blocks there until callApiServer finishes. The JSON keys sent
     * are email, app, language and iscreate.
     */
    private void requestCheckEmailActive(CheckEmailRequest request, final ResultCallback callback) {
        JSONObject jreq = new JSONObject();
        try {
            jreq.put("email", request.email);
            jreq.put("app", request.app);
            jreq.put("language", request.language);
            jreq.put("iscreate", request.isCreate);
            Log.d(TAG, "checkEmailActive:" + jreq.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // Reports -1 and stops, so no network call is made when the body cannot be built.
            notifyResult(-1, callback);
            return;
        }
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, byte[] respData, int respSize) {
                // Stays -1 when the status is not accepted or there is no data. This includes the
                // -1 status with null data that callApiServer passes on its own failures.
                int code = -1;
                // Only 200 and 210 count as a usable reply. Any other status skips parsing.
                if ((statusCode == 200 || statusCode == 210) && respData != null) {
                    try {
                        // Decodes only the first respSize bytes, because the buffer is 1 MiB and
                        // the rest of it is unused zeros.
                        String responseString = new String(respData, 0, respSize, "UTF-8");
                        Log.d(TAG, "checkEmailActive: responseString:" + responseString);
                        JSONObject jresp = new JSONObject(responseString);
                        // A missing or non-numeric "ret" gives -1. For example, {"ret":3} gives 3
                        // and {"ok":1} gives -1.
                        code = jresp.optInt("ret", -1);
                        // Both branches report the same code. A non-zero code only adds a warning
                        // log with the raw reply.
                        if (code == 0) {
                            notifyResult(code, callback);
                        } else {
                            Log.w(TAG, "checkEmailActive err:" + responseString);
                            notifyResult(code, callback);
                        }
                    } catch (Exception e) {
                        // -2 marks a body that arrived but could not be decoded or parsed, as
                        // distinct from the -1 for transport failure.
                        code = -2;
                        e.printStackTrace();
                        notifyResult(code, callback);
                    }
                } else {
                    Log.w(TAG, "checkEmailActive code:" + statusCode);
                    notifyResult(code, callback);
                }
            }
        };
        callApiServer("checkemailactive", jreq, responseHandler);
    }

    /**
     * Sends uuid, passwd, code and app under the action "registeremailaccount". Result handling
     * matches the check-email path.
     */
    private void requestRegisterEmailAccount(RegisterEmailRequest request, final ResultCallback callback) {
        JSONObject jreq = new JSONObject();
        try {
            jreq.put("uuid", request.uuid);
            jreq.put("passwd", request.passwd);
            jreq.put("code", request.code);
            jreq.put("app", request.app);
            Log.d(TAG, "registerEmailAccount uuid:" + request.uuid);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(-1, callback);
            return;
        }
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, byte[] respData, int respSize) {
                int code = -1;
                if ((statusCode == 200 || statusCode == 210) && respData != null) {
                    try {
                        String responseString = new String(respData, 0, respSize, "UTF-8");
                        Log.d(TAG, "registerEmailAccount: responseString:" + responseString);
                        JSONObject jresp = new JSONObject(responseString);
                        code = jresp.optInt("ret", -1);
                        if (code == 0) {
                            notifyResult(code, callback);
                        } else {
                            Log.w(TAG, "registerEmailAccount err:" + responseString);
                            notifyResult(code, callback);
                        }
                    } catch (Exception e) {
                        code = -2;
                        e.printStackTrace();
                        notifyResult(code, callback);
                    }
                } else {
                    Log.w(TAG, "registerEmailAccount code:" + statusCode);
                    notifyResult(code, callback);
                }
            }
        };
        callApiServer("registeremailaccount", jreq, responseHandler);
    }

    /**
     * The single route by which results reach callers. The code is posted to the main thread, and
     * a null callback means the result is dropped.
     */
    private void notifyResult(final int code, final ResultCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(code);
                }
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Builds the same four-key body as registration, but sends it under the action
     * "resetemailaccount".
     */
    private void requestResetEmailAccount(ResetEmailRequest request, final ResultCallback callback) {
        JSONObject jreq = new JSONObject();
        try {
            jreq.put("uuid", request.uuid);
            jreq.put("passwd", request.passwd);
            jreq.put("code", request.code);
            jreq.put("app", request.app);
            Log.d(TAG, "resetEmailAccount uuid:" + request.uuid);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(-1, callback);
            return;
        }
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, byte[] respData, int respSize) {
                int code = -1;
                if ((statusCode == 200 || statusCode == 210) && respData != null) {
                    try {
                        String responseString = new String(respData, 0, respSize, "UTF-8");
                        Log.d(TAG, "resetEmailAccount: responseString:" + responseString);
                        JSONObject jresp = new JSONObject(responseString);
                        code = jresp.optInt("ret", -1);
                        if (code == 0) {
                            notifyResult(code, callback);
                        } else {
                            Log.w(TAG, "resetEmailAccount err:" + responseString);
                            notifyResult(code, callback);
                        }
                    } catch (Exception e) {
                        code = -2;
                        e.printStackTrace();
                        notifyResult(code, callback);
                    }
                } else {
                    Log.w(TAG, "resetEmailAccount code:" + statusCode);
                    notifyResult(code, callback);
                }
            }
        };
        callApiServer("resetemailaccount", jreq, responseHandler);
    }

    /**
     * statusCode -1 with null data and size 0 signals a local failure rather than a server reply.
     */
    interface ResponseHandler {
        void onResponse(int statusCode, byte[] respData, int respSize);
    }

    /**
     * Runs synchronously on the calling executor thread, and calls responseHandler on that same
     * thread before returning.
     */
    private void callApiServer(String actionName, JSONObject request, ResponseHandler responseHandler) {
        // The body is the action name directly followed by the JSON text, for example
        // checkemailactive{"email":...}, not a JSON document alone.
        String requestData = actionName + request.toString();
        Log.d(TAG, "callAPIServer request: " + actionName);
        String urlString = "https://iot-api.example/mailaccount/api/";
        URL url;
        HttpsURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        // 1 MiB (1,048,576 bytes). This bounds the accepted Content-Length and sizes the read
        // buffer.
        final int BUFF_SIZE = 1024 * 1024;

        try {
            SslHelper.applyDefaultSsl(null);
            url = new URL(urlString);
            Log.d(TAG, "callAPIServer url: " + url.toString());

            connection = (HttpsURLConnection) url.openConnection();
            // Enabling output makes HttpsURLConnection send the request as a POST with a body.
            connection.setDoOutput(true);
            // Ten-second connect and read limits. A timeout throws and ends in the catch below
            // with -1.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);

            byte[] output = requestData.getBytes("UTF-8");
            int outputLen = output.length;
            // Streams exactly the UTF-8 byte count. This must be set before getOutputStream is
            // called.
            connection.setFixedLengthStreamingMode(outputLen);
            out = connection.getOutputStream();
            out.write(output);
            out.flush();
            // getContentLength returns -1 when the header is absent, so such replies are rejected.
            // Accepted lengths run from 1 to BUFF_SIZE - 1.
            int contentLength = connection.getContentLength();
            if (contentLength <= 0 || contentLength >= BUFF_SIZE) {
                responseHandler.onResponse(-1, null, 0);
                Log.e(TAG, "ContentLength:" + contentLength + " err");
                return;
            }
            byte[] content = new byte[BUFF_SIZE];
            int offset = 0;
            in = connection.getInputStream();
            int bytesRead = 0;
            // Loops until contentLength bytes have arrived, stopping early when read returns 0 or
            // -1. For example, a length of 120 read as 100 and then 20 reaches offset 120.
            while (offset < contentLength) {
                bytesRead = in.read(content, offset, BUFF_SIZE - offset);
                if (bytesRead <= 0) {
                    break;
                } else {
                    offset += bytesRead;
                }
            }
            // A short read, or one longer than the header said, is reported as -1 rather than
            // handing on a partial body.
            if (offset != contentLength) {
                responseHandler.onResponse(-1, null, 0);
                Log.w(TAG, "Unmatch ContentLength:" + contentLength + ",read:" + offset);
                return;
            }
            Log.d(TAG, "Read ContentLength:" + contentLength);
            // The status is read after the body. For error statuses, getInputStream throws before
            // this line, so those replies reach the catch instead.
            responseHandler.onResponse(connection.getResponseCode(), content, offset);
        } catch (Exception e) {
            Log.w(TAG, "callAPIServer err:", e);
            responseHandler.onResponse(-1, null, 0);
        } finally {
            // Runs on every exit, including both early returns and the exception path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
