/*
 * Caches a row's child views by id and shares one click listener among the children the adapter
 * registers. LibraryAdapterViewAdapter sets mPosition and mOnItemChildClickListener on each bind,
 * and the listener reads them at click time.
 */
package com.valnovan.library.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the child views of one row of a LibraryAdapterViewAdapter and passes clicks on the
 * registered children to the adapter's LibraryOnItemChildClickListener with the row's position.
 */
public class LibraryViewHolderHelper {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final ViewGroup mParent;
    private final View mConvertView;
    int mPosition;
    LibraryOnItemChildClickListener mOnItemChildClickListener;

    /**
     * One instance serves all registered children; the clicked view is passed on, so the receiver
     * tells the children apart by it.
     */
    private final View.OnClickListener mChildClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemChildClickListener != null) {
                mOnItemChildClickListener.onItemChildClick(mParent, v, mPosition);
            }
        }
    };

    public LibraryViewHolderHelper(ViewGroup parent, View convertView) {
        mParent = parent;
        mConvertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public void setItemChildClickListener(int viewId) {
        // viewId must exist in the row layout, otherwise getView returns null and this call
        // throws.
        getView(viewId).setOnClickListener(mChildClick);
    }
}
