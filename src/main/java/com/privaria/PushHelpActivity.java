/*
 * Shows a push help page with a back image that closes it; each time the page is created it
 * records in the default shared preferences that the guide has been seen.
 */
package com.privaria;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

public class PushHelpActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeButton;

    private void initView() {
        this.closeButton = (ImageView) findViewById(R.id.push_help_back);
        this.closeButton.setOnClickListener(this);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        // push_help_guide is set to 1, and commit writes it synchronously before the method
        // returns.
        edit.putInt("push_help_guide", 1);
        edit.commit();
    }

    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener; any other id is ignored.
        if (view.getId() != R.id.push_help_back) {
            return;
        }
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_push_help);
        initView();
    }
}
