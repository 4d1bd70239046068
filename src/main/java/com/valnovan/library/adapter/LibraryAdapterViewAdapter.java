/*
 * Binds a list of models to rows built from one layout resource. getView inflates a row only when
 * no recycled row with a LibraryViewHolderHelper tag is offered, and lets setItemChildListener
 * register clickable children once on that new row. On every bind it then refreshes the helper's
 * position and listener before calling fillData. The data methods replace or edit mDatas and
 * always call notifyDataSetChanged.
 */
package com.valnovan.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that inflates one item layout per row and has subclasses fill it through a
 * LibraryViewHolderHelper.
 */
public abstract class LibraryAdapterViewAdapter<M> extends BaseAdapter {

    protected Context mContext;
    protected int mItemLayoutId;
    protected List<M> mDatas = new ArrayList<>();
    protected LibraryOnItemChildClickListener mOnItemChildClickListener;

    public LibraryAdapterViewAdapter(Context context, int itemLayoutId) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public M getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LibraryViewHolderHelper helper;
        // A recycled row is reused only if its tag is a helper; any other tag gets a fresh
        // inflation.
        if (convertView != null && convertView.getTag() instanceof LibraryViewHolderHelper) {
            helper = (LibraryViewHolderHelper) convertView.getTag();
        } else {
            // Inflated against parent for its layout params but not attached; the list attaches
            // it.
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
            helper = new LibraryViewHolderHelper(parent, convertView);
            convertView.setTag(helper);
            setItemChildListener(helper);
        }
        // Reset on every bind because a recycled row now shows a different position; child clicks
        // read these values at click time.
        helper.mPosition = position;
        helper.mOnItemChildClickListener = mOnItemChildClickListener;
        fillData(helper, position, getItem(position));
        return convertView;
    }

    /**
     * Called once per new row; subclasses register the children whose clicks are passed on.
     */
    protected void setItemChildListener(LibraryViewHolderHelper helper) {
    }

    protected abstract void fillData(LibraryViewHolderHelper helper, int position, M model);

    public void setOnItemChildClickListener(LibraryOnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public List<M> getData() {
        return mDatas;
    }

    public void setData(List<M> data) {
        // The list reference is kept, not copied, so later changes to the caller's list show up
        // here. Null instead empties the list currently held, which may be a list passed in
        // earlier.
        if (data != null) {
            mDatas = data;
        } else {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    public void setItem(int position, M model) {
        // position must be within range, or List.set throws.
        mDatas.set(position, model);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
