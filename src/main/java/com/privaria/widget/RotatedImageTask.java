/*
 * Runs on the UI thread after an encrypted image download succeeds, and loads the downloaded local
 * file into the row's thumbnail using the adapter's rotation at that moment.
 */
package com.privaria.widget;

import android.util.Log;
import android.widget.ImageView;

import com.privaria.utils.ImageLoader;

class RotatedImageTask implements Runnable {
    final ImageDownloadCallback callback;

    RotatedImageTask(ImageDownloadCallback callback) {
        this.callback = callback;
    }

    public void run() {
        final ImageDownloadCallback download = this.callback;
        // only if the holder still shows the same message
        if (download.holder.msgIdx == download.msgIdx) {
            // A rotation of 0 gets a fixed -90 degree turn, matching how loadImage shows files
            // already at that path; otherwise the stored device rotation is used.
            if (download.adapter.rotateDegree == 0) {
                Log.d("MsgListWithIconAdapter", "file insert :mRotateDegree is " + this.callback.adapter.rotateDegree);
                download.holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.with(download.adapter.activity).load(download.file).rotate(-90.0F).placeholder(R.drawable.img_default).into(download.holder.thumbnailView);
            } else {
                download.holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.with(download.adapter.activity).load(download.file).rotate(download.adapter.rotateDegree).placeholder(R.drawable.img_default).into(download.holder.thumbnailView);
            }

        }

    }
}
