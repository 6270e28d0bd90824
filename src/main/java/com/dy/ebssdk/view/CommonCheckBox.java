/*
 * CheckBox whose label is set from HTML. All overloads end in the five-argument setTextHtml. That
 * method uses a CHtmlImageGetter, and a CTagHandler when a tag is given, only when a context
 * exists, imgQuery is 1 to 3 and the HTML contains "<img". Otherwise the HTML is parsed with no
 * image getter.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dy.sdk.utils.CHtmlImageGetter;
import com.dy.sdk.utils.CTagHandler;
import com.dy.sdk.utils.CTagHandler.OnHtmlTagClickListener;
import com.dy.sdk.view.CTextView;

public class CommonCheckBox extends CheckBox {
    private CHtmlImageGetter imageGetter;
    private CTagHandler tagHandler;
    private String imgTag = "<img";
    public CommonCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommonCheckBox(Context context) {
        this(context, null);
    }

    public CommonCheckBox(Context context, AttributeSet attrs) {
        // Passing checkboxStyle as the default style keeps the standard checkbox look when the
        // view is inflated.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public void setTextHtml(String html) {
        setText(Html.fromHtml(html));
    }

    public void setTextHtml(Context context, String html) {
        setTextHtml(context, html, (String) null);
    }

    public void setTextHtml(Context context, String html, String tag) {
        // Images are loaded with the CTextView.TYPE_NET source unless imgQuery is given.
        setTextHtml(context, html, tag, CTextView.TYPE_NET, null);
    }

    public void setTextHtml(Context context, String html, String tag, OnHtmlTagClickListener onHtmlTagClickListener) {
        setTextHtml(context, html, tag, CTextView.TYPE_NET, onHtmlTagClickListener);
    }

    public void setTextHtml(Context context, String html, String tag, int imgQuery, OnHtmlTagClickListener onHtmlTagClickListener) {
        if (html == null) {
            setText("");
        } else {
            if (context == null) {
                setTextHtml(html);
            } else {
                // image source types are 1..3
                if (imgQuery < 1 || imgQuery > 3) {
                    setTextHtml(html);
                } else {
                    // Without an "<img" tag, the getter and handler fields are still passed below:
                    // null on a first call, or whatever an earlier call created.
                    if (html.contains(imgTag)) {
                        // The getter and handler are created once per view, so later calls with
                        // another context, imgQuery, tag or listener reuse the first ones.
                        if (imageGetter == null) {
                            imageGetter = new CHtmlImageGetter(context, this, imgQuery);
                        }
                        // A tag handler is created only for a non-empty tag.
                        if (tag != null && !"".equals(tag) && tagHandler == null) {
                            tagHandler = new CTagHandler(tag, onHtmlTagClickListener);
                        }
                        // LinkMovementMethod makes clickable spans in the text respond to taps.
                        setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    setText(Html.fromHtml(html, imageGetter, tagHandler));
                }
            }
        }
    }
}
