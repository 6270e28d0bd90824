package com.dy.rcp.bean;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class FormatJson {

    /**
     * 浮点数转为指定格式的浮点数<br>
     *@param price 浮点数
     *@return
     *以所需格式返回的浮点数
     *<br>
     *If a number is given to format, the display would be limited to 0.00 format
     *<br>
     *Example
     *<p>
     *11.5 would be show as 11.50<br>
     *11.564 would be show as 11.56<br>
     *11 would be show as 11.00<br>
     *<br>
     */
    public static String getPriceFormat(double price) {
        // Always gives two decimals and rounds half-even: 0.125 gives "0.12" and 0.375 gives
        // "0.38". Separators follow the default locale, so a comma may appear.
        NumberFormat nf = new DecimalFormat("0.00");
        return nf.format(price);
    }

    public String getTotalPriceFormat() {
        return getPriceFormat(getPrice());
    }

    /**
     * The base returns 0, so getTotalPriceFormat gives "0.00" unless this method is overridden.
     */
    public double getPrice() {
        return 0d;
    }

    public List<String> getImg() {
        return null;
    }

    public String getFirstImg() {
        // Returns null when getImg is null or empty.
        return getImg() == null || getImg().isEmpty() ? null : getImg().get(0);
    }
}
