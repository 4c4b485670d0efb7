/*
 * Draws a vertical strip of letters in equal slots and turns touches into letter choices. Every
 * touch event's y is mapped to a slot index. Down and move events that land on a new, valid slot
 * notify the listener, show the letter in the optional dialog and highlight it. Up and cancel
 * clear the highlight and hide the dialog. The chosen index is kept between events to tell a real
 * change from movement inside the same letter.
 */
package com.talnezo.consultant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：竖排画出字母，手指按下/滑动时在dialog中显示所触字母并通知监听者
 */
public class SideBar extends View {

    /**
     * 触摸的字母改变时回调
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * @param letter 触摸到的字母
         * @param tag    该字母在字母表中的序号（Integer）
         */
        void onTouchingLetterChanged(String letter, Object tag);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_CHOSEN = Color.parseColor("#3e88f8");

    /**
     * 字母表
     */
    private String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * 当前触摸的字母序号，-1为没有
     */
    private int choose = -1;

    private final Paint paint = new Paint();

    private TextView mTextDialog;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置显示的字母
     */
    public void setB(String[] b) {
        // The choice is reset because the old index may point past the new array.
        this.b = b;
        choose = -1;
        invalidate();
    }

    /**
     * 设置显示所触字母的TextView
     */
    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    /**
     * 清除按下状态并隐藏dialog
     */
    public void reset() {
        choose = -1;
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (b.length == 0) {
            return;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        // Example: 520 px of inner height and 26 letters give 20 px per slot. Text size is then
        // the smaller of 14 sp and 16 px.
        float singleHeight = (float) height / b.length;
        // 字号随每个字母的高度变化，但不超过14sp
        float maxSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(Math.min(maxSize, singleHeight * 0.8f));
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? COLOR_CHOSEN : COLOR_NORMAL);
            float xPos = width / 2f;
            // Subtracting half of descent plus ascent (ascent is negative) moves the baseline so
            // the glyph is vertically centred in its slot.
            float yPos = getPaddingTop() + singleHeight * i + singleHeight / 2f
                    - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(b[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int oldChoose = choose;
        final int c = letterIndexAt(event.getY());

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                // Moving within the same letter, or outside the strip, fires nothing. Outside the
                // strip the last letter stays chosen until the touch ends.
                if (oldChoose != c && c >= 0 && c < b.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(b[c], Integer.valueOf(c));
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(b[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Returning true from the dispatch override keeps the whole gesture coming here. Because
        // super is not called, onTouchEvent and click listeners never run.
        return true;
    }

    /**
     * y坐标对应的字母序号（超出范围时为-1）
     */
    private int letterIndexAt(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (b.length == 0 || height <= 0) {
            return -1;
        }
        float inside = y - getPaddingTop();
        if (inside < 0 || inside >= height) {
            return -1;
        }
        // Example: 520 px of height, 26 letters and a y of 105 below the top padding give 105 /
        // 520 * 26 = 5.25, which becomes 5, so "F". The earlier check on height keeps the result
        // below the array length.
        return (int) (inside / height * b.length);
    }
}
