/*
 * Callback for a click on a child view inside an item.
 */
package com.valnovan.library.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface LibraryOnItemChildClickListener {
    void onItemChildClick(ViewGroup p, View view, int childViewIndex);
}
