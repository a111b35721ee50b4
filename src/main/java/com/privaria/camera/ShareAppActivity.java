package com.privaria.camera;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.meishu.sdk.R;
import com.belrolix.zxing.scan.encode.QrCodeEncoder;
import com.privaria.BaseActivity;

public class ShareAppActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView qrImage;

    private void showQrCode() {
        QrCodeEncoder encoder = new QrCodeEncoder();
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Level H recovers about 30% of damaged modules, leaving room for the logo drawn over the
        // code. Margin 0 means the bitmap has no quiet zone of its own.
        encoder.setErrorCorrectionLevel(ErrorCorrectionLevel.H);
        encoder.setMargin(0);
        Bitmap mBitmap = encoder.createQrCode("http://www.camera-app.example/download.html", 1000, 1000, logo);
        qrImage.setImageBitmap(mBitmap);
    }

    private void initView() {
        backButton = (ImageView) findViewById(2131297634);
        qrImage = (ImageView) findViewById(2131298249);

        backButton.setOnClickListener(this);
        findViewById(2131298256).setOnClickListener(this);
        findViewById(2131298251).setOnClickListener(this);

        showQrCode();
    }

    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The string resource is joined to the link with no separator, so any spacing must come
        // from the resource.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(2131821390) + "http://www.camera-app.example/download.html");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(2131821403)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131297634:
                onBackPressed();
                break;

            // This button also just goes back.
            case 2131298251:
                onBackPressed();
                break;

            case 2131298256:
                shareApp();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492944);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returning true marks every menu item as handled, so none is passed on.
        return true;
    }

}
