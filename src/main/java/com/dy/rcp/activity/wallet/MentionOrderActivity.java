/*
 * Shows the details of one order passed in through the launching Intent: a status row, an amount
 * row, a creation-time row and a payment-method row. getJumpIntent packs the order bean, a success
 * flag and a BuyType under the same keys that the @BundleBind fields use. onCreate then runs three
 * steps in order. initView looks up the four rows and their label/value TextViews, init writes the
 * row labels, and setData fills the values from the bound fields. Each of these steps relies on
 * the views found by the one before it.
 */
package com.dy.rcp.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.wallet.bean.RechargeOrderBean;
import com.dy.rcp.activity.wallet.util.pay.BuyKuBiHelper;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提现订单详情
 */
public class MentionOrderActivity extends BaseActivity {

    private static final String VALUES_SUCCESS = "success";
    private static final String VALUE_BEAN = "bean";
    private static final String VALUE_TYPE = "type";

    /**
     * Each row layout contains its own tvName, tvDes and line children, so the TextViews are found
     * inside the row rather than in the whole window.
     */
    private View mLayout1;
    private View mLayout2;
    private View mLayout3;
    private View mLayout4;

    private TextView mTvStatusName;
    private TextView mTvStatus;
    private TextView mTvAmountName;
    private TextView mTvAmount;
    private TextView mTvTimeName;
    private TextView mTvTime;
    private TextView mTvTypeName;
    private TextView mTvType;

    /**
     * Filled from the launching extras under the matching key; when it is null, setData leaves
     * every value blank.
     */
    @BundleBind(VALUE_BEAN)
    private RechargeOrderBean mBean;
    @BundleBind(VALUES_SUCCESS)
    private boolean mIsSuccess;
    @BundleBind(VALUE_TYPE)
    private BuyKuBiHelper.BuyType mType;
    /**
     * The formatter and the Date are created on the first formatTime call and then kept.
     */
    private SimpleDateFormat mFormat;
    private Date mDate;

    /**
     * Takes the order bean as a Parcelable or Serializable extra, the success flag as a boolean,
     * and the BuyType enum as a Serializable extra.
     */
    public static Intent getJumpIntent(Context context, RechargeOrderBean mBean, boolean mIsSuccess, BuyKuBiHelper.BuyType mType) {
        Intent intent = new Intent(context, MentionOrderActivity.class);
        intent.putExtra(VALUE_BEAN, mBean);
        intent.putExtra(VALUES_SUCCESS, mIsSuccess);
        intent.putExtra(VALUE_TYPE, mType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mention_order);
        // This order matters: init and setData write to TextViews that only initView assigns.
        initView();
        init();
        setData();
    }


    private void initView() {
        mLayout1 = findViewById(R.id.layout1);
        mLayout2 = findViewById(R.id.layout2);
        mLayout3 = findViewById(R.id.layout3);
        mLayout4 = findViewById(R.id.layout4);

        mTvStatusName = (TextView) mLayout1.findViewById(R.id.tvName);
        mTvStatus = (TextView) mLayout1.findViewById(R.id.tvDes);
        mTvAmountName = (TextView) mLayout2.findViewById(R.id.tvName);
        mTvAmount = (TextView) mLayout2.findViewById(R.id.tvDes);
        mTvTimeName = (TextView) mLayout3.findViewById(R.id.tvName);
        mTvTime = (TextView) mLayout3.findViewById(R.id.tvDes);
        mTvTypeName = (TextView) mLayout4.findViewById(R.id.tvName);
        mTvType = (TextView) mLayout4.findViewById(R.id.tvDes);

        // The divider is hidden under the status, time and method rows; only the amount row keeps
        // its line.
        mLayout1.findViewById(R.id.line).setVisibility(View.GONE);
        mLayout3.findViewById(R.id.line).setVisibility(View.GONE);
        mLayout4.findViewById(R.id.line).setVisibility(View.GONE);
    }

    private void init() {
        mTvAmountName.setText(getString(R.string.TopUpAmount));
        mTvTimeName.setText(getString(R.string.createTime));
        mTvTypeName.setText(getString(R.string.paymentMethod));
    }

    /**
     * Fills in values only when an order bean was passed. Success and failure each get their own
     * text, background and text colour, and the success background also depends on whether the
     * student theme is active.
     */
    private void setData() {
        if (mBean != null) {
            if (mIsSuccess) {
                mTvStatus.setText(getString(R.string.tradingSuccess));
                if (ThemeUtil.isStudent(this)) {
                    mLayout1.setBackgroundColor(getResources().getColor(R.color.rcp_student_transaction_success_bg_color));
                } else {
                    mLayout1.setBackgroundColor(getResources().getColor(R.color.rcp_teacher_transaction_success_bg_color));
                }

                mTvStatus.setTextColor(ThemeUtil.getThemeColor(this));
            } else {
                mTvStatus.setText(getString(R.string.tradingError));
                mLayout1.setBackgroundColor(getResources().getColor(R.color.rcp_transaction_close_bg_color));
                mTvStatus.setTextColor(getResources().getColor(R.color.color_font_black));
            }

            // Price and time default to 0 when the bean has no data or no order.
            float price = 0;
            long time = 0;

            String typeStr = "";
            if (mBean.getData() != null && mBean.getData().getOrder() != null) {
                price = mBean.getData().getOrder().getPrice();
                time = mBean.getData().getOrder().getCreate_time();
            }

            // A null or unlisted BuyType leaves the method text empty.
            if (mType == BuyKuBiHelper.BuyType.WX) {
                typeStr = getString(R.string.weiXin);
            } else if (mType == BuyKuBiHelper.BuyType.ZFB) {
                typeStr = getString(R.string.zhiFuBao);
            } else if (mType == BuyKuBiHelper.BuyType.KB) {
                typeStr = getString(R.string.kuBi);
            }

            // The float is concatenated directly, so 10f shows as "￥10.0" and 12.5f as "￥12.5".
            mTvAmount.setText("￥" + price);
            mTvTime.setText(formatTime(time));
            mTvType.setText(typeStr);
        }
    }

    /**
     * Date(long) treats its argument as milliseconds since the epoch, and the pattern shows
     * minutes but no seconds.
     */
    private String formatTime(long time) {
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            mDate = new Date(time);
        }
        return mFormat.format(mDate);
    }

    class ClickFinish implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

}
