/*
 * Models one order that holds a list of line items. It offers status and product-type checks and
 * turns itself into an OrderCourse. Status tests compare the status string with the PAID, NOT_PAY
 * and INVALID constants, and type tests read the first line item only. getFirstItem is the shared
 * way to reach item data and never returns null, so getOrderCourse, isCourse, isBank and
 * getFirstImageUrl still work on an empty order and then see null item fields.
 */
package com.dy.rcp.bean;

import android.text.TextUtils;

import com.dy.sso.util.Dysso;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class OrderItem implements Serializable {

    private static final long serialVersionUID = -3328589550871980527L;

    public static final String PAID = "PAID";
    public static final String NOT_PAY = "NOT_PAY";
    public static final String INVALID = "INVALID";
    private String ono;
    private String buyer;
    private String seller;
    private float total_price;
    private String status;
    private String time;
    private String type;

    private List<ItemsEntity> items;

    /**
     * The constant comes first in the comparison, so a null status gives false instead of an
     * exception; an order with null status is neither paid, unpaid nor invalid.
     */
    public boolean isPaid() {
        return OrderItem.PAID.equals(this.status);
    }

    public boolean isNotPay() {
        return OrderItem.NOT_PAY.equals(this.status);
    }

    public boolean isInvalid() {
        return OrderItem.INVALID.equals(this.status);
    }

    /**
     * Returns a new empty ItemsEntity when items is null or empty or its first entry is null. That
     * new entity is not added to items, and it has null id, name, type and img and zero numbers.
     */
    public ItemsEntity getFirstItem() {
        ItemsEntity ie;
        if (this.items == null || this.items.isEmpty()) {
            ie = new ItemsEntity();
        } else {
            ie = this.items.get(0);
            if (ie == null) {
                ie = new ItemsEntity();
            }
        }
        return ie;
    }

    /**
     * Only the first item's type counts: "10" is a course, "20" is a bank, and an empty order is
     * neither.
     */
    public boolean isCourse() {
        return "10".equals(getFirstItem().getType());
    }

    public boolean isBank() {
        return "20".equals(getFirstItem().getType());
    }

    /**
     * The float is widened to double before formatting, so 9.9f becomes 9.899999618530273 and
     * still prints as "9.90".
     */
    public static String getPriceFormat(float price) {
        NumberFormat nf = new DecimalFormat("0.00");
        return nf.format(price);

    }

    public String getTotalPriceFormat() {
        return getPriceFormat(getTotal_price());
    }

    /**
     * Copies the total, buyer, seller and the first item's name, type and id into a new
     * OrderCourse, with the token from Dysso.getToken(). The order number is copied only when
     * isRepay is true, and bankId stays 0 and isEnterStudy stays true. The type code passes
     * through unchanged, so item type "20" later reads as CourseType.questionBank.
     */
    public static OrderCourse getOrderCourse(OrderItem oi, boolean isRepay) {
        ItemsEntity item = oi.getFirstItem();
        OrderCourse oser = new OrderCourse();
        oser.setTotalPrice(oi.getTotal_price());
        oser.setCourseName(item.getName());
        oser.setCourseType(item.getType());
        oser.setCourseId(item.getId());
        oser.setBuyer(oi.getBuyer());
        oser.setSeller(oi.getSeller());
        oser.setToken(Dysso.getToken());
        if (isRepay) oser.setOrderNumber(oi.getOno());
        return oser;
    }

    /**
     * When img contains commas, only the text before the first comma is returned: "a.png,b.png"
     * gives "a.png", ",b.png" gives an empty string, and a null or empty img gives null.
     */
    public String getFirstImageUrl() {
        String pimg = this.getFirstItem().getImg();
        String pt = null;
        if (TextUtils.isEmpty(pimg)) {
            return null;
        }

        if (pimg.contains(",")) {
            int index = pimg.indexOf(",");
            try {
                pt = pimg.substring(0, index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pt = pimg;
        }

        return pt;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public void setBuyer_name(String buyer_name) {
        this.buyer_name = buyer_name;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public void setOno(String ono) {
        this.ono = ono;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setItems(List<ItemsEntity> items) {
        this.items = items;
    }

    public String getOno() {
        return ono;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getSeller() {
        return seller;
    }

    public float getTotal_price() {
        return total_price;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    /**
     * getOrderCourse does not read buyer_name or seller_name; it copies buyer and seller instead.
     */
    private String buyer_name;

    private String seller_name;

    /**
     * One line item. An instance made by the no-arg constructor is also what getFirstItem returns
     * for an empty order.
     */
    public static class ItemsEntity implements Serializable {
        private String id;
        private String name;
        private String img;
        private double price;
        private int count;
        private int bankid;
        private String type; //10:课程 20:题库

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setBankid(int bankid) {
            this.bankid = bankid;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getImg() {
            return img;
        }

        public int getCount() {
            return count;
        }

        public double getPrice() {
            return price;
        }

        public int getBankid() {
            return bankid;
        }
    }

}
