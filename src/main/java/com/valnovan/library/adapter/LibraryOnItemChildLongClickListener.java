/*
 * Callback for a long click on a child view inside an item, returning a boolean.
 */
package com.valnovan.library.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface LibraryOnItemChildLongClickListener {
    boolean onItemChildLongClick(ViewGroup p, View view, int childViewIndex);
}
