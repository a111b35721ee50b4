/*
 * Lists the faces enrolled on a lock and opens the face editor for one of them or for a new one.
 * onResume requests the list with facelist, and the "su-facelist" event replaces it: full entries
 * are kept for the editor while the adapter shows each entry with its prefix removed. A handler
 * pings the device with wakeup every 20 seconds while the activity is in the foreground, starting
 * 100 ms after creation.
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

public class FaceExistActivity extends Activity {

    private static final String TAG = FaceExistActivity.class.getSimpleName();
    /**
     * Full entries as received; rows map by position to these, not to the trimmed labels shown.
     */
    private ArrayList<String> faces = new ArrayList<String>();
    private FingerListAdapter faceAdapter;
    private ListView faceListView;
    private TextView emptyText;
    private String deviceId;
    private String devicePlatform;
    private String userId;
    private TipDialog loadingDialog;
    private ProgressImage progressImage;
    private ImageView addButton;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }
        // Only type 6 events with msg "su-facelist" are handled, and each one replaces the whole
        // list.
        if (event.getType() == 6) {
            JSONObject jso = event.getJso();
            String msg = jso.optString("msg");
            Log.d(TAG, "EventOnCloudSocketEvent: " + msg);
            jso.optString("peer");
            if (msg.equals("su-facelist")) {
                faces.clear();
                // A missing or empty "face" yields no entries; otherwise entries are comma
                // separated, with trailing empty entries dropped by String.split.
                String faceStr = jso.optString("face");
                if (!TextUtils.isEmpty(faceStr)) {
                    String[] split = faceStr.split(",");
                    faces.addAll(Arrays.asList(split));
                }

                // Show each entry without its leading "<prefix>-" part
                List<String> fl = new ArrayList<String>();
                for(String item : faces){
                    // Removes only up to the first '-': "ab-cd-ef" shows as "cd-ef". An entry
                    // without any '-' is shown whole.
                    fl.add(item.substring(item.indexOf('-') + 1,item.length()));
                }
                // The adapter gets a separate list of trimmed labels in the same order as faces,
                // so positions still line up with the full entries.
                faceAdapter.setItems(fl);
                // The empty hint gets the no-face text here before it is shown.
                if (faces.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setText(R.string.no_face);
                    emptyText.setVisibility(View.VISIBLE);
                }
                // Loading UI is hidden after any reply, empty or not.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                progressImage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_exist);
        userId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        deviceId = getIntent().getStringExtra("deviceid");
        devicePlatform = getIntent().getStringExtra("deviceplat");
        // First wakeup after 100 ms; it is still queued when onResume runs, so no second loop
        // starts.
        Message msg = wakeupHandler.obtainMessage(1, 1, 0);
        wakeupHandler.sendMessageDelayed(msg, 100);
        findViewById(R.id.cm_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = findViewById(R.id.cm_title);
        titleText.setText(R.string.face_exist);
        emptyText = (TextView) findViewById(R.id.face_empty_hint);
        progressImage = (ProgressImage) findViewById(R.id.progress_face);
        faceListView = (ListView) findViewById(R.id.facelist);
        faceAdapter = new FingerListAdapter(this);
        faceListView.setAdapter(faceAdapter);
        // A row tap passes the full entry, including the prefix hidden in the list, but no index;
        // the add button passes only the device extras.
        faceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(FaceExistActivity.this, UpdateFaceActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("deviceplat", devicePlatform);
                intent.putExtra("faceinfo", faces.get(position));
                startActivity(intent);
            }
        });

        addButton = ((ImageView) findViewById(R.id.cm_extend_bt));
        addButton.setImageResource(R.drawable.door_card_exist_027d);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FaceExistActivity.this, UpdateFaceActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("deviceplat", devicePlatform);
                startActivity(intent);
            }
        });
        // Registered until onDestroy, so replies received while paused still update the list.
        EventBus.getDefault().register(this);
        loadingDialog = new TipDialog(this);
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
        // Stops the keep-awake loop while out of the foreground.
        wakeupHandler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh list on each return, so edits made in UpdateFaceActivity show after it
        // closes; the loop resumes 20 seconds later unless a tick is queued.
        CloudUtil.getInstance().facelist(deviceId);
        if (!wakeupHandler.hasMessages(1)) {
            wakeupHandler.sendEmptyMessageDelayed(1, 20000L);
        }
    }

    private Handler wakeupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Periodically keep the device awake
                    removeMessages(1);
                    // Each tick drops any duplicate tick, sends wakeup with 30 and re-queues
                    // itself 20 seconds ahead, keeping a single loop.
                    CloudUtil.getInstance().wakeup(deviceId, userId, 30,
                            devicePlatform);
                    Message newMsg = obtainMessage(1);
                    sendMessageDelayed(newMsg, 20000L);
                    break;
                default:
                    break;
            }
        }
    };

}
