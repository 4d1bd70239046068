/*
 * Supplies a wheel with item views built on demand from an index, or an empty placeholder view,
 * and lets observers register for data-set changes.
 */
package com.almelix.gkp.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
	public int getItemsCount();

	/**
	 * A convertView may be passed in for reuse when building the view for the given index.
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);
}
