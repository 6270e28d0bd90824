/*
 * A custom view that draws the entries of mData, starting with the 28 of LETTERS, in equal
 * horizontal bands, and maps a touch's y position to one of those bands. mChoose holds the band
 * under the finger, which is drawn in the highlight colour. The listener hears each change of
 * band, and a reset when the touch ends or leaves the list. Because getData returns the live list,
 * changing it changes both drawing and touch mapping on the next pass.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The A-Z bar beside the contact list: "↑" (top), A to Z, and "#" (others). Touching or sliding
 * over an entry reports it; lifting the finger or leaving the bar reports onTouchOutside.
 */
public class SideBar extends View {

    public interface OnTouchLetterListener {
        void onTouchLetter(String s);

        void onTouchOutside();
    }

    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final List<String> mData = new ArrayList<>(Arrays.asList(LETTERS));
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterListener mListener;
    /**
     * -1 means that no entry is highlighted.
     */
    private int mChoose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /**
     * The entries from top to bottom; the first is the "↑" entry.
     */
    public List<String> getData() {
        return mData;
    }

    public void setOnTouchLetterListener(OnTouchLetterListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mData.size();
        if (count == 0) {
            return;
        }
        // Each entry gets an equal share of the height; for example, 560 px over 28 entries gives
        // 20 px bands.
        float itemHeight = (float) getHeight() / count;
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3CB371") : Color.GRAY);
            // Centres the text in its band: ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline below the band's middle.
            float y = itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mData.get(i), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mData.size();
        // Uses the same band arithmetic as onDraw. With a height of 560 px, y = 45 gives 45 / 560
        // * 28 = 2.25, which truncates to index 2, "B". A y slightly above the top, such as -5,
        // truncates to 0 and still counts as the first entry.
        int index = (int) (event.getY() / getHeight() * count);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && index < count) {
                    // The listener fires only when the band changes, not on every move within one
                    // band.
                    if (index != mChoose) {
                        mChoose = index;
                        if (mListener != null) {
                            mListener.onTouchLetter(mData.get(index));
                        }
                        invalidate();
                    }
                } else {
                    touchOutside();
                }
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchOutside();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Clears the highlight and notifies the listener. It runs on every out-of-range move, so
     * onTouchOutside can arrive several times during one drag.
     */
    private void touchOutside() {
        mChoose = -1;
        invalidate();
        if (mListener != null) {
            mListener.onTouchOutside();
        }
    }
}
