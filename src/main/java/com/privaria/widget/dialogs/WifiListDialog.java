/*
 * Lists Wi-Fi scan results by SSID in a dialog 60% of the screen height, with pull-to-refresh and
 * a retry button. Views are built in onCreate. The owner supplies data through setResults, which
 * replaces the list, stops the refresh spinner and toggles the empty note. Taps, refreshes and
 * retries go to the listener, so a listener must be set before the user interacts.
 */
package com.privaria.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrolix.lock.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListDialog extends Dialog {
    private List<ScanResult> results = new ArrayList<>();
    private ListView listView;
    private WifiAdapter adapter;
    private TextView retryButton;

    private OnWifiActionListener listener;
    private SwipeRefreshLayout refreshLayout;

    private TextView emptyTextView;

    /**
     * Set only by the single-argument constructor; initViews casts it to Activity, so the dialog
     * must be created that way with an Activity.
     */
    private Context context;

    public WifiListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_list_body);
        initViews();
        setupList();
    }

    private void setupList() {
        adapter = new WifiAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes both the position and the matching ScanResult, read from results at the
                // time of the tap.
                listener.onWifiSelected(position, results.get(position));
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.wifi_list);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 高度设置为屏幕高度的60%
        params.height = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getHeight() * 0.6);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
        retryButton = findViewById(R.id.other_network);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });

        emptyTextView = findViewById(R.id.wifi_list_note);
    }

    public void setListener(OnWifiActionListener listener) {
        this.listener = listener;
    }

    public interface OnWifiActionListener {
        void onWifiSelected(int position, ScanResult info);
        void onRetry();
        void onRefresh();
    }

    public WifiListDialog(Context context) {
        // A theme id of 0 makes Dialog use the context's default dialog theme.
        this(context, 0);
        this.context = context;
    }

    /**
     * retryButton exists only after onCreate, so a call before the dialog is shown does nothing.
     */
    public void hideRetryButton() {
        if (retryButton != null)
            retryButton.setVisibility(View.GONE);
    }

    /**
     * A null or empty list clears the rows and shows the empty note. This must be called after
     * onCreate, because emptyTextView is looked up there.
     */
    public void setResults(List res) {
        results.clear();
        if (res != null)
            results.addAll(res);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The spinner is only stopped when the views exist, since refreshLayout is set in the
            // same onCreate pass as the adapter.
            refreshLayout.setRefreshing(false);
        }

        if (res == null || res.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else
            emptyTextView.setVisibility(View.GONE);
    }

    /**
     * Caches the row's SSID view, so recycled rows skip the lookup.
     */
    class WifiViewHolder {
        private TextView ssidView;

        public WifiViewHolder(View view) {
            ssidView = (TextView) view.findViewById(R.id.wifi_name);

        }
    }

    private class WifiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (results != null)
                return results.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if (results != null)
                return results.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WifiViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.wifi_list_row, null);
                holder = new WifiViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WifiViewHolder) convertView.getTag();
            }

            // Shows the SSID field exactly as the scan result holds it.
            holder.ssidView.setText(results.get(position).SSID);
            return convertView;
        }
    }
}
