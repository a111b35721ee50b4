/*
 * Shows the progress of one download with a cancel button. Its listener is given to a
 * DownloadTask, and the callbacks, which may arrive on any thread, are turned into messages for
 * the handler. The handler updates the bar and the percent text, or on completion shows a result
 * toast and dismisses. onStart stores the task so that cancelDownload can stop it.
 */
package com.privaria.widget.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belrolix.lock.R;
import com.privaria.VLockApplication;
import com.privaria.utils.DownloadManager;
import com.privaria.utils.DownloadTask;

public class DownloadDialog extends DialogFragment implements View.OnClickListener {
    private Button cancelButton;
    private TextView progressText;
    private ProgressBar progressBar;

    /**
     * Null until the listener's onStart runs; cancelling before then only dismisses the dialog.
     */
    private DownloadTask downloadTask;
    /** Handed to the DownloadTask whose progress this dialog shows. */
    public final DownloadManager.DownloadListener downloadListener;
    /**
     * what 0 carries the progress in arg1. what 1 means finished, with the result under
     * KEY_SUCCESS, and leads to a toast and dismissal while the dialog is still shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    // Example: arg1 42 sets the bar to 42 and the text to "42%"; the bar's maximum
                    // comes from the layout.
                    progressBar.setProgress(message.arg1);
                    progressText.setText(message.arg1 + "%");
                    break;
                case 1:
                    // a cancelled task still finishes, after the dialog has gone
                    if (!isAdded()) {
                        break;
                    }
                    // A missing key reads as false, which leads to the error message.
                    boolean success = message.getData().getBoolean("KEY_SUCCESS");
                    String resultString;
                    if (success) {
                        resultString = getResources().getString(R.string.download_success);
                    } else {
                        resultString = getResources().getString(R.string.download_error);
                    }
                    // Shows the result through the application's shared toast, so it stays visible
                    // after this dialog is dismissed.
                    VLockApplication.toast.showMessage(resultString);
                    DownloadDialog.this.dismiss();
                    break;

            }
        }
    };

    /**
     * Built in the constructor, so the listener exists before the fragment is shown and can be
     * handed to the task first.
     */
    public DownloadDialog() {
        downloadListener = new DownloadManager.DownloadListener() {
            @Override
            public void onStart(DownloadTask task) {
                downloadTask = task;
            }

            @Override
            public void onProgress(DownloadTask task, int progress) {
                // Message.obtain takes a message from the pool instead of allocating a new one on
                // every progress tick.
                Message message = Message.obtain();
                message.arg1 = progress;
                message.what = 0;
                // Posting through the handler moves the view updates onto the handler's thread,
                // whichever thread reported the progress.
                handler.sendMessage(message);
            }

            @Override
            public void onFinish(DownloadTask task, boolean success) {
                Message message = Message.obtain();
                message.what = 1;
                message.getData().putBoolean("KEY_SUCCESS", success);
                handler.sendMessage(message);
            }
        };
    }

    @Override
    public void onClick(View view) {
        cancelDownload();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View contentView = layoutInflater.inflate(R.layout.download_body, null);
        cancelButton = (Button) contentView.findViewById(R.id.bt_cancel);
        progressText = (TextView) contentView.findViewById(R.id.tv_download);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_download);
        cancelButton.setOnClickListener(this);
        // Sets the title on the fragment's own dialog, so this fragment has to be shown as a
        // dialog.
        getDialog().setTitle(getResources().getString(R.string.wait_for_download));
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancels the task if one has started and dismisses in either case; the cancel button calls
     * this too.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        dismiss();
    }
}
