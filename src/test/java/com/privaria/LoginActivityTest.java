/*
 * Signs in through the login screen's weixin button against CloudStandIn, then checks what the app
 * stored for the account: token, userid, unionid and the TabMineFragment flag.
 */
package com.privaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.TabMineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private CloudStandIn cloud;

    @After
    public void tearDown() {
        // The app's cloud connection is stopped first, then the server it was talking to.
        CloudUtil.getInstance().stopConn();
        cloud.stop();
    }

    @Test
    public void weChatSignInLogsInToTheCloud() throws Exception {
        VLockApplication app = AppStarts.afterPolicyAgreed();
        cloud = new CloudStandIn();
        CloudUtil.create(app);
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        activity.findViewById(R.id.loginmenu_btn_weixin).performClick();

        // The screen finishing marks the end of the login round trip, so the preferences are read
        // only after it.
        CloudStandIn.waitUntil(activity::isFinishing);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getString("token", "").isEmpty());
        assertEquals("1001", prefs.getString("userid", ""));
        // The stored unionid carries the WX: prefix ahead of the id CloudStandIn hands out.
        assertEquals("WX:standin-unionid", prefs.getString("unionid", ""));
        assertTrue(TabMineFragment.loggedIn);
    }
}
