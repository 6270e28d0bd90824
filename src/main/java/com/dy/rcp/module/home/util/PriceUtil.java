/*
 * Formats a course price and picks its colour: a price of zero or below shows as free in green,
 * and any other price shows in red with two decimals.
 */
package com.dy.rcp.module.home.util;

import android.graphics.Color;

public class PriceUtil {
    public static String formatCoursePrice(float price) {
        return price <= 0 ? "免费" : String.format("￥%.2f", price);
    }

    public static int getPriceColor(float price) {
        return price <= 0 ? Color.parseColor("#3BB472") : Color.RED;
    }
}
