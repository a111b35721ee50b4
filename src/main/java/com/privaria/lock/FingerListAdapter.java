/*
 * Feeds a list widget one row per string, each row inflated from finger_list_row with the string
 * shown in its label. setItems swaps the backing list and asks the widget to redraw. getView
 * reuses a recycled row and its cached FingerViewHolder when the widget passes one, and otherwise
 * inflates a new row and tags it with a holder.
 */
package com.privaria.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class FingerListAdapter extends BaseAdapter {
    private Context context;
    private List<String> items = new ArrayList<>();

    public FingerListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, not copied; a null list makes getCount report zero rows.
     */
    public void setItems(List<String> fingerItems) {
        items = fingerItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FingerViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.finger_list_row, null);
            holder = new FingerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FingerViewHolder) convertView.getTag();
        }

        holder.labelView.setText(items.get(position));
        return convertView;
    }


}
