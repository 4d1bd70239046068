/*
 * Callback for a long click on an item view at a position, returning a boolean.
 */
package com.valnovan.library.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface LibraryOnRVItemLongClickListener {
 public boolean onRVItemLongClick(ViewGroup p, View itemView, int position);
}
