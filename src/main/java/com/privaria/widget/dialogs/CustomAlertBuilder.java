/*
 * Builds alert dialogs inside its own inflated layout instead of the platform's title and message
 * areas. The constructor inflates the layout once, and every overridden setter writes into those
 * views. create() then installs the whole layout as the dialog's single view. The int-resource
 * setters resolve their strings and pass them through the CharSequence setters, so every piece of
 * text ends up in the custom views.
 */
package com.privaria.widget.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.belrolix.lock.R;

public class CustomAlertBuilder extends AlertDialog.Builder {
    private LayoutInflater inflater;
    private View contentView;
    private View titleBar;
    private TextView titleView;
    private View defaultContent;
    private TextView messageView;
    private LinearLayout customContainer;
    private AlertDialog dialog;
    private ImageView iconView;

    public CustomAlertBuilder(Context context) {
        this(context, AlertDialog.THEME_HOLO_DARK);
    }

    public CustomAlertBuilder(Context context, int theme) {
        super(context, theme);
        // All of the view fields below come from this one inflation, so the setters can be called
        // in any order before create.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.custom_alert_builder_dialog, null);
        titleBar = contentView.findViewById(R.id.alert_title_panel);
        titleView = (TextView) contentView.findViewById(R.id.alert_title_text);
        defaultContent = contentView.findViewById(R.id.alert_content_panel);
        messageView = (TextView) contentView.findViewById(R.id.alert_content_text);
        customContainer = (LinearLayout) contentView.findViewById(R.id.alert_custom_panel);
        iconView = (ImageView) contentView.findViewById(R.id.alert_content_image);
    }

    /**
     * Returns this so the call can be chained with the other builder setters.
     */
    public AlertDialog.Builder setIconResource(int iconId ) {
        iconView.setImageResource(iconId);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        // A null or empty title leaves the title bar as it already is, so a later empty title does
        // not hide a title shown earlier.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        // Writes the message even when it is null or empty; the default content panel is still the
        // one shown unless setView hides it.
        messageView.setText(message);
        return this;
    }

    @Override
    public AlertDialog.Builder setView(View view) {
        // Hides the default message panel and appends the view at full width; each call adds one
        // more view, so two calls stack both views.
        defaultContent.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        customContainer.addView(view, params);
        return this;
    }

    @Override
    public AlertDialog.Builder setView(int layoutId) {
        // Inflated with a null parent, so the layout's root params are dropped and replaced by the
        // MATCH_PARENT/WRAP_CONTENT params from setView(View).
        setView(inflater.inflate(layoutId, null));
        return this;
    }

    @Override
    public AlertDialog create() {
        // Calls super.setView directly, because the overridden setView would hide the default
        // content and nest contentView inside its own container.
        super.setView(contentView);
        dialog = super.create();
        return dialog;
    }

    /**
     * Null until create runs; Builder.show() also calls this create, so the field is set in that
     * case too.
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    @Override
    public AlertDialog.Builder setMessage(@StringRes int messageId) {
        setMessage(getContext().getResources().getString(messageId));
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(@StringRes int titleId) {
        setTitle(getContext().getString(titleId));
        return this;
    }

}
