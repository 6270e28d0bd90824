/*
 * RadioButton with the same HTML label logic as CommonCheckBox. All overloads end in the
 * five-argument setTextHtml, which adds image and tag handling only for a non-null context,
 * imgQuery 1 to 3 and HTML containing "<img". A null html gives an empty label.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dy.sdk.utils.CHtmlImageGetter;
import com.dy.sdk.utils.CTagHandler;
import com.dy.sdk.utils.CTagHandler.OnHtmlTagClickListener;
import com.dy.sdk.view.CTextView;

public class CommonRadioButton extends RadioButton{
    private CHtmlImageGetter imageGetter;
    private CTagHandler tagHandler;
    private String imgTag = "<img";
    /**
     * Calls the two-argument super, so the platform's default radio button style applies.
     */
    public CommonRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CommonRadioButton(Context context) {
        this(context, null);
    }
    public void setTextHtml(String html) {
        setText(Html.fromHtml(html));
    }
    public void setTextHtml(Context context, String html) {
        setTextHtml(context, html, (String) null);
    }
    public void setTextHtml(Context context, String html, String tag) {
        // TYPE_NET is the image source whenever imgQuery is not passed.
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
                    // A first call without "<img" passes null getter and handler to Html.fromHtml,
                    // and later calls pass whatever was created earlier.
                    if (html.contains(imgTag)) {
                        // The getter and handler are kept for the view's lifetime, so arguments on
                        // later calls do not replace them.
                        if (imageGetter == null) {
                            imageGetter = new CHtmlImageGetter(context, this, imgQuery);
                        }
                        // An empty or null tag leaves the handler null.
                        if (tag != null && !"".equals(tag) && tagHandler == null) {
                            tagHandler = new CTagHandler(tag, onHtmlTagClickListener);
                        }
                        // Needed so taps on link or tag spans reach their click handlers.
                        setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    setText(Html.fromHtml(html, imageGetter, tagHandler));
                }
            }
        }
    }

}
