package com.privaria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.belrolix.lock.R;
import com.privaria.gallery.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album file actions: saving files to the system gallery and handing files, content URIs or videos
 * to other apps through ACTION_SEND / ACTION_SEND_MULTIPLE. Local files are shared through the
 * app's FileProvider.
 */
public class FileOperations {
    private static final String AUTHORITY = "com.belrolix.lock.fileprovider";
    private static FileOperations instance;

    public static synchronized FileOperations getInstance() {
        if (instance == null) {
            instance = new FileOperations();
        }
        return instance;
    }

    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    /**
     * Shares the album's selected files through the app picker; remote is shareFiles' flag (the
     * album passes false: local files). The intent is built before this returns, so the caller
     * may clear the list at once.
     */
    public void handleFiles(final Activity activity, List<FileInfo> files, boolean remote) {
        shareFiles(activity, files, remote, true);
    }

    /**
     * Remote files are shared as their links in text; local files as streams, several at once
     * through ACTION_SEND_MULTIPLE. With chooser the system app picker is shown every time.
     */
    public void shareFiles(Activity activity, List<FileInfo> files, boolean remote, boolean chooser) {
        Intent intent;
        if (remote) {
            StringBuilder links = new StringBuilder();
            for (FileInfo f : files) {
                if (links.length() > 0) {
                    links.append('\n');
                }
                links.append(f.shareUrl != null ? f.shareUrl : f.url);
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, links.toString());
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            boolean video = false;
            boolean image = false;
            for (FileInfo f : files) {
                uris.add(localUri(activity, new File(f.getFullPath())));
                video |= f.fileType == 2;
                image |= f.fileType != 2;
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(video ? (image ? "*/*" : "video/*") : "image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(activity, chooser ? Intent.createChooser(intent, activity.getString(R.string.share_to)) : intent);
    }

    public void shareUri(Activity activity, Uri uri) {
        send(activity, uri, "image/*");
    }

    public void shareVideo(Activity activity, Uri uri) {
        send(activity, uri, "video/*");
    }

    private void send(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.share_to)));
    }

    private static Uri localUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getFileUri(context, file);
        }
        return Uri.fromFile(file);
    }

    private static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
