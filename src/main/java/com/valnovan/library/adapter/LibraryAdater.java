/*
 * Gives subclasses a count, an item and an id over a public list and leaves row building to them.
 * ViewHolder.get caches child lookups per row in the row's tag.
 */
package com.valnovan.library.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over mList; subclasses write getView.
 */
public abstract class LibraryAdater<T> extends BaseAdapter {

    protected Context context;

    public List<T> mList;

    public LibraryAdater(Context context, List<T> list) {
        this.context = context;
        // A null list becomes an empty one so getCount and getItem work from the start. mList is
        // public, so getCount still guards against it being set to null later.
        this.mList = list != null ? list : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {

        /**
         * Finds a child of a row view once and keeps it in the row's tag. Rows whose tag holds
         * something else are searched each time.
         */
        @SuppressWarnings("unchecked")
        public static <V extends View> V get(View view, int id) {
            Object tag = view.getTag();
            if (tag != null && !(tag instanceof SparseArray)) {
                return (V) view.findViewById(id);
            }
            SparseArray<View> holder = (SparseArray<View>) tag;
            if (holder == null) {
                holder = new SparseArray<>();
                view.setTag(holder);
            }
            View child = holder.get(id);
            // A child that is not found is stored as null and is therefore looked up again on the
            // next call.
            if (child == null) {
                child = view.findViewById(id);
                holder.put(id, child);
            }
            return (V) child;
        }
    }
}
