/*
 * Checks the push management screen with one device bound through BoundDevice. The test picks
 * between the fcm and hms rows, turns on subscription alerts, and checks that the push token and
 * type are saved when the screen is left.
 */
package com.privaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.belrolix.lock.MainActivity;
import com.privaria.camera.BoundDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushManageActivityTest {
    private BoundDevice bound;

    @After
    public void tearDown() throws Exception {
        // hmsToken is a static on MainActivity, so it is cleared for later tests; bound.stop stops
        // the cloud connection and then the server.
        MainActivity.hmsToken = null;
        bound.stop();
    }

    @Test
    public void pushChannelAndWeChatAlerts() throws Exception {
        bound = new BoundDevice("CAM00001");
        // The hms token, the server's subscriber flag and the stored subscription status are all
        // set before the screen is created.
        MainActivity.hmsToken = "hms-token";
        bound.server.wechatMpSubscriber = true;
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("wechat_subscribe_status", true).commit();
        PushManageActivity push = Robolectric.setupActivity(PushManageActivity.class);

        push.findViewById(R.id.id_rl_item_fcm).performClick();
        assertEquals(View.GONE, push.findViewById(R.id.id_iv_fcm_check).getVisibility());
        push.findViewById(R.id.id_rl_item_hms).performClick();
        assertEquals(View.VISIBLE, push.findViewById(R.id.id_iv_hms_check).getVisibility());

        CheckBox alerts = push.findViewById(R.id.id_cb_wechat_pushenable_checkbox);
        push.findViewById(R.id.id_rl_wechat_subscribe).performClick();
        // The checkbox is read only after the server has logged a setmppushstatus request.
        BoundDevice.waitUntil(() -> bound.server.requests.contains("setmppushstatus"));
        assertTrue(alerts.isChecked());

        push.findViewById(R.id.img_back).performClick();
        BoundDevice.waitUntil(() -> bound.server.requests.contains("pushtoken"));
        // Leaving by the back button is what sends pushtoken; the saved token carries an H:
        // prefix, and pushtype 1 goes with the hms choice.
        assertEquals("H:hms-token", PreferenceManager.getDefaultSharedPreferences(push).getString("pushtoken", ""));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(push).getInt("pushtype", -1));
    }
}
