package com.dy.sdk.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import org.xml.sax.XMLReader;

import java.util.ArrayList;

/**
 * Makes the images of Html.fromHtml text clickable: those inside the given tag, or every image
 * of the text when the tag is "img" (Html handles img itself, so that is done when the document
 * closes). A click tells the listener the image's src, all srcs and the index of this one.
 */
public class CTagHandler implements Html.TagHandler {

    private String mTag;
    private OnHtmlTagClickListener mListener;
    private int mStart = -1;

    public CTagHandler(String tag, OnHtmlTagClickListener listener) {
        this.mTag = tag;
        this.mListener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(mTag)) {
            if (opening) {
                mStart = output.length();
            } else if (mStart >= 0) {
                makeClickable(output, mStart, output.length());
                mStart = -1;
            }
        } else if (!opening && tag.equalsIgnoreCase("html") && "img".equalsIgnoreCase(mTag)) {
            makeClickable(output, 0, output.length());
        }
    }

    private void makeClickable(Editable output, int start, int end) {
        ImageSpan[] images = output.getSpans(start, end, ImageSpan.class);
        final ArrayList<String> urls = new ArrayList<String>();
        for (ImageSpan image : images) {
            urls.add(image.getSource());
        }
        for (int i = 0; i < images.length; i++) {
            final int position = i;
            final String url = images[i].getSource();
            int s = output.getSpanStart(images[i]);
            int e = output.getSpanEnd(images[i]);
            if (output.getSpans(s, e, ClickableSpan.class).length > 0)
                continue;
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mListener != null)
                        mListener.onHtmlClick(url, urls, position);
                }
            }, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public interface OnHtmlTagClickListener {
        void onHtmlClick(String url, ArrayList<String> urls, int position);
    }
}
