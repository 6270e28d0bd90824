package com.dy.rcp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order of the order lists. status: 100 waiting for payment, 200 cancelled, 300 paid and not
 * yet confirmed, 500 completed, 600 failed.
 */
public class OrderItemNew implements Serializable {

    private String ono;
    private String tid;
    private String buyer;
    private String seller;
    private int status;
    private float total_price;
    private long create_time;
    private long pay_time;
    private List<ItemsBean> items;
    /** Names of buyer and seller; only the left-out old order centre filled them in. */
    private String buyerName;
    private String sellerName;

    /**
     * Never null: without items a blank item, so callers can chain its getters.
     */
    public ItemsBean getFirstItem() {
        if (items == null || items.isEmpty() || items.get(0) == null) {
            return new ItemsBean();
        }
        return items.get(0);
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

    public int getStatus() {
        return status;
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

    public String getSellerName() {
        return sellerName;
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
    }
}
