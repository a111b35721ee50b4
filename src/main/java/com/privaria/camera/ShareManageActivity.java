/*
 * Lists the guests of one device and lets the user remove them, driven entirely by cloud replies.
 * onCreate registers on EventBus and asks for the friend list; each event 12 replaces the shared
 * guests list that GuestAdapter reads, and each event 13 (a delete confirmed) asks for the list
 * again, so removals never touch the list locally. The remove buttons built in getView send the
 * delete requests that lead to event 13.
 */
package com.privaria.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.BaseActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudFriendInfo;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The guests a shared device is shared with, as the server's friend list gives them (event 12).
 * Removing one asks the server to delete that friend from the device; when it confirms (event 13)
 * the list is asked for again. DeviceAdapter passes device_id and device_nick_name.
 */
public class ShareManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the intent and used for every list and delete request this screen sends.
     */
    private String deviceId;
    /**
     * Backing list of GuestAdapter, changed only in the main-thread event handler, so the adapter
     * is never notified from another thread.
     */
    private final ArrayList<CloudFriendInfo> guests = new ArrayList<>();
    private GuestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_manage);

        deviceId = getIntent().getStringExtra("device_id");
        ((TextView) findViewById(R.id.share_camera_nick_name)).setText(getIntent().getStringExtra("device_nick_name"));
        findViewById(R.id.share_manage_back).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.share_manage_list);
        // The empty view also shows before the first reply arrives, not only when the device has
        // no guests.
        listView.setEmptyView(findViewById(R.id.share_manage_empty));
        adapter = new GuestAdapter();
        listView.setAdapter(adapter);

        // Registered before the request, so the reply cannot arrive unseen. Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        CloudUtil.getInstance().getFriendListReq(deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent ev) {
        if (ev == null) {
            return;
        }
        switch (ev.getType()) {
            case 12:
                guests.clear();
                guests.addAll(ev.getFriendList());
                adapter.notifyDataSetChanged();
                break;
            case 13:
                CloudUtil.getInstance().getFriendListReq(deviceId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_manage_back) {
            finish();
        }
    }

    private class GuestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return guests.size();
        }

        @Override
        public Object getItem(int position) {
            return guests.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own; the position is the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ShareManageActivity.this)
                        .inflate(R.layout.item_share_guest, parent, false);
            }
            // The listener is set again on every bind, so a recycled row deletes the guest it now
            // shows, not the one it was first inflated for.
            final CloudFriendInfo guest = guests.get(position);
            ((TextView) convertView.findViewById(R.id.share_user)).setText(guest.nickname);
            convertView.findViewById(R.id.btn_share_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row stays until event 13 triggers a new list request and the following
                    // event 12 replaces the list.
                    CloudUtil.getInstance().deleteFriendReq(deviceId, guest.frienduuid);
                }
            });
            return convertView;
        }
    }
}
