/*
 * Lists cloud devices by serial number and binds the one the user taps. On creation it sends a
 * request for the online device list, and rows are filled through setDevices, which copies the
 * given list and refreshes the adapter. A tap sends a bind request carrying the current user's
 * unionid and nickname and the device's serial number and id, then dismisses the dialog.
 */
package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.lock.R;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListDialog extends Dialog {
    /**
     * Owned by the dialog: setDevices copies elements into this list instead of keeping the
     * caller's list.
     */
    private List<CloudDeviceInfo> devices = new ArrayList<>();

    private ListView listView;

    /**
     * Null until onCreate, so setDevices called before the dialog is shown only fills the list,
     * which the adapter picks up once created.
     */
    private DeviceAdapter adapter;

    public DeviceListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (devices != null)
                return devices.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if (devices != null)
                return devices.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // new row is inflated.
            DeviceViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.device_list_row, null);
                holder = new DeviceViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.sn_tv);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            if (devices != null)
                holder.nameView.setText(devices.get(position).getSerialnum());

            return convertView;
        }
    }

    private class DeviceViewHolder {
        TextView nameView;
    }

    public DeviceListDialog(Context context) {
        this(context, R.style.device_list_0335);
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.device_listview);
    }


    /**
     * devs must not be null. It is a raw List, so elements that are not CloudDeviceInfo are
     * accepted here and fail only when a row or click reads them.
     */
    public void setDevices(List devs) {
        devices.clear();
        devices.addAll(devs);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_list_body);
        // bindViews has to run first because setupList uses listView.
        bindViews();
        setupList();
    }

    private void setupList() {
        // The request is sent each time the dialog is created; its response is not handled in this
        // class.
        CloudUtil.getInstance().getDeviceOnlineListReq();
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudConfig.LoginUser user = CloudConfig.curUser();
                // The position indexes devices directly, which matches getItemId returning the
                // position.
                CloudUtil.getInstance().bondDeviceReq(user.unionid, user.nickname, devices.get(position).getSerialnum(), devices.get(position).getDeviceid());
                dismiss();
            }
        });
    }
}
