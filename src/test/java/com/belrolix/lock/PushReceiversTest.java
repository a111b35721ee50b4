/*
 * Covers four makers. For each one it sets the Build manufacturer, starts MainActivity and clicks
 * a view in the policy dialog. It then delivers the push service's intents and checks three
 * things: the pushtoken preference, a log line under the receiving component's tag, and, for
 * Huawei and Xiaomi, a pushtoken request at the server after a WeChat sign-in. The stored token is
 * a one-letter maker prefix plus a colon and the service's id; for example, the Huawei token
 * hms-token becomes H:hms-token. OPPO's message reaches a service, not a receiver, so that test
 * starts MyOppoPushService directly.
 */
package com.belrolix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privaria.CloudStandIn;
import com.privaria.LoginActivity;
import com.privaria.cloud.CloudUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * On each maker's phone the push service's broadcasts, sent as the manifest routes them, reach the app: the
 * token is stored (and sent on to the server after sign-in) and a message is handled.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private CloudStandIn cloud;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Started before any activity, because its constructor writes the server's address into
        // the app's preferences.
        cloud = new CloudStandIn();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        if (CloudUtil.getInstance() != null) {
            CloudUtil.getInstance().stopConn();
        }
        cloud.stop();
    }

    /** First start on that maker's phone: the policy is agreed to, which picks the push service. */
    private void startMainOn(String maker) {
        // Set before the activity is built and the policy agreed, the step that picks the push
        // service by maker.
        ShadowBuild.setManufacturer(maker);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowDialog.getLatestDialog().findViewById(2131298604).performClick();
        // Lets the work queued by the click finish. For OPPO, the register id is already stored
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Robolectric hands broadcasts to receivers through the main looper, so idling delivers
        // the intent before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in with WeChat; once the server reports the devices' status, the app sends it the stored token. */
    private void signInAndSeeTheTokenSent() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(com.privaria.R.id.loginmenu_btn_weixin).performClick();
        // requests records what the server received. The wait ends once a pushtoken request
        // appears, or fails after thirty seconds.
        CloudStandIn.waitUntil(() -> cloud.server.requests.contains("pushtoken"));
    }

    @Test
    public void huaweiTokenReachesTheServerAndAMessageIsHandled() throws Exception {
        startMainOn("HUAWEI");

        broadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("token", "hms-token")
                .putExtra("belongId", "1"));
        broadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg", "door rang"));

        // Only the token is stored, after its H: prefix; belongId does not appear in the value.
        assertEquals("H:hms-token", prefs.getString("pushtoken", ""));
        assertTrue(logged("MainActivity", "door rang"));
        signInAndSeeTheTokenSent();
    }

    @Test
    public void xiaomiRegIdReachesTheServerAndAMessageIsHandled() throws Exception {
        startMainOn("Xiaomi");

        // The registration id and the message come on the same action, and only their extras
        // differ.
        broadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("regid", "mi-token"));
        broadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", "door rang"));

        assertEquals("M:mi-token", prefs.getString("pushtoken", ""));
        assertTrue(logged("MainActivity", "door rang"));
        signInAndSeeTheTokenSent();
    }

    @Test
    public void oppoRegisterIdIsStoredAndItsMessagesHandled() {
        startMainOn("OPPO");
        // No broadcast is sent here: startMainOn alone leaves the register id stored with an O:
        // prefix.
        assertEquals("O:standin-oppo-regid", prefs.getString("pushtoken", ""));
        Intent mcs = new Intent("com.coloros.mcs.action.RECEIVE_MCS_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", "door rang");
        // Confirms the manifest routes this action, for this package, to MyOppoPushService before
        // the service is driven by hand.
        assertEquals(MyOppoPushService.class.getName(),
                app.getPackageManager().resolveService(mcs, 0).serviceInfo.name);

        // startCommand(0, 1) passes flags 0 and start id 1, delivering the mcs intent to the
        // service's onStartCommand.
        Robolectric.buildService(MyOppoPushService.class, mcs).create().startCommand(0, 1);

        assertTrue(logged("MyOppoPushService", "door rang"));
    }

    @Test
    public void vivoRegIdIsStoredAndAClickHandled() {
        startMainOn("vivo");

        broadcast(new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("regid", "vivo-regid"));
        broadcast(new Intent("com.vivo.pushclient.action.RECEIVE")
                .putExtra("content", "{\"type\":\"event_doorbell\"}"));

        assertEquals("V:vivo-regid", prefs.getString("pushtoken", ""));
        assertTrue(logged("MyVivoPushReceiver", "event_doorbell"));
    }

    /**
     * Returns true when any entry logged under the tag contains the text, and false for a tag that
     * logged nothing.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
