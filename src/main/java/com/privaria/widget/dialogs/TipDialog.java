/*
 * Untitled dialog that shows the tip layout. Only the single-argument constructor sets the
 * content; the two-argument one leaves the dialog empty.
 */
package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolix.lock.R;

public class TipDialog extends Dialog {

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews() {
        TextView textView = findViewById(R.id.dialog_load_msg);
        ImageView imageView = findViewById(R.id.dialog_load_pb);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public TipDialog(Context context) {
        this(context, R.style.device_list_0335);
        // Must come before setContentView, and it runs in the constructor so the content exists as
        // soon as the dialog is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tip_body);
        initViews();
    }
}
