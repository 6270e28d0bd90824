/*
 * Binds one order row in a multi-type list and runs the buyer's order actions from it. setItemView
 * reads the order's first item and asks the adapter for the activity name, price and study time by
 * that item's snapshot id. For buyers, setBtStatus picks the visible buttons from the order status
 * code and attaches new listeners that carry the order number. Each listener sends a request
 * through RcpApiService, and its observer shows a toast and updates the adapter's list in place.
 * Buy-now and re-buy both end in ObsLoadDetail, which checks the course and opens
 * OrderVerifyActivity, and every observer shares one loading dialog through showLoading and
 * hideLoading.
 */
package com.dy.rcp.module.order.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.GsonUtil;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.OrderItemNew;
import com.dy.rcp.entity.CreateCourseOrderEntity;
import com.dy.rcp.entity.ListOrderEntity;
import com.dy.rcp.module.order.activity.ActivityOrderDetail;
import com.dy.rcp.module.order.adapter.FragmentOrderListAdapter;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Instances are tied to one buyer-or-seller mode for their whole life, because the constructor
 * fixes mIsBuyer and nothing changes it later. The per-row fields are overwritten on every
 * setItemView call, so they always describe the row that was bound last.
 */
public class FragmentOrderListAdapterHolder extends ItemHolder<FragmentOrderListAdapter, ListOrderEntity.DataBean.OrdersBean> implements View.OnClickListener {

    private SimpleDraweeView mImgPhoto;
    private TextView mTvCourseName;
    private TextView mTvOrderNumber;
    private TextView mTvStatus;
    private TextView mTvPrice;
    private SimpleDraweeView mImgPrice;
    private Button mBtCancelOrder;
    private Button mBtBuy;
    private Button mBtDelOrder;
    /**
     * Holds the order bound by the latest setItemView call. onClick checks it for null, so a tap
     * that arrives before the first bind does nothing.
     */
    private ListOrderEntity.DataBean.OrdersBean mOrdersBean;
    /**
     * Holds the adapter that was passed to setItemView. onClick uses it to look up the snapshot,
     * so it must be bound before the row can be tapped.
     */
    private FragmentOrderListAdapter mAdapter;
    private Button mBtConfirm;
    private Button mBtReset;
    private View mBtSpan;
    private TextView mTvTime;
    /**
     * Holds the snapshot id of the first item of the bound order, or "" when the order has no
     * items. It is recorded during binding so that onClick can look up the same snapshot the row
     * shows.
     */
    private String mSnapshotId;
    private TextView mTvActivity;
    //判断是买家，还是卖家
    private boolean mIsBuyer = true;
    private View mBtLayout;

    /**
     * The type value goes to ItemHolder, and isBuyer chooses between the buyer texts and buttons
     * and the seller texts.
     */
    public FragmentOrderListAdapterHolder(int type, boolean isBuyer) {
        super(type);
        this.mIsBuyer = isBuyer;
    }

