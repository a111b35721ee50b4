/*
 * Checks AboutActivity for a user signed in with WeChat against the loopback server. The screen
 * shows version 1.0 and its policy link starts PolicyActivity. Its visible exit button finishes
 * the screen and leads to a cloud event. Its cancel button starts AccountCancelActivity and
 * finishes the screen. The test instance itself subscribes to the default EventBus and records
 * every CloudEvent type, so the logout test can wait for the expected one.
 */
package com.privaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private CloudStandIn cloud;
    /**
     * EventBus calls onEvent on the posting thread, which need not be the test thread, so a
     * copy-on-write list lets the test read it while it grows.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(CloudEvent event) {
        events.add(event.getType());
    }

    /** Signed in with WeChat on the cloud stand-in, as LoginActivity leaves the app. */
    @Before
    public void setUp() throws Exception {
        VLockApplication app = AppStarts.afterPolicyAgreed();
        cloud = new CloudStandIn();
        CloudUtil.create(app);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.loginmenu_btn_weixin).performClick();
        CloudStandIn.waitUntil(login::isFinishing);
        // Registered only after sign-in has finished, so events from signing in are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        CloudUtil.getInstance().stopConn();
        cloud.stop();
    }

    @Test
    public void showsTheVersionOpensThePolicyAndLogsOut() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_tv_app_version)).getText().toString());

        about.findViewById(R.id.about_tv_policy).performClick();
        assertEquals(PolicyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        View exit = about.findViewById(R.id.btn_viewtab_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertTrue(about.isFinishing());
        // The event can come from another thread after the click, so waitUntil polls instead of
        // checking once.
        CloudStandIn.waitUntil(() -> events.contains(7));   // the cloud's answer to the logout
    }

    @Test
    public void accountCancelOpensItsScreenInsteadOfThisOne() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

        about.findViewById(R.id.btn_viewtab_cancel).performClick();

        assertEquals(AccountCancelActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }
}
