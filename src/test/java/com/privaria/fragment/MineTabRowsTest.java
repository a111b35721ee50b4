package com.privaria.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belrolix.lock.MainActivity;
import com.belrolix.lock.MainStarts;
import com.belrolix.lock.R;
import com.privaria.AboutActivity;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.FaqActivity;
import com.privaria.PushManageActivity;
import com.privaria.cloud.CloudConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineTabRowsTest {
    private CloudStandIn cloud;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        // This stored push token is what the push status row is expected to show as
        // button_push_xiaomi.
        PreferenceManager.getDefaultSharedPreferences(AppStarts.afterPolicyAgreed()).edit()
                .putString("pushtoken", "M:token").commit();
        MainStarts.signInWithCamera(cloud);
    }

    @After
    public void tearDown() throws Exception {
        MainStarts.finish(controller, cloud);
    }

    @Test
    public void showsAccountMessagesAndPushAndRowsOpenTheirScreens() throws Exception {
        // The event is posted before the main screen starts, so the message is there to be
        // counted.
        cloud.server.postEvent("CAM00001", "event_pir");
        controller = MainStarts.start(new Intent(Intent.ACTION_MAIN));
        MainActivity main = controller.get();
        // The message count arrives asynchronously, so the test waits for it before reading the
        // tab.
        CloudStandIn.waitUntil(() -> CloudConfig.getMsgStorage().getMsgCount2() == 1);
        main.findViewById(R.id.tab_me_item).performClick();
        // A pause and resume runs the tab's lifecycle again before its texts are read.
        controller.pause().resume();

        assertEquals("Tester", ((TextView) main.findViewById(R.id.nickname_text)).getText().toString());
        assertEquals(main.getString(R.string.tab_mine_count_msg, "1"),
                ((TextView) main.findViewById(R.id.msg_count_text)).getText().toString());
        assertEquals(main.getString(R.string.button_push_xiaomi),
                ((TextView) main.findViewById(R.id.push_status_text)).getText().toString());

        int[] rows = {R.id.row_about, R.id.row_faq, R.id.row_push_manager};
        Class<?>[] screens = {AboutActivity.class, FaqActivity.class, PushManageActivity.class};
        // Draining every started activity leaves the queue empty, so each row's click is checked
        // against its own screen only.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the splash and whatever the start opened
        }
        // rows and screens pair by index: About, FAQ, then push management.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