    /**
     * Opens the order detail screen for the tapped row, passing the tid as a string and the buyer
     * flag. The Gson round trip turns the list bean into an OrderItemNew, so their JSON field
     * names must match for the copy to carry any data.
     */
    @Override
    public void onClick(View v) {
        if (mOrdersBean != null) {
            //数据转换
            String json = GsonUtil.toJson(mOrdersBean);
            OrderItemNew info = GsonUtil.fromJson(json, OrderItemNew.class);
            ListOrderEntity.DataBean.SnapshotBean snapshotBean = mAdapter.getCourseSnapshot(mSnapshotId);
            String snapShot = null;
            //获取第一个
            if (info.getItems() != null && !info.getItems().isEmpty()) {
                OrderItemNew.ItemsBean itemsBean = info.getItems().get(0);
                snapShot = itemsBean.getP_name();
            }

            //点击订单item
            Intent intent = ActivityOrderDetail.getJumpIntent(v.getContext(), String.valueOf(mOrdersBean.getTid()), mIsBuyer);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Looks up every view once per holder and sets the holder itself as the click listener for the
     * whole row. setItemView and setBtStatus rely on these fields being filled first.
     */
    @Override
    public void initViewHolder(CommonHolder holder) {
        super.initViewHolder(holder);
        holder.getItemView().setOnClickListener(this);
        mBtLayout = holder.findViewById(R.id.btLayout);
        mTvTime = holder.findViewById(R.id.tvTime);
        mTvOrderNumber = holder.findViewById(R.id.tvOrderNumber);
        mTvStatus = holder.findViewById(R.id.tvStatus);
        mTvCourseName = holder.findViewById(R.id.tvTitle);
        mTvActivity = holder.findViewById(R.id.tvActivity);
        mTvPrice = holder.findViewById(R.id.tvPrice);
        mImgPrice = holder.findViewById(R.id.imgPrice);
        mImgPhoto = holder.findViewById(R.id.imgPhoto);
        mBtCancelOrder = holder.findViewById(R.id.btCancelOrder);
        mBtDelOrder = holder.findViewById(R.id.btDelOrder);
        mBtBuy = holder.findViewById(R.id.btBuy);
        mBtSpan = holder.findViewById(R.id.btSpan);
        mBtConfirm = holder.findViewById(R.id.btConfirm);
        mBtReset = holder.findViewById(R.id.btReset);
    }

    /**
     * Fills the row from the order's first item only, so any extra items never appear. When the
     * item list is null or empty, title, photo, activity, price and study time all stay "". In
     * that case the snapshot id is "" as well, and setBtStatus passes "" to the adapter's snapshot
     * lookup.
     */
    @Override
    public void setItemView(FragmentOrderListAdapter adapter, ListOrderEntity.DataBean.OrdersBean ordersBean, CommonHolder holder, int position) {
        mOrdersBean = ordersBean;
        mAdapter = adapter;
        final Context context = adapter.getContext();
        int status = ordersBean.getStatus();
        //订单号
        String no = ordersBean.getOno();
        //照片
        String photoUrl = "";
        //课程名
        String courseName = "";
        //活动名称
        String activityName = "";
        //课程价格
        String coursePrice = "";
        //学习时间
        String studyTime = "";
        //判断数据集合不为空
        if (ordersBean.getItems() != null && ordersBean.getItems().size() != 0) {
            // The snapshot id of this first item is the key for all three adapter lookups below,
            // and for the buttons later.
            ListOrderEntity.DataBean.OrdersBean.ItemsBean itemsBean = ordersBean.getItems().get(0);
            //课程名
            courseName = itemsBean.getP_name();
            //照片
            photoUrl = itemsBean.getP_img();
            //活动名称
            activityName = adapter.getActivityName(itemsBean.getSnapshot());
            //课程价格
            coursePrice = adapter.getCoursePriceText(itemsBean.getSnapshot());
            //学习时间
            studyTime = adapter.getLearningTimeText(itemsBean.getSnapshot());
        }

        // The study time is passed to getString as a format argument, and String.format then runs
        // again on the result, which already has the argument filled in.
        mTvTime.setText(String.format(context.getString(R.string.rcp_order_commitment_time, studyTime)));
        mTvActivity.setText(String.format(context.getString(R.string.rcp_order_select_activity), activityName));
        //照片
        mImgPhoto.setImageURI(photoUrl);
        //课程名
        mTvCourseName.setText(courseName);
        //订单号
        mTvOrderNumber.setText(String.format(context.getString(R.string.rcp_order_order_number, no)));
        //交易状态
        mTvStatus.setText(getStatus(status));
        //课程价格
        mTvPrice.setText(coursePrice);
        // This repeats the first-item check so that mSnapshotId and the button listeners use the
        // same key as the texts above.
        String snapShotId = "";
        if(ordersBean.getItems() != null && ordersBean.getItems().size() != 0){
            snapShotId = ordersBean.getItems().get(0).getSnapshot();
        }
        mSnapshotId = snapShotId;
        // Buttons are set up last, after mSnapshotId has been updated, so the listeners get the
        // snapshot for this row.
        setBtStatus(adapter,ordersBean, snapShotId);
    }

    /**
     * The adapter uses this holder for any object that is an OrdersBean. The type argument is
     * ignored.
     */
    @Override
    public boolean isSelectItem(FragmentOrderListAdapter adapter, int type, Object bean) {
        return bean instanceof ListOrderEntity.DataBean.OrdersBean;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_holder_item_order_list;
    }

    /**
     * Maps a status code to display text. 100 and 300 depend on mIsBuyer, and any code that is not
     * listed, such as 600, falls back to the closed text. For example, status 300 shows "订单确认中" to
     * a buyer and "等待对方确定" to a seller.
     */
    private String getStatus(int status) {
        String result = "交易关闭";
        switch (status) {
            case 100://待付款(卖家等待买家付款)
                if (mIsBuyer) {
                    result = "待付款";
                } else {
                    result = "等待对方付款";
                }
                break;
            case 200://交易关闭
                result = "交易关闭";
                break;
            case 300://待确认
                if (mIsBuyer) {
                    result = "订单确认中";
                } else {
                    result = "等待对方确定";
                }
                break;
            case 500://交易成功
                result = "交易成功";
                break;
        }

        return result;
    }

    /**
     * Only buyer holders change anything here, so for sellers the button layout keeps whatever
     * visibility it has in the layout file. Each listed status sets all six buttons because views
     * are recycled: a row bound earlier with another status would otherwise keep stale buttons.
     * Listeners are built again on every bind, so each one holds the order number and snapshot of
     * the current row.
     */
    private void setBtStatus(FragmentOrderListAdapter adapter,ListOrderEntity.DataBean.OrdersBean ordersBean, String snapShotId) {
        if (mIsBuyer) {
            // The layout is made visible again first, because the default branch may have hidden
            // it while this view showed an order with an unknown status.
            mBtLayout.setVisibility(View.VISIBLE);
            int status = ordersBean.getStatus();
            switch (status) {
                case 100://待支付
                    mBtCancelOrder.setVisibility(View.VISIBLE);
                    mBtBuy.setVisibility(View.VISIBLE);
                    mBtSpan.setVisibility(View.GONE);
                    mBtConfirm.setVisibility(View.GONE);
                    mBtDelOrder.setVisibility(View.GONE);
                    mBtReset.setVisibility(View.GONE);
                    //立即购买监听
                    mBtBuy.setOnClickListener(new OnClickBuyCourseListener(ordersBean.getOno(),adapter,adapter.getCourseSnapshot(snapShotId)));
                    //取消订单监听
                    mBtCancelOrder.setOnClickListener(new OnClickCancelOrderListener(ordersBean.getOno(),adapter));
                    break;
                case 200://交易关闭
                // Status 600 gets the same delete and buy-again buttons as a closed order.
                case 600:
                    mBtCancelOrder.setVisibility(View.GONE);
                    mBtBuy.setVisibility(View.GONE);
                    mBtSpan.setVisibility(View.GONE);
                    mBtConfirm.setVisibility(View.GONE);
                    mBtDelOrder.setVisibility(View.VISIBLE);
                    mBtReset.setVisibility(View.VISIBLE);
                    //重新购买
                    mBtReset.setOnClickListener(new OnClickResetBuyListener(adapter,adapter.getCourseSnapshot(snapShotId)));
                    //删除订单监听
                    mBtDelOrder.setOnClickListener(new OnClickDelOrderListener(adapter,ordersBean.getOno()));
                    break;
                case 300://待确认
                    mBtCancelOrder.setVisibility(View.GONE);
                    mBtBuy.setVisibility(View.GONE);
                    mBtSpan.setVisibility(View.VISIBLE);
                    mBtConfirm.setVisibility(View.VISIBLE);
                    mBtDelOrder.setVisibility(View.GONE);
                    mBtReset.setVisibility(View.GONE);
                    // Only status 300 gets the confirm button. Its observer moves the order to 500
                    // on success.
                    mBtConfirm.setOnClickListener(new OnClickConfirmOrder(adapter, ordersBean.getOno()));
                    break;
                case 500://交易成功
                    mBtReset.setVisibility(View.GONE);
                    mBtCancelOrder.setVisibility(View.GONE);
                    mBtBuy.setVisibility(View.GONE);
                    mBtSpan.setVisibility(View.VISIBLE);
                    mBtConfirm.setVisibility(View.GONE);
                    mBtDelOrder.setVisibility(View.VISIBLE);
                    mBtDelOrder.setOnClickListener(new OnClickDelOrderListener(adapter, ordersBean.getOno()));
                    break;
                // For an unknown status code, the whole button bar is hidden instead of the
                // buttons one by one.
                default:
                    mBtLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 立即购买<br/>
     */
    class OnClickBuyCourseListener implements View.OnClickListener {

        private String ono;
        private FragmentOrderListAdapter adapter;
        private ListOrderEntity.DataBean.SnapshotBean snapshot;

        public OnClickBuyCourseListener(String ono, FragmentOrderListAdapter adapter, ListOrderEntity.DataBean.SnapshotBean snapshot) {
            this.ono = ono;
            this.adapter = adapter;
            this.snapshot = snapshot;
        }

        @Override
        public void onClick(View v) {
            if(snapshot != null && snapshot.getSnapshot() != null){
                // The course id comes from the order's snapshot and not from the order itself, so
                // the check uses the course as it is now.
                HttpDataGet<NewlyCourseDetailBean> dataGet = RcpApiService.getApi().loadCourseDetail(Dysso.getToken(),snapshot.getSnapshot().getCid());
                dataGet.register(new ObsLoadDetail(adapter, ono,snapshot));
                dataGet.execute();
            }
        }
    }

    /**
     * 取消订单<br/>
     */
    class OnClickCancelOrderListener implements View.OnClickListener {

        private String non;
        private FragmentOrderListAdapter adapter;

        public OnClickCancelOrderListener(String non, FragmentOrderListAdapter adapter) {
            this.non = non == null ? "" : non;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            HttpDataGet<CommonBean> dataGet = RcpApiService.getApi().cancelOrder(Dysso.getToken(), non);
            dataGet.register(new ObsCancelOrder());
            dataGet.execute();
        }

        /**
         * On success, finds the first OrdersBean in the adapter list whose order number equals the
         * one cancelled and sets it to 200. That position is then redrawn, so setBtStatus shows
         * the delete and buy-again buttons. Orders with a null number are skipped, and the loop
         * stops at the first match.
         */
        class ObsCancelOrder extends ObserverAdapter<CommonBean> {
            @Override
            public void onNext(CommonBean commonBean) {
                super.onNext(commonBean);
                CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_cancel_order_success));
                final List<Object> listData = adapter.getListData();
                for (int i = 0; i < listData.size(); i++) {
                    Object bean = listData.get(i);
                    if (bean instanceof ListOrderEntity.DataBean.OrdersBean) {
                        ListOrderEntity.DataBean.OrdersBean mbean = (ListOrderEntity.DataBean.OrdersBean) bean;
                        if (mbean.getOno() != null && mbean.getOno().equals(non)) {
                            mbean.setStatus(200);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_cancel_order_error) + "：" + msg);
            }
        }
    }

    /**
     * 创建课程订单回调
     */
    class ObsCreateCourseOrder extends ObserverAdapter<CreateCourseOrderEntity> {

        private FragmentOrderListAdapter adapter;
        private ListOrderEntity.DataBean.SnapshotBean snapshot;

        public ObsCreateCourseOrder(FragmentOrderListAdapter adapter, ListOrderEntity.DataBean.SnapshotBean snapshot) {
            this.adapter = adapter;
            this.snapshot = snapshot;
        }

        @Override
        public void onNext(CreateCourseOrderEntity createCourseOrderEntity) {
            super.onNext(createCourseOrderEntity);
            // The new order number and the old snapshot are both needed for the next step. If
            // either is missing, the chain stops here, so the dialog is hidden and the
            // create-order error is shown.
            if(createCourseOrderEntity.getData() != null && createCourseOrderEntity.getData().getOrder() != null
                    && snapshot != null && snapshot.getSnapshot() != null){
                // Example: when buy-again creates an order, its new number goes into ObsLoadDetail
                // and ends up in OrderCourse.setOrderNumber, in place of the closed order's
                // number.
                String ono = createCourseOrderEntity.getData().getOrder().getOno();
                HttpDataGet<NewlyCourseDetailBean> dataGet = RcpApiService.getApi().loadCourseDetail(Dysso.getToken(), snapshot.getSnapshot().getCid());
                dataGet.register(new ObsLoadDetail(adapter, ono,snapshot));
                dataGet.execute();
            }else {
                hideLoading();
                CToastUtil.toastShort(adapter.getContext(),adapter.getContext().getString(R.string.rcp_order_create_order_error));
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            hideLoading();
            CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_create_order_error) + "：" + msg);
        }

        /**
         * Shows the loading dialog when the create request starts. ObsLoadDetail's onBegin later
         * finds it already showing and does not show it again.
         */
        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(adapter.getContext());
        }

        @Override
        public void onComplete() {
            super.onComplete();

        }
    }

    /**
     * 请求课程回调
     */
    class ObsLoadDetail extends ObserverAdapter<NewlyCourseDetailBean> {
        private FragmentOrderListAdapter adapter;
        private String non;
        private ListOrderEntity.DataBean.SnapshotBean snapshotBean;

        public ObsLoadDetail(FragmentOrderListAdapter adapter, String non, ListOrderEntity.DataBean.SnapshotBean snapshotBean) {
            this.adapter = adapter;
            this.non = non == null ? "" : non;
            this.snapshotBean = snapshotBean;
        }

        /**
         * Shows the loading dialog when the detail request starts, reusing it if it is already
         * showing.
         */
        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(adapter.getContext());
        }

        /**
         * Only onComplete hides the dialog here. onError only shows a toast.
         */
        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }

        /**
         * Checks run in order: the join-pause flag, then course status, then join mode. Each
         * failing check shows its own toast and stops. With no data, nothing happens.
         */
        @Override
        public void onNext(NewlyCourseDetailBean o) {
            super.onNext(o);
            if (o.getData() != null) {
                if (o.data.getCrs() != null) {
                    if (o.data.getCrs().getAttrs() != null) {
                        if (o.data.getCrs().getAttrs().getOpen() != null) {
                            // When joining is paused, a user without a valid session is stopped.
                            // Otherwise the session is set up again and checked once more: the
                            // user goes on only when joinMode equals 10.
                            if (o.data.getCrs().getAttrs().getOpen().getPauseJoin() == 1) {
                                if (!Dysso.isSessionValid()) {
                                    ToastUtil.toastShort(adapter.getContext().getString(R.string.rcp_order_close_register));
                                    return;
                                } else {
                                    Dysso.createInstance(adapter.getContext());
                                    if (Dysso.isSessionValid() && o.data.joinMode != 10D) {
                                        ToastUtil.toastShort(adapter.getContext().getString(R.string.rcp_order_close_register));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                NewlyCourseDetailBean.CourseData courseBean = o.getData();
                if (courseBean == null) {
                    ToastUtil.toastShort(adapter.getContext().getString(R.string.rcp_order_load_order_info_error));
                } else {
                    int status = courseBean.getStatus();
                    // Course status 200, 300 and 500 share the lower-shelf message, and 400 has
                    // its own disabled message. Every other status goes on to the join-mode check.
                    if (status == 200 || status == 500 || status == 300) {
                        CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_course_lower_shelf));
                        return;
                    } else if (status == 400) {
                        CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_course_disable));
                        return;
                    } else {
                        // joinMode 10 gives the repeat-pay message and anything above 10 the
                        // teacher message. Only 0 opens payment, so other values such as 5 end
                        // with no toast and no action.
                        if (courseBean.joinMode == 10) {
                            CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_repeat_pay));
                            return;
                        } else if (courseBean.joinMode > 10) {
                            CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_you_is_teacher));
                            return;
                        } else if (courseBean.joinMode == 0) {
                            startOrderPay(o);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_load_info_error) + "：" + msg);
        }

        /**
         * Builds the payment request. The price and activity id come from the order's snapshot,
         * while the course id, title, image and type come from the fresh course detail. crs and
         * the snapshot info are dereferenced without null checks, so both must be present.
         */
        private void startOrderPay(NewlyCourseDetailBean o) {
            NewlyCourseDetailBean.CourseData data = o.data;
            // 课程id
            String toId = data.crs.getId();
            // 课程快照内的活动
            ListOrderEntity.DataBean.SnapshotBean.SnapshotBeanInfo snapshotActivity = snapshotBean.getSnapshot();
            //金额
            double dealPrice = snapshotActivity.getPrice();
            //活动id
            String activityId = snapshotActivity.getId();
            //课程名称
            String title;
            if (o.data.crs.getTitle() == null) {
                title = "";
            } else {
                title = o.data.crs.getTitle();
            }
            //课程图片
            String imgUrl = "";
            // The first course image is used as the cover, and "" when there are no images.
            if (o.data.crs.getImgs() != null && !o.data.crs.getImgs().isEmpty()) {
                imgUrl = o.data.crs.getImgs().get(0);
            }
            OrderCourse orderCourse = new OrderCourse(Dysso.getUid(), "", toId, title, dealPrice, Dysso.getToken(), o.data.getCrs().type, 0, CourseStudyImpl.get(o.data.getCrs()), false, activityId);
            // Links the payment to this order number, so that an existing order is paid instead of
            // a new one being created.
            orderCourse.setOrderNumber(non);
            String json = GsonUtil.toJson(snapshotActivity);
            // The snapshot info is copied into the course detail's Activity type by a JSON round
            // trip, so only fields with the same names in both classes are carried over.
            NewlyCourseDetailBean.CourseData.Activity activity = GsonUtil.fromJson(json, NewlyCourseDetailBean.CourseData.Activity.class);
            // The adapter's context is cast to Activity, so this only works when the list is
            // hosted directly in an Activity.
            Intent intent = OrderVerifyActivity.getStartIntent((Activity) adapter.getContext(), title, imgUrl, activity, orderCourse, true);
            adapter.getContext().startActivity(intent);
        }
    }

