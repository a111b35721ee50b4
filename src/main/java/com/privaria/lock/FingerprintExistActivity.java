/*
 * Lists the fingerprints of the lock named by the "deviceid" and "deviceplat" extras. Each resume
 * requests the finger list. The "su-fingerlist" reply, delivered over EventBus, is kept raw in
 * fingerInfos, and a display copy (the text after the first '-') goes to the adapter, so row
 * positions match in both lists. Tapping a row opens UpdateFingerActivity with that raw entry,
 * while the add button opens it with no entry. A handler sends a wakeup every 20 seconds while the
 * screen is in the foreground.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.ProgressImage;
import com.privaria.widget.dialogs.TipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 指纹界面
 */

public class FingerprintExistActivity extends Activity {
  private static final String TAG = FingerprintActivity.class.getSimpleName();

  private TextView emptyView;
  private ProgressImage progressImage;

  private ListView listView;
  private String deviceId;
  private String userId;
  private String devicePlat;
  /**
   * Raw comma-split entries. Index i is the entry shown at adapter row i.
   */
  private ArrayList<String> fingerInfos = new ArrayList<>();
  private FingerListAdapter adapter;
  private ImageView addButton;
  private TipDialog progressDialog;


  /**
   * On what=1 it sends a wakeup and queues the next tick 20000 ms later. Removing pending what=1
   * messages first keeps a single chain.
   */
  private Handler wakeupHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        removeMessages(1);
        CloudUtil cloudUtil = CloudUtil.getInstance();
        cloudUtil.wakeup(deviceId, userId, 30, devicePlat);
        sendMessageDelayed(obtainMessage(1), 20 * 1000);
      }
    }
  };

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void EventOnCloudSocketEvent(CloudEvent event) {
    if (event != null && event.getType() == 6) {
      JSONObject jso = event.getJso();
      String msg = jso.optString("msg");
      Log.d(TAG, "EventOnCloudSocketEvent: " + msg);
      String peer = jso.optString("peer");
      if (msg.equals("su-fingerlist")) {
        // The list is cleared before parsing, so a reply with no fingers empties both the list and
        // the adapter.
        fingerInfos.clear();
        String finger = jso.optString("finger");
        if (!TextUtils.isEmpty(finger)) {
          String[] fingerArray = finger.split(",");
          fingerInfos.addAll(Arrays.asList(fingerArray));
        }

        List<String> fingerList = new ArrayList<>();
        for (String fingerInfo : fingerInfos) {// keep the part after the first '-'
          // When there is no '-', indexOf returns -1 and substring(0) keeps the whole entry. For
          // example, "3-Thumb" becomes "Thumb", "7" stays "7", and "1-a-b" becomes "a-b".
          int length2 = fingerInfo.indexOf('-');
          String id2 = fingerInfo.substring(length2 + 1, fingerInfo.length());
          fingerList.add(id2);
        }

        adapter.setItems(fingerList);

        // The empty view follows the raw count, which always equals the number of displayed rows.
        if (fingerInfos.size() > 0) {
          emptyView.setVisibility(View.GONE);
        } else {
          emptyView.setVisibility(View.VISIBLE);
        }

        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        // The spinner is hidden on the first reply and stays hidden on later ones.
        progressImage.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fingerprint_exist);
    userId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
    // Receives only the id and platform strings, not the full device info.
    deviceId = getIntent().getStringExtra("deviceid");
    devicePlat = getIntent().getStringExtra("deviceplat");
    // First wakeup after 100 ms. The handler ignores arg1.
    wakeupHandler.sendMessageDelayed(wakeupHandler.obtainMessage(1, 1, 0), 100);
    findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    ((TextView) findViewById(R.id.txvTitle)).setText(R.string.fp);
    emptyView = (TextView) findViewById(R.id.emptyView);
    progressImage = (ProgressImage) findViewById(R.id.progressImage);
    listView = (ListView) findViewById(R.id.list);
    adapter = new FingerListAdapter(this);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long idx) {
        Intent i = new Intent(FingerprintExistActivity.this, UpdateFingerActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        // The item is looked up by position in fingerInfos, which stays valid because the adapter
        // was filled from it in the same order.
        i.putExtra("fingerinfo", fingerInfos.get(position));
        startActivity(i);
      }
    });


    addButton = (ImageView) findViewById(R.id.ivRight);
    addButton.setImageResource(R.drawable.selector_button_add);
    addButton.setVisibility(View.VISIBLE);
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent i = new Intent(FingerprintExistActivity.this, UpdateFingerActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);
      }
    });


    // Registered after the adapter and views exist, since the subscriber uses them.
    EventBus.getDefault().register(this);
    progressDialog = new TipDialog(this);
    SettingActivity.openActivities.add(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the wakeup chain while not in the foreground.
    wakeupHandler.removeMessages(1);
  }

  @Override
  protected void onResume() {
    super.onResume();
    CloudUtil cloudUtil = CloudUtil.getInstance();
    // The reply arrives later through EventOnCloudSocketEvent.
    cloudUtil.fingerlist(deviceId);
    // After the first resume the 100 ms message is still pending, so no duplicate chain starts.
    if (!wakeupHandler.hasMessages(1)) {
      wakeupHandler.sendEmptyMessageDelayed(1, 20 * 1000);
    }
  }
}
