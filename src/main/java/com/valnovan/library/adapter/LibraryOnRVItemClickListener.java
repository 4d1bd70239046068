/*
 * Callback for a click on a whole item view at a position.
 */
package com.valnovan.library.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface LibraryOnRVItemClickListener {

	public void onRVItemClick(ViewGroup p, View itemView, int position);

}