    /**
     * 重新购买<br/>
     */
    class OnClickResetBuyListener implements View.OnClickListener {

        private ListOrderEntity.DataBean.SnapshotBean snapshot;
        private FragmentOrderListAdapter adapter;

        public OnClickResetBuyListener(FragmentOrderListAdapter adapter, ListOrderEntity.DataBean.SnapshotBean snapshot) {
            this.adapter = adapter;
            this.snapshot = snapshot;
        }

        @Override
        public void onClick(View v) {
            if (snapshot != null && snapshot.getSnapshot() != null) {
                HttpDataGet<CreateCourseOrderEntity> dataGet = RcpApiService.getApi().createCourseOrder(snapshot.getSnapshot().getCid(), Dysso.getToken(), snapshot.getSnapshot().getId());
                dataGet.register(new ObsCreateCourseOrder(adapter, snapshot));
                dataGet.execute();
            }
        }

    }

    /**
     * 删除<br/>
     */
    class OnClickDelOrderListener implements View.OnClickListener {

        private String non;
        private FragmentOrderListAdapter adapter;

        public OnClickDelOrderListener(FragmentOrderListAdapter adapter, String non) {
            this.adapter = adapter;
            this.non = non == null ? "" : non;
        }

        @Override
        public void onClick(View v) {
            HttpDataGet<CommonBean> dataGet = RcpApiService.getApi().deleteOrder(Dysso.getToken(), non);
            dataGet.register(new ObsDeleteOrder());
            dataGet.execute();
        }

