/*
 * Holds a course recommended in chat: its id, name, images, price in yuan and a user name. Its
 * getters turn the raw fields into display values: the first image, or a price label.
 */
package com.dy.imsa.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 聊天中推荐的课程(消息类型 20)
 */
public class CourseRecommend implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private List<String> imgs;
    /** 价格(元) **/
    private double totalPrice;
    private String userName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for a missing or empty list, so callers must handle a course with no picture.
     */
    public String getFirstImageUrl() {
        return imgs == null || imgs.isEmpty() ? null : imgs.get(0);
    }

    /**
     * Any price of zero or below, including a missing one that stays 0.0, shows as the free label;
     * 12.5 gives "¥12.50". Locale.CHINA keeps "." as the decimal separator.
     */
    public String getTotalPriceFormat() {
        return totalPrice <= 0 ? "免费" : String.format(Locale.CHINA, "¥%.2f", totalPrice);
    }

    public String getUserName() {
        return userName;
    }
}
