/*
 * A TextView that colors single characters chosen by index, and whose one-argument setTextSize
 * takes pixels. setTextLight wraps the text in a SpannableString, attaches one foreground-color
 * span per valid map entry and sets the result as the text.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Map;

/**
 * 按字符位置着色的 TextView：setTextLight 的 map 以字符下标为键、颜色为值，例如 {1: 红} 把第 2 个字染红。
 * Indexes outside the text are skipped.
 */
public class TextFormat extends TextView {

    public TextFormat(Context context) {
        super(context);
    }

    public TextFormat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Size in pixels.
     */
    @Override
    public void setTextSize(float size) {
        // The platform's one-argument version uses SP units; here setTextSize(30f) means 30 px.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextLight(String text, Map<Integer, Integer> colorMap) {
        // Null text becomes empty, so every index fails the bound check and nothing is colored.
        String content = text == null ? "" : text;
        SpannableString ss = new SpannableString(content);
        if (colorMap != null) {
            for (Map.Entry<Integer, Integer> entry : colorMap.entrySet()) {
                // A null key maps to -1 so the range check drops it, as it drops a null color; for
                // "abc" with {2: red, 3: blue}, only 'c' turns red.
                int index = entry.getKey() == null ? -1 : entry.getKey();
                if (index >= 0 && index < content.length() && entry.getValue() != null) {
                    // The span covers [index, index + 1), one character; the exclusive flags stop
                    // it from spreading to text inserted at its edges.
                    ss.setSpan(new ForegroundColorSpan(entry.getValue()), index, index + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(ss);
    }
}
