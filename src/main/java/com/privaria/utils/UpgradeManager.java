/*
 * Checks a server for a newer build of the app, downloads its APK and hands it to the system
 * installer. init builds the single instance with its dialogs. checkUpdate either reuses the offer
 * cached in default shared preferences, when not forced and within an hour of the last online
 * reply, or sends the installed version and language to the server; only a strictly higher version
 * code reaches showUpgradeDialog. That method offers install when a recent enough APK is already
 * on disk and download otherwise. The download task reports back through onStart, onProgress and
 * onFinish, which drive the progress dialog and then the install dialog, and install goes ahead
 * only when the APK's package name and signatures match the running app's.
 */
package com.privaria.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.belrolix.lock.R;
import com.privaria.AppSettings;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.widget.dialogs.CustomAlertBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager implements DownloadManager.DownloadListener {
    /**
     * One update offer, either parsed from the server reply or rebuilt from the copy cached in
     * default shared preferences.
     */
    static class UpgradeInfo {

        int versionCode;
        String versionName;
        String url;
        String changelog;

        @Override
        public String toString() {
            String value = "";
            value += "[" + "versionName = " + versionName + ", ";
            value += "versionCode = " + versionCode + ", ";
            value += "url = " + url + ", ";
            value += "log = " + changelog + "]";
            return value;
        }

        /**
         * optString and optInt give an empty string or 0 for missing keys, so only text that isn't
         * a JSON object yields null; e.g. {} parses to versionCode 0, which is never greater than
         * an installed code of 0 or more.
         */
        static UpgradeInfo parse(String json) {
            try {
                UpgradeInfo info = new UpgradeInfo();
                JSONObject object = new JSONObject(json);

                info.versionName = object.optString("latestversion");
                info.versionCode = object.optInt("latestversioncode");
                info.url = object.optString("url");
                info.changelog = object.optString("changelog");
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Bound to the Looper of the thread that calls init; the download and HTTP callbacks post
     * their dialog work here.
     */
    private Handler handler = new Handler();
    private Context context;

    /**
     * Starts as the app's configured apk directory and is replaced by the constructor with a
     * download folder under the cache directory when one exists; it is static, so the last init
     * wins.
     */
    private static String downloadDir = AppSettings.apkDir;
    private static UpgradeManager instance;

    private DownloadTask downloadTask = null;

    /**
     * True from onStart until onFinish; while true, checkUpdate only re-shows the progress dialog.
     */
    private boolean downloading = false;
    /**
     * Set by stop and never cleared on this instance; once true, each download callback logs and
     * returns. A fresh init builds an instance with it false.
     */
    private boolean stopped = false;

    /**
     * Installed version code, 0 when the lookup fails; a server offer counts only when its code is
     * strictly greater.
     */
    private int versionCode = 0;
    private String language = "";

    private CustomAlertBuilder upgradeBuilder;
    private Dialog upgradeDialog;

    private Dialog noUpdateDialog;

    private CustomAlertBuilder downloadBuilder;
    private Dialog downloadDialog;
    /**
     * Assigned before every showUpgradeDialog call, so it is non-null whenever the download button
     * can be pressed.
     */
    private UpgradeInfo latestInfo;

    private ProgressDialog progressDialog;

    public static String getDownloadDir() {
        return downloadDir;
    }

    /**
     * Builds all four dialogs once from the given context; the install path casts it to Activity,
     * so init should be given one.
     */
    private UpgradeManager(final Context context) {
        this.context = context;
        // dir
        File dir = context.getExternalCacheDir();
        if (dir == null)
            dir = context.getCacheDir();
        if (dir != null)
            downloadDir = dir.getAbsolutePath() + "/download";

        versionCode = getVersionCode();
        language = getLanguage();

        // upgradeDialog
        upgradeBuilder = new CustomAlertBuilder(context);
        upgradeBuilder.setTitle(R.string.upgrade);
        upgradeBuilder.setMessage(R.string.install_message);
        upgradeBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The same file name the download task writes and showUpgradeDialog checks, so
                // these three must stay in step.
                String upgradeFilePath = downloadDir + "/sxys.apk";

                // The APK must carry this app's package name and signatures; on mismatch it is
                // deleted, so the next offer falls back to downloading.
                if (!isSameSignedPackage(upgradeFilePath)) {
                    Log.w("VEyes_OnlineUpgradeManager", "package signature mismatch:" + upgradeFilePath);
                    new File(upgradeFilePath).delete();
                    VLockApplication.showToast(R.string.download_failed);
                    return;
                }

                CloudConfig.curUser().save();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N a plain file URI cannot be handed to another app, so a
                    // FileProvider content URI with a read grant is used; the authority must match
                    // the provider declared for the app.
                    Uri contentUri = FileProvider.getUriForFile(context, "com.belrolix.lock.fileprovider", new File(upgradeFilePath));
                    //授予临时读权限
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.parse("file://" + upgradeFilePath), "application/vnd.android.package-archive");
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O the app needs the unknown-sources permission; without it the
                    // settings screen is opened with request code 10003 and the install intent is
                    // not started in this branch.
                    boolean installAllowed = context.getPackageManager().canRequestPackageInstalls();
                    if (!installAllowed) {
                        Log.d("VEyes_OnlineUpgradeManager", "start install:" + upgradeFilePath);
                        Intent intentForPermission = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        ((Activity) context).startActivityForResult(intentForPermission, 10003);
                    } else {
                        Log.d("VEyes_OnlineUpgradeManager", "start direct install:" + upgradeFilePath);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d("VEyes_OnlineUpgradeManager", "start direct install:" + upgradeFilePath);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        upgradeBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }

        });

        // The upgrade, no-update and download dialogs all report through this one callback, read
        // at dismiss time, so the listener can be set after init but cannot tell which dialog
        // closed.
        upgradeBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss2();
                }
            }
        });

        upgradeDialog = upgradeBuilder.create();

        // no update
        CustomAlertBuilder builder = new CustomAlertBuilder(context);
        builder.setTitle(R.string.upgrade);
        builder.setMessage(R.string.no_new_version_now);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }

        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss2();
                }
            }
        });

        noUpdateDialog = builder.create();

        downloadBuilder = new CustomAlertBuilder(context);
        downloadBuilder.setTitle(context.getString(R.string.update_desc));
        downloadBuilder.setMessage(context.getString(R.string.tip_newversion_message));
        downloadBuilder.setPositiveButton(context.getString(R.string.download), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();

                // Both storage permissions are required; when either is missing the user only sees
                // a toast, as nothing here requests them.
                boolean hasWrite = PasswordUtils.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean hasRead = PasswordUtils.isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!(hasWrite && hasRead)) {
                    VLockApplication.showToast(R.string.download_apk_fail);
                    return;
                }

                long available = PasswordUtils.getAvailableSpace(AppSettings.cameraDir);
                // Needs at least 300,000,000 (300 * 10 * 100000, which fits an int) in the units
                // getAvailableSpace returns, measured on the camera directory.
                if (available < 300 * 10 * 100000) {
                    VLockApplication.showToast(R.string.download_apk_fail_spacefull);
                    return;
                }

                // Only one download runs at a time: an earlier task is cancelled before the new
                // one is queued.
                if (downloadTask != null) {
                    // cancel the existed task
                    DownloadManager.getInstance().cancelTask(downloadTask);
                }
                PreferenceManager.getDefaultSharedPreferences(context);
                String apkUrl = latestInfo.url;
                Log.i("VEyes_OnlineUpgradeManager", "url = " + apkUrl);
                // This manager is the listener, so progress reaches onStart, onProgress and
                // onFinish.
                downloadTask = new DownloadTask("sxys.apk", apkUrl, UpgradeManager.this, downloadDir);
                DownloadManager.getInstance().enqueue(downloadTask);
            }

        });
        downloadBuilder.setNegativeButton(context.getString(R.string.cancle_file), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        downloadBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss2();
                }
            }
        });

        downloadDialog = downloadBuilder.create();
        // progress dialog
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setTitle(context.getString(R.string.downloading));
        // Stop cancels the task; the negative button only hides the dialog while the download goes
        // on, and checkUpdate shows it again while downloading is true.
        progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();

                if (downloadTask != null) {
                    DownloadManager.getInstance().cancelTask(downloadTask);
                }
            }
        });

        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.progress_bg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
    }

    private DismissCallback dismissListener;

    public void setDismissListener(DismissCallback listener) {
        dismissListener = listener;
    }

    public interface DismissCallback {
        void onDismiss2();
    }

    /**
     * Compares the archive's package name and signature array with the installed app's; an
     * unreadable archive, any exception or an empty signature list gives false.
     */
    private boolean isSameSignedPackage(String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            Signature[] ownSignatures = own.signatures;
            // Arrays.equals compares element by element, so the count and order of signatures must
            // match too.
            return archiveSignatures != null && archiveSignatures.length > 0
                    && ownSignatures != null && Arrays.equals(archiveSignatures, ownSignatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getVersionCode() {
        int ver = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Maps the locale to the server's language code: zh_CN gives sc, zh_TW tc, zh_HK hk, and every
     * other Chinese region and every other language gives en.
     */
    private String getLanguage() {
        Configuration config = context.getResources().getConfiguration();
        Locale loc = config.locale;

        String language = loc.getLanguage();
        String country = loc.getCountry();
        Log.d("VEyes_OnlineUpgradeManager", "language: " + language + ", country:" + country);

        String result = "en";
        if (language != null && country != null) {
            if (language.toUpperCase().contains("ZH")) {
                result = "en";
                if (country.toUpperCase().contains("CN")) {
                    result = "sc";
                } else if (country.toUpperCase().contains("TW")) {
                    result = "tc";
                } else if (country.toUpperCase().contains("HK")) {
                    result = "hk";
                }
            }
        }

        return result;
    }

    /**
     * Null until init has run.
     */
    public static UpgradeManager getInstance() {
        return instance;
    }

    private void showNoUpdateDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    noUpdateDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing before init; afterwards it silences the download callbacks and cancels the
     * running task, if any.
     */
    public static void stop() {
        if (instance == null)
            return;

        instance.stopped = true;
        if (instance.downloadTask != null) {
            DownloadManager.getInstance().cancelTask(instance.downloadTask);
        }
    }

    public static void init(Context context) {
        instance = new UpgradeManager(context);
    }

    /**
     * Returns early after stop; otherwise marks the download running and shows the progress dialog
     * reset to 0.
     */
    @Override
    public void onStart(DownloadTask task) {
        Log.i("VEyes_OnlineUpgradeManager", "onDownloadStart");

        if (stopped)
            return;

        downloading = true;

        handler.post(new Runnable() {

            @Override
            public void run() {
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        });
    }

    /**
     * Success leads to the install dialog, whose button still checks the signature; failure shows
     * a toast. Both outcomes clear the task and the downloading flag first.
     */
    @Override
    public void onFinish(DownloadTask task, boolean success) {
        Log.i("VEyes_OnlineUpgradeManager", "onDownloadEnd:succeed = " + success);

        if (stopped)
            return;

        downloading = false;
        downloadTask = null;

        handler.post(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });

        if (success) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    upgradeDialog.show();
                }
            });
        } else {
            VLockApplication.showToast(R.string.download_failed);
        }
    }

    @Override
    public void onProgress(DownloadTask task, final int progress) {
        Log.i("VEyes_OnlineUpgradeManager", "onDownloadProgress:progress = " + progress);

        if (stopped)
            return;

        // The dialog's maximum is 100, so progress is shown as a percentage.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(progress);
            }
        });
    }

    public void checkUpdate(final boolean showNoUpdate, boolean forceOnline) {
        Log.i("VEyes_OnlineUpgradeManager", "start check new package...");

        // A running download short-circuits the check, so calling it again just brings the
        // progress back.
        if (downloading) {
            progressDialog.show();
            return;
        }

        long now = new Date().getTime();
        // Without forceOnline, a check within one hour of the last online reply reuses the cached
        // offer.
        if (!forceOnline) {
            SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
            long lastCheckTime = perferences.getLong("last_check_time", 0);
            // The window is 1L * 60 * 60 * 1000 = 3,600,000 ms; e.g. with the last check at T, a
            // call at T + 30 min uses the cache and one at T + 61 min goes online. The debug flag
            // disables the window.
            if (!DebugConfig.skipCheckInterval && now < (lastCheckTime + 1L * 60 * 60 * 1000)) {
                UpgradeInfo info = new UpgradeInfo();
                info.versionName = perferences.getString("last_version_name", "");
                info.versionCode = perferences.getInt("last_version_code", 0);
                info.url = perferences.getString("last_url", "");
                info.changelog = perferences.getString("last_changelog", "");
                // The cache counts only when all four fields are set; an incomplete cache inside
                // the hour ends in the no-update path without going online.
                if (!info.versionName.equals("") && info.versionCode != 0 && !info.url.equals("") && !info.changelog.equals("")) {
                    if (info.versionCode > versionCode) {
                        latestInfo = info;
                        showUpgradeDialog(info);
                        return;
                    }
                }
                if (showNoUpdate)
                    showNoUpdateDialog();
                Log.d("VEyes_OnlineUpgradeManager", "now < last + 1 hour, no check and return");
                return;
            }
        }

        JSONObject msg = new JSONObject();
        try {
            msg.put("version", versionCode);
            msg.put("language", language);
            msg.put("module", "via");
            // Socially logged-in users also send the stored userid as deviceid, empty when none is
            // stored.
            if (CloudConfig.curUser().isSocialLogin()) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                msg.put("deviceid", sp.getString("userid", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The query value is the literal prefix followed by the JSON text, e.g.
        // appcheck{"version":12,"language":"en","module":"via"}.
        String data = "appcheck" + msg.toString();
        Log.i("VEyes_OnlineUpgradeManager", "check start:?d=" + data);

        HttpManager.getInstance().getAsync("https://iot.lock-vendor.example/admin/api/?d=" + data, new HttpManager.ResponseListener() {
            @Override
            public void onHttpResponse(String responseInfo) {
                Log.i("VEyes_OnlineUpgradeManager", "response:" + responseInfo);

                // A null reply leaves last_check_time untouched, so the next check goes online
                // again.
                if (responseInfo == null) {
                    if (showNoUpdate)
                        showNoUpdateDialog();
                    return;
                }

                SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = perferences.edit();
                // Stored before parsing, so even an unparsable reply holds off online checks for
                // an hour and leaves the previous cached offer in use.
                editor.putLong("last_check_time", new Date().getTime());
                editor.commit();

                UpgradeInfo info = UpgradeInfo.parse(responseInfo);
                Log.i("VEyes_OnlineUpgradeManager", "info = " + info);
                if (info != null) {
                    editor = perferences.edit();
                    editor.putString("last_version_name", info.versionName);
                    editor.putInt("last_version_code", info.versionCode);
                    editor.putString("last_url", info.url);
                    // An empty changelog is replaced with a local string so the cached offer
                    // passes the completeness test in checkUpdate.
                    if (info.changelog == null || info.changelog.isEmpty())
                        info.changelog = context.getString(R.string.firmware_update_log);
                    editor.putString("last_changelog", info.changelog);
                    editor.commit();
                    if (info.versionCode > versionCode) {
                        latestInfo = info;

                        showUpgradeDialog(info);
                    } else {
                        if (showNoUpdate) {
                            showNoUpdateDialog();
                        }
                    }
                } else {
                    if (showNoUpdate) {
                        showNoUpdateDialog();
                    }
                }
            }
        });
    }

    private void showUpgradeDialog(final UpgradeInfo info) {
        String filePath = downloadDir + "/sxys.apk";
        File file = new File(filePath);

        Log.i("VEyes_OnlineUpgradeManager", "upgradeAPK file.exists:" + file.exists());
        Log.i("VEyes_OnlineUpgradeManager", "upgradeAPK Utils.getApkVersion(mContext, filePath):" + PasswordUtils.getApkVersion(context, filePath));
        Log.i("VEyes_OnlineUpgradeManager", "upgradeAPK info.versionCode:" + info.versionCode);

        // An APK from an earlier download whose version is at least the offered one skips straight
        // to install; otherwise the download dialog is offered.
        if (file.exists() && PasswordUtils.getApkVersion(context, filePath) >= info.versionCode) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The message carries the version name and changelog. The dialog is rebuilt so
                    // the new message shows, and is skipped when one is already up so repeated
                    // checks don't stack them.
                    upgradeBuilder.setMessage(context.getString(R.string.install_message) + "\n\n" + info.versionName + " " + context.getString(R.string.cur_version)
                            + "\n" + info.changelog + "\n");
                    if (!upgradeDialog.isShowing()) {
                        upgradeDialog = upgradeBuilder.create();
                        upgradeDialog.show();
                    }
                }
            });

        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    downloadBuilder.setMessage(context.getString(R.string.tip_newversion_message) + "\n\n" + info.versionName + " " + context.getString(R.string.cur_version)
                            + "\n" + info.changelog + "\n");
                    if (!downloadDialog.isShowing()) {
                        downloadDialog = downloadBuilder.create();
                        downloadDialog.show();
                        // The event is posted only when the download dialog is newly shown.
                        EventBus.getDefault().post(new CloudEvent(37));
                    }
                }
            });
        }
    }

}
