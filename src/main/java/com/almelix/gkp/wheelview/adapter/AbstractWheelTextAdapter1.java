/*
 * Base text adapter for WheelView: subclasses supply getItemsCount and getItemText. This class
 * inflates the row layout, or makes a plain TextView when no layout id is set, finds the row's
 * TextView and fills in the text. The text size is set only when a row is first created, from
 * whether its index equals currentIndex, so a reused convertView keeps its earlier size. Callers
 * can restyle rows through getTextViews, which holds every TextView created.
 */
package com.almelix.gkp.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮适配器：条目布局里的 TextView 显示 getItemText，当前项用大字号，其余用小字号
 */
public abstract class AbstractWheelTextAdapter1 implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Index whose row is created at maxsize; all others use minsize.
     */
    protected int currentIndex;
    protected int maxsize;
    protected int minsize;
    /**
     * Grows with every newly created row and is never trimmed here.
     */
    private final ArrayList<View> textViews = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter1(Context context, int itemResource, int itemTextResource,
                                        int currentIndex, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * 本适配器创建过的全部文字视图
     */
    public ArrayList<View> getTextViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Returns null for out-of-range rows; WheelView then puts a blank view in that slot.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        TextView textView;
        if (view == null) {
            // Layout id 0 means the row itself is a TextView.
            view = itemResourceId == 0 ? new TextView(context) : inflater.inflate(itemResourceId, parent, false);
            textView = getTextView(view);
            if (textView != null) {
                // setTextSize with one argument is in sp units.
                textView.setTextSize(index == currentIndex ? maxsize : minsize);
                textViews.add(textView);
            }
        } else {
            textView = getTextView(view);
        }
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return view;
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId != 0) {
            // With a text id set, a row without that child gives null, and the row is returned
            // without text.
            return (TextView) view.findViewById(itemTextResourceId);
        }
        return view instanceof TextView ? (TextView) view : null;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Rows outside the data are blank views, reusing convertView when one is given.
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
