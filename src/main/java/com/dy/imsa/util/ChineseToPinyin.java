/*
 * Maps a name's first non-blank character to an uppercase letter. Latin letters are uppercased
 * directly; other characters are encoded in GB2312, and their two-byte position code is looked up
 * in the SEC_POS ranges. A character that fits no range gives OTHER.
 */
package com.dy.imsa.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 名字的拼音首字母(大写 A-Z), 作为通讯录按字母分组的键.
 * 汉字按 GB2312 一级字库的拼音顺序求首字母; 不能确定时为 "#".
 */
public class ChineseToPinyin {

    public static final String OTHER = "#";

    /** GB2312 一级汉字各声母的起始区位码, 最后一个为结束 */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Holds 23 letters, one for each range between neighbouring SEC_POS bounds (24 values); I, U
     * and V never occur.
     */
    private static final char[] FIRST_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * @return 名字第一个字的拼音首字母, 名字为空时为 null
     */
    public static String getPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Leading spaces are ignored, and a name made only of spaces gives null.
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        char c = trimmed.charAt(0);
        // Only ASCII letters take this path; every other character goes through the GB2312 lookup.
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        char letter = firstLetterOfHan(c);
        return letter == 0 ? OTHER : String.valueOf(letter);
    }

    private static char firstLetterOfHan(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // Characters that encode to one byte, such as digits, or that GB2312 cannot encode, give 0
        // and so become OTHER.
        if (bytes.length != 2) {
            return 0;
        }
        // Example: bytes 0xB0 and 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, which falls in
        // [1601, 1637) and returns 'A'.
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < FIRST_LETTERS.length; i++) {
            // The ranges are half-open, so codes below 1601 or from 5590 upward match nothing and
            // give 0.
            if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
                return FIRST_LETTERS[i];
            }
        }
        return 0;
    }
}