        /**
         * On success, removes the first matching OrdersBean from the adapter list with
         * diffRemoveItem. Orders with a null number are skipped, and the loop stops at the first
         * match.
         */
        class ObsDeleteOrder extends ObserverAdapter<CommonBean> {
            @Override
            public void onNext(CommonBean commonBean) {
                super.onNext(commonBean);
                CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_delete_order_success));
                final List<Object> listData = adapter.getListData();
                for (int i = 0; i < listData.size(); i++) {
                    Object bean = listData.get(i);
                    if (bean instanceof ListOrderEntity.DataBean.OrdersBean) {
                        ListOrderEntity.DataBean.OrdersBean mbean = (ListOrderEntity.DataBean.OrdersBean) bean;
                        if (mbean.getOno() != null && mbean.getOno().equals(non)) {
                            adapter.diffRemoveItem(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_delete_order_error) + "：" + msg);
            }
        }
    }

    /**
     * 确认<br/>
     */
    class OnClickConfirmOrder implements View.OnClickListener {

        private FragmentOrderListAdapter adapter;
        private String non;

        public OnClickConfirmOrder(FragmentOrderListAdapter adapter, String non) {
            this.adapter = adapter;
            this.non = non == null ? "" : non;
        }

        @Override
        public void onClick(View v) {
            HttpDataGet<CommonBean> dataGet = RcpApiService.getApi().confirmOrder(Dysso.getToken(), non);
            dataGet.register(new ObsConfirmOrder());
            dataGet.execute();
        }


