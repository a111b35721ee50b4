/*
 * Holds a row's label view; TextListAdapter fills the field after inflating the row.
 */
package com.privaria.lock;

import android.widget.TextView;

class TextViewHolder {
    public TextView labelView;
}
