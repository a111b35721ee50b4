/*
 * A single-choice list fragment whose rows come from an ItemProvider, chosen by an integer type.
 * The adapter is first built in onActivityCreated, once the host activity is stored. setType
 * rebuilds it right away only if the activity is already known; otherwise the new type is used at
 * that first build. A tap notifies the provider only when the position differs from the recorded
 * selectedPosition. setSelection checks a row and records it without notifying anyone.
 */
package com.privaria.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListPicker extends ListFragment {
    /**
     * Passed to the provider in getItems and onItemSelected, so it decides which set of rows is
     * shown.
     */
    public int type = 0;
    /**
     * -1 until a row is tapped or set. It is compared on each click to suppress repeat
     * notifications.
     */
    public int selectedPosition = -1;

    private Activity activity;
    private ArrayAdapter<String> adapter;
    private ItemProvider itemProvider;

    public interface ItemProvider {
        public void onItemSelected(int type, int position);

        public String[] getItems(int type);
    }

    /**
     * With no provider the adapter gets zero rows, not null.
     */
    private String[] getItems() {
        if (itemProvider != null) {
            return itemProvider.getItems(type);
        } else {
            return new String[]{};
        }
    }

    /**
     * Builds a new adapter on each call instead of changing the old one. It needs activity to be
     * non-null, which setType checks first.
     */
    private void refreshList() {
        adapter = new ArrayAdapter<String>(activity,
                R.layout.list_picker_arrayadapter,
                getItems());
        setListAdapter(adapter);
    }

    public void setType(int t) {
        Log.d("Veyes_ListPicker", "## setType >> " + t + ", " + activity);
        type = t;
        if (activity != null) {
            refreshList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ListFragment finds its list through android.R.id.list, so the inflated layout must hold
        // a ListView with that id.
        View view = inflater.inflate(R.layout.list_picker_listfragment, container, false);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setClipToPadding(false);
        // Single choice mode is what lets getCheckedItemPosition and setItemChecked track one
        // highlighted row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d("Veyes_ListPicker", " POS: " + position + ", " + getListView().getCheckedItemPosition());
        if (itemProvider != null) {
            // Tapping row 2 twice notifies the provider once, because the second tap matches
            // selectedPosition.
            if (selectedPosition != position) {
                itemProvider.onItemSelected(type, position);
            }
        }
        // Recorded even with no provider, so a provider attached later is still only told about
        // changes.
        selectedPosition = position;
    }

    @Override
    public void setSelection(int position) {
        ListView listView = getListView();
        if (listView != null) {
            listView.setItemChecked(position, true);
            selectedPosition = position;
        }
    }

    /**
     * -1 when there is no list view. ListView itself also returns -1 when no row is checked.
     */
    public int getCheckedPosition() {
        ListView listView = getListView();
        if (listView != null) {
            return listView.getCheckedItemPosition();
        }
        return -1;
    }

    public void setItemProvider(ItemProvider provider) {
        itemProvider = provider;
    }
}
