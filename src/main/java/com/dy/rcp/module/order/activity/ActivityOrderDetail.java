/*
 * Shows one course-activity order fetched by its tid and lets the buyer act on it according to the
 * order status. onCreate binds views and click handlers, then starts the findOrder request, whose
 * observer feeds setData. setData caches the order, its first item, that item's snapshot, the
 * status and the order number in fields that the click handlers and network observers read later.
 * Cancel, complete and delete requests each toast, broadcast a mark with the order number and
 * close the screen on success. Paying loads the course detail, checks registration and course
 * state, then opens the order verify screen; buying again first creates a new order, and a paid
 * mark reloads the order.
 */
package com.dy.rcp.module.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.GsonUtil;
import com.dy.imsa.im.IM;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.activity.wallet.bean.FindOrder;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.entity.CreateCourseOrderEntity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.cny.awf.net.http.H;

/**
 * 订单详情
 */
public class ActivityOrderDetail extends KxBaseActivity implements View.OnClickListener {

    /**
     * Shared view that initData registers with the order request.
     */
    private KxDataCommonView mCommonView;
    /**
     * Current order request; replaced each time initData runs, including after a payment.
     */
    private HttpDataGet<FindOrder> mDataGet;

    /**
     * Order id, bound from the launching bundle under the key getJumpIntent writes, and passed to
     * findOrder.
     */
    @BundleBind(VALUE_TID)
    private String mTid;
    private static final String VALUE_TID = "tid";

    /**
     * True when the viewer is the buyer: then the seller is the counterpart shown and chatted
     * with, and the bottom buttons are shown.
     */
    @BundleBind(VALUE_RULE)
    private boolean mIsBuyer;
    private static final String VALUE_RULE = "rule";

    /**
     * @param buyer 是否是买家
     */
    public static Intent getJumpIntent(Context c, String tid, boolean buyer) {
        // Both extras use the same keys the @BundleBind fields read, so renaming a constant
        // changes both sides.
        Intent intent = new Intent(c, ActivityOrderDetail.class);
        intent.putExtra(VALUE_TID, tid);
        intent.putExtra(VALUE_RULE, buyer);
        return intent;
    }

    /**
     * Snapshot of the first order item, looked up in the response's snapshot map; null until
     * setData gets that far, and pay, payAgain and startOrderPay read its course id, id and price.
     */
    private FindOrder.DataBean.SnapshotBeanX.SnapshotBean mSnapshot;

    private SimpleDraweeView mSdvOrderStatus;
    private TextView mTvBuyerOrSeller;
    private TextView mTvBuyerOrSellerName;
    private TextView mTvOrderNumber;
    private TextView mTvCreateTime;
    private TextView mTvPayTime;
    private TextView mTvCourseName;
    private TextView mTvActivityName;
    private TextView mTvActivityTime;
    private TextView mTvActivityPrice;
    private TextView mTvTrainTime;
    private TextView mTvContent;
    private LinearLayout mllBottom;
    private Button mBt1;
    private Button mBt2;

    /**
     * Full response, its order and the order's first item; mOrder and mItem can be set even when
     * setData stops before the snapshot, so handlers check them separately.
     */
    private FindOrder mFindOrder;
    private FindOrder.DataBean.OrderBean mOrder;
    private FindOrder.DataBean.OrderBean.ItemsBean mItem;

