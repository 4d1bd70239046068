/*
 * Draws 26 letters in equal rows down the view and maps a touch's height to a letter. While a
 * finger is down, the bar is shaded and the touched letter highlighted. The listener gets each
 * newly touched letter once, and an optional overlay TextView shows it. Lifting or cancelling
 * clears all of that.
 */
package com.almelix.gkp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的 A-Z 字母索引条
 */
public class SortSideBar extends View {

    public interface OnTouchCharChangedListener {
        void onCharChanged(String s);
    }

    private static final String[] CHARS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchCharChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter, -1 when untouched; it also stops repeat callbacks while the
     * finger stays on one letter.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SortSideBar(Context context) {
        this(context, null);
    }

    public SortSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 12sp converted to pixels with scaledDensity, so the letters follow the user's font size
        // setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchCharChangedListener(OnTouchCharChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) CHARS.length;
        for (int i = 0; i < CHARS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#FF5722") : Color.parseColor("#666666"));
            // Baseline that centers the glyph in its row: ascent is negative, so cell 40, ascent
            // -11, descent 3 gives (40 + 11 - 3) / 2 = 24 within the row.
            canvas.drawText(CHARS[i], getWidth() / 2f, cell * i + (cell - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fraction of the height times 26: on a 520px bar, y = 130 gives 6, "G"; past the bottom
        // gives 26 or more and far above gives negatives, both skipped below.
        int index = (int) (event.getY() / getHeight() * CHARS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(0x22000000);
                if (index != choose && index >= 0 && index < CHARS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onCharChanged(CHARS[index]);
                    }
                    if (textView != null) {
                        textView.setText(CHARS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps the whole gesture here, including the UP that clears the highlight.
        return true;
    }
}
