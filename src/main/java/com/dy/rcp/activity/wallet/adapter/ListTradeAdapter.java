/*
 * Binds each trade record into a row of the trade list, showing a signed amount, the creation
 * time, a status label and colour, and the title, with the search key highlighted in red when one
 * is set. bindViewHolder reads type, status, price, creation time and real price from the record.
 * It passes the status and type pair to two lookup methods, which map each combination to a string
 * resource and a colour resource. A ClickItem listener is attached once per row view and kept as
 * its tag, and each bind rewrites its tid. As a result, a tap opens the transaction details screen
 * for the record currently shown.
 */
package com.dy.rcp.activity.wallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.imsa.util.ViewUtil;
import com.dy.rcp.activity.wallet.TransactionDetailsActivity;
import com.dy.rcp.activity.wallet.bean.FindOrder;
import com.dy.rcp.activity.wallet.bean.ListTradeBean;
import com.dy.rcp.activity.wallet.fragment.ListTradeFragment;
import com.dy.rcpsdk.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Items come from ListTradeBean responses as TradeBean records; the shared Context supplies
 * strings and colours and also starts the details screen.
 */
public class ListTradeAdapter extends SimpleAdapter<ListTradeBean,FindOrder.DataBean.TradeBean> {
    private ListTradeFragment.TradeType mType;
    private Context mContext;
    /**
     * Keeps at most two decimals and drops trailing zeros, so 12.5f prints as "12.5" and 3.0f as
     * "3".
     */
    private DecimalFormat mPriceFormat = new DecimalFormat("#.##");
    /**
     * mFormat and mDate are created together on first use in formatTime and reused by every later
     * call, so binding a row allocates neither.
     */
    private SimpleDateFormat mFormat;
    private Date mDate;