    /**
     * Created lazily on first use and reused; SimpleDateFormat without a locale uses the device's
     * default locale and time zone.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mDateFormatHours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_order_detail);
        // Views must be found before initListener attaches clicks to them and before the request
        // callbacks write to them.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mCommonView = findViewById(R.id.commonView);
        mSdvOrderStatus = findViewById(R.id.ivOrderStatus);
        mTvBuyerOrSeller = findViewById(R.id.tvBuyerOrSeller);
        mTvBuyerOrSellerName = findViewById(R.id.tvBuyerOrSellerName);
        mTvOrderNumber = findViewById(R.id.tvOrderNumber);
        mTvCreateTime = findViewById(R.id.tvCreateTime);
        mTvPayTime = findViewById(R.id.tvPayTime);
        mTvCourseName = findViewById(R.id.tvCourseName);
        mTvActivityName = findViewById(R.id.tvActivityName);
        mTvActivityTime = findViewById(R.id.tvActivityTime);
        mTvActivityPrice = findViewById(R.id.tvActivityPrice);
        mTvTrainTime = findViewById(R.id.tvTrainTime);
        mTvContent = findViewById(R.id.tvContent);
        mllBottom = findViewById(R.id.llBottom);
        mBt1 = findViewById(R.id.bt1);
        mBt2 = findViewById(R.id.bt2);

    }


    private void initListener() {
        mBt1.setOnClickListener(this);
        mBt2.setOnClickListener(this);
        findViewById(R.id.llIm).setOnClickListener(this);
        findViewById(R.id.llCourseName).setOnClickListener(this);
    }

    private void initData() {
        mDataGet = RcpApiService.getApi().findOrder(Dysso.getToken(), mTid);
        // Observers are attached before execute so they are in place when results arrive.
        mDataGet.register(new OrderObs());
        mCommonView.register(mDataGet, null);
        mDataGet.execute();
    }

    @Override
    public void onClick(View v) {
        // 库模块中 R.id 不是常量，不能用于 switch
        int vId = v.getId();
        // Opening course detail needs the item name and the snapshot's course id, so the click
        // does nothing until setData has filled both.
        if (vId == R.id.llCourseName) {
            if (mItem == null || mSnapshot == null) {
                return;
            }
            Intent intent = NewlyCourseDetailActivity.getIntent(this, mItem.getP_name(),
                    mSnapshot.getCid());
            startActivity(intent);
        } else if (vId == R.id.llIm) {
            if (mOrder == null) {
                return;
            }
            // The chat partner is the other party: a seller chats with the buyer, a buyer with the
            // seller.
            IM.chat(ActivityOrderDetail.this, !mIsBuyer ? mOrder.getBuyer() : mOrder.getSeller());
        } else if (vId == R.id.bt1) {
            bt1Click();
        } else if (vId == R.id.bt2) {
            bt2Click();
        }
    }

    /**
     * Order status from the last setData; stays 0 until a snapshot is found, and 0 matches no case
     * in bt1Click or bt2Click, so the buttons do nothing before data loads.
     */
    private int mStatus;

    /**
     * Mirrors the labels setBottomStatus gives bt1: 100 cancels, 200, 500 and 600 delete, 300
     * completes; other statuses do nothing.
     */
    private void bt1Click() {
        switch (mStatus) {
            case 100: {
                // 未付款 按钮1 取消订单
                cancelOrder();
            }
            break;

            case 200:
            case 500:
            case 600: {
                // 按钮1 删除订单
                deleteOrder();
            }
            break;

            case 300: {
                // 按钮1 完成订单
                completeOrder();
            }
            break;
        }
    }

