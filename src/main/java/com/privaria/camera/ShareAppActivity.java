/*
 * Shows a QR code for the app's download page and lets the user share the same link as text.
 * initView binds the views and click handlers, then renders the code. The share button opens a
 * system chooser, and the back and cancel buttons both leave through onBackPressed.
 */
package com.privaria.camera;

import com.belrolix.lock.R;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.belrolix.zxing.scan.encode.QrCodeEncoder;
import com.privaria.BaseActivity;

public class ShareAppActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView qrImage;

    private void showQrCode() {
        QrCodeEncoder encoder = new QrCodeEncoder();
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Level H is the highest QR error correction level, which leaves the most tolerance for
        // the launcher icon passed as a logo.
        encoder.setErrorCorrectionLevel(ErrorCorrectionLevel.H);
        encoder.setMargin(0);
        // Renders a 1000 × 1000 bitmap with no margin around the code.
        Bitmap mBitmap = encoder.createQrCode("http://www.camera-app.example/download.html", 1000, 1000, logo);
        qrImage.setImageBitmap(mBitmap);
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.mine_back);
        qrImage = (ImageView) findViewById(R.id.share_app);

        backButton.setOnClickListener(this);
        findViewById(R.id.share_send_friend).setOnClickListener(this);
        findViewById(R.id.share_cancel_send).setOnClickListener(this);

        showQrCode();
    }

    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The message is the localized share text followed directly by the download link, with no
        // separator added.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_content) + "http://www.camera-app.example/download.html");
        sendIntent.setType("text/plain");
        // The chooser lets the user pick which app sends the plain-text message.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_back:
                onBackPressed();
                break;

            case R.id.share_cancel_send:
                onBackPressed();
                break;

            case R.id.share_send_friend:
                shareApp();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item acts as back, and every item is reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
