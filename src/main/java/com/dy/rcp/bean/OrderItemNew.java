package com.dy.rcp.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * An order of the order lists. status: 100 waiting for payment, 200 cancelled, 300 paid and not
 * yet confirmed, 500 completed, 600 failed. The snapshots of the items of the last loaded page
 * (by snapshot id) are kept here for the list's rows.
 */
public class OrderItemNew implements Serializable {

    public static final int STATUS_NOT_PAY = 100;
    public static final int STATUS_PAID = 300;
    public static final int STATUS_COMPLETE = 500;

    private static Map<String, OrderItemSnapshot> orderSnapshotMap;

    private String ono;
    private String tid;
    private String buyer;
    private String seller;
    private int status;
    private float total_price;
    private long create_time;
    private long pay_time;
    private List<ItemsBean> items;
    /** Names of buyer and seller, filled in from the users of the reply. */
    private String buyerName;
    private String sellerName;

    public static Map<String, OrderItemSnapshot> getOrderSnapshotMap() {
        return orderSnapshotMap;
    }

    public static void setOrderSnapshotMap(Map<String, OrderItemSnapshot> orderSnapshotMap) {
        OrderItemNew.orderSnapshotMap = orderSnapshotMap;
    }

    public boolean isNotPay() {
        return status == STATUS_NOT_PAY;
    }

    /**
     * Paid, completed or not.
     */
    public boolean isPaid() {
        return status == STATUS_PAID || status == STATUS_COMPLETE;
    }

    /**
     * Paid and waiting for the buyer to confirm.
     */
    public boolean isBuyedNotComplete() {
        return status == STATUS_PAID;
    }

    /**
     * Never null: without items a blank item, so callers can chain its getters.
     */
    public ItemsBean getFirstItem() {
        if (items == null || items.isEmpty() || items.get(0) == null) {
            return new ItemsBean();
        }
        return items.get(0);
    }

    /**
     * Product type "10" is a course, "20" a question bank.
     */
    public boolean isCourse() {
        return "10".equals(getFirstItem().getP_type());
    }

    public boolean isBank() {
        return "20".equals(getFirstItem().getP_type());
    }

    public String getTotalPriceFormat() {
        return new DecimalFormat("0.00").format(total_price);
    }

    /**
     * The first of the first item's images (p_img may hold several, comma-separated); null
     * without one.
     */
    public String getFirstImageUrl() {
        String img = getFirstItem().getP_img();
        if (TextUtils.isEmpty(img)) {
            return null;
        }
        int index = img.indexOf(',');
        return index >= 0 ? img.substring(0, index) : img;
    }

    public String getOno() {
        return ono;
    }

    public String getTid() {
        return tid;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getSeller() {
        return seller;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getTotal_price() {
        return total_price;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getPay_time() {
        return pay_time;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    /**
     * A bought product: p_type "10" course or "20" question bank; snapshot is the key of the
     * activity it bought.
     */
    public static class ItemsBean implements Serializable {
        private String p_id;
        private String p_name;
        private String p_img;
        private String p_type;
        private String snapshot;

        public String getP_id() {
            return p_id;
        }

        public String getP_name() {
            return p_name;
        }

        public String getP_img() {
            return p_img;
        }

        public String getP_type() {
            return p_type;
        }

        public String getSnapshot() {
            return snapshot;
        }
    }
}
