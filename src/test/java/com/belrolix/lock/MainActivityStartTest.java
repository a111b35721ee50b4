/*
 * Checks MainActivity's first start, when the policy has not been agreed yet. MainStarts starts it
 * with the launcher intent and a PolicyDialog shows. Clicking one of the dialog's views closes it,
 * keeps the process alive and leaves the tab bar working, and clicking the other kills the
 * process. The splash screen is started once, not again on an immediate pause and resume. After
 * each test, MainStarts.finish destroys the activity, closes the cloud link and stops the server.
 */
package com.belrolix.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.privaria.AppSettings;
import com.privaria.CloudStandIn;
import com.privaria.SplashActivity;
import com.privaria.widget.dialogs.PolicyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    private CloudStandIn cloud;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        controller = MainStarts.start(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() throws Exception {
        MainStarts.finish(controller, cloud);
    }

    @Test
    public void firstRunShowsPolicyThenAgreeShowsTheTabs() {
        MainActivity main = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(2131298604).performClick();
        // The click's effects run on the main looper; idling lets them finish before the dialog
        // and the tabs are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(0, main.getCurrentTab());
        main.findViewById(R.id.tab_me_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tabs count from 0, so clicking tab_me_item moves from tab 0 to tab 3.
        assertEquals(3, main.getCurrentTab());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // the marker that keeps the media scanner out of the app's folder
        assertTrue(new File(AppSettings.sxysDir, ".nomedia").exists());
    }

    @Test
    public void disagreeEndsTheProcess() {
        ShadowDialog.getLatestDialog().findViewById(2131298605).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the kill recorded by ShadowProcess once it has been asserted.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void splashOpensOnResumeAtMostOnceAMinute() {
        MainActivity main = controller.get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The pause and resume come right after the first start, well inside a minute, so no
        // second splash intent is expected.
        controller.pause().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
