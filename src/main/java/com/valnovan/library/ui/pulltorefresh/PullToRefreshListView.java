/*
 * Supplies a ListView with a blank header row as the refreshable child and forwards adapter and
 * item-click setup to it.
 */
package com.valnovan.library.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list has one empty, unselectable header row, so item clicks report adapter position + 1
     * (the list screens read position - 1, getItemAtPosition or the id).
     */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // With a header added, ListView wraps the adapter in a HeaderViewListAdapter, so
        // getAdapter on the list does not return the adapter passed to setAdapter.
        listView.addHeaderView(new FrameLayout(context), null, false);
        // No divider is drawn under the blank header.
        listView.setHeaderDividersEnabled(false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
