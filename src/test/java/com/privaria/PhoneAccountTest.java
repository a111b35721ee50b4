/*
 * Drives the phone registration and phone login screens against CloudStandIn. One test registers a
 * number with the verification code the server generated and then logs in with it. The other
 * checks the messages shown for a missing code, a missing number and a wrong password. Text is
 * typed and read through the AccountScreens helpers, and waitFor polls until the expected toast,
 * alert or finish appears.
 */
package com.privaria;

import static com.privaria.AccountScreens.alert;
import static com.privaria.AccountScreens.toast;
import static com.privaria.AccountScreens.type;
import static com.privaria.AccountScreens.waitFor;

import com.privaria.cloud.CloudStorage;
import com.privaria.cloud.CloudUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {
    private VLockApplication app;
    private CloudStandIn cloud;

    /**
     * Each test gets its own app start, server and CloudUtil; tearDown stops the connection and
     * then the server.
     */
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

    /**
     * Opens a fresh LoginPhoneActivity on each call, fills in number and password and taps login;
     * the caller waits for the outcome, because the click only starts it.
     */
    private LoginPhoneActivity logIn(String phone, String password) {
        LoginPhoneActivity login = Robolectric.setupActivity(LoginPhoneActivity.class);
        type(login, R.id.phone_number_input, phone);
        type(login, R.id.phone_password_input, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void phoneRegisteredWithItsCodeLogsIn() throws Exception {
        RegisterPhoneActivity register = Robolectric.setupActivity(RegisterPhoneActivity.class);
        type(register, R.id.code_editor_phone, "13800138000");
        register.findViewById(R.id.register_send_code_button).performClick();
        // The code is read from the server only after the send succeeded, so the field gets the
        // value the server holds for that number.
        waitFor(() -> "验证码发送成功".equals(toast()));
        type(register, R.id.register_code_input, cloud.server.verifyCode("13800138000"));
        type(register, R.id.register_password_input, "secret1");
        type(register, R.id.register_confirm_password_input, "secret1");
        register.findViewById(R.id.register_confirm_button).performClick();
        waitFor(register::isFinishing);

        LoginPhoneActivity login = logIn("13800138000", "secret1");

        waitFor(login::isFinishing);
    }

    @Test
    public void emptyCodeEmptyNumberAndWrongPasswordGiveTheScreensMessages() throws Exception {
        // The account is put on the server directly, with the password in the form
        // CloudStorage.nativeGetStrMD5 gives, so the number exists and only the password differs
        // in the last login.
        cloud.server.addAccount("PH:13800138000", CloudStorage.nativeGetStrMD5("secret1"));
        RegisterPhoneActivity register = Robolectric.setupActivity(RegisterPhoneActivity.class);
        type(register, R.id.code_editor_phone, "13800138000");
        type(register, R.id.register_password_input, "secret1");
        register.findViewById(R.id.register_confirm_button).performClick();
        // No code was typed, so register must stop at the verify_cannot_empty message.
        waitFor(() -> app.getString(R.string.verify_cannot_empty).equals(toast()));

        logIn("", "secret1");
        waitFor(() -> "请输入手机号".equals(toast()));

        logIn("13800138000", "wrongpass");
        // A wrong password for an existing number gets the sys_user_forbidden string as an alert,
        // not a toast.
        waitFor(() -> app.getString(R.string.sys_user_forbidden).equals(alert()));
    }
}
