// Stand-in for the jwenfeng pull-to-refresh library: dragging the child down at its top calls refresh(),
// dragging it up at its bottom calls loadMore(); no new pull starts until finishRefresh()/finishLoadMore().
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private final int triggerDistance;
    private BaseRefreshListener refreshListener;
    private float downY;
    private int dragDirection; // 1 pulling down, -1 pulling up, 0 none
    private boolean refreshing;
    private boolean loadingMore;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void detectDrag(View content, float dy) {
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            dragDirection = 1;
        } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
            dragDirection = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loadingMore) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            detectDrag(content, ev.getY() - downY);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loadingMore) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    detectDrag(content, dy);
                }
                if (dragDirection != 0) {
                    content.setTranslationY((dragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy)) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = content.getTranslationY();
                // The child springs back at once, even while refresh() or loadMore() runs; the
                // library instead keeps its header or footer view showing until finishRefresh() or
                // finishLoadMore().
                content.animate().translationY(0).setDuration(150).start();
                dragDirection = 0;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && refreshListener != null
                        && Math.abs(offset) >= triggerDistance) {
                    if (offset > 0) {
                        refreshing = true;
                        refreshListener.refresh();
                    } else {
                        loadingMore = true;
                        refreshListener.loadMore();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
