package com.privaria.camera.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The phone of the binding tests: the app after the policy, optionally signed in to the cloud stand-in. */
final class Phone {
    private Phone() {
    }

    static Application start() {
        Application app = AppStarts.afterPolicyAgreed();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        return app;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Signs in as a WeChat account (made by the server on first login); returns the stored userid. */
    static String signIn(CloudStandIn cloud, String unionid) throws Exception {
        Application app = start();
        prefs().edit().putString("unionid", unionid).putString("nickname", "Tester").remove("userid").commit();
        CloudConfig.curUser().load();
        CloudUtil.create(app);
        CloudUtil.getInstance().startConn();
        CloudStandIn.waitUntil(() -> !prefs().getString("userid", "").isEmpty());
        return prefs().getString("userid", "");
    }

    static void signOut() {
        if (CloudUtil.getInstance() != null) {
            CloudUtil.getInstance().stopConn();
        }
    }

    /** The text of the app's last toast (ImageToast shows it after a short delay). */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(2131298495)).getText().toString();
    }
}
