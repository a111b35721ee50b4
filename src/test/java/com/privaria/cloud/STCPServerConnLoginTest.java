package com.privaria.cloud;

import static com.privaria.AccountScreens.toast;
import static com.privaria.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privaria.AccountScreens;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.R;
import com.privaria.VLockApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The "login" reply's return codes as STCPServerConn handles them. */
@RunWith(RobolectricTestRunner.class)
public class STCPServerConnLoginTest {

    @Test
    public void eachReturnCodeTakesItsBranch() throws Exception {
        VLockApplication app = AppStarts.afterPolicyAgreed();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // No CloudUtil builds this connection, so its context is set by hand before any message is
        // handled.
        STCPServerConn.mContext = app;
        STCPServerConn conn = new STCPServerConn();
        AccountScreens.Events events = new AccountScreens.Events();
        EventBus.getDefault().register(events);

        conn.onMessage("{\"f\":\"login\",\"ret\":512,\"token\":\"t0\"}");
        conn.onMessage("{\"f\":\"login\",\"ret\":523,\"token\":\"t0\"}");
        conn.onMessage("{\"f\":\"login\",\"ret\":524,\"token\":\"t0\"}");
        // Replies 512, 523 and 524 each carry a token, yet none of them is stored.
        assertEquals("", prefs.getString("token", ""));
        conn.onMessage("{\"f\":\"login\",\"ret\":513,\"token\":\"t1\",\"id\":7}");
        // A later ret 0 without token or id keeps the t1 and 7 stored by the 513 reply.
        conn.onMessage("{\"f\":\"login\",\"ret\":0}");
        assertEquals("t1", prefs.getString("token", ""));
        assertEquals("7", prefs.getString("userid", ""));
        // The flags value is stored as the int debug_flag, checked as 2 below.
        conn.onMessage("{\"f\":\"login\",\"ret\":0,\"token\":\"t2\",\"id\":8,\"flags\":2}");
        conn.onMessage("{\"f\":\"login\",\"ret\":518}");

        // The assertion fixes both which replies post an event and the order in which they were
        // posted.
        assertEquals(Arrays.asList(11, 29, 30, 1, 1), events.types);
        assertEquals("t2", prefs.getString("token", ""));
        assertEquals("8", prefs.getString("userid", ""));
        assertEquals(2, prefs.getInt("debug_flag", 0));
        // The toast may show only after a delay, so waitFor polls until it matches.
        waitFor(() -> app.getString(R.string.login_unmatch_protocal).equals(toast()));
    }

    @Test
    public void code517LogsInAgain() throws Exception {
        VLockApplication app = AppStarts.afterPolicyAgreed();
        CloudStandIn cloud = new CloudStandIn();
        try {
            // Saving a user with a unionid is what lets startConn log in on its own.
            CloudConfig.LoginUser user = CloudConfig.curUser();
            user.unionid = "WX:someone";
            user.nickname = "someone";
            user.save();
            AccountScreens.Events events = new AccountScreens.Events();
            EventBus.getDefault().register(events);
            CloudUtil.create(app);
            CloudUtil.getInstance().startConn();
            // The first type-1 event marks the first login.
            waitFor(() -> events.types.contains(1));

            CloudUtil.getInstance().getSTCPConn().onMessage("{\"f\":\"login\",\"ret\":517}");

            // A type-1 event later than the first one means the 517 reply caused a new login.
            waitFor(() -> events.types.lastIndexOf(1) > events.types.indexOf(1));
        } finally {
            CloudUtil.getInstance().stopConn();
            cloud.stop();
        }
    }
}
