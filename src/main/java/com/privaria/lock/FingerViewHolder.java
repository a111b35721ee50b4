/*
 * Caches a row's label TextView so recycled rows skip the findViewById lookup.
 */
package com.privaria.lock;

import android.view.View;
import android.widget.TextView;

class FingerViewHolder {
    public TextView labelView;
    public FingerViewHolder(View view){labelView = (TextView) view.findViewById(R.id.finger);}
}
