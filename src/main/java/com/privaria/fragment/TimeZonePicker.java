/*
 * Builds the time zone list in onActivityCreated from the platform's zone IDs, sorts it by the
 * offset each zone has at one moment, and then formats a label for each zone in that same order.
 * The adapter rows therefore line up index for index with zones, which is what lets a click
 * position pick the TimeZone. A click made before setTimeZoneListener has been called is dropped.
 */
package com.privaria.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * List fragment of the world's time zones, ordered by their current offset from GMT and shown as
 * "GMT+08:00 Asia/Shanghai". Tapping a row hands that TimeZone to the TimeZoneListener.
 */
public class TimeZonePicker extends ListFragment {
    private final List<TimeZone> zones = new ArrayList<TimeZone>();
    private TimeZoneListener timeZoneListener;

    public interface TimeZoneListener {
        void syncTimeZone(TimeZone tz);
    }

    public void setTimeZoneListener(TimeZoneListener listener) {
        timeZoneListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One instant serves both the sort and the labels, so a zone near a daylight-saving switch
        // cannot be sorted by one offset and labelled with another.
        final long now = System.currentTimeMillis();
        // Clearing first stops a second onActivityCreated, for example after the activity is
        // recreated, from listing every zone twice.
        zones.clear();
        // Region/City ids only; the Etc/ and SystemV/ aliases repeat the same offsets.
        for (String id : TimeZone.getAvailableIDs()) {
            // indexOf > 0 drops IDs that have no slash, such as "UTC", and any ID that starts with
            // one.
            if (id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
                zones.add(TimeZone.getTimeZone(id));
            }
        }
        Collections.sort(zones, new Comparator<TimeZone>() {
            @Override
            public int compare(TimeZone left, TimeZone right) {
                // Offsets are in milliseconds and stay within about a day, so the difference fits
                // in an int. Zones with equal offsets fall back to ID order, which keeps the list
                // order fixed.
                int diff = left.getOffset(now) - right.getOffset(now);
                return diff != 0 ? diff : left.getID().compareTo(right.getID());
            }
        });
        List<String> labels = new ArrayList<String>();
        for (TimeZone zone : zones) {
            int offset = zone.getOffset(now);
            // The sign is taken apart from the size, so -12600000 ms gives 210 minutes and then
            // "GMT-03:30".
            int minutes = Math.abs(offset) / 60000;
            labels.add(String.format(Locale.US, "GMT%c%02d:%02d %s", offset < 0 ? '-' : '+',
                    minutes / 60, minutes % 60, zone.getID()));
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (timeZoneListener != null) {
            // The position can index zones directly because the labels were built from zones in
            // the same order.
            timeZoneListener.syncTimeZone(zones.get(position));
        }
    }
}
