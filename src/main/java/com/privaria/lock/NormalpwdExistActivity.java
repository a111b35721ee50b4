/*
 * Lists the normal passwords stored on a lock device and opens the editor to change one or add
 * another. Each onResume asks the device for its list through CloudUtil. The "su-normalpwds" reply
 * arrives as an EventBus event and refills the static normalPwList, and each row shows the last
 * underscore field of its record. instanceCount reference-counts that list so stacked instances
 * share it. While the screen is in the foreground, a handler sends the device a wakeup every 20
 * seconds.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.lock.R;
import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.ProgressImage;
import com.privaria.widget.dialogs.AlertHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NormalpwdExistActivity extends Activity{
    private static final String logTag = NormalpwdExistActivity.class.getSimpleName();
    
    private String userId;
    private String devicePlat;
    private FingerListAdapter adapter;
    private ListView pwListView;
    /**
     * Static, so the list persists beyond this instance. It is created in onCreate when null and
     * set to null when the last instance is destroyed.
     */
    protected static ArrayList<String> normalPwList;
    /**
     * Number of live instances: onCreate raises it, onDestroy lowers it, and the shared list is
     * dropped only when it reaches zero.
     */
    private static int instanceCount;
    private String deviceId;
    /**
     * Same wakeup loop as the one-time password screen: at most one what==1 message pending,
     * re-queued every 20 000 ms.
     */
    private Handler wakeupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                wakeupHandler.removeMessages(1);
                CloudUtil.getInstance().wakeup(deviceId, userId, 30, devicePlat);
                Message newMsg = obtainMessage(1);
                wakeupHandler.sendMessageDelayed(newMsg, 20000);
            }
        }
    };

    private ProgressImage progressImage;
    private TextView emptyText;
    
    /**
     * Handles only type-6 relay events on the main thread, and among them only "su-normalpwds"
     * replies, which replace the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent evt) {
        if (evt == null || evt.getType() != 6)
            return;

        JSONObject jso = evt.getJso();
        String msg = jso.optString("msg");
        Log.d(logTag, "EventOnCloudSocketEvent: "+msg);
        String dst = jso.optString("peer");

        if (msg.equals("su-normalpwds")) {
            String lockPasswsord = jso.optString("pwd");
            // optString returns "" for a missing key, so an absent or empty value takes the else
            // branch and empties the list.
            if (lockPasswsord != null && !lockPasswsord.equals("")) {
                String[] fps = lockPasswsord.split(",");
                normalPwList.clear();
                normalPwList.addAll(Arrays.asList(fps));
                List<String> pwList = new ArrayList<>();
                for (String pw: normalPwList) {
                    String[] params = pw.split("_");
                    // The adapter gets only the last field of each record, so a record "a_b_c"
                    // shows as "c". The full record stays in normalPwList for the item-click
                    // handler.
                    pwList.add(params[params.length - 1]);
                }
                adapter.setItems(pwList);
            } else {
                normalPwList.clear();
                ArrayList<String> pwList = new ArrayList<>();
                adapter.setItems(pwList);
            }
            progressImage.setVisibility(View.GONE);
            // The first reply hides the spinner, and the empty-state text shows only when no
            // records came back.
            emptyText.setVisibility(normalPwList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_normalpwd_exist);

        userId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        deviceId = getIntent().getStringExtra("deviceid");
        devicePlat = getIntent().getStringExtra("deviceplat");
        Message msg = wakeupHandler.obtainMessage(1, 1, 0);
        wakeupHandler.sendMessageDelayed(msg, 100);

        // Raised before the null check so this instance counts toward keeping the shared list
        // alive.
        instanceCount++;
        if (normalPwList == null) {
            normalPwList = new ArrayList<>();
        }

        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pwListView = (ListView)findViewById(R.id.lockstroke_listview);
        adapter = new FingerListAdapter(this);
        pwListView.setAdapter(adapter);
        pwListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(NormalpwdExistActivity.this, LockSetNormalPwActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("deviceplat", devicePlat);
                // Row i maps to normalPwList entry i, because the adapter items are built from
                // that list in the same order.
                intent.putExtra("oldpw", normalPwList.get(i));
                startActivity(intent);
            }
        });
        findViewById(R.id.normal_finger_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 10 records, the add button shows an alert and does not open the editor.
                if (normalPwList.size() == 10) {
                    AlertHelper.showAlert(NormalpwdExistActivity.this, getString(R.string.normal_password_score_same), false);
                    return;
                }
                Intent intent = new Intent(NormalpwdExistActivity.this, LockSetNormalPwActivity.class);
                intent.putExtra("deviceid", deviceId);
                intent.putExtra("deviceplat", devicePlat);
                startActivity(intent);
            }
        });
        progressImage = (ProgressImage) findViewById(R.id.progress);
        emptyText =  (TextView) findViewById(R.id.empty_text_view);
        EventBus.getDefault().register(this);
        SettingActivity.openActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only the last instance to be destroyed clears and drops the shared list.
        instanceCount--;
        if (instanceCount > 0) {
            return;
        }
        if (normalPwList != null) {
            normalPwList.clear();
            normalPwList = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeupHandler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks for the current list each time the screen returns to the foreground, so changes
        // made in LockSetNormalPwActivity appear when it closes.
        CloudUtil.getInstance().handleLockNormalPw(deviceId, null, null);

        if (!wakeupHandler.hasMessages(1))
            wakeupHandler.sendEmptyMessageDelayed(1, 20000);
    }
}
