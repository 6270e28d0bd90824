/*
 * Holds one page of wallet trades. Each entry reuses FindOrder's TradeBean, so list items and bill
 * trades share one type.
 */
package com.dy.rcp.activity.wallet.bean;

import java.util.List;

/**
 * Reply of one page of wallet trades (data/trades).
 */
public class ListTradeBean {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FindOrder.DataBean.TradeBean> trades;

        public List<FindOrder.DataBean.TradeBean> getTrades() {
            return trades;
        }
    }
}
