package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog with a fixed tip layout.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews() {
        TextView textView = findViewById(2131296645);
        ImageView imageView = findViewById(2131296646);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public TipDialog(Context context) {
        this(context, 2131886901);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131492986);
        initViews();
    }
}
