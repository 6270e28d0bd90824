/*
 * Shows a list of trade records, all in one row layout, through a multiple-type adapter that
 * registers a single holder. The adapter hands its search key to that TradeHolder, which binds
 * each TradeBean. It puts a sign before the real price based on the record's type, formats the
 * creation time, and maps the status and type pair to a label and a text color. It also highlights
 * the search key in red inside the record's title. A type-300 record gets an extra line with its
 * transaction amount, and tapping any row opens TransactionDetailsActivity with that record's tid,
 * which travels in a listener stored in the row view's tag.
 */
package com.dy.rcp.activity.wallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.imsa.util.ViewUtil;
import com.dy.rcp.activity.wallet.TransactionDetailsActivity;
import com.dy.rcp.activity.wallet.bean.FindOrder;
import com.dy.rcpsdk.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ListTradeDataAdapter extends BaseMultipleTypeAdapter {
    /**
     * The constructor turns a null key into an empty string, so the holder's TextUtils.isEmpty
     * check treats "no search" and "null search" the same way and shows plain titles.
     */
    private String mSearchKey;

    public ListTradeDataAdapter(Context context,String searchKey) {
        super(context);
        this.mSearchKey=searchKey==null?"":searchKey;
    }

    @Override
    public ItemHolder[] getItemHolder() {
        // A single holder with type 0 means every row uses item_list_trade_layout; the search key
        // is copied into the holder here, so the holder keeps whatever key the adapter was built
        // with.
        return new ItemHolder[]{new TradeHolder(getContext(),mSearchKey,0)};
    }

    /**
     * initViewHolder must run before setItemView, because setItemView writes to the TextView and
     * divider fields that initViewHolder looks up from the row's CommonHolder.
     */
    class TradeHolder extends ItemHolder<ListTradeDataAdapter, FindOrder.DataBean.TradeBean> {
        private TextView tvAction;
        private TextView tvPrice;
        private TextView tvTime;
        private TextView tvStatus;
        private TextView tvTran;
        private View line;

        private Context mContext;
        /**
         * Both the formatter and the Date are created together on the first formatTime call and
         * then reused for every later row, with the Date's time overwritten each time instead of
         * allocating a new one.
         */
        private SimpleDateFormat mFormat;
        private Date mDate;
        private String mSearchKey;

        private TradeHolder(Context context ,String searchKey,int type){
            super(type);
            this.mContext=context;
            this.mSearchKey=searchKey;
        }

        @Override
        public void initViewHolder(CommonHolder commonHolder) {
            tvAction= (TextView) commonHolder.findViewById(R.id.tvAction);
            tvPrice= (TextView) commonHolder.findViewById(R.id.tvPrice);
            tvTime= (TextView) commonHolder.findViewById(R.id.tvTime);
            tvStatus= (TextView) commonHolder.findViewById(R.id.tvStatus);
            line= commonHolder.findViewById(R.id.line);
            tvTran= (TextView) commonHolder.findViewById(R.id.tvTran);
        }

        /**
         * The pattern "#.##" keeps at most two decimals and drops trailing zeros: 12.5f prints
         * "12.5", 3.0f prints "3", and 1.236f prints "1.24".
         */
        private DecimalFormat mPriceFormat=new DecimalFormat("#.##");
        @Override
        public void setItemView(ListTradeDataAdapter listTradeDataAdapter, FindOrder.DataBean.TradeBean tradesBean, CommonHolder commonHolder, int position) {
            int type=tradesBean.getType();
            int status=tradesBean.getStatus();
            float price=tradesBean.getPrice();
            long createTime=tradesBean.getCreateTime();
            float realPrice=tradesBean.getRealPrice();
            int itemCount=ListTradeDataAdapter.this.getItemCount();

            // The divider is hidden only under the last row; the other branch sets it visible
            // again because a recycled view may have been the last row before.
            if (position==itemCount-1){
                line.setVisibility(View.GONE);
            }else {
                line.setVisibility(View.VISIBLE);
            }
            int statusColor=getStatusColor(status,type);
            String formatTime=formatTime(createTime);
            String statusText=getStatusText(status,type);
            String actionText=getActionText(tradesBean);

            // For example, type 500 with realPrice 20.5 gives "-20.5"; a type that getAction does
            // not know gives the bare number with no sign.
            tvPrice.setText(getAction(type)+ mPriceFormat.format(realPrice));
            tvTime.setText(formatTime);
            tvStatus.setText(statusText);
            tvStatus.setTextColor(statusColor);
            // An empty key shows the title as is; otherwise ViewUtil.highLightString marks
            // occurrences of the key in red.
            if (TextUtils.isEmpty(mSearchKey)) {
                tvAction.setText(actionText);
            }else {
                SpannableStringBuilder span = ViewUtil.highLightString(actionText, mSearchKey, Color.RED);
                tvAction.setText(span);
            }


            // Only type 300 shows this line, and it uses price rather than realPrice; the else
            // branch hides it again so a recycled view that showed it before does not keep it.
            if (tradesBean.getType()==300){
                tvTran.setText(ListTradeDataAdapter.this.getContext().getString(R.string.transactionAmount)+mPriceFormat.format(price));
                tvTran.setVisibility(View.VISIBLE);
            }else tvTran.setVisibility(View.GONE);

            // The click listener is created once per item view and reused; only its tid is updated
            if (commonHolder.getItemView().getTag() == null) {
                ClickItem clickItem = new ClickItem();
                commonHolder.getItemView().setOnClickListener(clickItem);
                commonHolder.getItemView().setTag(clickItem);
            }
            ClickItem clickitem = (ClickItem) commonHolder.getItemView().getTag();
            // The tid is converted to a String and written on every bind, so a recycled view
            // always opens the record it currently shows, not the one it was first created for.
            clickitem.tid = tradesBean.getTid()+"";
        }

        @Override
        public boolean isSelectItem(ListTradeDataAdapter listTradeDataAdapter, int i, Object o) {
            // Every item counts as selectable for this holder, whatever its position or data.
            return true;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_list_trade_layout;
        }


        /**
         * Types 100 and 300 get "+", types 200 and 500 get "-", and any other type gets an empty
         * prefix.
         */
        private String getAction(int type){
            String action="";
            if (type==100){
                action="+";
            }else if (type==300){
                action="+";
            }else if ( type==500){
                action="-";
            }else if (type==200){
                action="-";
            }
            return action;
        }

        /**
         * The time is taken as epoch milliseconds, as Date.setTime expects, and printed as
         * month-day and hour:minute without a year, in the device's default time zone and locale.
         */
        private String formatTime(long time){
            if (mFormat==null){
                mFormat=new SimpleDateFormat("MM-dd HH:mm");
                mDate=new Date();
            }

            mDate.setTime(time);
            return mFormat.format(mDate);
        }

        /**
         * A null title becomes an empty string, so setText and highLightString always receive a
         * non-null value.
         */
        private String getActionText(FindOrder.DataBean.TradeBean tradesBean) {
            String action = tradesBean.getTitle();
            if (action==null) return "";

            return action;
        }

        /**
         * The outer switch picks the status, the inner switch picks the type; for example status
         * 300 with type 200 gives pendingConfirmation. Any pair not listed, such as status 400 or
         * a type outside 100, 200, 300 and 500, returns an empty label.
         */
        private String getStatusText(int status, int type){
            String statusText="";
            switch (status){
                case 100:
                    switch (type) {
                        case 100:
                            statusText=mContext.getString(R.string.closeTheDel);
                            break;
                        case 200:
                            statusText=mContext.getString(R.string.pendingPayment);
                            break;
                        case 300:
                            statusText=mContext.getString(R.string.waitForTheOtherPersonToPay);
                            break;
                        case 500:
                            statusText=mContext.getString(R.string.inThePresent);
                            break;
                    }
                    break;
                case 200:
                    switch (type){
                        case 100:
                            statusText=mContext.getString(R.string.closeTheDel);
                            break;
                        case 200:
                        case 300:
                        case 500:
                            statusText=mContext.getString(R.string.cancelTheDeal);
                            break;
                    }
                    break;
                case 300:
                    switch (type) {
                        case 100:
                            statusText=mContext.getString(R.string.text_order_success);
                            break;
                        case 200:
                        case 300:
                            statusText=mContext.getString(R.string.pendingConfirmation);
                            break;
                        case 500:
                            statusText=mContext.getString(R.string.text_order_success);
                            break;
                    }
                    break;
                case 500:
                    switch (type) {
                        case 100:
                            statusText=mContext.getString(R.string.closeTheDel);
                            break;
                        case 200:
                        case 300:
                            statusText=mContext.getString(R.string.text_order_success);
                            break;
                        case 500:
                            statusText=mContext.getString(R.string.text_order_success);
                            break;
                    }
                    break;
                case 600:
                    switch (type) {
                        case 100:
                            statusText=mContext.getString(R.string.closeTheDel);
                            break;
                        case 200:
                        case 300:
                            statusText=mContext.getString(R.string.text_order_close);
                            break;
                        case 500:
                            statusText=mContext.getString(R.string.tradingError);
                            break;
                    }
                    break;
            }
            return statusText;
        }

        /**
         * The color starts as black and is replaced only for listed pairs. Status 100 is grey for
         * types 100 and 500, otherwise the "not" color. Statuses 200 and 600 are always grey.
         * Status 300 uses the ok color for types 100 and 500 and the waiting color for 200 and
         * 300. Status 500 uses the ok color for the four known types. Every other pair stays
         * black.
         */
        private int getStatusColor(int status, int type) {
            int color = mContext.getResources().getColor(R.color.color_font_black);
            switch (status) {
                case 100:
                    if (type == 500||type==100){
                        color=mContext.getResources().getColor(R.color.color_font_grey);
                    }else {
                        color=mContext.getResources().getColor(R.color.rcp_transaction_color_not_font_color);
                    }
                    break;
                case 200:
                case 600:
                    color=mContext.getResources().getColor(R.color.color_font_grey);
                    break;
                case 300:
                    switch (type) {
                        case 100:
                        case 500:
                            color=mContext.getResources().getColor(R.color.rcp_transaction_color_ok_font_color);
                            break;
                        case 200:
                        case 300:
                            color=mContext.getResources().getColor(R.color.rcp_transaction_color_waiting_font_color);
                            break;
                    }
                    break;
                case 500:
                    switch (type){
                        case 100:
                        case 200:
                        case 300:
                        case 500:
                            color=mContext.getResources().getColor(R.color.rcp_transaction_color_ok_font_color);
                            break;
                    }
                    break;
            }
            return color;
        }


        /**
         * The tid is set by setItemView before the row can be clicked; the click builds the intent
         * through TransactionDetailsActivity.getJumpIntent and starts it with the holder's
         * context, which comes from the adapter's getContext.
         */
        class ClickItem implements View.OnClickListener {
            String tid;
            @Override
            public void onClick(View v) {
                Intent intent = TransactionDetailsActivity.getJumpIntent(mContext,tid);
                mContext.startActivity(intent);
            }
        }
    }
}
