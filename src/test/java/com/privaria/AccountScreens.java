package com.privaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.cloud.CloudEvent;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the account screens show (ImageToast text, alert message), and a wait that lets their delayed posts run. */
public final class AccountScreens {
    private AccountScreens() {
    }

    /** Runs the main looper, its clock going 50 ms a round, until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(2131298495)).getText().toString();
    }

    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Records the types of the CloudEvents posted on the default EventBus. */
    public static final class Events {
        public final List<Integer> types = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(CloudEvent event) {
            types.add(event.getType());
        }
    }
}
