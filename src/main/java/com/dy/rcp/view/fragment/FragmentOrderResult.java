/*
 * Confirms a payment by polling the order-query endpoint and shows the result. onCreateView reads
 * the pay status and the OrderCourse from the host activity's intent, binds the views, fills in
 * the order number and name, and then starts requestQueryOrder. Each query is posted on mHandler
 * with a 2 s delay; its callback either records a confirmed payment and shows success, sending a
 * local ORDER_RESULT_ACTION broadcast, or calls requestQueryOrder again. After five attempts
 * without confirmation the pending state is shown. mRetryCount and mIsPaySuccessFromBackground
 * carry this state between calls, and onDestroy clears queued queries.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.OrderCenterActivity;
import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.OrderItemNew;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentOrderResult extends Fragment implements View.OnClickListener {

    /**
     * Keys and action of the local broadcast sent when payment is confirmed.
     */
    public static final String ORDER_RESULT_KEY = "order_result";
    public static final String ORDER_RESULT_ACTION = "order_result_action";
    public static final String ORDER_RESULT_CID = "order_cid";
    public static final String PAY_STATUS = "pay_status";

    /**
     * Codes for the PAY_STATUS intent extra.
     */
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_UNKNOWN = 2;
    public static final int PAY_FAIL = 3;

    /**
     * Set from the intent in getPayResult; PAY_UNKNOWN when the extra is absent.
     */
    private int mPayStatus = -1;

    private View mainView;

    private View mBack;
    private View mIconResult;
    private TextView mResult;
    private TextView mOrderNumber;
    private TextView mOrderName;
    private TextView mOrderNameLabel;
    private Button mEnterOrder;
    private Button mEnterStudy;

    private static final Logger L = LoggerFactory.getLogger(FragmentOrderResult.class);

    //查询次数
    private int mTotalRetryCount = 5;
    /**
     * Incremented at the start of each requestQueryOrder call, so attempts are numbered 1 to 5 and
     * the sixth call ends polling.
     */
    private int mRetryCount = 0;

    //查询间隔2s
    private int mRetryInterval = 2000;

    //在后台查询到的支付状态
    private boolean mIsPaySuccessFromBackground = false;

    /**
     * Schedules each delayed query; onDestroy removes everything still queued on it.
     */
    private Handler mHandler = new Handler();

    private LoadingDialog loadingDialog;

    private OrderCourse mOrderCourse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // On reuse the cached view is detached from its old parent, because a View that still has
        // a parent cannot be added to a new one.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.activity_order_result, container, false);
            createProgressDialog();
            // Must run before the view lookups; if it leaves mOrderCourse null, the host is
            // finishing and the view is returned with no bindings and no polling.
            getPayResult();
            if (mOrderCourse == null) {
                return mainView;
            }

            mBack = mainView.findViewById(R.id.titlebar_menu_bt_layout);

            mIconResult = mainView.findViewById(R.id.ic_result);
            mResult = (TextView) mainView.findViewById(R.id.tv_result);
            mOrderNumber = (TextView) mainView.findViewById(R.id.tv_order_number);
            mOrderName = (TextView) mainView.findViewById(R.id.tv_order_name);
            mEnterOrder = (Button) mainView.findViewById(R.id.btn_enter_order);
            mEnterStudy = (Button) mainView.findViewById(R.id.btn_enter_study);
            mOrderNameLabel = (TextView) mainView.findViewById(R.id.tv_order_name_label);


            initClick();
            initData();
            // Starts the first query, which is sent after mRetryInterval.
            requestQueryOrder();
        } else {

            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
        }


        return mainView;
    }

    /**
     * Picks the name label by course type; any other type keeps the label from the layout.
     */
    private void initData() {

        if (mOrderCourse != null) {
            mOrderNumber.setText(mOrderCourse.getOrderNumber());
            mOrderName.setText(mOrderCourse.getCourseName());

            if (mOrderCourse.getCourseType() == OrderCourse.CourseType.course) {
                mOrderNameLabel.setText("课程名称 : ");
            } else if (mOrderCourse.getCourseType() == OrderCourse.CourseType.questionBank) {
                mOrderNameLabel.setText("题库名称 : ");
            }
        } else {
            mOrderNumber.setText("未知");
            mOrderName.setText("未知");
        }

    }

    /**
     * Runs either when a response confirms payment or after the retries are used up; only the
     * confirmed case shows the success icon and study button and broadcasts.
     */
    private void handlePayResult() {

        hideProgressDialog();

        if (mIsPaySuccessFromBackground) {
            mIconResult.setVisibility(View.VISIBLE);
            mResult.setText("支付成功");

            mEnterOrder.setVisibility(View.VISIBLE);
            mEnterStudy.setVisibility(View.VISIBLE);

            sendOrderSuccessBroadcast();
        } else {
            mIconResult.setVisibility(View.GONE);
            mResult.setText("支付结果待确认");
            mEnterOrder.setVisibility(View.VISIBLE);
            mEnterStudy.setVisibility(View.GONE);
        }
    }

    /**
     * A local broadcast stays inside this app's process; receivers get true under ORDER_RESULT_KEY
     * and the course id under ORDER_RESULT_CID.
     */
    private void sendOrderSuccessBroadcast() {

        Intent intent = new Intent();
        intent.setAction(ORDER_RESULT_ACTION);
        intent.putExtra(ORDER_RESULT_KEY,true);
        intent.putExtra(ORDER_RESULT_CID, mOrderCourse.getCourseId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Reads the pay status and the "order_course" extra from the host activity's intent, not from
     * the fragment arguments, and finishes the host if no order course is present.
     */
    private void getPayResult() {

        if (getActivity().getIntent() != null) {
            mPayStatus = getActivity().getIntent().getIntExtra(PAY_STATUS, PAY_UNKNOWN);
            mOrderCourse = (OrderCourse) getActivity().getIntent().getSerializableExtra("order_course");

            if (mOrderCourse == null) {
                getActivity().finish();
            }
        }
    }


    private void initClick() {
        mBack.setOnClickListener(this);
        mEnterOrder.setOnClickListener(this);
        mEnterStudy.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.titlebar_menu_bt_layout) {
            getActivity().finish();
        } else if (id == R.id.btn_enter_order) {
            Intent intent = new Intent(getActivity(), OrderCenterActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else if (id == R.id.btn_enter_study) {

            // If the order does not allow entering study, the button only closes the screen.
            if(!mOrderCourse.getIsEnterStudy()) {
                getActivity().finish();
            } else {

                if (mOrderCourse.getCourseType() == OrderCourse.CourseType.questionBank) {

                    // Question banks open the course detail screen, with the course id turned into
                    // a string.
                    Intent intentQuestion = NewlyCourseDetailActivity.getIntent(getActivity(), mOrderCourse.getCourseName(), mOrderCourse.getCourseId() + "");
                    getActivity().startActivity(intentQuestion);

                } else if (mOrderCourse.getCourseType() == OrderCourse.CourseType.course) {

                    CourseStudyImpl.startCourseContent(getActivity(), mOrderCourse.getCsi(), null);
                }
                getActivity().finish();
            }
        }

    }


    /**
     * Example: the first call sets mRetryCount to 1 and sends the query 2 s later; each failed
     * answer calls back here, and after the fifth failed answer the count becomes 6 > 5, so
     * handlePayResult shows the pending state, at least 10 s after start. Once payment is
     * confirmed, further calls send nothing.
     */
    private void requestQueryOrder() {

        mRetryCount++;
        if (mRetryCount <= mTotalRetryCount) {

            if(!mIsPaySuccessFromBackground) {

                List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
                args.add(new BasicNameValuePair("token", mOrderCourse.getToken()));
                args.add(new BasicNameValuePair("ono", mOrderCourse.getOrderNumber()));
                args.add(new BasicNameValuePair("ps", "1"));

                // Logs the same query as a URL for debugging; the request itself sends args.
                L.debug("orderlist url : {}", Config.getOrderFindUrl() + "?token=" + mOrderCourse.getToken() + "&ono=" + mOrderCourse.getOrderNumber()+ "&ps=1");

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        H.doGet(Config.getOrderFindUrl(), args, queryOrderCallBack);
                    }
                }, mRetryInterval);
            }

        } else {

            handlePayResult();
        }


    }


    /**
     * Success needs code "0", a parsed order that is paid and whose number equals this order's
     * number; any other result, including a parse exception, schedules the next attempt. A null
     * getActivity() means the fragment has been detached, and returning there ends the polling
     * chain.
     */
    protected HCallback.HCacheCallback queryOrderCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase call, HResp response, String data) throws Exception {

            if (getActivity() == null) {
                return;
            }
            try {
                L.debug("json : {}", data);
                JSONObject obj = new JSONObject(data);
                // Comparing the string form accepts both a numeric 0 and the string "0".
                if (obj.get("code").toString().equals("0")) {
                    JSONObject jData = new JSONObject(obj.getString("data"));

                    OrderItemNew orderItem = new Gson().fromJson(jData.getString("order"), OrderItemNew.class);

                    // The order-number check stops a paid answer for a different order from
                    // counting as success.
                    if (orderItem != null && orderItem.isPaid() && orderItem.getOno().equals(mOrderCourse.getOrderNumber())) {

                        mIsPaySuccessFromBackground = true;
                        handlePayResult();
                        return;
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            requestQueryOrder();

        }

        @Override
        public void onError(CBase call, String cachedData, Throwable error) throws Exception {
            if (getActivity() == null) {
                return;
            }
            requestQueryOrder();
        }
    };



    @Override
    public void onDestroy() {
        // Drops a query still waiting in its delay; a request already sent is handled by the
        // getActivity() checks in the callback.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void createProgressDialog() {

        loadingDialog = new LoadingDialog(getActivity(), " 正在确认支付结果... ", true, true);
    }

    private void hideProgressDialog() {
        // Dismisses only when the dialog is showing and the host activity is still alive.
        if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }


}
