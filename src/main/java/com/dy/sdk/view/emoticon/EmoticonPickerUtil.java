/*
 * Maps bracketed emoticon codes to emoji and marks matching text with spans that draw the emoji in
 * place of the code. addEmotions scans a Spannable with PATTERN, looks each match up in EMOTICONS
 * and attaches an EmoticonSpan. EmoticonPicker uses the same map to build its grid and to delete
 * whole codes.
 */
package com.dy.sdk.view.emoticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.style.ReplacementSpan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里的表情码（如 "[微笑]"）显示为对应的表情符号。The text keeps the codes, so what is sent
 * and stored is plain text.
 */
public class EmoticonPickerUtil {

    /**
     * Matches "[", then one to four characters that are not brackets, then "]". In "[a[微笑]" the
     * scan fails at "[a" and matches "[微笑]".
     */
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

    /** 表情码到表情符号，按面板上的顺序 */
    static final Map<String, String> EMOTICONS = new LinkedHashMap<>();

    static {
        String[][] table = {
                {"[微笑]", "\uD83D\uDE42"}, {"[大笑]", "\uD83D\uDE04"}, {"[呲牙]", "\uD83D\uDE01"},
                {"[偷笑]", "\uD83D\uDE0F"}, {"[可爱]", "\uD83D\uDE0A"}, {"[色]", "\uD83D\uDE0D"},
                {"[亲亲]", "\uD83D\uDE18"}, {"[得意]", "\uD83D\uDE0E"}, {"[害羞]", "\uD83D\uDE33"},
                {"[调皮]", "\uD83D\uDE1C"}, {"[惊讶]", "\uD83D\uDE2E"}, {"[疑问]", "\uD83E\uDD14"},
                {"[流汗]", "\uD83D\uDE13"}, {"[难过]", "\uD83D\uDE1E"}, {"[大哭]", "\uD83D\uDE2D"},
                {"[发怒]", "\uD83D\uDE20"}, {"[睡]", "\uD83D\uDE34"}, {"[晕]", "\uD83D\uDE35"},
                {"[再见]", "\uD83D\uDC4B"}, {"[强]", "\uD83D\uDC4D"}, {"[弱]", "\uD83D\uDC4E"},
                {"[握手]", "\uD83E\uDD1D"}, {"[OK]", "\uD83D\uDC4C"}, {"[鼓掌]", "\uD83D\uDC4F"},
                {"[爱心]", "\u2764\uFE0F"}, {"[心碎]", "\uD83D\uDC94"}, {"[玫瑰]", "\uD83C\uDF39"},
                {"[太阳]", "\u2600\uFE0F"}, {"[月亮]", "\uD83C\uDF19"}, {"[礼物]", "\uD83C\uDF81"},
                {"[蛋糕]", "\uD83C\uDF82"}, {"[咖啡]", "\u2615"}
        };
        // Filled once when the class loads. A repeated code would overwrite the earlier value but
        // keep its original position.
        for (String[] row : table) {
            EMOTICONS.put(row[0], row[1]);
        }
    }

    private EmoticonPickerUtil() {
    }

    /**
     * 把 spannable 里的表情码显示成表情；不认识的 "[..]" 保持原样。
     */
    public static void addEmotions(Context context, Spannable spannable) {
        if (spannable == null) {
            return;
        }
        Matcher matcher = PATTERN.matcher(spannable);
        while (matcher.find()) {
            String emoji = EMOTICONS.get(matcher.group());
            // Bracketed text that is not a known code, such as "[abc]", gets no span.
            if (emoji == null) {
                continue;
            }
            // Earlier emoticon spans over the same range are removed first, so running this again
            // on the same text does not stack spans.
            EmoticonSpan[] old = spannable.getSpans(matcher.start(), matcher.end(), EmoticonSpan.class);
            for (EmoticonSpan span : old) {
                spannable.removeSpan(span);
            }
            // EXCLUSIVE_EXCLUSIVE keeps text typed right next to the code out of the span.
            spannable.setSpan(new EmoticonSpan(emoji), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Draws the emoji in place of the code, in the line's text size.
     */
    static class EmoticonSpan extends ReplacementSpan {
        private final String mEmoji;

        EmoticonSpan(String emoji) {
            mEmoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Copies the paint's own metrics, so the line keeps its normal height.
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            // The width is the emoji's measured width, rounded, not the width of the code it
            // covers.
            return Math.round(paint.measureText(mEmoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            // Drawn on the baseline y with the line's own paint.
            canvas.drawText(mEmoji, x, y, paint);
        }
    }
}
