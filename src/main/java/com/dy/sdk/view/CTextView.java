/*
 * Shows html, optionally with inline images and clickable tags, and styles or links every
 * occurrence of a substring. The html setters fall back step by step: null clears the text, no
 * context or no images means plain Html.fromHtml, otherwise a CHtmlImageGetter is attached. The
 * span setters start from the current text when it equals the new text, so repeated setTextSpan
 * calls layer spans; a colour from setTextSpanColor affects only spans applied after it.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dy.sdk.utils.CHtmlImageGetter;
import com.dy.sdk.utils.CTagHandler;

/**
 * 显示 html（带图片）和部分文字高亮/可点击的 TextView。
 * Image sources: TYPE_RES (resource), TYPE_FILE (local file), TYPE_NET (url); TAG_IMG makes img
 * tags clickable through the OnHtmlTagClickListener.
 */
public class CTextView extends TextView {

    public static final int TYPE_RES = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_NET = 3;

    public static final String TAG_IMG = "img";

    private static final String IMG_TAG = "<img";

    private CHtmlImageGetter mImageGetter;
    private CTagHandler mTagHandler;
    private int mSpanColor;

    public CTextView(Context context) {
        super(context);
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextHtml(String html) {
        setText(html == null ? "" : Html.fromHtml(html));
    }

    /**
     * Html with network images drawn at width x height.
     */
    public void setTextHtml(Context context, String html, int width, int height) {
        if (html == null) {
            setText("");
            return;
        }
        // Without an <img tag no image getter is needed, so the plain rendering is used.
        if (context == null || !html.contains(IMG_TAG)) {
            setTextHtml(html);
            return;
        }
        // The getter receives this view plus width and height, and TYPE_NET tells it the sources
        // are urls.
        setText(Html.fromHtml(html, new CHtmlImageGetter(context, this, width, height, 0, 0, TYPE_NET), null));
    }

    /**
     * Null html clears the text. A missing context or an imgQuery outside 1..3 renders plain html
     * without images.
     */
    public void setTextHtml(Context context, String html, String tag, int imgQuery,
                            CTagHandler.OnHtmlTagClickListener onHtmlTagClickListener) {
        if (html == null) {
            setText("");
            return;
        }
        // imgQuery must be TYPE_RES, TYPE_FILE or TYPE_NET; e.g. 0 or 4 fall back to plain html.
        if (context == null || imgQuery < TYPE_RES || imgQuery > TYPE_NET) {
            setTextHtml(html);
            return;
        }
        // Stays null unless the html has images and a non-empty tag is given, so only then does
        // Html.fromHtml get a tag handler.
        CTagHandler tagHandler = null;
        if (html.contains(IMG_TAG)) {
            mImageGetter = new CHtmlImageGetter(context, this, imgQuery);
            if (!TextUtils.isEmpty(tag)) {
                mTagHandler = new CTagHandler(tag, onHtmlTagClickListener);
                tagHandler = mTagHandler;
            }
            // LinkMovementMethod lets touches reach the clickable spans the tag handler creates.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(Html.fromHtml(html, mImageGetter, tagHandler));
    }

    /**
     * 高亮文字的颜色（颜色资源），用于 setTextSpan 的 "foreground" 类型
     */
    public void setTextSpanColor(int colorRes) {
        // Resolved once to a colour int; 0 means no colour was set, which the clickable
        // setTextSpan checks.
        mSpanColor = getResources().getColor(colorRes);
    }

    /**
     * Shows text with every spanText in it at textSizeSp; type "foreground" also colours them with
     * the span colour. Spans set earlier on the same text are kept.
     */
    public void setTextSpan(String text, String spanText, int textSizeSp, String type) {
        SpannableStringBuilder builder = getBuilder(text);
        for (int start : findAll(text, spanText)) {
            int end = start + spanText.length();
            builder.setSpan(new AbsoluteSizeSpan(textSizeSp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Any other type, null included, only changes the size.
            if ("foreground".equals(type)) {
                builder.setSpan(new ForegroundColorSpan(mSpanColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
    }

    /**
     * Makes every spanText in text clickable through clickableSpan, at textSizeSp.
     */
    public void setTextSpan(String text, String spanText, ClickableSpan clickableSpan, int textSizeSp) {
        SpannableStringBuilder builder = getBuilder(text);
        for (int start : findAll(text, spanText)) {
            int end = start + spanText.length();
            builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(textSizeSp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colour is added only once setTextSpanColor has given a non-zero colour.
            if (mSpanColor != 0) {
                builder.setSpan(new ForegroundColorSpan(mSpanColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tint LinkMovementMethod draws over a pressed link.
        setHighlightColor(0);
        setText(builder);
    }

    private SpannableStringBuilder getBuilder(String text) {
        CharSequence current = getText();
        if (current != null && text != null && text.equals(current.toString())) {
            // Copying the current CharSequence keeps spans from an earlier setTextSpan on the same
            // text; other text starts an unstyled builder.
            return new SpannableStringBuilder(current);
        }
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    private static java.util.List<Integer> findAll(String text, String spanText) {
        java.util.List<Integer> starts = new java.util.ArrayList<>();
        // Null or empty text or spanText yields no positions, so no span is set.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(spanText)) {
            return starts;
        }
        int index = text.indexOf(spanText);
        while (index >= 0) {
            starts.add(index);
            // Searching on from the end of the last match finds non-overlapping occurrences:
            // "aaaa" with "aa" gives 0 and 2.
            index = text.indexOf(spanText, index + spanText.length());
        }
        return starts;
    }
}
