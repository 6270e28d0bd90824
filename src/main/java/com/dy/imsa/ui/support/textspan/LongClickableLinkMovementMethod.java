/*
 * A shared LinkMovementMethod that handles only ACTION_DOWN and ACTION_UP itself and passes every
 * other action to the parent. On DOWN over a link it stores the time and selects the link's text;
 * on UP it clicks only if the press was shorter than the long-press timeout. offsetAt maps touch
 * coordinates to a character offset and is also used by CustomUrlOnTouchListener.
 */
package com.dy.imsa.ui.support.textspan;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Opens a link on a short tap only, so a long press on a link still reaches the view's long-click
 * listener (e.g. the copy menu of a chat message).
 */
public class LongClickableLinkMovementMethod extends LinkMovementMethod {

    private static LongClickableLinkMovementMethod sInstance;

    /**
     * There is a single instance, so this down time is shared by every TextView that uses it.
     */
    private long mDownTime;

    public static LongClickableLinkMovementMethod getInstance() {
        // Created on the first call and reused after that.
        if (sInstance == null) {
            sInstance = new LongClickableLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event);
        }
        ClickableSpan[] links = CustomUrlOnTouchListener.findLinks(widget, buffer, event);
        if (links.length == 0) {
            // A touch off any link clears the selection and returns false, so the view's own
            // handling, such as its long-click listener, can proceed.
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = event.getEventTime();
            Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
        } else {
            // Example: with a 500 ms timeout, a 300 ms press opens the link and a 700 ms press
            // only clears the selection.
            if (event.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
                links[0].onClick(widget);
            }
            Selection.removeSelection(buffer);
        }
        return true;
    }

    /**
     * The character offset under the touch point.
     */
    static int offsetAt(TextView widget, MotionEvent event) {
        // Converts view coordinates to layout coordinates by subtracting the total padding and
        // adding the scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        return layout.getOffsetForHorizontal(line, x);
    }
}
