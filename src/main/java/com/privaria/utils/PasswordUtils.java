package com.privaria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Process;
import android.util.Base64;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Small helpers shared by the screens: input checks (lock passwords, e-mail addresses), runtime
 * permissions, network state, storage space, per-user file names and an app restart.
 */
public class PasswordUtils {

    public interface PermissionCallback {
        /** Called once the system has answered the permission request. */
        void onFinish();
    }

    /**
     * Lock passwords are digits only, e.g. "123456"; callers check the six-digit length themselves.
     * An empty string passes: ChangePasswordActivity checks the blank old password of a first setup.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[0-9]*");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions through a headless fragment that receives the answer and then calls
     * the callback.
     */
    public static void requestPermissions(Activity activity, final PermissionCallback callback, String... permissions) {
        FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        fm.beginTransaction().add(fragment, "PasswordUtils.permissions").commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system without a pending request.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (callback != null) {
                callback.onFinish();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Keeps an AlertDialog open after one of its buttons was clicked: the button's automatic dismiss
     * is skipped by marking the dialog as not showing, and the mark is restored on the handler once
     * that dismiss has been handled, so a later dismiss() closes it as usual.
     */
    public static void keepDialogOpen(Handler handler, final Dialog dialog) {
        setShowing(dialog, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setShowing(dialog, true);
            }
        });
    }

    private static void setShowing(Dialog dialog, boolean showing) {
        try {
            Field field = Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Free bytes usable by the app on the volume holding the path. */
    public static long getAvailableSpace(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 0 when offline, 1 on Wi-Fi (or any non-mobile link), 2 on mobile data. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    /** Whether bit number {@code bit} (0 = lowest) of value is 1. */
    public static boolean isBitSet(int value, int bit) {
        return ((value >> bit) & 1) != 0;
    }

    /**
     * Drops the "rotate&lt;degrees&gt;" marker of recorded video names (rotate90, rotate180, rotate-90),
     * e.g. "livestream-20190305142233rotate90" gives "livestream-20190305142233", so only the time
     * digits remain.
     */
    public static String normalizeName(String name) {
        return name.replaceAll("rotate-?[0-9]+", "");
    }

    /** A file-name-safe form of a user id such as "EM:a@b.com" (URL-safe Base64). */
    public static String toFileName(String userId) {
        return Base64.encodeToString(userId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** versionCode of an APK file, or 0 if it cannot be read. */
    public static int getApkVersion(Context context, String filePath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** Starts the launcher activity in a new task and ends this process. */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        Process.killProcess(Process.myPid());
    }
}
