/*
 * Wheel picker that keeps a LinearLayout of adapter views for the current item plus
 * visibleItems/2+1 neighbours on each side. It draws the layout shifted so the current item sits
 * between two lines in the vertical center. Dragging changes a pixel offset, and each time the
 * offset passes half a row the current item steps and the views are rebuilt. On release, a fling
 * runs through the Scroller via the animator runnable, then a short justify scroll brings the
 * offset to 0. Scrolling listeners see one start and one finish per gesture.
 */
package com.almelix.gkp.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.almelix.gkp.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：按 WheelViewAdapter 给出的条目视图绘制，拖动或甩动后停在某一项上
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * Row height in pixels, 0 until the first layout at a positive width takes the tallest child;
     * every row is then forced to it.
     */
    private int itemHeight = 0;
    /**
     * Pixel shift of the current item from center, positive when dragged down; doScroll keeps it
     * within ±itemHeight/2.
     */
    private float offset = 0;
    private float lastY;
    /**
     * Last Scroller Y already applied, so each frame passes only the delta to doScroll; reset to 0
     * before every fling or justify, which both start at 0.
     */
    private int lastScrollerY;
    private boolean scrolling;
    private boolean justifying;
    private final LinearLayout itemsLayout;
    /**
     * Views of real items in the current window; empty placeholders are not kept, so they are
     * never offered back for reuse.
     */
    private final List<View> itemViews = new ArrayList<>();
    /**
     * Views from the previous window, given to the adapter as convertView on the next rebuild.
     */
    private final List<View> recycled = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final Paint linePaint = new Paint();

    /**
     * One animation frame: applies the Scroller's newest delta, stops the fling when doScroll hits
     * an end, and reposts until the Scroller finishes. It then starts one justify pass if the
     * offset rounds to nonzero; when that pass ends it finishes scrolling.
     */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                if (!doScroll(y - lastScrollerY)) {
                    scroller.forceFinished(true);
                }
                lastScrollerY = y;
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (!justifying && Math.round(offset) != 0) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Both lists are cleared so views built by the previous adapter are never passed to the
        // new one as convertView.
        itemViews.clear();
        recycled.clear();
        offset = 0;
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // Zeroes the offset, which is why doScroll saves and restores it around this call.
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            // Iterates a copy so a listener may add listeners during the callback.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        } else {
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Moves the current views to the recycle list and asks the adapter for rows currentItem - half
     * through currentItem + half, one slot per row. Rows outside the data get the adapter's empty
     * item; with 5 visible and current 0, slots -3..3 hold three empties, then items 0-3 where
     * present.
     */
    private void rebuildItems() {
        recycled.addAll(itemViews);
        itemViews.clear();
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            invalidate();
            return;
        }
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view = null;
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                view = viewAdapter.getItem(i, recycled.isEmpty() ? null : recycled.remove(0), itemsLayout);
                if (view != null) {
                    itemViews.add(view);
                }
            } else {
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            if (view == null) {
                view = new View(getContext());
            }
            // A returned view may still belong to another parent; addView throws unless it is
            // detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Uses the known row height once measured, else the view's own layout height, else
            // wrap content.
            int height = itemHeight > 0 ? itemHeight : lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        layoutItems(getWidth());
        invalidate();
    }

    /**
     * Measures the column at this width with unbounded height and lays it out at the origin. On
     * the first pass with itemHeight 0, it takes the tallest child as the row height and forces
     * every child to it. It then measures again so all rows are equal. It does nothing while the
     * width is 0 or no rows are built.
     */
    private void layoutItems(int width) {
        if (width <= 0 || itemsLayout.getChildCount() == 0) {
            return;
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (itemHeight <= 0) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
            }
            // Still 0 means the children have no height yet; the next measure or size change tries
            // again.
            if (itemHeight <= 0) {
                return;
            }
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                // Changing the existing params takes effect in the re-measure below.
                itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
            }
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        layoutItems(width);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * visibleItems;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems(w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight <= 0 || itemsLayout.getChildCount() == 0) {
            return;
        }
        // Top edge of the center row; the two lines are drawn there and one row lower.
        float top = (getHeight() - itemHeight) / 2f;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // The column starts half rows above the current item, so it is shifted up by that much
        // plus offset. For height 200, row 40 and 5 visible: top 80, shift 80 - 120 = -40, so slot
        // 3 at 120 lands at 80.
        canvas.translate(0, top + offset - (visibleItems / 2 + 1) * itemHeight);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    /**
     * 移动 dy 像素，越过半项时切换当前项；到两端后不能再移时返回 false
     */
    private boolean doScroll(float dy) {
        if (viewAdapter == null || itemHeight <= 0) {
            return false;
        }
        int count = viewAdapter.getItemsCount();
        offset += dy;
        int target = currentItem;
        // Each half row of offset steps one item: dragging down 50 px with rows of 40 turns offset
        // 50 into 10 and one item earlier, stopping at the first item.
        while (offset > itemHeight / 2f && target > 0) {
            offset -= itemHeight;
            target--;
        }
        while (offset < -itemHeight / 2f && target < count - 1) {
            offset += itemHeight;
            target++;
        }
        boolean moved = true;
        // Past an end, the offset is clamped to half a row, and false tells the fling to stop.
        if (offset > itemHeight / 2f || offset < -itemHeight / 2f) {
            offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
            moved = false;
        }
        if (target != currentItem) {
            // setCurrentItem zeroes the offset, so the leftover is restored to keep the content
            // under the finger.
            float keep = offset;
            setCurrentItem(target);
            offset = keep;
        }
        invalidate();
        return moved;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Scrolls by minus the rounded offset over 200 ms to re-center the current item; justifying
     * makes the animator finish next instead of justifying again.
     */
    private void justify() {
        justifying = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, -Math.round(offset), 200);
        postOnAnimation(animator);
    }

    /**
     * Clears any leftover sub-pixel offset and sends scrolling-finished only if a start was sent.
     */
    private void finishScrolling() {
        offset = 0;
        justifying = false;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or settle in progress.
                scroller.forceFinished(true);
                removeCallbacks(animator);
                justifying = false;
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops parents such as a ScrollView from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                doScroll(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int vy = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A tap with no move still reports a start here, so the finish sent later is
                // paired.
                startScrolling();
                lastScrollerY = 0;
                if (Math.abs(vy) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    // Fling bounds are effectively unlimited; doScroll stops the Scroller once the
                    // list end is reached.
                    scroller.fling(0, 0, 0, vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(animator);
                } else if (Math.round(offset) != 0) {
                    justify();
                } else {
                    finishScrolling();
                }
                break;
        }
        return true;
    }
}
