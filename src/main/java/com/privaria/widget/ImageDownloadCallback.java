/*
 * Receives the result of a cloud image download for one list row. On success it posts a
 * RotatedImageTask to the activity's UI thread. On failure it waits so that requests stay about a
 * second apart, then asks for the same image again with this same callback, so its counters carry
 * across every retry.
 */
package com.privaria.widget;

import android.text.TextUtils;
import android.util.Log;

import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.ICloudStorageCallback;

import java.io.File;

class ImageDownloadCallback implements ICloudStorageCallback {
    final int[] attempts;
    final long[] lastRequestTime;
    final CloudMsgInfo.MsgContent content;
    final MsgListWithIconAdapter.ViewHolder holder;
    final long msgIdx;
    final File file;
    final MsgListWithIconAdapter adapter;

    ImageDownloadCallback(MsgListWithIconAdapter adapter, int[] attempts, long[] lastRequestTime, CloudMsgInfo.MsgContent content, MsgListWithIconAdapter.ViewHolder holder, long msgIdx, File file) {
        this.adapter = adapter;
        this.attempts = attempts;
        this.lastRequestTime = lastRequestTime;
        this.content = content;
        this.holder = holder;
        this.msgIdx = msgIdx;
        this.file = file;
    }

    @Override
    public void onFile(int fileId, String file) {
        Log.d("MsgListWithIconAdapter", "## getView >> downloadImg, " + attempts[0] + "  onFile: " + fileId + ", file:" + file);
        // The post-increment lets calls that see 0 through 29 proceed, so at most 30 results are
        // handled; any later call does nothing.
        if (attempts[0]++ < 30){
            if (fileId == 0 && !TextUtils.isEmpty(file)){
                // Success needs id 0 and a non-empty path, and the task then loads the field file
                // rather than this string.
                adapter.activity.runOnUiThread(new RotatedImageTask(this));
            }
            else{
                // retry at most once per second
                try {
                    // For example, a last request 300 ms ago gives a 700 ms sleep, and one more
                    // than 990 ms ago gives the 10 ms floor.
                    Thread.sleep(Math.max(1000 - (System.currentTimeMillis() - lastRequestTime[0]), 10));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lastRequestTime[0] = System.currentTimeMillis();
                CloudMsgInfo.downloadImage(this.content, this);
            }
        }
    }
}
