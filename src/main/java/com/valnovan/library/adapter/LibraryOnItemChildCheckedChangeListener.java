/*
 * Callback for a checked-state change of a checkable child view inside an item, with that child's
 * index.
 */
package com.valnovan.library.adapter;

import android.view.ViewGroup;
import android.widget.CompoundButton;

public interface LibraryOnItemChildCheckedChangeListener {
    public void onItemChildCheckedChanged(ViewGroup p, CompoundButton view, int childViewIndex, boolean isChecked);
}
