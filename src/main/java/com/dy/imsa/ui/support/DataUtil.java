/*
 * Finds web addresses with Android's Patterns.WEB_URL and adds a URLSpan over each one on a
 * SpannableString copy of the text; findLinks collects the matches and convertToUrl applies them.
 */
package com.dy.imsa.ui.support;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 文字中的网址变成可以点击的链接
 */
public class DataUtil {

    /**
     * 保留原有的样式, 再给其中的网址加上链接; 没有协议的网址按 http 打开
     */
    public static SpannableString convertToUrl(CharSequence text) {
        // Null text becomes an empty string; copying into a SpannableString keeps the spans the
        // text already has.
        SpannableString ss = new SpannableString(text == null ? "" : text);
        for (LinkSpec link : findLinks(ss)) {
            // A range that already holds a URLSpan is left as it is, so existing links are not
            // doubled.
            if (ss.getSpans(link.start, link.end, URLSpan.class).length == 0) {
                ss.setSpan(new URLSpan(link.url), link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    static List<LinkSpec> findLinks(CharSequence text) {
        List<LinkSpec> links = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            LinkSpec spec = new LinkSpec();
            spec.start = m.start();
            spec.end = m.end();
            String url = m.group();
            String lower = url.toLowerCase();
            if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("rtsp://")) {
                url = "http://" + url;
            }
            spec.url = url;
            links.add(spec);
        }
        return links;
    }
}