        /**
         * On success, sets the first matching OrdersBean to 500 and redraws it, so setBtStatus
         * then shows only the delete button and the spacer.
         */
        class ObsConfirmOrder extends ObserverAdapter<CommonBean> {
            @Override
            public void onNext(CommonBean commonBean) {
                super.onNext(commonBean);
                CToastUtil.toastShort(adapter.getContext(), adapter.getContext().getString(R.string.rcp_order_confirm_order_success));
                final List<Object> listData = adapter.getListData();
                for (int i = 0; i < listData.size(); i++) {
                    Object bean = listData.get(i);
                    if (bean instanceof ListOrderEntity.DataBean.OrdersBean) {
                        ListOrderEntity.DataBean.OrdersBean mbean = (ListOrderEntity.DataBean.OrdersBean) bean;
                        if (mbean.getOno() != null && mbean.getOno().equals(non)) {
                            mbean.setStatus(500);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                CToastUtil.toastShort(adapter.getContext(),
                        adapter.getContext().getString(R.string.rcp_order_confirm_order_error) + "：" + msg);
            }
        }
    }

    /**
     * One dialog per holder, created on first use with the context of that moment and then reused
     * by every observer of this holder.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Creates the dialog lazily and shows it only when it is not already up, so chained requests
     * do not stack dialogs.
     */
    private void showLoading(Context context) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context, "查询中...");
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Safe to call when no dialog was ever created, or when it is already dismissed.
     */
    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
