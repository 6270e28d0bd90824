/*
 * Reuses the course-purchase dialog for paying an order, passing price, ono and token unchanged
 * and replacing its title with the order-confirmation text.
 */
package com.dy.rcp.module.order.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dy.rcp.activity.wallet.dialog.BuyCourseDialog;

/**
 * 类描述: 订单支付弹窗
 */
public class OrderPayDialog extends BuyCourseDialog {

    public OrderPayDialog(@NonNull Context context, float price, String ono, String token) {
        super(context, price, ono, token);
        setViewData();
    }

    private void setViewData() {
        getTvTitle().setText("确认订单");
    }

}
