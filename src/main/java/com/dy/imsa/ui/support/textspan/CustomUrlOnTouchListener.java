/*
 * Tracks one pressed link per gesture. ACTION_DOWN records the span under the finger and schedules
 * a long-press runnable on the main looper. ACTION_UP cancels that runnable and clicks the link
 * only if the long press has not fired, and ACTION_CANCEL just clears the state. findLinks, which
 * turns the touch point into an offset through LongClickableLinkMovementMethod.offsetAt, is shared
 * with that movement method.
 */
package com.dy.imsa.ui.support.textspan;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Touch handling for a TextView with links: a tap on a link opens it, a long press on it goes to
 * the long-click listener instead. onTouch returns false when the touch is not on a link, so the
 * caller can pass the event on.
 */
public class CustomUrlOnTouchListener implements View.OnTouchListener {

    /**
     * Bound to the main looper, so the long-press runnable and its listener call run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View.OnLongClickListener mOnLongClickListener;
    private ClickableSpan mPressedLink;
    /**
     * Set by the long-press runnable and read on ACTION_UP to stop the click after a long press.
     */
    private boolean mLongPressed;
    private Runnable mLongPressRunnable;

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    static ClickableSpan[] findLinks(TextView widget, Spanned text, MotionEvent event) {
        // Without a layout no offset can be computed, so the touch is treated as not being on a
        // link.
        if (widget.getLayout() == null) {
            return new ClickableSpan[0];
        }
        int off = LongClickableLinkMovementMethod.offsetAt(widget, event);
        return text.getSpans(off, off, ClickableSpan.class);
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spannable)) {
            return false;
        }
        final TextView widget = (TextView) v;
        Spannable text = (Spannable) widget.getText();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ClickableSpan[] links = findLinks(widget, text, event);
                if (links.length == 0) {
                    mPressedLink = null;
                    // Returning false off a link leaves the whole gesture to the caller.
                    return false;
                }
                // When several spans cover the offset, only the first one is used.
                mPressedLink = links[0];
                mLongPressed = false;
                mLongPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mLongPressed = true;
                        if (mOnLongClickListener != null) {
                            mOnLongClickListener.onLongClick(v);
                        }
                    }
                };
                // If ACTION_UP arrives before the system long-press timeout, cancelLongPress
                // removes this runnable and the tap becomes a click.
                mHandler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            }
            case MotionEvent.ACTION_UP: {
                cancelLongPress();
                ClickableSpan link = mPressedLink;
                mPressedLink = null;
                if (link == null) {
                    return false;
                }
                // After a long press the event is still consumed, but the link is not opened.
                if (!mLongPressed) {
                    link.onClick(widget);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                boolean handled = mPressedLink != null;
                mPressedLink = null;
                return handled;
            default:
                // Moves are consumed only while a link is pressed.
                return mPressedLink != null;
        }
    }

    private void cancelLongPress() {
        // Does nothing when no runnable is pending, and clears the reference so a second call does
        // nothing either.
        if (mLongPressRunnable != null) {
            mHandler.removeCallbacks(mLongPressRunnable);
            mLongPressRunnable = null;
        }
    }
}
