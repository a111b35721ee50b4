package com.privaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the program, not a test (excluded from the default test run): the cloud server stand-in on
 * loopback, then the app as Android starts it from its manifest (the Application, then the launcher activity
 * with the launcher intent), printing what the screen shows. Run: mvn -q test -Dtest=AppStart
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        System.out.println("cloud server stand-in on 127.0.0.1:" + cloud.server.getPort());
        Class<?> app = RuntimeEnvironment.getApplication().getClass();
        while (app.getSuperclass() != Application.class) {
            app = app.getSuperclass();   // the tests' FreshApplication runs the manifest's application
        }
        System.out.println("application: " + app.getName());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("launcher activity: " + main.getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog " + dialog.getClass().getSimpleName() + " ---");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("--- screen ---");
        print(main.getWindow().getDecorView(), "  ");
        cloud.stop();
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
            System.out.println(indent + name + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
