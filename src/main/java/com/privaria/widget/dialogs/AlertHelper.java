/*
 * Shows a dark-themed alert that the user cannot cancel, titled with the app name and holding the
 * given text and a single OK button. OK dismisses the alert and, when closePage is true, also
 * finishes the activity.
 */
package com.privaria.widget.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belrolix.lock.R;

public class AlertHelper {
    /**
     * A null activity shows nothing. Any exception thrown while building or showing the dialog is
     * printed and swallowed, so the caller gets no signal about whether the alert appeared.
     */
    public static void showAlert(Activity activity, String text, boolean closePage) {
        if (activity != null) {
            try {
                new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK)
                        .setTitle(activity.getString(R.string.app_name))
                        .setMessage(text)
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Finishing only runs after the dismiss, so the dialog is closed
                                // before its host activity goes away.
                                if (closePage && activity != null)
                                    activity.finish();
                            }
                        }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
