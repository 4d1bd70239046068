/*
 * Supplies a bare RecyclerView as the refreshable child.
 */
package com.valnovan.library.ui.pulltorefresh.extras;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.valnovan.library.ui.pulltorefresh.PullToRefreshBase;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // No layout manager or adapter is set here; callers set them through getRefreshableView,
        // and a RecyclerView shows nothing without a layout manager.
        return new RecyclerView(context);
    }
}
