/*
 * Posts a JSON configuration string to a fixed config endpoint and passes either the reply text or
 * a failure signal back through ResponseCallback. postConfig builds a new client and request on
 * each call and enqueues the request, so both callback methods run on the HTTP library's worker
 * thread, not on the caller's thread.
 */
package com.privaria.camera.qrcode;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager {

    /**
     * Returns a new object on each call; the class has no fields, so any instance behaves the
     * same.
     */
    public static HttpManager getInstance() {
        return new HttpManager();
    }

    public interface ResponseCallback {
        void onResponse(String response);
        void onFailure();
    }

    public void postConfig(String json, final ResponseCallback callback) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        // The host comes from the "apbox.host" system property and falls back to a fixed default
        // when that property is unset; the port and path never change.
        Request request = new Request.Builder().post(body)
                .url("http://" + System.getProperty("apbox.host", "192.168.100.1") + ":4678/sysconfig.cgi").build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("VEyes_HttpManager", "onFailure: ");
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("VEyes_HttpManager", "onResponse: ");
                // The whole body is read as a string whatever the HTTP status, so error replies
                // also reach onResponse.
                callback.onResponse(response.body().string());
            }
        });
    }
}