    /**
     * bt2 acts only for 100, paying the existing order, and for 200 or 600, buying again with a
     * new order; setBottomStatus hides bt2 for 300 and 500.
     */
    private void bt2Click() {
        switch (mStatus) {
            case 100: {
                // 未付款 按钮2 下一步 支付流程
                pay();
            }
            break;

            case 200:
            case 600: {
                // 按钮2 下一步 再次购买
                payAgain();
            }
            break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Uses mOno cached by setData; the result goes to ObsCancelOrder.
        HttpDataGet<CommonBean> dataGet = RcpApiService.getApi().cancelOrder(
                Dysso.getToken(), mOno);
        dataGet.register(new ObsCancelOrder());
        dataGet.execute();
    }

    /**
     * 完成订单
     */
    private void completeOrder() {
        HttpDataGet<CommonBean> dataGet = RcpApiService.getApi().confirmOrder(Dysso.getToken(), mOno);
        dataGet.register(new ObsCompleteOrder());
        dataGet.execute();
    }

    /***
     * 删除订单
     */
    private void deleteOrder() {
        HttpDataGet<CommonBean> dataGet =
                RcpApiService.getApi().deleteOrder(Dysso.getToken(), mOno);
        dataGet.register(new ObsDeleteOrder());
        dataGet.execute();
    }

    /**
     * Shows the shared loading dialog while the request runs; on success toasts, broadcasts the
     * cancel mark with the order number and closes this screen; on error toasts the server message
     * after the localized prefix.
     */
    class ObsCancelOrder extends ObserverAdapter<CommonBean> {

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(ActivityOrderDetail.this);
        }


        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_cancel_order_success));
            // Methods annotated with this mark, in the way $paidSuccess$ is for the paid mark,
            // receive the cancelled order number.
            HandleMsg.handleMark("order_cancel_2018.4.12", mOno);
            finish();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_cancel_order_error) + "：" + msg);
        }
    }


    /**
     * Same flow as ObsCancelOrder, with the complete mark and the confirm-order texts.
     */
    class ObsCompleteOrder extends ObserverAdapter<CommonBean> {

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(ActivityOrderDetail.this);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_confirm_order_success));
            HandleMsg.handleMark("order_complete_2018.4.12", mOno);
            finish();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_confirm_order_error) + "：" + msg);
        }
    }

    /**
     * Same flow as ObsCancelOrder, with the delete mark and the delete-order texts.
     */
    class ObsDeleteOrder extends ObserverAdapter<CommonBean> {

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(ActivityOrderDetail.this);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_delete_order_success));
            HandleMsg.handleMark("order_delete_2018.4.12", mOno);
            finish();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_delete_order_error) + "：" + msg);
        }
    }


    /**
     * Handles the order created by payAgain: when the response holds an order, loads the course
     * detail again and hands the new order number to ObsLoadDetail, which decides whether payment
     * can start; a missing order gets the same create-failure toast as an error. The loading
     * dialog appears only for that second request.
     */
    class ObsCreateOrder extends ObserverAdapter<CreateCourseOrderEntity> {

        @Override
        public void onNext(CreateCourseOrderEntity entity) {
            super.onNext(entity);
            if (entity.getData() != null && entity.getData().getOrder() != null) {
                String ono = entity.getData().getOrder().getOno();
                HttpDataGet<NewlyCourseDetailBean> dataGet =
                        RcpApiService.getApi().loadCourseDetail(
                                Dysso.getToken(), mSnapshot.getCid());
                dataGet.register(new ObsLoadDetail(ono));
                dataGet.execute();
            } else {
                CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_create_order_error));
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_create_order_error) + "：" + msg);
        }
    }

    /**
     * Pays the existing order: the course detail is loaded first so ObsLoadDetail can check
     * registration and course status before opening payment with mOno.
     */
    private void pay() {
        HttpDataGet<NewlyCourseDetailBean> httpDataGet =
                RcpApiService.getApi().loadCourseDetail(Dysso.getToken(), mSnapshot.getCid());
        httpDataGet.register(new ObsLoadDetail(mOno));
        httpDataGet.execute();
    }

    /**
     * Creates a fresh order from the snapshot's course id and id; the new order number comes back
     * through ObsCreateOrder.
     */
    private void payAgain() {
        HttpDataGet<CreateCourseOrderEntity> httpDataGet =
                RcpApiService.getApi().createCourseOrder(mSnapshot.getCid(), Dysso.getToken(),
                        mSnapshot.getId());
        httpDataGet.register(new ObsCreateOrder());
        httpDataGet.execute();
    }

    /**
     * Gates payment on the freshly loaded course detail; only a course whose status is not 200,
     * 300, 400 or 500 and whose joinMode is 0 reaches startOrderPay.
     */
    class ObsLoadDetail extends ObserverAdapter<NewlyCourseDetailBean> {
        private String ono;

        public ObsLoadDetail(String ono) {
            // A null order number becomes an empty string, so startOrderPay never passes null to
            // setOrderNumber.
            this.ono = ono == null ? "" : ono;
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading(ActivityOrderDetail.this);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoading();
        }

        @Override
        public void onNext(NewlyCourseDetailBean newlyCourseDetailBean) {
            super.onNext(newlyCourseDetailBean);

            if (newlyCourseDetailBean.getData() != null) {
                // attrs.open.pause_join 为 1 时暂停报名
                if (newlyCourseDetailBean.data.getCrs() != null) {
                    if (newlyCourseDetailBean.data.getCrs().getAttrs() != null) {
                        if (newlyCourseDetailBean.data.getCrs().getAttrs().getOpen() != null) {
                            if (newlyCourseDetailBean.data.getCrs().getAttrs().getOpen().getPauseJoin() == 1) {
                                // With pause_join at 1, a user without a valid session is stopped;
                                // a signed-in user passes only when joinMode is 10, and then
                                // reaches the repeat-payment toast below rather than payment.
                                if (!Dysso.isSessionValid()) {
                                    ToastUtil.toastShort(getString(R.string.rcp_order_close_register));
                                    return;
                                } else {
                                    // 如果已经登录使用下面的鉴权
                                    Dysso.createInstance(ActivityOrderDetail.this); //创建一个实例

                                    if (Dysso.isSessionValid() && newlyCourseDetailBean.data.joinMode != 10) {
                                        ToastUtil.toastShort(getString(R.string.rcp_order_close_register));
                                        return;
                                    }
                                }

                            }
                        }
                    }
                }

                NewlyCourseDetailBean.CourseData courseBean = newlyCourseDetailBean.getData();
                if (courseBean == null) {
                    ToastUtil.toastShort(getString(R.string.rcp_order_load_order_info_error));
                } else {
                    int status = courseBean.getStatus();
                    // Example: status 400 shows the disabled toast and stops; any status other
                    // than 200, 300, 400 or 500 falls through to the joinMode checks.
                    switch (status) {
                        case 200:
                        case 500: // 商品已下架
                        case 300: {
                            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_course_lower_shelf));
                        }
                        break;

                        case 400: {
                            //冻结
                            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_course_disable));
                        }
                        break;

                        default: {
                            // joinMode 10 gives the repeat-pay toast, above 10 the teacher toast,
                            // and 0 starts payment; negative values and 1 to 9 do nothing.
                            if (courseBean.joinMode == 10) {
                                CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_repeat_pay));

                            } else if (courseBean.joinMode > 10) {
                                CToastUtil.toastShort(H.CTX, getString(R.string.rcp_order_you_is_teacher));

                            } else if (courseBean.joinMode == 0) {
                                startOrderPay(newlyCourseDetailBean, ono);
                            }
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Feeds the order response into setData; its error and completion overrides add nothing beyond
     * the adapter.
     */
    class OrderObs extends ObserverAdapter<FindOrder> {

        @Override
        public void onNext(FindOrder findOrder) {
            super.onNext(findOrder);
            setData(findOrder);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }

    /**
     * Fills the screen in stages and returns silently at the first missing piece: response data,
     * order, non-empty items, the first item's snapshot key, the matching map entry and its inner
     * snapshot. Fields assigned before the stop keep their new values while the views keep their
     * previous text.
     */
    private void setData(FindOrder findOrder) {
        if (findOrder == null || findOrder.getData() == null) {
            return;
        }
        mFindOrder = findOrder;
        mOrder = mFindOrder.getData().getOrder();

        if (mOrder == null || mOrder.getItems() == null || mOrder.getItems().isEmpty()) {
            return;
        }
        // Only the first item is shown; its snapshot field is a key into the response's snapshot
        // map.
        mItem = mOrder.getItems().get(0);

        // 快照
        if (mItem.getSnapshot() == null) {
            return;
        }

        Map<String, FindOrder.DataBean.SnapshotBeanX> snapShot = mFindOrder.getData().getSnapshot();
        FindOrder.DataBean.SnapshotBeanX s = snapShot.get(mItem.getSnapshot());
        if (s == null) {
            return;
        }
        mSnapshot = s.getSnapshot();
        if (mSnapshot == null) {
            return;
        }
        // Status and order number are set only after every snapshot check passes, together with
        // the view text below.
        mStatus = mOrder.getStatus();
        mOno = mOrder.getOno();

        String buyerOrSellerName = getName();
        // A missing order number shows "#"; unset create or pay times show "- -" through
        // formatTimeHours.
        String orderNumber = mOrder.getOno() == null ? "#" : mOrder.getOno();
        String createTime = formatTimeHours(mOrder.getCreate_time());
        String payTime = formatTimeHours(mOrder.getPay_time());
        String courseName = mItem.getP_name() == null ? "" : mItem.getP_name();
        String activityName = mSnapshot.getTitle() == null ? "" : mSnapshot.getTitle();
        String activityTime = getActivityTime(mSnapshot.getStartTime(), mSnapshot.getEndTime());
        String price = mSnapshot.getPrice() + "";
        String trainTime = getDuration(mSnapshot.getDuration());
        String content = mSnapshot.getDesc() == null ? "" : mSnapshot.getDesc();

        // The label names the counterpart: a buyer sees the seller label, a seller the buyer
        // label, matching getName.
        mTvBuyerOrSeller.setText(!mIsBuyer ? "买      家" : "卖      家");
        mTvBuyerOrSellerName.setText(buyerOrSellerName);
        mTvOrderNumber.setText(orderNumber);
        mTvCreateTime.setText(createTime);
        mTvPayTime.setText(payTime);
        mTvCourseName.setText(courseName);
        mTvActivityName.setText(activityName);
        mTvActivityTime.setText(activityTime);
        mTvActivityPrice.setText(price);
        mTvTrainTime.setText(trainTime);
        mTvContent.setText(content);

        updateStatusView(mIsBuyer);
    }

    /**
     * Looks up the counterpart's uid in the response's users map and returns that user's name, or
     * an empty string when the uid, the map or the entry is missing.
     */
    private String getName() {

        FindOrder.DataBean data = mFindOrder.getData();
        String uid = "";
        if (!mIsBuyer) {//如果不是买家，则获取买家id
            uid = data.getOrder().getBuyer();
        } else {
            uid = data.getOrder().getSeller();
        }

        if (TextUtils.isEmpty(uid) || mFindOrder.getData().getUsers() == null) {
            return "";
        } else {
            NewUserData.Data.Usr usr = mFindOrder.getData().getUsers().get(uid);
            return usr == null ? "" : usr.getName();
        }
    }

    // 时长
    private String getDuration(long time) {
        // Treats time as milliseconds truncated to whole days, then picks the largest unit that
        // divides evenly: 730 days gives "2年", 60 days "2月", 14 days "2周", 10 days "10天"; anything
        // under one day gives "不限".
        long day = time / 1000 / 60 / 60 / 24;
        if ((time == 0) || (day == 0)) {
            return "不限";
        }
        if (day % 365 == 0) {
            return (day / 365) + "年";
        } else if (day % 30 == 0) {
            return (day / 30) + "月";
        } else if (day % 7 == 0) {
            return (day / 7) + "周";
        } else {
            return day + "天";
        }

    }

    /**
     * Zero marks an open end: both zero give a single no_deadline text, otherwise each side is a
     * yyyy-MM-dd date or no_deadline, joined by " - ".
     */
    private String getActivityTime(long startTime, long endTime) {
        if ((startTime == 0) && (endTime == 0)) {
            return getString(R.string.no_deadline);
        } else {
            String start;
            String end;
            if (startTime == 0) {
                start = getString(R.string.no_deadline);
            } else {
                start = formatTime(startTime);
            }

            if (endTime == 0) {
                end = getString(R.string.no_deadline);
            } else {
                end = formatTime(endTime);
            }
            return start + " - " + end;
        }
    }


    private String formatTime(long time) {
        // getActivityTime handles zero before calling, so this empty result never reaches the
        // activity time text.
        if (time == 0) {
            return "";
        }
        Date date = new Date();
        if (mDateFormat == null) {
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        date.setTime(time);
        return mDateFormat.format(date);
    }

    private String formatTimeHours(long time) {
        // Zero stands for an unset create or pay time.
        if (time == 0) {
            return "- -";
        }
        Date date = new Date();
        if (mDateFormatHours == null) {
            mDateFormatHours = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        date.setTime(time);
        return mDateFormatHours.format(date);
    }

    /**
     * 根据购买还是卖出更新详情状态
     *
     * @param isBuyer true 买家  false 卖家
     */
    private void updateStatusView(boolean isBuyer) {
        /* 更新上方状态图标 */

        setTopStatus(isBuyer);
        /* 更新底部按钮 */

        setBottomStatus(isBuyer);
    }

    /**
     * Status picks the header image: 100 and 300 differ by role, 500 uses the success image, and
     * 200 and any unlisted status, 600 included, use the closed image.
     */
    private void setTopStatus(boolean isBuyer) {
        // 设置顶部状态图标
        int imgId;
        switch (mStatus) {
            case 100: {
                imgId = isBuyer ? R.drawable.rcp_img_order_obligation :
                        R.drawable.rcp_img_order_wait_pay;
            }
            break;

            case 200: {
                imgId = R.drawable.img_transaction_detail_closed;
            }
            break;

            case 300: {
                imgId = isBuyer ? R.drawable.rcp_img_order_confirmation :
                        R.drawable.rcp_img_order_wait_confirm;
            }
            break;

            case 500: {
                imgId = R.drawable.img_transaction_detail_success;
            }
            break;

            default: {
                imgId = R.drawable.img_transaction_detail_closed;
            }
            break;
        }
        mSdvOrderStatus.setImageResource(imgId);
    }

    /**
     * Only buyers get the buttons made visible; both are shown again on every call, then 300 and
     * 500 hide bt2, and statuses outside the switch keep both buttons with their current text.
     */
    private void setBottomStatus(boolean isBuyer) {
        // 设置底部按钮状态，只有买家显示
        if (isBuyer) {
            mllBottom.setVisibility(View.VISIBLE);
            mBt1.setVisibility(View.VISIBLE);
            mBt2.setVisibility(View.VISIBLE);
            switch (mStatus) {
                case 100: {
                    // 未付款
                    mBt1.setText("取消订单");
                    mBt2.setText("立即付款");
                }
                break;

                case 200:
                case 600: {
                    mBt1.setText("删除订单");
                    mBt2.setText("再次购买");
                }
                break;

                case 300: {
                    mBt1.setText("完成订单");
                    mBt2.setVisibility(View.GONE);
                }
                break;

                case 500: {
                    mBt1.setText("删除订单");
                    mBt2.setVisibility(View.GONE);
                }
                break;
            }

        }
    }

    /**
     * 支付订单流程
     */
    private void startOrderPay(NewlyCourseDetailBean bean, String ono) {

        // Uses the first course image, so the course's image list must be non-empty; price and
        // access id come from the order's snapshot, not the current course.
        String courseId = bean.data.crs.getId();
        double price = mSnapshot.getPrice();
        String accessTid = mSnapshot.getId();
        String accessName = bean.data.crs.getTitle();
        String imgUrl = bean.data.crs.getImgs().get(0);

        OrderCourse orderCourse = new OrderCourse(
                Dysso.getUid(), "", courseId, accessName,
                price, Dysso.getToken(), bean.data.getCrs().type, 0,
                CourseStudyImpl.get(bean.data.getCrs()), false, accessTid);
        // The existing mOno when called from pay, or the new order number when the flow started in
        // payAgain.
        orderCourse.setOrderNumber(ono);
        // The snapshot is copied into the Activity type by a JSON round trip, so values carry over
        // only where the JSON field names match.
        String s = GsonUtil.toJson(mSnapshot);
        NewlyCourseDetailBean.CourseData.Activity act = GsonUtil.fromJson(s,
                NewlyCourseDetailBean.CourseData.Activity.class);
        Intent intent = OrderVerifyActivity.getStartIntent(ActivityOrderDetail.this, accessName, imgUrl, act, orderCourse, true);
        startActivity(intent);
    }

    /**
     * Runs on the main thread for the paid mark, per its annotations; reloading through initData
     * refreshes status, header image and buttons after payment.
     */
    @Mark("order_paid_2018.4.19")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $paidSuccess$(String non) {
        // 支付成功
        initData(); // 成功后刷新页面
    }

    /**
     * One dialog, created on first use with this activity as context and shared by every request
     * observer.
     */
    private LoadingDialog mLoadingDialog;

    private void showLoading(Context context) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context, "");
        }

        // The check keeps overlapping requests from showing it twice; hideLoading likewise
        // dismisses only a showing dialog.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Order number from the last setData; null until then, and passed to the cancel, confirm and
     * delete requests and to ObsLoadDetail.
     */
    private String mOno;
}
