/*
 * Tests the lock's password screens against the lock bound by LockRig: admin password change,
 * normal passwords, the one-time password and the duress password. Each test moves through screens
 * with rig.next and rig.alert. It then checks the result either by asking the device with rig.ask
 * or by relaying an unlock through open. The device stores passwords as underscore-joined records
 * of start date, end date, start time, end time, weekday mask, count, digits and name, as NORMAL
 * and ONE_TIME show. Tests about clashes relay those two records to the device before opening any
 * screen.
 */
package com.privaria.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.CloudStandIn;
import com.privaria.calendarview.util.CalendarDateUtil;
import com.privaria.fragment.ListPicker;
import com.privaria.widget.PasswordView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class LockPasswordsTest {
    /**
     * Every weekday (mask 127, all seven bits), any number of uses (-2), digits 111111.
     */
    private static final String NORMAL = "20200101_20300101_0000_2359_127_-2_111111_Nanny";
    /**
     * A one-time record for a single day from 10:00 to 10:30 with count 1 and digits 222222, named
     * OneShotPassword like the record the one-time test expects.
     */
    private static final String ONE_TIME = "20250101_20250101_1000_1030_127_1_222222_OneShotPassword";
    private LockRig rig;

    @Before
    public void bind() throws Exception {
        rig = new LockRig();
    }

    @After
    public void close() throws Exception {
        LockRig.close(rig);
    }

    @Test
    public void adminPasswordChangesToSixDigitsRefusesWrongOldOneAndForgotResetsIt() throws Exception {
        FingerprintActivity hub = rig.hub();
        hub.findViewById(R.id.layoutChangePwd).performClick();
        Activity change = rig.next(hub);
        // A five-digit new password is refused with a toast, not an alert.
        fillAdmin(change, "888888", "13579").performClick();
        // LockRig.toast lets two seconds of looper time pass so the delayed toast is shown before
        // its text is read.
        assertEquals(change.getString(2131820929), LockRig.toast());

        // Six digits are accepted, and relaying an unlock with them returns result 0.
        assertEquals(change.getString(2131820676), rig.alert(fillAdmin(change, "888888", "135790")));
        assertEquals(0, open("135790"));
        // The old password 888888 no longer matches, so the second change gets a different alert.
        assertEquals(change.getString(2131820861), rig.alert(fillAdmin(change, "888888", "246802")));

        change.findViewById(R.id.id_reset_password).performClick();
        // Confirming the reset must bring back 888888, which the wait checks by unlocking with it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CloudStandIn.waitUntil(() -> open("888888") == 0);
    }

    @Test
    public void normalPasswordIsAddedWithCalendarDatesAndWeekdaysSharedAndDeleted() throws Exception {
        FingerprintActivity hub = rig.hub();
        hub.findViewById(R.id.layoutNormalPwd).performClick();
        Activity list = rig.next(hub);
        list.findViewById(R.id.normal_finger_add_btn).performClick();
        Activity form = rig.next(list);
        ((EditText) form.findViewById(R.id.et_nickname)).setText("Cleaner");
        // type sends one key press per digit to the PasswordView.
        type(form.findViewById(R.id.passwordView), "246810");
        // Today's year and month are read here to build the expected record below.
        int[] today = CalendarDateUtil.getToday();
        form.findViewById(R.id.et_start_time).performClick();
        // Day 1 and day 28 are picked in the calendar popup that each field opens.
        pickDay("1");
        form.findViewById(R.id.et_end_time).performClick();
        pickDay("28");
        // The record below carries mask 62, binary 0111110: all day bits set except bits 0 and 6.
        form.findViewById(R.id.item0).performClick();
        form.findViewById(R.id.item6).performClick();
        assertEquals(form.getString(R.string.set_normal_notification_0), rig.alert(form.findViewById(R.id.btn_save)));
        // Mondays to Fridays (mask 62), any number of times (-2); the start year is written ten years back.
        String month = String.format("%02d", today[1]);
        // For a run in March of year Y this is
        // (Y-10)0301_(Y+10)0328_0000_2359_62_-2_246810_Cleaner, so the end year is also moved ten
        // years forward.
        assertEquals((today[0] - 10) + month + "01_" + (today[0] + 10) + month + "28_0000_2359_62_-2_246810_Cleaner",
                rig.ask("su-normalpwds", "pwd"));

        rig.back(list);
        ListView rows = list.findViewById(R.id.lockstroke_listview);
        CloudStandIn.waitUntil(() -> rows.getAdapter().getCount() == 1);
        // The list shows the nickname, not the digits.
        assertEquals("Cleaner", rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        Activity edit = rig.next(list);
        edit.findViewById(R.id.iv_share_temp_pw).performClick();
        // sharedText reads EXTRA_TEXT from the chooser's inner intent, which must carry
        // password=246810.
        assertTrue(sharedText(edit).contains("password=246810"));
        assertEquals(edit.getString(R.string.delete_pw_success), rig.alert(edit.findViewById(R.id.btn_delete)));
        // After delete the device's answer has no pwd value, so optString gives the empty string.
        assertEquals("", rig.ask("su-normalpwds", "pwd"));
    }

    @Test
    public void normalPasswordMustHaveSixDigitsAndDifferFromTheOthers() throws Exception {
        // Seeds a normal password 111111, and the next line sets one-time password 222222 with
        // action 1.
        rig.lock.relay("su-normalpwds", new JSONObject().put("newpwd", NORMAL));
        rig.lock.relay("su-oneshotpwd", new JSONObject().put("pwd", ONE_TIME).put("action", 1));
        FingerprintActivity hub = rig.hub();
        hub.findViewById(R.id.layoutNormalPwd).performClick();
        Activity list = rig.next(hub);
        // Both stored passwords must be loaded in the static lists before the clash checks can see
        // them.
        CloudStandIn.waitUntil(() -> NormalpwdExistActivity.normalPwList.size() == 1 && !FingerprintActivity.oneTimePwd.isEmpty());
        list.findViewById(R.id.normal_finger_add_btn).performClick();
        Activity form = rig.next(list);
        ((EditText) form.findViewById(R.id.et_nickname)).setText("Guest");

        // First five digits are refused, then 111111 because a normal password already has it,
        // then 222222 because it is the one-time password.
        assertEquals(form.getString(R.string.set_normal_notification_31), save(form, "11111"));
        assertEquals(form.getString(R.string.set_normal_notification_2), save(form, "111111"));
        assertEquals(form.getString(R.string.set_normal_notification_30), save(form, "222222"));
        // None of the three saves reached the device, which still holds only NORMAL.
        assertEquals(NORMAL, rig.ask("su-normalpwds", "pwd"));
    }

    @Test
    public void oneTimePasswordIsSetForAChosenTimeSharedAndDeleted() throws Exception {
        FingerprintActivity hub = rig.hub();
        // The hub's one-time password must be loaded before its screen is opened.
        CloudStandIn.waitUntil(() -> FingerprintActivity.oneTimePwd != null);
        hub.findViewById(R.id.layoutOneTimePw).performClick();
        Activity set = rig.next(hub);
        // The random button fills the keyboard, and the digits are read back from it for the
        // checks below.
        set.findViewById(R.id.lockpd_random).performClick();
        String digits = ((PasswordView) set.findViewById(R.id.lockpd_keyboard)).getPassword();
        set.findViewById(R.id.lockpd_valid).performClick();
        ListPicker times = (ListPicker) set.getFragmentManager().findFragmentById(R.id.lockpd_pick_fragment);
        // Position 2 of the picker's list is the choice the label then shows as "30 min".
        times.getListView().performItemClick(null, 2, 2);
        assertEquals("30 min", ((TextView) set.findViewById(R.id.lockpd_valid_text)).getText().toString());
        assertEquals(set.getString(R.string.one_time_password_update_ok), rig.alert(set.findViewById(R.id.lockpd_open_set_btn)));

        // Fields 0 and 2 are start date and time, fields 1 and 3 end date and time, and 6 and 7
        // are digits and name.
        String[] f = rig.ask("su-oneshotpwd", "pwd").split("_");
        assertEquals(digits + "_OneShotPassword", f[6] + "_" + f[7]);
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        // Joined as yyyyMMddHHmm, the end must be 1800000 ms after the start, for example 2345 to
        // 0015 across midnight with the end date one day later.
        assertEquals(30 * 60000, minute.parse(f[1] + f[3]).getTime() - minute.parse(f[0] + f[2]).getTime());

        rig.back(hub);
        // After coming back, the hub must have reloaded the new one-time password before its
        // screen is opened again.
        CloudStandIn.waitUntil(() -> !FingerprintActivity.oneTimePwd.isEmpty());
        hub.findViewById(R.id.layoutOneTimePw).performClick();
        Activity shown = rig.next(hub);
        shown.findViewById(R.id.lock_charm_shared_btn).performClick();
        assertTrue(sharedText(shown).contains("password=" + digits));
        assertEquals(shown.getString(R.string.one_time_password_delete_success), rig.alert(shown.findViewById(R.id.onetime_del_btn)));
        assertEquals("", rig.ask("su-oneshotpwd", "pwd"));
    }

    @Test
    public void duressPasswordIsSetUnlessItIsANormalOrTheOneTimePassword() throws Exception {
        rig.lock.relay("su-normalpwds", new JSONObject().put("newpwd", NORMAL));
        rig.lock.relay("su-oneshotpwd", new JSONObject().put("pwd", ONE_TIME).put("action", 1));
        FingerprintActivity hub = rig.hub();
        hub.findViewById(R.id.layoutNormalPwd).performClick();
        rig.next(hub);
        // The normal list screen is opened and left, and both static values are waited for before
        // the duress screen is reached.
        CloudStandIn.waitUntil(() -> FingerprintActivity.normalPwds.size() == 1 && !FingerprintActivity.oneTimePwd.isEmpty());
        hub.findViewById(R.id.layoutForcePwd).performClick();
        Activity duress = rig.next(hub);

        // 111111 clashes with a normal password, 222222 with the one-time password, and 975310 is
        // accepted and then unlocks the lock.
        assertEquals(duress.getString(R.string.Password_existed), submitDuress(duress, "111111"));
        assertEquals(duress.getString(R.string.one_time_Password_existed), submitDuress(duress, "222222"));
        assertEquals(duress.getString(R.string.Password_setup_is_successful), submitDuress(duress, "975310"));
        assertEquals(0, open("975310"));
    }

    private int open(String pwd) throws Exception {
        // optInt yields 0 both for a result of 0 and for an answer without result.
        return rig.lock.relay("su-openlock", new JSONObject().put("pwd", pwd)).optInt("result");
    }

    /** Fills the old and new password; gives the submit button. */
    private static View fillAdmin(Activity screen, String old, String pwd) {
        ((EditText) screen.findViewById(R.id.id_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.id_new_password)).setText(pwd);
        ((EditText) screen.findViewById(R.id.id_confirm_password)).setText(pwd);
        return screen.findViewById(R.id.id_submit_button);
    }

    private String submitDuress(Activity screen, String pwd) throws Exception {
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText(pwd);
        // Both fields get the same digits, so only the clash rules decide the answer.
        return rig.alert(screen.findViewById(R.id.btn_submit));
    }

    private String save(Activity form, String digits) throws Exception {
        PasswordView view = form.findViewById(R.id.passwordView);
        // The same form is reused for every attempt, so the previous digits are cleared first.
        view.clearPassword();
        type(view, digits);
        return rig.alert(form.findViewById(R.id.btn_save));
    }

    private static void type(PasswordView view, String digits) {
        for (char c : digits.toCharArray()) {
            // Digit keys have consecutive codes, so '7' gives KEYCODE_0 + 7, which is KEYCODE_7.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    /** Clicks the day in the calendar popup just opened. */
    private static void pickDay(String day) {
        // The popup is the application's latest one, and the day cells are searched inside its
        // calendar view.
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cv);
        click(calendar, day);
    }

    /**
     * Depth-first search for a TextView with exactly this text. If a match's performClick returns
     * false, the search goes on, so a later view with the same text can still be clicked.
     */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String sharedText(Activity from) {
        // getNextStartedActivity takes the chooser off the queue, so each call reads the next
        // started activity.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
