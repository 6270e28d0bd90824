/*
 * Shows the details of one wallet transaction, identified by the tid extra. onCreate binds the
 * views, wires the clicks, then init fetches a FindOrder through a single HttpDataGet.
 * TransactionObs stores the response in mFindTrade and renders it: setData sets the status icon,
 * then fills the numbered rows according to the trade type, and judgeIsBuy decides whether the
 * second button is enabled. The buttons and the contact row read their values from mFindTrade when
 * clicked. Cancel and confirm requests go through OrderActionObs, which patches the stored status,
 * posts the refresh mark and renders the stored data again.
 */
package com.dy.rcp.activity.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.activity.wallet.bean.FindOrder;
import com.dy.rcp.activity.wallet.bean.SuccessBean;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.fragment.ActivityDetailFragment;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Description 这个页面是可以进入到[交易详情页面]
 */
public class TransactionDetailsActivity extends BaseActivity implements  View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String VALUE_TID = "tid";

    /**
     * Bound from the launch extras under VALUE_TID and sent to findTrade in init, so the page
     * expects to be started with an intent from getJumpIntent.
     */
    @BundleBind(VALUE_TID)
    private String mTid;

    /**
     * The one detail request. It is created in init and re-executed by onRefresh and
     * $handleBuySuccess$, so those two must not run before init has assigned it.
     */
    private HttpDataGet<FindOrder> mDataGet;

    private KxToolbar mToolbar;
    /**
     * Rows 2 to 13 share one child layout (tvName, tvDes, line). Each trade type relabels, fills
     * or hides them differently.
     */
    private View mLayout2;
    private View mLayout3;
    private View mLayout4;
    private View mLayout5;
    private View mLayout6;
    private View mLayout7;
    private View mLayout8;
    private View mLayout9;
    private View mLayout10;
    private View mLayout11;
    private View mLayout12;
    private View mLayout13;
    private TextView mTvName2;
    private TextView mTvDes2;
    private View mLine2;
    private TextView mTvName3;
    private TextView mTvDes3;
    private View mLine3;
    private TextView mTvName4;
    private TextView mTvDes4;
    private View mLine4;
    private TextView mTvName5;
    private TextView mTvDes5;
    private View mLine5;
    private TextView mTvName6;
    private TextView mTvDes6;
    private View mLine6;
    private ImageView mImgAction6;
    private TextView mTvName7;
    private TextView mTvDes7;
    private View mLine7;
    private TextView mTvName8;
    private TextView mTvDes8;
    private View mLine8;
    private TextView mTvName9;
    private TextView mTvDes9;
    private View mLine9;
    private SimpleDraweeView mImgIcon9;
    private TextView mTvName10;
    private TextView mTvDes10;
    private View mLine10;
    private TextView mTvName11;
    private TextView mTvDes11;
    private View mLine11;
    private TextView mTvName12;
    private TextView mTvDes12;
    private View mLine12;
    private TextView mTvName13;
    private TextView mTvDes13;
    private View mLine13;
    /**
     * Contact row; its click opens a chat with the order's buyer (see clickIm).
     */
    private View mLayoutIm;

    /**
     * Header status icon; updateStatusView sets its image from the trade status and type.
     */
    private SimpleDraweeView iv_status;

    /**
     * mBt1 cancels the order. mBt2 pays when the trade status is 100 and otherwise confirms (see
     * onClick).
     */
    private Button mBt1;
    private Button mBt2;

    /**
     * Holds the two buttons; zcStatus shows it only for statuses 100 and 300, and txStatus hides
     * it.
     */
    private View mBottomLayout;

    private KxDataCommonView mCommonView;

    /**
     * Last response from the detail request. onClick, pay and judgeIsBuy read it, and
     * OrderActionObs changes its trade status in place before rendering it again.
     */
    private FindOrder mFindTrade;

    /**
     * Created lazily by formatTime and formatTimeHours. Both write into the shared mDate, so
     * creating either formatter replaces mDate.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mDateFormatHours;

    private Date mDate;
    /**
     * Header block; zcStatus and txStatus hide it.
     */
    private View mHeadParentLayout;

    /**
     * Created on first use by showProgressDialog and reused for every cancel or confirm request.
     */
    private ProgressDialog mDialog;

    /**
     * 进入当前页面
     * @param ctx ctx
     * @param tid tid
     * @return intent
     */
    public static Intent getJumpIntent(Context ctx, String tid) {
        // Only the tid is passed; everything else shown on the page comes from the network
        // response.
        Intent intent = new Intent(ctx, TransactionDetailsActivity.class);
        intent.putExtra(VALUE_TID, tid);
        return intent;
    }



    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // The order matters: initView must find the views before initListener attaches clicks to
        // them, and init starts the request whose callbacks write into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);

        initView();
        initListener();
        init();
    }

    /**
     * 寻找子view
     */
    private void initView() {
        // Each row inflates the same child ids, so children are looked up inside their own row
        // layout. A lookup on the activity would return only the first row's tvName.
        mToolbar = (KxToolbar) findViewById(R.id.kxToolbar);
        mLayout2 = findViewById(R.id.layout2);
        mLayout3 = findViewById(R.id.layout3);
        mLayout4 = findViewById(R.id.layout4);
        mLayout5 = findViewById(R.id.layout5);
        mLayout6 = findViewById(R.id.layout6);
        mLayout7 = findViewById(R.id.layout7);
        mLayout8 = findViewById(R.id.layout8);
        mLayout9 = findViewById(R.id.layout9);
        mLayout10 = findViewById(R.id.layout10);
        mLayout11 = findViewById(R.id.layout11);
        mLayout12 = findViewById(R.id.layout12);
        mLayout13 = findViewById(R.id.layout13);

        iv_status = (SimpleDraweeView) findViewById(R.id.iv_transaction_detail_status);

        mTvName2 = (TextView) mLayout2.findViewById(R.id.tvName);
        mTvDes2 = (TextView) mLayout2.findViewById(R.id.tvDes);
        mLine2 = mLayout2.findViewById(R.id.line);

        mTvName3 = (TextView) mLayout3.findViewById(R.id.tvName);
        mTvDes3 = (TextView) mLayout3.findViewById(R.id.tvDes);
        mLine3 = mLayout3.findViewById(R.id.line);

        mTvName4 = (TextView) mLayout4.findViewById(R.id.tvName);
        mTvDes4 = (TextView) mLayout4.findViewById(R.id.tvDes);
        mLine4 = mLayout4.findViewById(R.id.line);

        mTvName5 = (TextView) mLayout5.findViewById(R.id.tvName);
        mTvDes5 = (TextView) mLayout5.findViewById(R.id.tvDes);
        mLine5 = mLayout5.findViewById(R.id.line);

        mTvName6 = (TextView) mLayout6.findViewById(R.id.tvName);
        mTvDes6 = (TextView) mLayout6.findViewById(R.id.tvDes);
        mLine6 = mLayout6.findViewById(R.id.line);
        // Only row 6 has the action arrow, which srStatus shows when it makes the row open the
        // course page.
        mImgAction6 = (ImageView) mLayout6.findViewById(R.id.imgAction);

        mTvName7 = (TextView) mLayout7.findViewById(R.id.tvName);
        mTvDes7 = (TextView) mLayout7.findViewById(R.id.tvDes);
        mLine7 = mLayout7.findViewById(R.id.line);

        mTvName8 = (TextView) mLayout8.findViewById(R.id.tvName);
        mTvDes8 = (TextView) mLayout8.findViewById(R.id.tvDes);
        mLine8 = mLayout8.findViewById(R.id.line);

        mTvName9 = (TextView) mLayout9.findViewById(R.id.tvName);
        mTvDes9 = (TextView) mLayout9.findViewById(R.id.tvDes);
        mLine9 = mLayout9.findViewById(R.id.line);
        // Only row 9 has an icon; srStatus toggles it next to the price.
        mImgIcon9 = (SimpleDraweeView) mLayout9.findViewById(R.id.imgIcon);

        mTvName10 = (TextView) mLayout10.findViewById(R.id.tvName);
        mTvDes10 = (TextView) mLayout10.findViewById(R.id.tvDes);
        mLine10 = mLayout10.findViewById(R.id.line);
        mTvName11 = (TextView) mLayout11.findViewById(R.id.tvName);
        mTvDes11 = (TextView) mLayout11.findViewById(R.id.tvDes);
        mLine11 = mLayout11.findViewById(R.id.line);
        mTvName12 = (TextView) mLayout12.findViewById(R.id.tvName);
        mTvDes12 = (TextView) mLayout12.findViewById(R.id.tvDes);
        mLine12 = mLayout12.findViewById(R.id.line);
        mTvName13 = (TextView) mLayout13.findViewById(R.id.tvName);
        mTvDes13 = (TextView) mLayout13.findViewById(R.id.tvDes);
        mLine13 = mLayout13.findViewById(R.id.line);

        mLayoutIm = findViewById(R.id.layoutIm);
        mBt1 = (Button) findViewById(R.id.bt1);
        mBt2 = (Button) findViewById(R.id.bt2);

        mBottomLayout = findViewById(R.id.bottomLayout);

        mCommonView = (KxDataCommonView) findViewById(R.id.commonView);

        mHeadParentLayout = findViewById(R.id.headParentLayout);
    }

    /**
     * 初始化需要的Listener
     */
    private void initListener() {
        // All three clickable views go to the shared onClick, which branches on the view id.
        mBt1.setOnClickListener(this);
        mBt2.setOnClickListener(this);
        mLayoutIm.setOnClickListener(this);
    }

    private void init() {

        // The loading state is shown before anything is fetched. The common view is registered
        // with the request before execute, so it is attached before any result can arrive.
        mCommonView.showLoading();


        // Builds the request from the configured URL, the bound tid and the current token. The
        // observer is registered before execute so the first result reaches TransactionObs.
        mDataGet = RcpApiService.getApi().findTrade(Config.getFindTrade(), mTid, Dysso.getToken());
        mDataGet.register(new TransactionObs());

        mCommonView.register(mDataGet, null);

        mDataGet.execute();

    }


    @Override
    public void onClick(View v) {
        // Every click reads the order number, trade status and buyer id from mFindTrade by slash
        // paths, whichever button was pressed.
        int id = v.getId();
        final String onoPath = "data/order/ono";
        final String statusPath = "data/trade/status";
        final String ownerIdPath = "data/order/buyer";
        String ono = (String) ObjectValueUtil.getInstance().getValueObject(mFindTrade, onoPath);
        Object statusValue = ObjectValueUtil.getInstance().getValueObject(mFindTrade, statusPath);
        // A missing status becomes 0. For bt2 that is not 100, so it takes the confirm branch; a
        // status of 100 takes the pay branch.
        int status = statusValue == null ? 0 : (int) statusValue;
        String ownerId = (String) ObjectValueUtil.getInstance().getValueObject(mFindTrade, ownerIdPath);
        if (id == R.id.layoutIm) {
            // 点击联系对方
            clickIm(ownerId);
        } else if (id == R.id.bt1) {
            // 取消订单
            cancelOrder(ono);
        } else if (id == R.id.bt2) {
            if (status == 100) {
                // 待支付
                pay(ono);
            } else {
                // 确认订单
                confirmService(ono);
            }
        }
    }

    /**
     * 确认课程订单
     *
     * @param ono
     */
    private void confirmService(String ono) {
        // Confirms the order by its number. OrderActionObs(false) reports success and sets the
        // stored trade status to 500.
        HttpDataGet<SuccessBean> dataGet = RcpApiService.getApi().confirmOrder(Config.getConfirmOrder(), ono,Dysso.getToken());
        dataGet.register(new OrderActionObs(false));
        dataGet.execute();
    }

    /**
     * 跳转支付
     * @param ono
     */
    private void pay(String ono) {
        // Defaults used when data is missing: order type "10", zero seats and no direct entry to
        // study are fixed. Course name, image and snapshot id come from the first order item.
        String snaId = "";
        String courseName = "";
        float price = 0;
        float viableMoney = 0f;
        String type = "10";
        String sellerId = "";
        String courseId = "";
        String courseImgUrl = "";
        int seatsTotalNum = 0;
        boolean isEnterStudy = false;
        String linkId = "";
        String actid = "";
        // Each level is checked before it is read. If any level is missing, snaId stays empty and
        // the final else shows the load-error toast.
        if (mFindTrade != null && mFindTrade.getData() != null ) {
            viableMoney = mFindTrade.getData().getViableMoney();
            if (mFindTrade.getData().getOrder() != null) {
                sellerId = mFindTrade.getData().getOrder().getSeller();
                if (mFindTrade.getData().getOrder().getItems() == null) {
                } else {
                    List<FindOrder.DataBean.OrderBean.ItemsBean> items = mFindTrade.getData().getOrder().getItems();
                    if (items.isEmpty()) {
                    } else {
                        FindOrder.DataBean.OrderBean.ItemsBean item = mFindTrade.getData().getOrder().getItems().get(0);
                        snaId = item.getSnapshot();
                        courseName = item.getP_name();
                        courseImgUrl = item.getP_img();
                    }
                }
            }
        }


        // snaId is only set inside the block above, where mFindTrade and its data were checked, so
        // dereferencing them here cannot meet a null.
        if (!TextUtils.isEmpty(snaId)) {
            // All three failure branches (no snapshot map, no entry for snaId, entry without a
            // snapshot) show the same toast and do not navigate.
            if (mFindTrade.getData().getSnapshot() != null) {
                FindOrder.DataBean.SnapshotBeanX sna =
                        mFindTrade.getData().getSnapshot().get(snaId);

                if (sna != null && sna.getSnapshot() != null) {
                    FindOrder.DataBean.SnapshotBeanX.SnapshotBean snapshot = sna.getSnapshot();

                    // 课程id
                    courseId = snapshot.getCid();
                    // 价格
                    price = snapshot.getPrice();
                    // 商品id　即活动ID
                    actid = snapshot.getId();

                    if (snapshot.getExt() != null) {
                        // 推荐老师
                        linkId = snapshot.getExt().getTextAid();
                    }

                    // 初始化学习历史数据
                    CourseStudyImpl csi = new CourseStudyImpl();
                    // The study record is built from values already collected: the course id from
                    // the snapshot, the name from the item, the seller as the teacher and the
                    // referral id from the snapshot extension.
                    csi.setDetailUrl("");

                    csi.setSource(null);

                    csi.setId(courseId);
                    // 课程名称
                    csi.setTitle(courseName);
                    // 老师id
                    csi.setUid(sellerId);
                    // 老师推荐id
                    csi.setAid(linkId);

                    // The first argument is the wallet's available money from the response, and
                    // the user id and token come from Dysso. The price is set again after
                    // construction with the snapshot price.
                    OrderCourse orderCourse = new OrderCourse(viableMoney,
                            Dysso.getUid(), "",
                            courseId, courseName, price, Dysso.getToken(), type, seatsTotalNum, csi, isEnterStudy, actid);

                    orderCourse.setOrderNumber(ono);
                    orderCourse.setPrice(price);

                    // The snapshot becomes the course activity type through a JSON round trip, so
                    // only fields whose serialized names match between the two classes carry over.
                    String json = GsonUtil.toJson(snapshot);
                    NewlyCourseDetailBean.CourseData.Activity actInfo = GsonUtil.fromJson(json, NewlyCourseDetailBean.CourseData.Activity.class);

                    // Opens order verification with the existing order number attached, so payment
                    // continues this order.
                    Intent intent = OrderVerifyActivity.getStartIntent(this, courseName, courseImgUrl, actInfo, orderCourse, false);
                    startActivity(intent);
                } else {
                    ToastUtil.toastShort(getString(R.string.loadCourseInfoError));
                }
            } else {
                ToastUtil.toastShort(getString(R.string.loadCourseInfoError));
            }
        } else {
            ToastUtil.toastShort(getString(R.string.loadCourseInfoError));
        }
    }



    /**
     * 取消订单
     *
     * @param ono
     */
    private void cancelOrder(String ono) {

        // Cancels the order by its number. OrderActionObs(true) reports success and sets the
        // stored trade status to 200.
        HttpDataGet<SuccessBean> dataGet = RcpApiService.getApi().cancelOrder(Config.getCancelOrder(), ono, Dysso.getToken());
        dataGet.register(new OrderActionObs(true));
        dataGet.execute();
    }

    /**
     * 点击联系对方
     *
     * @param ownerId
     */
    private void clickIm(String ownerId) {
        // ownerId is read from the order's buyer path in onClick. An empty or null id shows a
        // toast instead of opening the chat.
        if (!TextUtils.isEmpty(ownerId)) {
            IM.chat(TransactionDetailsActivity.this, ownerId);
        } else {
            SToastUtil.toastShort(getString(R.string.loadContactInfoError));
        }
    }



    /**
     * @param findTrade
     */
    private void setData(FindOrder findTrade) {

        // A null response or missing data leaves the page as it is.
        if (findTrade == null) {
            return;
        }
        if (findTrade.getData() == null) {
            return;
        }

        FindOrder.DataBean.TradeBean trade = findTrade.getData().getTrade();
        // A missing trade becomes an empty bean, so type and status take the bean's defaults. A
        // type that matches none of the branches below fills no rows.
        if (trade == null) {
            trade = new FindOrder.DataBean.TradeBean();
        }
        int type = trade.getType();
        int status = trade.getStatus();

        // The header icon is set first, from status and type, before the rows are filled for the
        // type.
        updateStatusView(status, type);

        // Type 200 is spending, 100 is recharge, 500 is withdrawal and 300 is income, as the
        // branch comments say. Any other type leaves the rows as they are.
        if (type == 200) {
            // 支出的情况
            zcStatus(findTrade);
        } else if (type == 100) {
            // 充值的情况
            czStatus(findTrade);
        } else if (type == 500) {
            // 提现的情况
            txStatus(findTrade);
        } else if (type == 300) {
            // 收入的情况
            srStatus(findTrade);
        }
    }

    /**
     * Returns the snapshot id of the first order item, or "" when there are no items. The order
     * itself must not be null.
     */
    private String getSnaId(FindOrder.DataBean.OrderBean order) {
        String snaId = "";
        if (order.getItems() != null && !order.getItems().isEmpty()) {
            snaId = order.getItems().get(0).getSnapshot();
        }
        return snaId;
    }

    /**
     * @param findTrade
     */
    private void srStatus(FindOrder findTrade) {
        // Income view: the buyer, order number, times, course and activity rows are filled, and
        // rows 12 and 13 are hidden.
        mToolbar.setTitle(getString(R.string.incomeDetail));

        FindOrder.DataBean data = findTrade.getData();
        if (data == null) {
            data = new FindOrder.DataBean();
        }
        FindOrder.DataBean.TradeBean trade = data.getTrade();
        FindOrder.DataBean.OrderBean order = data.getOrder();
        FindOrder.DataBean.SnapshotBeanX.SnapshotBean snapshot = null;
        FindOrder.DataBean.SnapshotBeanX sna = null;
        if (order == null) {
            order = new FindOrder.DataBean.OrderBean();
        }
        // Any missing data, order, snapshot entry or item is replaced by an empty bean, so the
        // getters below return defaults instead of meeting nulls.
        if (data.getSnapshot() != null) {
            String snaId = getSnaId(order);
            sna = data.getSnapshot()
                    .get((Object) snaId);

            if (sna != null) {
                snapshot = sna.getSnapshot();
            }
        }

        if (sna == null) {
            sna = new FindOrder.DataBean.SnapshotBeanX();
        }
        if (snapshot == null) {
            snapshot = new FindOrder.DataBean.SnapshotBeanX.SnapshotBean();
        }
        FindOrder.DataBean.OrderBean.ItemsBean item = null;
        if (order.getItems() == null || order.getItems().isEmpty()) {
            item = new FindOrder.DataBean.OrderBean.ItemsBean();
        } else {
            item = order.getItems().get(0);
        }
        // The first item's product id; it becomes the course id opened by the row 6 click.
        String cid = item.getP_id();
        if (trade == null) {
            trade = new FindOrder.DataBean.TradeBean();
        }
        if (order == null) {
            order = new FindOrder.DataBean.OrderBean();
        }

        mTvName2.setText(getString(R.string.buyers));
        mTvDes2.setText(getTargetUserName(findTrade));
        mTvName3.setText(getString(R.string.orderNumber));
        // Shows "#" when the order has no number.
        mTvDes3.setText(order.getOno() == null ? "#" : order.getOno());
        mTvName4.setText(getString(R.string.createTime));
        mTvDes4.setText(formatTimeHours(order.getCreate_time()));
        mTvName5.setText(getString(R.string.payTime));
        // formatTimeHours returns "" for a pay time of 0. The check further down uses that empty
        // text to hide the pay-time row.
        String payTime = formatTimeHours(order.getPay_time());
        mTvDes5.setText(payTime);

        String courseName = item.getP_name() == null ? "" :  item.getP_name();
        mTvName6.setText(getString(R.string.courseName));
        mTvDes6.setText(courseName);
        mTvName7.setText(getString(R.string.activityName));
        mTvDes7.setText(snapshot.getTitle() == null ? "" : snapshot.getTitle());
        mTvName8.setText(getString(R.string.activityTimer));
        mTvDes8.setText(getActivityTime(snapshot.getStartTime(), snapshot.getEndTime()));
        mTvName9.setText(getString(R.string.activityPrice));
        if (trade != null && trade.getType() == 500) {
            // 提现
            mTvDes9.setText(order.getPrice() + "");
            mImgIcon9.setVisibility(View.VISIBLE);
        } else {
            mTvDes9.setText("￥" + order.getPrice());
            mImgIcon9.setVisibility(View.GONE);
        }
        mTvName10.setText(getString(R.string.lengthOfTraining));
        // The snapshot duration is turned into text by ActivityDetailFragment's static helper.
        mTvDes10.setText(ActivityDetailFragment.getActivityTime(snapshot.getDuration()));
        mTvName11.setText(getString(R.string.activityContent));
        String activity = snapshot.getDesc() == null ? "" : snapshot.getDesc();
        // An empty description hides row 11 and the line under row 10. Otherwise the full text is
        // shown without a line limit, and row 11's own line is hidden.
        if (TextUtils.isEmpty(activity)) {
            mLayout11.setVisibility(View.GONE);
            mLine10.setVisibility(View.GONE);
        } else {
            mLayout11.setVisibility(View.VISIBLE);
            mTvDes11.setText(activity);
            mTvDes11.setMaxLines(Integer.MAX_VALUE);
            mLine10.setVisibility(View.VISIBLE);
            mLine11.setVisibility(View.GONE);
        }
        mLayout12.setVisibility(View.GONE);
        mLayout13.setVisibility(View.GONE);
        // For example, an unpaid order with pay_time 0 gets "" here, so row 5 and the line under
        // row 4 disappear. When paid, only row 5's own line is hidden.
        if (TextUtils.isEmpty(payTime)) {
            mLayout5.setVisibility(View.GONE);
            mLine4.setVisibility(View.GONE);
        } else {
            mLine5.setVisibility(View.GONE);
        }
        // Outside the teach theme, row 6 shows its arrow and opens the course detail. The listener
        // captures final copies of the course id and name.
        if (!ThemeUtil.isTeach(this)) {
            mImgAction6.setVisibility(View.VISIBLE);
            final String finalCid = cid;
            final String finalCourseName = courseName;
            mLayout6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(NewlyCourseDetailActivity.getIntent(TransactionDetailsActivity.this, finalCourseName, finalCid));
                }
            });
        }
    }



    /**
     * 获取出当前目标的用户名
     *
     * @param findTrade
     * @return
     */
    private String getTargetUserName(FindOrder findTrade) {
        // Looks up the order's buyer id in the response's user map. The result stays "" when the
        // order or map is missing, the id is empty, or the user is not in the map.
        String name = "";
        if (findTrade != null && findTrade.getData() != null && findTrade.getData().getOrder() != null) {
            String uid = findTrade.getData().getOrder().getBuyer();
            if (!TextUtils.isEmpty(uid) && findTrade.getData().getUsers() != null) {
                NewUserData.Data.Usr usr = findTrade.getData().getUsers().get(uid);
                name = usr == null ? "" : usr.getName();
            }
        }
        return name;
    }

    /**
     * @param findTrade
     */
    private void czStatus(FindOrder findTrade) {
        // Recharge view: the amount goes in row 4, the creation time in row 5 and the payment
        // method in row 13. All course-related rows are hidden.
        mToolbar.setTitle(getString(R.string.rechargeDetailIndex));
        FindOrder.DataBean data = findTrade.getData();
        if (data == null) {
            data = new FindOrder.DataBean();
        }
        FindOrder.DataBean.TradeBean trade = data.getTrade();
        FindOrder.DataBean.OrderBean order = data.getOrder();
        if (trade == null) {
            trade = new FindOrder.DataBean.TradeBean();
        }
        if (order == null) {
            order = new FindOrder.DataBean.OrderBean();
        }
        mTvName4.setText(getString(R.string.mentionPrice));
        mTvDes4.setText("￥" + order.getPrice());

        mTvName5.setText(getString(R.string.createTime));
        mTvDes5.setText(formatTimeHours(order.getCreate_time()));

        // getPayText returns "" for codes without a label, such as 0 or 300, and that hides row
        // 13.
        String pay = getPayText(order.getPay_type());

        if (TextUtils.isEmpty(pay)) {
            mLayout13.setVisibility(View.GONE);
        } else {
            mLayout13.setVisibility(View.VISIBLE);
            mTvName13.setText(getString(R.string.payStyle));
            mTvDes13.setText(pay);
        }

        mLayout2.setVisibility(View.GONE);
        mLayout3.setVisibility(View.GONE);
        mLayout6.setVisibility(View.GONE);
        mLayout7.setVisibility(View.GONE);
        mLayout8.setVisibility(View.GONE);
        mLayout9.setVisibility(View.GONE);
        mLayout10.setVisibility(View.GONE);
        mLayout11.setVisibility(View.GONE);
        mLayout12.setVisibility(View.GONE);
        mLine5.setVisibility(View.GONE);

        mLine13.setVisibility(View.GONE);
    }

    /**
     * @param findTrade
     */
    private void txStatus(FindOrder findTrade) {
        // Withdrawal view: the header, the course rows and the buttons are hidden. The amount goes
        // in row 11 and the creation time in row 12.
        mToolbar.setTitle(getString(R.string.detailsOfThePresentIndex));
        FindOrder.DataBean data = findTrade.getData();
        if (data == null) {
            data = new FindOrder.DataBean();
        }
        FindOrder.DataBean.TradeBean trade = data.getTrade();
        if (trade == null) {
            trade = new FindOrder.DataBean.TradeBean();
        }
        String msg = "";
        // The message is read only when the trade carries an info object; otherwise it stays "".
        if (trade.getInfo() != null) {
            msg = trade.getInfo().getMsg();
        }
        int status = trade.getStatus();
        mHeadParentLayout.setVisibility(View.GONE);
        mTvName11.setText(getString(R.string.amountOfCashRaised));
        mTvDes11.setText(trade.getPrice() + "");
        mTvName12.setText(getString(R.string.createTime));
        mTvDes12.setText(formatTimeHours(trade == null ? 0 : trade.getCreateTime()));
        // Row 13 shows the trade's message only when the status is 600 and a message exists.
        // Otherwise row 13 and the line under row 12 are hidden.
        if (status == 600 && !TextUtils.isEmpty(msg)) {
            mTvName13.setText(getString(R.string.infoError));
            mTvDes13.setText(msg);
            mLayout13.setVisibility(View.VISIBLE);
            mLine13.setVisibility(View.GONE);
            mLine12.setVisibility(View.VISIBLE);
            mTvDes13.setMaxLines(Integer.MAX_VALUE);
        } else {
            mLayout13.setVisibility(View.GONE);
            mLine12.setVisibility(View.GONE);
        }

        mBottomLayout.setVisibility(View.GONE);

        mLayout6.setVisibility(View.GONE);
        mLayout7.setVisibility(View.GONE);
        mLayout8.setVisibility(View.GONE);
        mLayout9.setVisibility(View.GONE);
        mLayout10.setVisibility(View.GONE);
    }

    /**
     * @param findTrade
     */
    private void zcStatus(FindOrder findTrade) {
        // Spending view: the action buttons are chosen from the status, the header is hidden, and
        // the course, activity, time and payment rows are filled.
        mToolbar.setTitle(getString(R.string.expenditureDetails));
        FindOrder.DataBean data = findTrade.getData();
        if (data == null) {
            data = new FindOrder.DataBean();
        }
        FindOrder.DataBean.TradeBean trade = data.getTrade();
        int type = trade.getType();
        int status = trade.getStatus();
        // Status 100 shows both buttons (cancel and pay now). Status 300 keeps only bt2,
        // relabelled for confirming the teacher's service. Any other status hides the whole bottom
        // bar.
        if (status == 100) {
            // 待支付
            mBottomLayout.setVisibility(View.VISIBLE);
            mBt1.setText(getString(R.string.cancelOrder));
            mBt2.setText(getString(R.string.payNow));
        } else if (status == 300) {
            // 待确认
            mBottomLayout.setVisibility(View.VISIBLE);
            mBt2.setText(getString(R.string.confirmTheEndOfTheTeacherService));
            mBt1.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
        mHeadParentLayout.setVisibility(View.GONE);
        String orderONO = trade.getOrderONO();
        FindOrder.DataBean.SnapshotBeanX.SnapshotBean snapshot = null;
        FindOrder.DataBean.SnapshotBeanX sna = null;
        FindOrder.DataBean.OrderBean order = data.getOrder();
        if (data.getSnapshot() != null) {
            // With no order the lookup key is "", so the map lookup will only find an entry stored
            // under an empty key.
            String snaId = order == null ? "" : getSnaId(order);
            sna = data
                    .getSnapshot().get((Object) snaId);
            if (sna != null) {
                snapshot = sna.getSnapshot();
            }
        }
        if (sna == null) {
            sna = new FindOrder.DataBean.SnapshotBeanX();
        }
        if (snapshot == null) {
            snapshot = new FindOrder.DataBean.SnapshotBeanX.SnapshotBean();
        }
        if (order == null) {
            order = new FindOrder.DataBean.OrderBean();
        }
        FindOrder.DataBean.OrderBean.ItemsBean item = null;
        if (order.getItems() != null &&  !order.getItems().isEmpty()) {
            item = order.getItems().get(0);
        }
        if (item == null) {
            item = new FindOrder.DataBean.OrderBean.ItemsBean();
        }
        mTvName6.setText(getString(R.string.courseName));
        mTvDes6.setText(item.getP_name() == null ? "" : item.getP_name());
        mTvName7.setText(getString(R.string.activityName));
        mTvDes7.setText(snapshot.getTitle() == null ? "" : snapshot.getTitle());
        mTvName8.setText(getString(R.string.activityTimer));
        mTvDes8.setText(getActivityTime(snapshot.getStartTime(), snapshot.getEndTime()));
        mTvName9.setText(getString(R.string.activityPrice));
        // Unlike srStatus, which shows the order price, this view shows the price from the
        // snapshot.
        mTvDes9.setText("￥" + snapshot.getPrice());
        mTvName10.setText(getString(R.string.lengthOfTraining));
        mTvDes10.setText(ActivityDetailFragment.getActivityTime(snapshot.getDuration()));
        String activity = snapshot.getDesc() == null ? "" : snapshot.getDesc();
        if (TextUtils.isEmpty(activity)) {
            mLayout11.setVisibility(View.GONE);
        } else {
            mLayout11.setVisibility(View.VISIBLE);
            mTvName11.setText(getString(R.string.activityContent));
            mTvDes11.setText(activity);
            mTvDes11.setMaxLines(Integer.MAX_VALUE);
        }
        mTvName12.setText(getString(R.string.createTime));
        mTvDes12.setText(formatTimeHours(order == null ? 0 : order.getCreate_time()));
        // Pay type 0 hides row 13. Any other code shows the row with getPayText's label, which is
        // empty for codes it does not map, for example 300.
        if (order.getPay_type() == 0) {
            mLayout13.setVisibility(View.GONE);
            mLine12.setVisibility(View.GONE);
        } else {
            mLine12.setVisibility(View.VISIBLE);
            mLine13.setVisibility(View.GONE);
            mTvName13.setText(getString(R.string.paymentMethod));
            mTvDes13.setText(getPayText(order.getPay_type()));
            mLayout13.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the header icon from the status and then from the type. Examples: status 100 with type
     * 200 gives the wait-pay icon; status 300 with type 200 or 300 gives the wait-confirm icon;
     * status 500 gives the success icon for any type.
     */
    private void updateStatusView(int status, int type) {
        String text = "";
        // The closed icon is the default, so statuses with no case here, such as 0 from an empty
        // trade bean, end up showing it.
        int statusIcon = R.drawable.img_transaction_detail_closed;
        int textColor = 0;
        int iconColor = 0;
        int btnColor = 0;

        switch (status) {
            case 100:
                //  100 待付款
                switch (type) {
                    case 200:
                        text = getString(R.string.pendingPayment);
                        statusIcon = R.drawable.img_transaction_detail_wait_pay;

                        break;
                    case 300:
                        text = getString(R.string.waitForTheOtherPersonToPay);
                        statusIcon = R.drawable.img_transaction_detail_wait_other_pay;
                        break;
                    case 500:
                        text = getString(R.string.inThePresent);
                        statusIcon = R.drawable.img_transaction_detail_dealing;

                        break;
                    case 100:
                        text = getString(R.string.closeTheDel);
                        statusIcon = R.drawable.img_transaction_detail_closed;

                        break;
                }
                if (type == 500) {
                    textColor = getResources().getColor(R.color.rcp_transaction_color_waiting_font_color);
                    btnColor = getResources().getColor(R.color.rcp_transaction_color_waiting_bg_color);
                    iconColor = getResources().getColor(R.color.rcp_transaction_color_waiting_font_color);
                } else if (type == 100) {
                    textColor = getResources().getColor(R.color.color_font_black);
                    btnColor = getResources().getColor(R.color.rcp_transaction_close_bg_color);
                    iconColor = getResources().getColor(R.color.color_font_black);
                } else {
                    textColor = getResources().getColor(R.color.rcp_transaction_color_not_font_color);
                    btnColor = getResources().getColor(R.color.rcp_transaction_color_not_bg_color);
                    iconColor = getResources().getColor(R.color.rcp_transaction_color_not_font_color);
                }
                break;
            case 200:
                //  200 取消
                text = getString(R.string.cancelTheDeal);
                textColor = getResources().getColor(R.color.color_font_black);
                btnColor = getResources().getColor(R.color.rcp_transaction_close_bg_color);
                iconColor = getResources().getColor(R.color.color_font_black);
                statusIcon = R.drawable.img_transaction_detail_cancel;


                break;
            case 300:
                //  300 待确认
                switch (type) {
                    case 200:
                    case 300:
                        text = getString(R.string.pendingConfirmation);
                        textColor = getResources().getColor(R.color.rcp_transaction_color_waiting_font_color);
                        btnColor = getResources().getColor(R.color.rcp_transaction_color_waiting_bg_color);
                        iconColor = getResources().getColor(R.color.rcp_transaction_color_waiting_font_color);
                        statusIcon = R.drawable.img_transaction_detail_wait_sure;
                        iv_status.setImageResource(statusIcon);
                        // Returns after setting the icon directly; the view ends the same as with
                        // a break and the final setImageResource.
                        return;
                    case 500:
                    // Types 500 and 100 both end with the success label and icon.
                    case 100:
                        if (type == 500) {
                            text = getString(R.string.successTheDel);
                            statusIcon = R.drawable.img_transaction_detail_success;
                        } else {
                            text = getString(R.string.successTheDel);
                            statusIcon = R.drawable.img_transaction_detail_success;
                        }
                        textColor = getResources().getColor(R.color.rcp_transaction_color_ok_font_color);
                        btnColor = getResources().getColor(R.color.rcp_transaction_color_ok_font_color);
                        iconColor = getResources().getColor(R.color.rcp_teacher_transaction_success_bg_color);
                        break;
                }
                break;
            case 500:
                //  500 成功
                text = getString(R.string.successTheDel);
                textColor = getResources().getColor(R.color.rcp_transaction_color_ok_font_color);
                iconColor = getResources().getColor(R.color.rcp_transaction_color_ok_font_color);
                btnColor = getResources().getColor(R.color.rcp_teacher_transaction_success_bg_color);
                statusIcon = R.drawable.img_transaction_detail_success;
                break;
            // For status 600 the icon follows the type: the fail icon for 500, the cancel icon for
            // 100, and the closed icon for every other type.
            case 600:
                if (type == 500) {
                    text = getString(R.string.tradingError);
                    textColor = getResources().getColor(R.color.color_font_black);
                    btnColor = getResources().getColor(R.color.color_font_black);
                    iconColor = getResources().getColor(R.color.rcp_transaction_close_bg_color);
                    statusIcon = R.drawable.img_transaction_detail_fail;
                } else if (type == 100) {
                    text = getString(R.string.cancelTheDeal);
                    textColor = getResources().getColor(R.color.color_font_black);
                    btnColor = getResources().getColor(R.color.rcp_transaction_close_bg_color);
                    iconColor = getResources().getColor(R.color.color_font_black);
                    statusIcon = R.drawable.img_transaction_detail_cancel;
                } else {
                    text = getString(R.string.closeTheDel);
                    textColor = getResources().getColor(R.color.color_font_black);
                    btnColor = getResources().getColor(R.color.color_font_black);
                    iconColor = getResources().getColor(R.color.rcp_transaction_close_bg_color);
                    statusIcon = R.drawable.img_transaction_detail_closed;

                }
                break;
        }

        // Only the icon is applied to the view here.
        iv_status.setImageResource(statusIcon);
    }

    /**
     * Maps a payment code to its label. 100, 200, 400, 600 and 10 use string resources, and 700
     * returns a fixed literal. 0, 300, 500 and any code not listed return "", which callers treat
     * as no method to show.
     */
    private String getPayText(int payStatus) {
        String statusText = "";
        switch (payStatus) {
            case 0:
                break;
            case 100:
                statusText = getString(R.string.weiXinPay);
                break;
            case 200:
                statusText = getString(R.string.zhiFuBaoPay);
                break;
            case 300:
                break;
            case 400:
                statusText = getString(R.string.sysPay);
                break;
            case 500:
                break;
            case 600:
                statusText = getString(R.string.balancePay);
                break;
            case 700:
                statusText = "Apple Pay";
                break;
            case 10:
                statusText = getString(R.string.otherPay);
                break;
        }
        return statusText;
    }


    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    private String formatTimeHours(long time) {
        // The value goes to Date.setTime, so it is read as milliseconds since the epoch. 0 returns
        // "" rather than a formatted epoch date, and callers hide rows when they get that empty
        // text.
        if (time == 0) {
            return "";
        }
        // Created on first use, and mDate is created with it. That date object is shared with
        // formatTime.
        if (mDateFormatHours == null) {
            mDateFormatHours = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mDate = new Date();
        }
        mDate.setTime(time);
        return mDateFormatHours.format(mDate);
    }

    /**
     * 时间格式化
     * @param time
     * @return
     */
    private String formatTime(long time) {
        // Same as formatTimeHours but date-only; 0 also returns "".
        if (time == 0) {
            return "";
        }
        if (mDateFormat == null) {
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            mDate = new Date();
        }
        mDate.setTime(time);
        return mDateFormat.format(mDate);
    }

    /**
     * 时间格式化
     *
     * @param startTime
     * @param endTime
     * @return
     */
    private String getActivityTime(long startTime, long endTime) {
        // Both zero gives just the no-deadline text. Otherwise each end is formatted alone, for
        // example start 0 with a set end gives "<no deadline> - yyyy-MM-dd".
        String time = "";
        if (startTime == 0 && endTime == 0) {
            time = getString(R.string.no_deadline);
        } else {
            String startTimeText = "";
            String endTimeText = "";
            if (startTime == 0) {
                startTimeText = getString(R.string.no_deadline);
            } else {
                startTimeText = formatTime(startTime);
            }
            if (endTime == 0) {
                endTimeText = getString(R.string.no_deadline);
            } else {
                endTimeText = formatTime(endTime);
            }
            time = startTimeText + " - " + endTimeText;
        }
        return time;
    }



    @Override
    public void onRefresh() {
        // Reruns the same request. TransactionObs replaces mFindTrade and renders again over the
        // current row state.
        mDataGet.execute();
    }

    /**
     * Runs on the main thread when the mark "listTradeFragment_refresh_list" is posted.
     * OrderActionObs posts this mark, so a cancel or confirm here also reloads this page. The
     * string argument is not used.
     */
    @Mark("listTradeFragment_refresh_list")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $handleBuySuccess$(String type) {
        mDataGet.execute();
    }

    /**
     * 判断一个课程是否购买过
     */
    private void judgeIsBuy() {
        // Flags when the course on an unpaid spending order (status 100, type 200) is already
        // bought. It then disables bt2 and offers to go to the course. In every other case bt2 is
        // enabled again.
        boolean isBuy = false;
        int status = 0;
        int type = 0;
        String courseId = "";
        String courseName = "";
        String linkId = "";
        // Without a loaded response bt2 is simply enabled.
        if (mFindTrade == null || mFindTrade == null || mFindTrade.getData() == null) {
            mBt2.setEnabled(true);
            return;
        }
        isBuy = mFindTrade.getData().isIsBuy();
        FindOrder.DataBean.TradeBean trade = mFindTrade.getData().getTrade();
        FindOrder.DataBean.OrderBean order = mFindTrade.getData().getOrder();


        // 取出课程名称
        String snaId = "";
        if (trade != null) {
            status = trade.getStatus();
            type = trade.getType();
        }

        // The course name, course id and snapshot id come from the first order item. The referral
        // id comes from that snapshot's extension, if present.
        if (order != null) {
            if (order.getItems() != null && !order.getItems().isEmpty()) {
                courseName = order.getItems().get(0).getP_name();
                courseId = order.getItems().get(0).getP_id();
                snaId = order.getItems().get(0).getSnapshot();
            }
        }

        if (mFindTrade.getData().getSnapshot() != null) {
            FindOrder.DataBean.SnapshotBeanX snaeBean = mFindTrade.getData().getSnapshot().get(snaId);

            if (snaeBean != null) {
                // 取出老师推荐id
                if (snaeBean.getSnapshot() != null && snaeBean.getSnapshot().getExt() != null) {
                    linkId = snaeBean.getSnapshot().getExt().getTextAid();
                }
            }
        }

        if (isBuy && status == 100 && type == 200) {
            mBt2.setEnabled(false);
            final String finalCourseId = courseId;
            final String finalCourseName = courseName;
            final String finalLinkId = linkId;
            // The dialog cannot be cancelled by back or outside touch. The negative button has no
            // listener, so it only closes the dialog, and bt2 stays disabled until judgeIsBuy runs
            // again.
            AlertDialog.Builder builder = new AlertDialog.Builder(TransactionDetailsActivity.this);
            builder.setTitle(getString(R.string.prompted))
                    .setNegativeButton(getString(R.string.areYouSure), null)
                    .setPositiveButton(getString(R.string.goToLearn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the course content for the current user with the course id,
                            // name and referral id captured above.
                            startActivity(CourseContentActivity.getStartIntent(
                                    TransactionDetailsActivity.this,
                                    finalCourseId, finalCourseName, Dysso.getUid(), finalLinkId, ""));
                        }
                    })
                    .setMessage(getString(R.string.successCourseBuy));
            builder.setCancelable(false)
                    .show()
                    .setCanceledOnTouchOutside(false);
        } else {
            mBt2.setEnabled(true);
        }

    }


    /**
     * subscriber
     */
    class TransactionObs extends ObserverAdapter<FindOrder> {
        /**
         * Observer for the detail request; each result replaces mFindTrade before it is rendered.
         */
        @Override
        public void onBegin() {
            super.onBegin();

        }

        @Override
        public void onNext(FindOrder findTrade) {
            super.onNext(findTrade);

            mFindTrade = findTrade;
            // setData runs before judgeIsBuy, so the button enable state is decided after the
            // status view has configured the buttons. Any exception while rendering is printed and
            // swallowed, leaving whatever was already drawn.
            try {
                setData(findTrade);
                judgeIsBuy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }


        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Negative codes show a generic message with the code; otherwise the server message is
            // shown as given.
            if (code < 0) {
                ToastUtil.toastShort("load data error code:" + code);
            } else {
                ToastUtil.toastShort("" + msg);
            }
        }
    }

    /**
     * 取消订单和确认订单观察者
     */
    class OrderActionObs extends ObserverAdapter<SuccessBean> {
        /**
         * Chosen at construction. It selects the toast text and the local status: 200 after a
         * cancel, 500 after a confirm.
         */
        private boolean isCancel;

        OrderActionObs(boolean isCancel) {
            this.isCancel = isCancel;
        }

        @Override
        public void onBegin() {
            super.onBegin();

            // The shared progress dialog is shown when the request begins and hidden in
            // onComplete.
            showProgressDialog();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideProgressDialog();
        }

        @Override
        public void onNext(SuccessBean successBean) {
            super.onNext(successBean);
            String text = isCancel ? getString(R.string.cancelOrderSuccess) : getString(R.string.confirmOrderSuccess);
            ToastUtil.toastShort(text);

            if (mFindTrade != null && mFindTrade.getData() != null && mFindTrade.getData().getTrade() != null) {
                // The stored trade is patched in place instead of being refetched. For example,
                // after a cancel of a status-100 spending order, setData sees status 200 and
                // zcStatus hides the bottom bar.
                mFindTrade.getData().getTrade().setStatus(isCancel ? 200 : 500);
            }
            // Posts the refresh mark that $handleBuySuccess$ listens for, so this page also
            // re-executes its request. The patched data is rendered right after.
            HandleMsg.handleMark("listTradeFragment_refresh_list", String.valueOf(200));
            setData(mFindTrade);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // The toast adds the error code to the action-specific failure text.
            String text = isCancel ? getString(R.string.cancelOrderError): getString(R.string.confirmOrderError);
            ToastUtil.toastShort(text + " code:" + code);
        }
    }

    private void notifyRefresh() {
    }

    private void showProgressDialog() {
        // The dialog is built once and cannot be dismissed by an outside touch. The isShowing
        // check avoids showing it twice when requests overlap.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage("loading...");
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 隐藏本地加载动画
     */
    private void hideProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
