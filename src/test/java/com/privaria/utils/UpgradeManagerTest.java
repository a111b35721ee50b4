/*
 * Tests the app update flow that AboutActivity starts, with the cloud server answering the update
 * check and serving the package. setUp publishes version 2.0, code 2, with a changelog and gives
 * the installed app a fixed signer. archive tells the package manager what the downloaded file at
 * the cache path holds, so the app compares either the same signer or another one. The tests cover
 * four cases: a full download handed to the installer, a cached package of another signer deleted,
 * the offer repeated when there is no changelog, and the no-update message on a manual check.
 */
package com.privaria.utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.privaria.AboutActivity;
import com.privaria.AppSettings;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.R;
import com.privaria.VLockApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The app update as AboutActivity starts it, against the update check and download of the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    /**
     * The installed app's signer, also used by the archive that is expected to install.
     */
    private static final Signature SIGNER = new Signature("30820122300d06092a864886f70d0101");
    private CloudStandIn cloud;
    private VLockApplication app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        app = AppStarts.afterPolicyAgreed();
        cloud = new CloudStandIn();
        // latestversioncode 2 matches the versionCode that archive gives the package.
        cloud.server.appUpdate = new JSONObject().put("latestversion", "2.0").put("latestversioncode", 2)
                .put("url", "https://iot.lock-vendor.example/download/sxys.apk").put("changelog", "Faster unlock");
        packages = shadowOf(app.getPackageManager());
        // The installed package gets a known signature list to compare downloaded archives
        // against.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{SIGNER};
    }

    @After
    public void tearDown() {
        // Stops the cloud server that setUp created, so no test shares it with the next.
        cloud.stop();
    }

    /** What the package at path holds, as the system's archive parser would read it. */
    private String archive(Signature signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.versionCode = 2;
        info.signatures = new Signature[]{signer};
        // Under the external cache dir, the path these tests expect the download at.
        String path = app.getExternalCacheDir() + "/download/sxys.apk";
        // This only sets what the archive parser reports for the path; no file is written here.
        packages.setPackageArchiveInfo(path, info);
        return path;
    }

    /** Runs the main looper, its clock going 50 ms a round (the app's toast shows after a delay), until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms, so 10 s of looper time, before the assertion fails.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("condition not reached", i < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String message(Dialog dialog) {
        // A missing dialog gives the empty string, so waits can call this before any dialog
        // appears.
        return dialog == null ? "" : ((TextView) dialog.findViewById(2131296360)).getText().toString();
    }

    @Test
    public void newerBuildIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // A body of 300000 zero bytes, and the wait below expects the file at exactly that length.
        cloud.server.appPackage = new byte[300000];
        // Storage permissions and the right to request package installs are granted before the
        // flow starts.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        packages.setCanRequestPackageInstalls(true);
        final String apk = archive(SIGNER);
        // the main screen, closed once before, shut the downloads down
        DownloadManager.getInstance();
        // The download below must still happen after this shutdown.
        DownloadManager.shutdown();
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

        // The offer dialog is recognised by the changelog in its message.
        CloudStandIn.waitUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).contains("Faster unlock"));
        TextView versionInfo = about.findViewById(R.id.about_tv_version_code);
        // The version text ends with the new version and the changelog on separate lines.
        assertTrue(versionInfo.getText().toString().endsWith("2.0\nFaster unlock"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the full 300000 bytes are on disk, at least three dialogs have been shown,
        // and the latest alert is still showing.
        CloudStandIn.waitUntil(() -> new File(apk).length() == 300000 && ShadowDialog.getShownDialogs().size() >= 3
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.ProgressDialog progress = null;
        // The last ProgressDialog among all shown dialogs is the one checked, and it must stand at
        // 100.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog) {
                progress = (android.app.ProgressDialog) d;
            }
        }
        assertEquals(100, progress.getProgress());
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the install click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The package is passed as a content URI from the app's file provider, with the package
        // archive type.
        assertEquals("com.belrolix.lock.fileprovider", intent.getData().getAuthority());
    }

    @Test
    public void cachedPackageOfAnotherSignerIsDeletedInsteadOfInstalled() throws Exception {
        // An archive whose signer differs from SIGNER.
        String apk = archive(new Signature("3082aa"));
        new File(apk).getParentFile().mkdirs();
        // An empty file is put at the path so a cached package is found before the activity opens.
        new FileOutputStream(apk).close();
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

        CloudStandIn.waitUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).contains("Faster unlock"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the accepted offer run to the point where the cached file is judged.
        shadowOf(Looper.getMainLooper()).idle();

        // The mismatched file is deleted, and no installer activity is started.
        assertFalse(new File(apk).exists());
        assertTrue(shadowOf(about).getNextStartedActivity() == null);
        // The failure toast appears after a delay, so the looper is advanced in 50 ms steps until
        // its text matches download_failed.
        waitFor(() -> ShadowToast.getLatestToast() != null && app.getString(R.string.download_failed).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(2131298495)).getText().toString()));
    }

    @Test
    public void aNewerBuildWithoutAChangelogIsOfferedAgainOnTheNextOpening() throws Exception {
        // Without a changelog, the offer must still appear on each of two openings.
        cloud.server.appUpdate.remove("changelog");
        for (int opening = 0; opening < 2; opening++) {
            Robolectric.setupActivity(AboutActivity.class);
            CloudStandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isShown());
            // Dismissed without accepting, so nothing downloads and the second opening must offer
            // the update again.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void noNewerBuildIsSaidWhenTheUserAsks() throws Exception {
        // A null update means the check finds no newer build.
        cloud.server.appUpdate = null;
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

        // The manual check button, since opening the screen alone is not what this test relies on.
        about.findViewById(R.id.btn_viewtab_update).performClick();

        CloudStandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog's message must be exactly the no_new_version_now string.
        assertEquals(about.getString(R.string.no_new_version_now), message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
