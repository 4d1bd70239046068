/*
 * Lays out a header bar, the refreshable child and a footer bar in a vertical LinearLayout, with
 * both bars starting at zero height. onInterceptTouchEvent claims a gesture once startDrag sees a
 * pull past the touch slop at an end the child cannot scroll past. onTouchEvent then sizes the bar
 * to half the finger travel, and on release either starts a refresh or closes the bar. mRefreshing
 * blocks all dragging until onRefreshComplete is called.
 */
package com.valnovan.library.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view between a header and a footer bar. Dragging down while the view is at its
 * top (or, in Mode.BOTH, up while it is at its bottom) opens the bar; released past the threshold
 * it stays open and the listener is called until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * Pull down only (the default).
         */
        PULL_FROM_START,
        /**
         * Pull down and pull up.
         */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * Minimum finger travel before a move counts as a pull.
     */
    private final int mTouchSlop;
    /**
     * Bar height in pixels that a release must reach to refresh: 60dp, so 120 px at density 2,
     * reached after 240 px of finger travel because the bar grows at half speed.
     */
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private float mStartY;
    /**
     * 1 while pulling down, -1 while pulling up, 0 otherwise.
     */
    private int mDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = createBar(context);
        mFooter = createBar(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // Both bars start at height 0, and the child takes all the remaining space through weight
        // 1.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * A listener for both ends: the list can be pulled up too.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        // Setting this listener switches the mode to BOTH; a later setMode call can switch it
        // back.
        mMode = Mode.BOTH;
    }

    /**
     * Ends the refreshing state and closes the bars.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        setBar(mHeader, 0, null);
        setBar(mFooter, 0, null);
    }

    /**
     * Opens the header briefly to show that the list can be pulled.
     */
    public void demo() {
        // Does nothing during a refresh or a pull, and the delayed close checks again, so it
        // cannot collapse a bar the user has opened since.
        if (mRefreshing || mDirection != 0) {
            return;
        }
        setBar(mHeader, mThreshold, "下拉刷新");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing && mDirection == 0) {
                    setBar(mHeader, 0, null);
                }
            }
        }, 800);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, nothing is intercepted and onTouchEvent declines, so the child keeps
        // scrolling normally.
        if (mRefreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            mDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Returning true once a pull begins takes the rest of the gesture from the child,
            // which gets ACTION_CANCEL, and sends it to onTouchEvent.
            return startDrag(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mDirection = 0;
                // Claiming the down event lets this view keep receiving the gesture when the child
                // did not take it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDirection != 0 || startDrag(ev.getY())) {
                    // Half the travel since the pull began, flipped for upward pulls and floored
                    // at 0: a 100 px pull gives a 50 px bar, and moving back past the start gives
                    // 0.
                    int height = Math.max(0, (int) ((ev.getY() - mStartY) * mDirection / 2));
                    boolean down = mDirection > 0;
                    // The prompt switches to the release text once the bar reaches the threshold.
                    String text = height >= mThreshold ? (down ? "松开刷新" : "松开加载") : (down ? "下拉刷新" : "上拉加载更多");
                    setBar(down ? mHeader : mFooter, height, text);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDirection != 0) {
                    TextView bar = mDirection > 0 ? mHeader : mFooter;
                    // Only a real release can start a refresh; a cancelled gesture always closes
                    // the bar.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && bar.getLayoutParams().height >= mThreshold) {
                        startRefresh(mDirection > 0);
                    } else {
                        setBar(bar, 0, null);
                    }
                    mDirection = 0;
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startDrag(float y) {
        float dy = y - mStartY;
        if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
            mDirection = 1;
        } else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
            mDirection = -1;
        } else {
            return false;
        }
        // The start moves to where the pull was recognised, so the bar grows from zero instead of
        // jumping by the slop.
        mStartY = y;
        return true;
    }

    private void startRefresh(boolean down) {
        mRefreshing = true;
        setBar(down ? mHeader : mFooter, mThreshold, down ? "正在刷新..." : "正在加载...");
        // Both listeners are called when both are set; the refresh ends only when a caller invokes
        // onRefreshComplete.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
        if (mOnRefreshListener2 != null) {
            if (down) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private TextView createBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        return bar;
    }

    private void setBar(TextView bar, int height, String text) {
        // A null text leaves the old text in place, which the close calls rely on; layout is
        // requested only when the height really changes.
        if (text != null) {
            bar.setText(text);
        }
        LayoutParams lp = (LayoutParams) bar.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            bar.setLayoutParams(lp);
        }
    }
}
