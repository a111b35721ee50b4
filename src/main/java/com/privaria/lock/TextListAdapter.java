/*
 * Feeds a list widget one row per string, inflating listitem_text rows and writing each string
 * into the text_item_text label. setItems replaces the list and triggers a redraw. getView builds
 * a TextViewHolder for a fresh row and stores it as the row's tag, then reads it back whenever the
 * widget hands over a recycled row.
 */
package com.privaria.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends BaseAdapter {
    private Context context;
    private List<String> items = new ArrayList<>();

    public TextListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is kept by reference; null is allowed and yields zero rows.
     */
    public void setItems(List<String> textItems) {
        items = textItems;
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
        TextViewHolder holder = null;
        if(convertView==null)
        {
            convertView= LayoutInflater.from(context).inflate(R.layout.listitem_text,null);
            holder=new TextViewHolder();
            holder.labelView=(TextView)convertView.findViewById(R.id.text_item_text);
            convertView.setTag(holder);
        } else {
            holder=(TextViewHolder)convertView.getTag();
        }

        holder.labelView.setText(items.get(position));
        return convertView;
    }


}
