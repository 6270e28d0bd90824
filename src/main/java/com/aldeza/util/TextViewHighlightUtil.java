/*
 * Sets text on a TextView with each non-overlapping occurrence of a key coloured by a
 * ForegroundColorSpan. The short overload matches case-insensitively and uses the link colour.
 */
package com.aldeza.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

/**
 * 文字高亮：把text中出现的每一处key用颜色标出后设给TextView
 */
public class TextViewHighlightUtil {

	private TextViewHighlightUtil() {
	}

	/**
	 * 不区分大小写，颜色用TextView的链接颜色
	 */
	public static void highlight(TextView textView, String text, String key) {
		highlight(textView, text, key, true, textView.getLinkTextColors().getDefaultColor());
	}

	/**
	 * @param textView
	 *            显示的TextView
	 * @param text
	 *            文字
	 * @param key
	 *            要高亮的文字，为空时原样显示
	 * @param isIgnoreCase
	 *            是否不区分大小写
	 * @param color
	 *            高亮颜色
	 */
	public static void highlight(TextView textView, String text, String key, boolean isIgnoreCase, int color) {
		if (text == null) {
			text = "";
		}
		if (TextUtils.isEmpty(key)) {
			textView.setText(text);
			return;
		}
		// Case folding uses the default locale. Matches are found in the folded copy and their
		// indexes are applied to spans on the original text.
		String source = isIgnoreCase ? text.toLowerCase(Locale.getDefault()) : text;
		String target = isIgnoreCase ? key.toLowerCase(Locale.getDefault()) : key;
		SpannableString spannable = new SpannableString(text);
		// 小写后长度变化时下标对不上，此时不高亮
		if (source.length() == text.length()) {
			int index = source.indexOf(target);
			while (index >= 0) {
				spannable.setSpan(new ForegroundColorSpan(color), index, index + target.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching resumes after the end of each match, so matches never overlap. For
				// example, key "aa" in "aaaa" marks 0–2 and 2–4, never 1–3.
				index = source.indexOf(target, index + target.length());
			}
		}
		textView.setText(spannable);
	}
}
