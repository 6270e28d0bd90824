/*
 * Splits the raw text on semicolons and takes resultStatus, result and memo from the braces after
 * each key. It then searches result for out_trade_no to fill orderNumber.
 */
package com.dy.rcp.bean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result text Alipay's PayTask hands back, "resultStatus={9000};memo={...};result={...}";
 * "9000" is a paid order. orderNumber is the out_trade_no of the order paid, read from result.
 */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String orderNumber;

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Captures what follows out_trade_no up to the next quote, &, comma or brace. For example,
     * out_trade_no="A1"&x gives A1, and "out_trade_no":"A1" also gives A1.
     */
    private static final Pattern OUT_TRADE_NO = Pattern.compile("out_trade_no\\W*=?\\W*\"?([^\"&,}]+)");

    /**
     * A null input leaves every field null.
     */
    public AlipayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested before result because it also starts with "result". In the
            // reverse order, that part would fail getValue's "result={" check and overwrite result
            // with null.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            }
        }
        // orderNumber stays null when result is missing or holds no out_trade_no.
        if (result != null) {
            Matcher matcher = OUT_TRADE_NO.matcher(result);
            if (matcher.find()) {
                orderNumber = matcher.group(1);
            }
        }
    }

    /**
     * The text between the braces of key={...}.
     */
    private static String getValue(String part, String key) {
        // For example, getValue("memo={ok}", "memo") gives ok, and a part without both braces
        // gives null.
        String prefix = key + "={";
        if (!part.startsWith(prefix) || !part.endsWith("}")) {
            return null;
        }
        return part.substring(prefix.length(), part.length() - 1);
    }
}
