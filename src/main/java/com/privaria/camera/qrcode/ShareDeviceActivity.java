/*
 * Requests a share link for the device passed in the intent. When the cloud answers with a type-9
 * event, the screen shows the link as a QR code and enables sharing it as text. A
 * "LIVECOUNT_LIMIT" reply shows the limit placeholder instead, and a type-14 event closes the
 * screen. onCreate registers the subscriber and builds the views before initData sends the
 * request, so the reply handler is in place and its views exist.
 */
package com.privaria.camera.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolix.zxing.scan.encode.QrCodeEncoder;
import com.privaria.R;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShareDeviceActivity extends QrBaseActivity {

    private ImageView limitPlaceholderView;
    private ImageView qrImageView;
    private ImageView shareButton;
    private String shareUrl;
    private CloudDeviceInfo deviceInfo;

    @Override
    public void onNextClick() {

    }

    /**
     * Shares only when both the current user's nickname and a link are known. The message is
     * formatted with the nickname and the URL is appended directly, with no separator. Until a
     * type-9 event sets shareUrl, taps do nothing.
     */
    private void shareLink() {
        if (!TextUtils.isEmpty(CloudConfig.curUser().nickname) && !TextUtils.isEmpty(shareUrl)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_di_msg), CloudConfig.curUser().nickname) + shareUrl);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.share_di_title)));
        }
    }

    private void initData() {
        // The intent must carry a CloudDeviceInfo under "CloudDeviceInfo"; its device id is sent
        // with the share request.
        deviceInfo = (CloudDeviceInfo) getIntent().getSerializableExtra("CloudDeviceInfo");
        CloudUtil.getInstance().hostDeviceShareReq(deviceInfo.getDeviceid());
    }

    private void initView() {
        limitPlaceholderView = (ImageView) findViewById(R.id.share_di_limit);
        qrImageView = (ImageView) findViewById(R.id.share_di_qr);
        TextView tvTips = (TextView) findViewById(R.id.share_tips);

        shareButton = (ImageView) findViewById(R.id.share_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_di);

        setTitle(R.string.share_device);

        EventBus.getDefault().register(this);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null){
            if (event.getType() == 9){
                String shareLink = event.getUrl();
                // The cloud reports the share limit in the url field instead of a link, and the QR
                // view is left unchanged.
                if ("LIVECOUNT_LIMIT".equals(shareLink)){
                    VLockApplication.showToast(R.string.share_exceed_limit);
                    limitPlaceholderView.setVisibility(View.VISIBLE);
                    return;
                }

                // Draws a 200x200 QR code of the link. Each later type-9 event replaces both the
                // image and the link stored for shareLink.
                Bitmap bmp = new QrCodeEncoder().createQrCode(shareLink, 200, 200, null);
                shareUrl = shareLink;
                qrImageView.setImageBitmap(bmp);
                qrImageView.setVisibility(View.VISIBLE);
                limitPlaceholderView.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            }
            else if (event.getType() == 14) {
                finish();
            }
        }
    }
}
