package com.privaria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.privaria.stubs.server.CloudServer;

import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.concurrent.Callable;

/**
 * The cloud server stand-in on loopback, with the app pointed at it through its own preferences
 * (stcp_url, iot_home_ipaddr). The account API's https host names (stubs/hosts) are served on 443.
 */
public final class CloudStandIn {
    public final CloudServer server = new CloudServer();

    public CloudStandIn() throws Exception {
        server.start(0, 0);
        // another test run on this machine may hold port 443 for a while
        for (int tries = 0; ; tries++) {
            try {
                server.startHttps(443, System.getProperty("standin.keystore"), "changeit");
                break;
            } catch (BindException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("stcp_url", "127.0.0.1:" + server.getPort())
                .putString("iot_home_ipaddr", "127.0.0.1").commit();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (a slow machine). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            Thread.sleep(20);
        }
    }
}
