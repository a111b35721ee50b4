/*
 * Drives the e-mail account screens against the loopback server. To register, an address is
 * submitted on RegisterEmailActivity and RegisterConfirmActivity then takes the code and a
 * password; LoginEmailActivity then signs in. A password reset starts from the login screen's
 * forgotten-password link and goes through the same two screens. Further tests check the messages
 * shown for a malformed address, a missing code, an empty address and a wrong password. The code
 * is read straight from the server through verifyCode. AccountScreens.waitFor advances the main
 * looper's clock while polling, so delayed posts and toasts run while replies arrive.
 */
package com.privaria;

import static com.privaria.AccountScreens.alert;
import static com.privaria.AccountScreens.toast;
import static com.privaria.AccountScreens.type;
import static com.privaria.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudStorage;
import com.privaria.cloud.CloudUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {
    private VLockApplication app;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        app = AppStarts.afterPolicyAgreed();
        cloud = new CloudStandIn();
        CloudUtil.create(app);
    }

    @After
    public void tearDown() {
        CloudUtil.getInstance().stopConn();
        cloud.stop();
    }

    /** Fills the confirm screen that the e-mail screen opened with the mailed code and a password. */
    private RegisterConfirmActivity confirm(Activity emailScreen, String email, String password) throws Exception {
        // The e-mail screen finishes only after the address is accepted. The confirm screen is
        // then built from the intent that screen started, so it gets whatever extras were passed
        // on.
        waitFor(emailScreen::isFinishing);
        Intent next = shadowOf(emailScreen).getNextStartedActivity();
        RegisterConfirmActivity confirm = Robolectric.buildActivity(RegisterConfirmActivity.class, next).setup().get();
        // The code the server issued for this address.
        type(confirm, R.id.et_code, cloud.server.verifyCode(email));
        type(confirm, R.id.et_password, password);
        type(confirm, R.id.et_confirm_password, password);
        confirm.findViewById(R.id.tv_submit_button).performClick();
        // Finishing marks the server's acceptance of the code and password; the caller then waits
        // for the screen's toast.
        waitFor(confirm::isFinishing);
        return confirm;
    }

    private LoginEmailActivity logIn(String email, String password) {
        LoginEmailActivity login = Robolectric.setupActivity(LoginEmailActivity.class);
        type(login, R.id.login_ed_email_address, email);
        type(login, R.id.login_ed_email_password, password);
        login.findViewById(R.id.login_tv_login).performClick();
        return login;
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        // Opened with action_type 1 in the registration test. The reset test instead uses the
        // intent the login screen starts.
        RegisterEmailActivity register = Robolectric.buildActivity(RegisterEmailActivity.class,
                new Intent(app, RegisterEmailActivity.class).putExtra("action_type", 1)).setup().get();
        type(register, R.id.register_ed_email_address, "ann@example.com");
        register.findViewById(R.id.register_tv_identify).performClick();
        confirm(register, "ann@example.com", "secret1");
        waitFor(() -> app.getString(R.string.register_success).equals(toast()));

        LoginEmailActivity login = logIn("ann@example.com", "secret1");

        waitFor(login::isFinishing);
        // The user id the server returned for the account, found in the default preferences once
        // login has finished.
        assertEquals("1001", PreferenceManager.getDefaultSharedPreferences(app).getString("userid", ""));
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreen() throws Exception {
        // Seeds an existing account under EM: plus the address, with the password hashed by the
        // app's own nativeGetStrMD5.
        cloud.server.addAccount("EM:bob@example.com", CloudStorage.nativeGetStrMD5("oldpass1"));
        LoginEmailActivity login = Robolectric.setupActivity(LoginEmailActivity.class);
        login.findViewById(R.id.login_tv_forget_password).performClick();
        RegisterEmailActivity reset = Robolectric.buildActivity(RegisterEmailActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.register_ed_email_address, "bob@example.com");
        reset.findViewById(R.id.register_tv_identify).performClick();
        confirm(reset, "bob@example.com", "newpass1");
        waitFor(() -> app.getString(R.string.reset_password_success).equals(toast()));

        LoginEmailActivity again = logIn("bob@example.com", "newpass1");

        waitFor(again::isFinishing);
    }

    @Test
    public void malformedAddressAndEmptyCodeAreRefused() throws Exception {
        RegisterEmailActivity register = Robolectric.setupActivity(RegisterEmailActivity.class);
        type(register, R.id.register_ed_email_address, "ann.example.com");
        register.findViewById(R.id.register_tv_identify).performClick();
        waitFor(() -> app.getString(R.string.email_is_wrong).equals(toast()));
        // A refused address starts no confirm screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        RegisterConfirmActivity confirm = Robolectric.buildActivity(RegisterConfirmActivity.class,
                new Intent(app, RegisterConfirmActivity.class).putExtra("email", "ann@example.com")).setup().get();
        type(confirm, R.id.et_password, "secret1");
        confirm.findViewById(R.id.tv_submit_button).performClick();
        waitFor(() -> app.getString(R.string.msg_email_confirm_code_required).equals(toast()));
    }

    @Test
    public void emptyFieldAndWrongPasswordGiveTheLoginScreensMessages() throws Exception {
        cloud.server.addAccount("EM:bob@example.com", CloudStorage.nativeGetStrMD5("oldpass1"));
        // An empty address gets its own toast, even though a password is typed.
        logIn("", "oldpass1");
        waitFor(() -> app.getString(R.string.email_is_null).equals(toast()));

        LoginEmailActivity login = logIn("bob@example.com", "wrongpass");

        waitFor(() -> app.getString(R.string.password_input_wrong).equals(alert()));
        // The unionid stays empty, so the refused login left no signed-in user.
        assertEquals("", CloudConfig.curUser().unionid);
    }
}