    /**
     * When null or empty, titles are shown plain; otherwise every match is highlighted.
     */
    private String mSearchKey;

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_list_trade_layout;
    }

    @Override
    public String getItemDataPath() {
        return "data/trades";
    }

    @Override
    public void bindViewHolder(CommonHolder holder, int position, FindOrder.DataBean.TradeBean itemData, int viewType) {
        TextView tvAction = (TextView) holder.findViewById(R.id.tvAction);
        TextView tvPrice = (TextView) holder.findViewById(R.id.tvPrice);
        TextView tvTime = (TextView) holder.findViewById(R.id.tvTime);
        TextView tvStatus = (TextView) holder.findViewById(R.id.tvStatus);
        View line = holder.findViewById(R.id.line);
        TextView tvTran = (TextView) holder.findViewById(R.id.tvTran);
        int type = itemData.getType();
        int status = itemData.getStatus();
        float price = itemData.getPrice();
        long time = itemData.getCreateTime();
        float realPrice = itemData.getRealPrice();

        // The divider is hidden only on the last row, so the list does not end with a line. Both
        // branches set visibility because a reused row view may carry either state.
        int count = getItemCount();
        if (position == (count - 1)) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        int statusColor = getStatusColor(status,type);
        String timeText = formatTime(time);
        String statusText = getStatusText(status, type);
        String actionText = getActionText(itemData);

        // The amount shown is realPrice prefixed by getAction. For example, type 500 with
        // realPrice 20.5 gives "-20.5", and an unlisted type gives "20.5" with no sign.
        tvPrice.setText(getAction(type)+mPriceFormat.format(realPrice));
        tvTime.setText(timeText);
        tvStatus.setText(statusText);
        tvStatus.setTextColor(statusColor);

        if (TextUtils.isEmpty(mSearchKey)) {
            tvAction.setText(actionText);
        } else {
            // The highlight is applied to the already null-safe title, so a missing title yields
            // an empty highlighted string rather than a null.
            SpannableStringBuilder sb = ViewUtil.highLightString(actionText, mSearchKey, Color.RED);
            tvAction.setText(sb);
        }

        // Only type 300 rows show the extra transaction-amount line, which uses price rather than
        // realPrice. Other rows hide it explicitly because views are recycled.
        if (itemData.getType() == 300) {
            tvTran.setText(mContext.getString(R.string.transactionAmount) + mPriceFormat.format(price));
            tvTran.setVisibility(View.VISIBLE);
        } else {
            tvTran.setVisibility(View.GONE);
        }
        // The listener is created only on the first bind of a view. Later binds of the recycled
        // view reuse it and only update tid, so a tap always opens the record last bound there.
        if (holder.getItemView().getTag() == null) {
            ClickItem ci = new ClickItem();
            holder.getItemView().setOnClickListener(ci);
            holder.getItemView().setTag(ci);
        }
        ClickItem ci = (ClickItem) holder.getItemView().getTag();
        ci.tid = ""+itemData.getTid();

    }

    /**
     * Types 100 and 300 give "+", types 200 and 500 give "-", and any other type gives an empty
     * prefix.
     */
    private String getAction(int type) {
        String action = "";
        if (type == 100) {
            action = "+";
        } else if (type == 300) {
            action = "+";
        } else if (type == 500) {
            action = "-";
        } else if (type == 200) {
            action = "-";
        }
        return action;
    }

    /**
     * Formats as month-day hour:minute without a year, in the default time zone.
     */
    private String formatTime(long time) {
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("MM-dd HH:mm");
            mDate = new Date();
        }
        mDate.setTime(time);
        return mFormat.format(mDate);
    }

    /**
     * A null title becomes "" so setText and the highlighting always receive a string.
     */
    private String getActionText(FindOrder.DataBean.TradeBean itemData) {
        String text = itemData.getTitle();
        if (text == null) {
            text = "";
        }
        return text;
    }

    // type is the trade status, tradeMode the trade type
    private String getStatusText(int type, int tradeMode) {
        // The outer switch is on status and the inner one on trade type; pairs not listed leave
        // "". For example, status 300 with type 200 gives pendingConfirmation, status 600 with
        // type 500 gives tradingError, and type 100 under statuses 100, 200, 500 and 600 gives
        // closeTheDel.
        String text = "";
        switch (type) {
            case 100:
                switch (tradeMode) {
                    case 100:
                        text = mContext.getString(R.string.closeTheDel);
                        break;
                    case 200:
                        text = mContext.getString(R.string.pendingPayment);
                        break;
                    case 300:
                        text = mContext.getString(R.string.waitForTheOtherPersonToPay);
                        break;
                    case 500:
                        text = mContext.getString(R.string.inThePresent);
                        break;
                    default:
                        break;

                }
                break;
            case 200:
                switch (tradeMode) {
                    case 100:
                        text = mContext.getString(R.string.closeTheDel);
                        break;
                    case 200:
                    case 300:
                    case 500:
                        text = mContext.getString(R.string.cancelTheDeal);
                        break;
                    default:
                        break;
                }
                break;
            case 300:
                switch (tradeMode) {
                    case 100:
                        text = mContext.getString(R.string.text_order_success);
                        break;
                    case 200:
                    case 300:
                        text = mContext.getString(R.string.pendingConfirmation);
                        break;
                    case 500:
                        text = mContext.getString(R.string.text_order_success);
                        break;
                    default:
                        break;
                }
                break;
            case 500:
                switch (tradeMode) {
                    case 100:
                        text = mContext.getString(R.string.closeTheDel);
                        break;
                    case 200:
                    case 300:
                        text = mContext.getString(R.string.text_order_success);
                        break;
                    case 500:
                        text = mContext.getString(R.string.text_order_success);
                        break;
                }
                break;
            case 600:
                switch (tradeMode) {
                    case 100:
                        text = mContext.getString(R.string.closeTheDel);
                        break;
                    case 200:
                    case 300:
                        text = mContext.getString(R.string.text_order_close);
                        break;
                    case 500:
                        text = mContext.getString(R.string.tradingError);
                        break;
                }
                break;
        }
        return text;
    }

    /**
     * Statuses not listed, and types not listed under 300 or 500, keep the black default. Status
     * 100 is grey for types 100 and 500 and the "not" colour otherwise. Statuses 200 and 600 are
     * always grey. Status 300 uses the waiting colour for types 200 and 300 and the ok colour for
     * types 100 and 500, while status 500 uses the ok colour for all four types.
     */
    private int getStatusColor(int status, int type) {

        int color = mContext.getResources().getColor(R.color.color_font_black);
        switch (status) {
            case 100:
                if (type == 500 || type == 100) {
                    color = mContext.getResources().getColor(R.color.color_font_grey);
                } else {
                    color = mContext.getResources().getColor(R.color.rcp_transaction_color_not_font_color);
                }
                break;
            case 200:
            case 600:
                color = mContext.getResources().getColor(R.color.color_font_grey);
                break;
            case 300:
                switch (type) {
                    case 200:
                    case 300:
                        color = mContext.getResources().getColor(R.color.rcp_transaction_color_waiting_font_color);
                        break;
                    case 100:
                    case 500:
                        color = mContext.getResources().getColor(R.color.rcp_transaction_color_ok_font_color);
                        break;
                }

                break;
            case 500:
                switch (type) {
                    case 100:
                    case 200:
                    case 300:
                    case 500:
                        color = mContext.getResources().getColor(R.color.rcp_transaction_color_ok_font_color);
                        break;
                    default:
                        break;
                }
                break;
        }

        return color;
    }

    /**
     * The context is kept for resource lookups and for startActivity in ClickItem.
     */
    public ListTradeAdapter(ListTradeFragment.TradeType type,Context context, String searchKey) {
        super(context);
        mContext = context;
        mSearchKey = searchKey;
        mType = type;
    }

    /**
     * One instance is shared by a row view across rebinds; only tid changes.
     */
    class ClickItem implements View.OnClickListener {
        /**
         * Transaction id of the record last bound, stored as a string.
         */
        String tid;

        @Override
        public void onClick(View v) {
            // The intent is built by the details screen's own factory from the current tid.
            Intent intent = TransactionDetailsActivity.getJumpIntent(mContext,tid);
            mContext.startActivity(intent);
        }
    }

}
