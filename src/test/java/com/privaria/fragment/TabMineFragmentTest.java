/*
 * Checks how the mine tab signs in and out against a CloudStandIn server. setUp creates CloudUtil,
 * attaches a TabMineFragment to a plain Activity, clicks its WeChat row and waits for a saved
 * token and a visible account row. Each test then signs out one way: the logout button, the about
 * page's exit, cancelling the account, or the same account logging in over another link.
 * waitForSignedOut requires an empty current unionid and a GONE account row, and tearDown stops
 * the CloudUtil connection before the server.
 */
package com.privaria.fragment;

import static com.privaria.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.privaria.AboutActivity;
import com.privaria.AccountScreens;
import com.privaria.AccountCancelActivity;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.R;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TabMineFragmentTest {
    /**
     * The account the WeChat row signs into here; logInElsewhere logs the same unionid in over a
     * second link.
     */
    private static final String WECHAT_USER = "WX:standin-unionid";
    private VLockApplication app;
    private CloudStandIn cloud;
    private Activity host;
    private View tab;

    /** The mine tab, signed in through its WeChat row. */
    @Before
    public void setUp() throws Exception {
        app = AppStarts.afterPolicyAgreed();
        cloud = new CloudStandIn();
        // CloudUtil must exist before the tab is shown, and tearDown stops its connection.
        CloudUtil.create(app);
        host = Robolectric.setupActivity(Activity.class);
        TabMineFragment fragment = new TabMineFragment();
        // commitNow runs the transaction at once, so getView returns the tab's view.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        tab = fragment.getView();
        tab.findViewById(R.id.tab_wx_login).performClick();
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("token", "").isEmpty()
                && tab.findViewById(R.id.row_account).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        CloudUtil.getInstance().stopConn();
        cloud.stop();
    }

    private void waitForSignedOut() throws Exception {
        waitFor(() -> CloudConfig.curUser().unionid.isEmpty()
                && tab.findViewById(R.id.row_account).getVisibility() == View.GONE);
    }

    /** The same account logs in from another phone: {"f":"login"} on a second link to the server. */
    private void logInElsewhere() throws Exception {
        // Opens a second raw link to the server, separate from the app's own connection.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), cloud.server.getPort())) {
            byte[] body = new JSONObject().put("f", "login").put("unionid", WECHAT_USER).put("nickname", "other")
                    .toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            // A frame is 'A', 'P', a two-byte big-endian body length, then the JSON body; e.g. a
            // 60-byte body is sent as A P 0x00 0x3C.
            out.write(new byte[]{'A', 'P', (byte) (body.length >> 8), (byte) body.length});
            out.write(body);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[4];
            in.readFully(head);
            // The reply length is rebuilt from header bytes 2 and 3, each masked to unsigned
            // first.
            byte[] reply = new byte[((head[2] & 0xFF) << 8) | (head[3] & 0xFF)];
            in.readFully(reply);
            // The second login must be answered with ret 0.
            assertEquals(0, new JSONObject(new String(reply, StandardCharsets.UTF_8)).getInt("ret"));
        }
    }

    @Test
    public void logoutButtonSignsOut() throws Exception {
        tab.findViewById(R.id.tv_logout_secne).performClick();

        waitForSignedOut();
        // The logout button must also record exit_type as non-homelike.
        assertEquals("non-homelike", PreferenceManager.getDefaultSharedPreferences(app).getString("exit_type", ""));
    }

    @Test
    public void exitOnTheAboutPageSignsOut() throws Exception {
        tab.findViewById(R.id.row_about).performClick();
        // The about screen is built from the intent the row click started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        about.findViewById(R.id.btn_viewtab_exit).performClick();

        waitForSignedOut();
        assertEquals(true, about.isFinishing());
    }

    @Test
    public void accountCancelledFromTheAboutPageIsForgotten() throws Exception {
        tab.findViewById(R.id.row_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.btn_viewtab_cancel).performClick();
        AccountCancelActivity cancel = Robolectric.buildActivity(AccountCancelActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();

        cancel.findViewById(R.id.btn_account_cancel).performClick();

        // The cancel screen must finish, this phone must be signed out and the server must no
        // longer have the account.
        waitFor(cancel::isFinishing);
        waitForSignedOut();
        assertFalse(cloud.server.hasAccount(WECHAT_USER));
    }

    @Test
    public void loginElsewhereSignsThisPhoneOut() throws Exception {
        // With this phone still connected, a login on another link must sign it out and raise an
        // alert with the regist_on_other_account text.
        logInElsewhere();

        waitForSignedOut();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_content_text);
        assertEquals(app.getString(R.string.regist_on_other_account), message.getText().toString());
    }

    @Test
    public void oldTokenAfterALoginElsewhereSignsOut() throws Exception {
        // The connection is stopped first, so the other login happens while this phone is offline.
        CloudUtil.getInstance().stopConn();
        logInElsewhere();

        AccountScreens.Events events = new AccountScreens.Events();
        // The subscriber is registered before startConn, so the type 11 event checked below can't
        // be missed.
        EventBus.getDefault().register(events);

        // the saved user connects again, as the camera tab does on resume
        CloudUtil.getInstance().startConn();

        waitForSignedOut();
        assertTrue(events.types.contains(11));
    }
}
