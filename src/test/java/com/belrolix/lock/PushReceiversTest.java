package com.belrolix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.heytap.msp.push.mode.DataMessage;
import com.privaria.CloudStandIn;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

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

import java.util.Collections;

/** On each maker's phone the main screen takes its push service's token from the receiver and stores it. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private CloudStandIn cloud;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** First start on that maker's phone: the policy is agreed to, which picks the push service. */
    private void startMainOn(String maker) {
        ShadowBuild.setManufacturer(maker);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowDialog.getLatestDialog().findViewById(2131298604).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void huaweiTokenAndMessageReachTheMainScreen() {
        startMainOn("HUAWEI");
        Bundle extras = new Bundle();
        extras.putString("belongId", "1");

        new MyHuaweiPushRevicer().onToken(RuntimeEnvironment.getApplication(), "hms-token", extras);
        new MyHuaweiPushRevicer().onPushMsg(RuntimeEnvironment.getApplication(), "door rang".getBytes(), extras);

        assertEquals("H:hms-token", prefs.getString("pushtoken", ""));
        assertTrue(logged("MainActivity", "door rang"));
    }

    @Test
    public void xiaomiRegisterResultCarriesTheToken() {
        startMainOn("Xiaomi");
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand("register");
        register.setResultCode(0);
        register.setCommandArguments(Collections.singletonList("mi-token"));

        new MyMiPushBroadcast().onReceiveRegisterResult(RuntimeEnvironment.getApplication(), register);

        assertEquals("M:mi-token", prefs.getString("pushtoken", ""));
    }

    @Test
    public void oppoRegisterIdIsStoredAndItsMessagesLogged() {
        startMainOn("OPPO");
        assertEquals("O:standin-oppo-regid", prefs.getString("pushtoken", ""));

        new MyOppoPushService().processMessage(RuntimeEnvironment.getApplication(), new DataMessage());

        assertTrue(logged("MyOppoPushService", "processMessage"));
    }

    @Test
    public void vivoRegIdIsStoredAndAClickLeavesIt() {
        startMainOn("vivo");

        new MyVivoPushReceiver().onReceiveRegId(RuntimeEnvironment.getApplication(), "vivo-regid");
        UPSNotificationMessage click = new UPSNotificationMessage();
        click.setSkipContent("{\"type\":\"event_doorbell\"}");
        new MyVivoPushReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(), click);

        assertEquals("V:vivo-regid", prefs.getString("pushtoken", ""));
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
