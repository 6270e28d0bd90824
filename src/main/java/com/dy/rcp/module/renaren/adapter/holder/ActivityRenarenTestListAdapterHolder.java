/*
 * Binds one renaren test record to a list row and decides what its two buttons do. setItemView
 * fills the code, finish time, completion text and referential text, then updateView picks the
 * icon and button labels from status and payStatus. A single OnClick listener is shared by both
 * buttons and reads the same fields to choose an action. initViewHolder must run before any bind
 * because it caches the views and creates that listener. Each bind then hands the entity, adapter
 * and position to the listener, and that call is also what sets mAdapter for updateView.
 */
package com.dy.rcp.module.renaren.adapter.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.ListRenarenEntity;
import com.dy.rcp.module.order.activity.ActivityOrderConfirm;
import com.dy.rcp.module.renaren.activity.ActivityRenarenTestList;
import com.dy.rcp.module.renaren.adapter.ActivityRenarenTestListAdapter;
import com.dy.rcpsdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityRenarenTestListAdapterHolder extends ItemHolder<ActivityRenarenTestListAdapter, ListRenarenEntity.RenarenEntity> {

    /**
     * Values compared with entity.getStatus(); equals is called on the constant, so a null status
     * matches none of them.
     */
    private static final String DOING = "DOING";
    private static final String INVALID = "INVALID";
    private static final String DONE = "DONE";

    /**
     * Turns epoch milliseconds into local date-time text; one formatter per holder, reused for
     * every bind.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Context mContext;
    private ActivityRenarenTestListAdapter mAdapter;
    private SimpleDraweeView mIvIcon;
    private TextView mTvNumber;
    private TextView mTvFinishTime;
    private TextView mTvStatus;
    private TextView mTvReferential;
    /**
     * Original color list of the referential text, captured before any bind so updateView can undo
     * the orange recolor an INVALID row applies to a recycled view.
     */
    private ColorStateList mReferentialColors;
    private Button mBt1;
    private Button mBt2;
    /**
     * One listener for both buttons; its entity and position are replaced on every bind, so a tap
     * acts on the row's current record.
     */
    private OnClick mOnClick;


    public ActivityRenarenTestListAdapterHolder(int viewType) {
        super(viewType);
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);
        // The listener keeps the item view's context, which onClick casts to
        // ActivityRenarenTestList for every action.
        mOnClick = new OnClick(commonHolder.getItemView().getContext());

        mIvIcon = (SimpleDraweeView) commonHolder.findViewById(R.id.ivIcon);
        mTvNumber = (TextView) commonHolder.findViewById(R.id.tvNumber);
        mTvFinishTime = (TextView) commonHolder.findViewById(R.id.tvFinishTime);
        mTvStatus = (TextView) commonHolder.findViewById(R.id.tvStatus);
        mTvReferential = (TextView) commonHolder.findViewById(R.id.tvReferential);
        mReferentialColors = mTvReferential.getTextColors();
        mBt1 = (Button) commonHolder.findViewById(R.id.bt1);
        mBt2 = (Button) commonHolder.findViewById(R.id.bt2);
        mBt1.setOnClickListener(mOnClick);
        mBt2.setOnClickListener(mOnClick);
    }

    @Override
    public void setItemView(ActivityRenarenTestListAdapter adapter, ListRenarenEntity.RenarenEntity entity, CommonHolder commonHolder, int position) {
        // A null entity skips binding entirely, so the views keep whatever they showed before.
        if (entity != null) {
            mContext = adapter.getContext();
            // Must run before updateView, because setData is what assigns mAdapter, which the
            // INVALID branch reads for its color.
            mOnClick.setData(entity, adapter, position);
            // Null or empty code shows a dash.
            String number = TextUtils.isEmpty(entity.getCode()) ? "—" : entity.getCode();
            String finishTime = formatData(entity.getFinishTime());
            String status = getStatus(entity.getStatus());
            String referential = TextUtils.isEmpty(entity.getReferential()) ? "—" : entity.getReferential();

            mTvNumber.setText(number);
            mTvFinishTime.setText(finishTime);
            mTvStatus.setText(status);
            mTvReferential.setText(referential);

            updateView(entity);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_renaren_test_list;
    }

    @Override
    public boolean isSelectItem(ActivityRenarenTestListAdapter activityRenarenTestListAdapter, int position, Object o) {
        // Any RenarenEntity element is accepted, so this holder renders every such item in the
        // adapter.
        return o instanceof ListRenarenEntity.RenarenEntity;
    }

    private void updateView(ListRenarenEntity.RenarenEntity entity) {

        // Views are recycled, so visibility and text color are reset here and each branch below
        // only hides or recolors what it needs.
        mBt1.setVisibility(View.VISIBLE);
        mBt2.setVisibility(View.VISIBLE);
        mTvReferential.setTextColor(mReferentialColors);

        int payStatus = entity.getPayStatus();
        String status = entity.getStatus();
        // Status wins over payStatus: INVALID and DOING are checked first, and payStatus 300 only
        // matters otherwise. For example status DONE with payStatus 300 shows one details button
        // and icon 03, while DONE with any other payStatus shows both the buy and preliminary
        // buttons with icon 02.
        if (INVALID.equals(status)) {
            mBt1.setText(mContext.getString(R.string.rcp_renaren_test_again));
            mBt2.setVisibility(View.GONE);
            mTvReferential.setText(mContext.getString(R.string.rcp_renaren_invalid_report));
            mTvReferential.setTextColor(mAdapter.getContext().getResources().getColor(R.color.orange_course_price));
            mIvIcon.setImageResource(R.drawable.rcp_icon_career_01);

        } else if (DOING.equals(status)) {
            mBt1.setText(mContext.getString(R.string.rcp_renaren_start_test));
            mBt2.setVisibility(View.GONE);
            mIvIcon.setImageResource(R.drawable.rcp_icon_career_01);
        } else if (payStatus == 300) {
            mBt1.setText(mContext.getString(R.string.rcp_renaren_see_details_report));
            mBt2.setVisibility(View.GONE);
            mIvIcon.setImageResource(R.drawable.rcp_icon_career_03);
        } else {
            mBt1.setText(mContext.getString(R.string.rcp_renaren_buy_details_report));
            mBt2.setText(mContext.getString(R.string.rcp_renaren_preliminary_report));
            mIvIcon.setImageResource(R.drawable.rcp_icon_career_02);
        }
    }

    /**
     * A time of 0 is treated as unset and yields the dash; any other value is formatted, e.g. 0
     * gives "—".
     */
    private String formatData(long time) {
        String data = "—";
        if (time != 0) {
            Date date = new Date(time);
            data = mDateFormat.format(date);
        }
        return data;
    }

    /**
     * Only DONE reads as completed; every other value, null included, reads as unfinished.
     */
    private String getStatus(String status) {
        String statusStr = mContext.getString(R.string.rcp_common_unfinished);
        if (DONE.equals(status)) {
            statusStr = mContext.getString(R.string.rcp_common_completed);
        }
        return statusStr;
    }

    /**
     * Inner, not static, so setData can write the enclosing holder's mAdapter.
     */
    class OnClick implements View.OnClickListener {

        private Context mContext;
        private ListRenarenEntity.RenarenEntity mEntity;
        private int mPosition;

        public OnClick(Context context) {
            this.mContext = context;
        }

        public void setData(ListRenarenEntity.RenarenEntity entity, ActivityRenarenTestListAdapter adapter, int position) {
            ActivityRenarenTestListAdapterHolder.this.mAdapter = adapter;
            mEntity = entity;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // bt2 is visible only in updateView's final branch, so its tap always opens the simple
            // report page.
            int vId = v.getId();
            int payStatus = mEntity.getPayStatus();
            String status = mEntity.getStatus();
            if (vId == R.id.bt2) {
                ((ActivityRenarenTestList) mContext).goWeb(mEntity.getSimpleReportUrl(),
                        mContext.getString(R.string.rcp_renaren_preliminary_report), true);

            } else if (vId == R.id.bt1) {

                // Mirrors updateView's check order so the action matches the label shown: INVALID
                // and DOING both restart the test by id.
                if (INVALID.equals(status)) {
                    ((ActivityRenarenTestList) mContext).testAgain(mEntity.get_id());

                } else if (DOING.equals(status)) {
                    ((ActivityRenarenTestList) mContext).testAgain(mEntity.get_id());

                } else if (payStatus == 300) {
                    // 查看报告
                    ((ActivityRenarenTestList) mContext).goWeb(mEntity.getFullReportUrl(),
                            mContext.getString(R.string.rcp_renaren_details_report), true);

                } else {

                    // Buy path: builds order data of type 1 with this entity and the price from
                    // the activity's loaded list, then opens ActivityOrderConfirm with type 1.
                    ListRenarenEntity listRenarenEntity = ((ActivityRenarenTestList) mContext).getListRenarenEntity();
                    ActivityOrderConfirm.Data data = new ActivityOrderConfirm.Data();
                    data.setType(1);
                    data.setRenarenEntity(mEntity);
                    data.setPrice(listRenarenEntity.getData().getPrice());
                    mContext.startActivity(ActivityOrderConfirm.getJumpIntent(mContext, 1, data));
                }
            }
        }
    }
}
