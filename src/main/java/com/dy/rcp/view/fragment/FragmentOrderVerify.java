/*
 * Runs the order confirmation screen: it shows the course and total price, lets the user pick one
 * of three payment methods (WeChat, Alipay or the in-app KuBi balance) and carries out the chosen
 * payment. On start it reads the order from the host activity's intent, builds the views, selects
 * KuBi by default and loads the wallet balance so the KuBi row can be enabled or disabled.
 * Pressing pay asks the server to create an order, or to repay an existing order number, and the
 * shared response callback hands the result to the Alipay SDK, the WeChat SDK or a KuBi purchase
 * dialog, depending on mPayTypeNow. The mIsPaying flag blocks a second payment while one is in
 * flight, and each path clears it when it ends. Most successful or pending outcomes set RESULT_OK
 * on the host activity, optionally open the buyer order list and finish the activity.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.activity.wallet.RechargeActivity;
import com.dy.rcp.activity.wallet.bean.WalletDetailBean;
import com.dy.rcp.activity.wallet.dialog.BuyCourseDialog;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.AlipayResult;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.WXPay;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.module.order.activity.OrderBuyersListActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.ModifyPwdByPhoneActivity;
import com.dy.sso.bean.Attrs;
import com.dy.sso.fragment.NoticeBindAccountFragment;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.sso.util.ThirdPartyConstants;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment behind the order confirmation page; it handles its own clicks for the toolbar, the
 * three payment rows and the pay button.
 */
public class FragmentOrderVerify extends KxBaseFragment implements View.OnClickListener {
    /**
     * On a successful or pending payment the host activity's result intent carries VALUE_CODE
     * under VALUE_KEY.
     */
    public static final String VALUE_KEY = "key";
    public static final int VALUE_CODE = 111;
    private static final Logger L = LoggerFactory.getLogger(FragmentOrderVerify.class);

    /**
     * Payment method codes stored in mPayTypeNow. PAY_TYPE_ALI is also sent as the "pay" request
     * parameter, including for KuBi orders, while WeChat requests send "8" rather than
     * PAY_TYPE_WEIXIN.
     */
    private final int PAY_TYPE_WEIXIN = 1;
    private final int PAY_TYPE_ALI = 2;
    private final int PAY_TYPE_KUBI = 3;

    /**
     * Each selection indicator sits inside its matching clickable row; mPayKuBi and mSelectKuBi
     * are disabled and hidden while the balance is unknown or too low.
     */
    private View // 总布局
            mainView, // 支付宝分割线
            mAliPayLine, // 微信支付总布局
            mPayByWeixin, // 支付宝支付总布局
            mPayByAli, // 微信选定
            mSelectWeixin, // 支付宝选定
            mSelectAli, // 支付按钮
            mPayBtn,
            mPayKuBi,
            mSelectKuBi;

    private ImageView iv_courseImg;

    private TextView tv_courseName;
    private TextView tv_pay_kubi_description;
    private ProgressBar kuBiProgress;


    private FrameLayout nBAView;
    private NoticeBindAccountFragment nBAFragment;
    /**
     * 总价
     */
    private TextView mTotalValue;

    private OrderCourse mOrderCourse; // 预订课程信息
    private String courseName;             //课程名称
    private String courseImgUrl;             //课程图片
    private IWXAPI mIWXAPI; // 微信第三方api对象
    private WXPay mTargetWXPay; // 微信支付对象
    private LoadingDialog loadingDialog; // 加载框
    private CommonDialog mPayFailDialog; // 支付失败弹窗

    /**
     * Stays -1 only until init calls setPayType(PAY_TYPE_KUBI), so KuBi is the method selected
     * when the page opens.
     */
    private int mPayTypeNow = -1;

    /**
     * Static and read in onResume after returning from WeChat; this class itself only ever resets
     * it to false, so the success branch runs only when it is true on return.
     */
    public static boolean isWXPaySuccess = false;
    /**
     * Set when a payment starts and cleared by every path that ends one, so repeated taps on the
     * pay button cannot start a second payment.
     */
    private boolean mIsPaying = false;

    /**
     * KuBi balance from the wallet request, raised by recharges; the pay button compares it with
     * the order total.
     */
    private float mViableMoney;
    /**
     * True while the tourist confirmation dialog should still be shown; it is set false only for
     * the single re-click the dialog triggers.
     */
    private boolean mIsShowDialog = true;

    /**
     * Defaults to true when the intent has no extra. When false, finishing a payment also opens
     * the buyer order list.
     */
    private boolean isFromOrderList;

    private NewlyCourseDetailBean.CourseData.Activity actInfo;

    /**
     * Order matters: the views need mainView, initData needs the order read by getExtraData, and
     * setPayType and loadWalletData touch views that initViews has found.
     */
    @Override
    protected void init() {
        mainView = getContentView();
        getExtraData();
        initViews();
        initActDetailView();
        bindEvent();
        initData();
        setPayType(PAY_TYPE_KUBI);
        initCommonDialog();

        loadWalletData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_order_verify;
    }


    /**
     * Fetches the wallet with the current login token; WalletObs updates the KuBi row as the
     * request begins, returns and completes.
     */
    private void loadWalletData() {
        HttpDataGet<WalletDetailBean> httpData = RcpApiService.getApi().walletDetail(Config.getLoadWalletUrl(), Dysso.getToken());
        httpData.register(new WalletObs());
        httpData.execute();
    }

    /**
     * Enables KuBi only if the balance covers the order total. With a total of 50 and a balance of
     * 30, the row is disabled, its indicator hidden, and the text from index 6 (" 充值") is tinted
     * and opens the recharge screen. With a balance of 80, the text shows the balance and the row
     * becomes selectable.
     */
    private void setKuBuInfo(float viableMoney) {
        if (mOrderCourse.getTotalPrice() > viableMoney) {
            SpannableStringBuilder sb = new SpannableStringBuilder("酷币余额不足 充值");
            sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kx_theme_auxiliary)), 6, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_pay_kubi_description.setText(sb);
            tv_pay_kubi_description.setOnClickListener(new GoToRechargeListener());
            mPayKuBi.setEnabled(false);
            mSelectKuBi.setVisibility(View.GONE);
        } else {
            tv_pay_kubi_description.setOnClickListener(null);
            tv_pay_kubi_description.setText("酷币余额" + viableMoney);
            mPayKuBi.setEnabled(true);
            mSelectKuBi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the "rechargeActivity_buy_success" mark on the main thread and adds the recharged
     * amount to the local balance, so the row refreshes without another wallet request.
     */
    @Mark("rechargeActivity_buy_success")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buyKuBiSuccessResult$(float price) {
        mViableMoney += price;
        setKuBuInfo(mViableMoney);
    }


    /**
     * Opens the recharge screen when the low-balance text is tapped.
     */
    class GoToRechargeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getContext(), RechargeActivity.class));
        }
    }

    /**
     * Drives the KuBi row through the wallet request lifecycle.
     */
    class WalletObs extends ObserverAdapter<WalletDetailBean> {
        @Override
        public void onBegin() {
            super.onBegin();
            // KuBi cannot be chosen until a balance arrives.
            kuBiProgress.setVisibility(View.VISIBLE);
            mPayKuBi.setEnabled(false);
            mSelectKuBi.setVisibility(View.GONE);
        }

        @Override
        public void onNext(WalletDetailBean bean) {
            super.onNext(bean);
            // A missing body, data or wallet object counts as a zero balance, which disables KuBi
            // for any positive total.
            float viableMoney = 0;
            if (bean != null && bean.getData() != null && bean.getData().getWallet() != null) {
                viableMoney = bean.getData().getWallet().getViableMoney();
            }
            mViableMoney = viableMoney;
            setKuBuInfo(viableMoney);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            kuBiProgress.setVisibility(View.GONE);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Only the text changes on error, so the row stays disabled as onBegin left it.
            tv_pay_kubi_description.setText("获取余额信息失败");
            tv_pay_kubi_description.setTextColor(getActivity().getResources().getColor(R.color.rcp_transaction_color_waiting_font_color));
        }
    }

    /**
     * Reads the order, course name, image URL and activity info from the host activity's intent;
     * with no order the activity is asked to finish.
     */
    private void getExtraData() {
        if (getActivity().getIntent() != null) {
            mOrderCourse = (OrderCourse) getActivity().getIntent()
                    .getSerializableExtra("order_course");
            courseName = getActivity().getIntent().getStringExtra("courseName");
            courseImgUrl = getActivity().getIntent().getStringExtra("courseImgUrl");
            actInfo = (NewlyCourseDetailBean.CourseData.Activity) getActivity().getIntent().getSerializableExtra("activityInfo");
            isFromOrderList = getActivity().getIntent().getBooleanExtra("IsFromOrderList", true);
        }
        if (mOrderCourse == null) {
            L.debug("OrderVerify not found OrderCourse");
            getActivity().finish();
        }
    }

    private void initViews() {
        mAliPayLine = mainView.findViewById(R.id.line_alipay);
        mPayByWeixin = mainView.findViewById(R.id.layout_pay_weixin);
        mPayByAli = mainView.findViewById(R.id.layout_pay_ali);
        mSelectWeixin = mainView.findViewById(R.id.ic_pay_selected_weixin);
        mSelectAli = mainView.findViewById(R.id.ic_pay_selected_ali);
        mPayBtn = mainView.findViewById(R.id.btn_verify_pay);
        mTotalValue = (TextView) mainView.findViewById(R.id.tv_pay_sum);
        mSelectKuBi = mainView.findViewById(R.id.ic_pay_selected_kubi);
        iv_courseImg = (ImageView) mainView.findViewById(R.id.civ_order_courseimg);
        tv_courseName = (TextView) mainView.findViewById(R.id.tv_order_coursename);
        tv_pay_kubi_description = (TextView) mainView.findViewById(R.id.tv_pay_kubi_description);
        mPayKuBi = mainView.findViewById(R.id.layout_pay_kubi);
        kuBiProgress = (ProgressBar) mainView.findViewById(R.id.kuBiProgress);

        // The account-binding notice is hosted in a child fragment and shown only to tourist
        // users; setNBAViewShow and setNBAViewGone let other code toggle it later.
        nBAFragment = NoticeBindAccountFragment.getStartFragment(getActivity());
        nBAView = (FrameLayout) mainView.findViewById(R.id.tourist_notice_fl);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tourist_notice_fl, nBAFragment)
                .commit();

        if (Dysso.isTourist()) {
            nBAView.setVisibility(View.VISIBLE);
        } else {
            nBAView.setVisibility(View.GONE);
        }


        // On this configuration the WeChat row and the divider above the Alipay row are hidden,
        // leaving Alipay and KuBi.
        if (Config.isSrrelAikeXue()) {
            hideWXPay();
        }

    }

    /**
     * Puts the activity detail into a container through the activity's fragment manager rather
     * than the child manager, and commits allowing state loss.
     */
    private void initActDetailView() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ActivityDetailFragment adf = ActivityDetailFragment.newInstance(actInfo, courseName, false);
        ft.replace(R.id.frame_order_fragment, adf);
        ft.commitAllowingStateLoss();
    }

    private void bindEvent() {
        mPayByWeixin.setOnClickListener(this);
        mPayByAli.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        mPayKuBi.setOnClickListener(this);
        mainView.findViewById(R.id.toolBar).setOnClickListener(this);
    }


    /**
     * Shows the formatted total with a yuan sign; the course image is loaded only when a URL was
     * passed.
     */
    private void initData() {
        mTotalValue.setText(String.valueOf("￥" + mOrderCourse.getTotalPriceFormat()));

        if (courseImgUrl != null) {
            iv_courseImg.setUrl(courseImgUrl);
        }
        tv_courseName.setText(courseName);
    }

    /**
     * Dismissing the failure dialog always leaves the page, first opening the buyer order list
     * when the page was not reached from it.
     */
    private void initCommonDialog() {
        mPayFailDialog = new CommonDialog.OneButtonBuilder(getActivity()).setTitle("支付失败").build();
        mPayFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFromOrderList) {
                    Intent intent = new Intent(getActivity(), OrderBuyersListActivity.class);
                    getActivity().startActivity(intent);
                }
                getActivity().finish();
            }
        });
    }

    /**
     * Row clicks only change the selected method; the pay button runs the checks and starts the
     * payment.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toolBar) {
            getActivity().onBackPressed();
        } else if (viewId == R.id.layout_pay_weixin) {
            setPayType(PAY_TYPE_WEIXIN);
        } else if (viewId == R.id.layout_pay_ali) {
            setPayType(PAY_TYPE_ALI);
        } else if (viewId == R.id.layout_pay_kubi) {
            setPayType(PAY_TYPE_KUBI);
        } else if (viewId == R.id.btn_verify_pay) {

            // Tourists confirm first. "继续付款" clears mIsShowDialog and clicks the pay button again,
            // so the second pass skips this dialog and reaches the payment code; "取消付款" does
            // nothing.
            if (Dysso.isTourist() && mIsShowDialog) {
                CommonDialog.TwoButtonBuilder twoBtnBuilder = new CommonDialog.TwoButtonBuilder(getActivity());
                twoBtnBuilder.setContentText(getResources().getString(R.string.notice_confirm_payment_content))
                        .setLeftButtonText("取消付款")
                        .setRightButtonText("继续付款")
                        .setTitle(getResources().getString(R.string.notice_confirm_payment_title))
                        .setLeftClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(View view) {
                            }
                        })
                        .setRightClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(View view) {
                                mIsShowDialog = false;
                                mPayBtn.performClick();
                            }
                        })
                        .build()
                        .show();
            } else {

                // KuBi needs a logged-in user, a balance covering the total, and a payment
                // password for non-tourist users.
                if (mPayTypeNow == PAY_TYPE_KUBI) {

                    if (Dysso.getUserInfo() == null) {
                        CToastUtil.toastShort(getActivity().getApplicationContext(), "登录失效，请重新登录");
                        return;
                    }

                    // The balance is checked here as well, because a KuBi selection made before
                    // the balance loaded stays in mPayTypeNow even though the row was then
                    // disabled.
                    if (mOrderCourse.getTotalPrice() > mViableMoney) {
                        CToastUtil.toastShort(getContext(), "酷币余额不足");
                        return;
                    }

                    // A non-tourist without a payment password is offered the password setup
                    // screen and the payment does not start; without private info the check is
                    // skipped.
                    if (Dysso.getUserInfo().getPrivated() != null) {
                        Attrs.Private priBean = Dysso.getUserInfo().getPrivated();
                        if (!priBean.isSetPayPwd() && !Dysso.isTourist()) {
                            CommonDialog.TwoButtonBuilder twoBtnBuilder = new CommonDialog.TwoButtonBuilder(getActivity());
                            twoBtnBuilder.setContentText(getResources().getString(R.string.dialog_content_no_pay_pwd))
                                    .setLeftButtonText("考虑一下")
                                    .setRightButtonText("前往设置")
                                    .setLeftClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public void onDialogButtonClick(View view) {
                                        }
                                    })
                                    .setRightClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public void onDialogButtonClick(View view) {
                                            Intent intent = ModifyPwdByPhoneActivity.getStartIntent
                                                    (getActivity(), 2);
                                            getActivity().startActivity(intent);
                                        }
                                    })
                                    .build()
                                    .show();
                            return;
                        }
                    }
                }

                if (!mIsPaying) {
                    mIsPaying = true;
                    invokePay();
                }
                // Reset after every pass so the next tap by a tourist shows the confirmation
                // dialog again.
                mIsShowDialog = true;
            }
        }
    }

    /**
     * Records the method and highlights its indicator; any value other than WeChat or Alipay
     * highlights KuBi.
     */
    public void setPayType(int type) {
        mPayTypeNow = type;
        switch (type) {
            case PAY_TYPE_WEIXIN:
                mSelectWeixin.setBackgroundResource(R.drawable.ic_pay_selected_blue);
                mSelectAli.setBackgroundResource(R.drawable.rcp_img_check_normal);
                mSelectKuBi.setBackgroundResource(R.drawable.rcp_img_check_normal);
                break;
            case PAY_TYPE_ALI:
                mSelectAli.setBackgroundResource(R.drawable.ic_pay_selected_blue);
                mSelectWeixin.setBackgroundResource(R.drawable.rcp_img_check_normal);
                mSelectKuBi.setBackgroundResource(R.drawable.rcp_img_check_normal);
                break;
            default:
                mSelectWeixin.setBackgroundResource(R.drawable.rcp_img_check_normal);
                mSelectAli.setBackgroundResource(R.drawable.rcp_img_check_normal);
                mSelectKuBi.setBackgroundResource(R.drawable.ic_pay_selected_blue);
                break;
        }
    }

    private void hideWXPay() {
        mPayByWeixin.setVisibility(View.GONE);
        mAliPayLine.setVisibility(View.GONE);
    }

    /**
     * Any mPayTypeNow other than Alipay or WeChat is paid with KuBi.
     */
    private void invokePay() {
        if (mPayTypeNow == PAY_TYPE_ALI) {
            invokeAliPay();
        } else if (mPayTypeNow == PAY_TYPE_WEIXIN) {
            invokeWeixin();
        } else {
            invokeKuBi();
        }
    }


    /**
     * Sends the same order requests as Alipay; the response callback tells the two apart through
     * mPayTypeNow and routes KuBi to kuBiBuy.
     */
    private void invokeKuBi() {
        createProgressDialog();
        if (TextUtils.isEmpty(mOrderCourse.getOrderNumber())) {
            newAliPay();
        } else {
            reAliPay(mOrderCourse.getOrderNumber());
        }
    }

    /**
     * Builds the shared new-order parameters, course id and order token; returns null if building
     * them throws.
     */
    private List<BasicNameValuePair> getRequestParams() {
        List<BasicNameValuePair> list = null;
        try {
            list = new ArrayList<BasicNameValuePair>();
            list.add(new BasicNameValuePair("cid", "" + mOrderCourse.getCourseId()));
            list.add(new BasicNameValuePair("token", mOrderCourse.getToken()));
            L.debug("args : {}", list.toString());
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 处理阿里支付
     */
    private void invokeAliPay() {
        createProgressDialog();
        if (TextUtils.isEmpty(mOrderCourse.getOrderNumber())) {
            newAliPay();
        } else {
            reAliPay(mOrderCourse.getOrderNumber());
        }
    }

    /**
     * Creates a new order with the course parameters, pay method and activity id; getPayCallBack
     * handles the response.
     */
    private void newAliPay() {
        List<BasicNameValuePair> args = getRequestParams();
        if (args == null) {
            L.debug("getRequestParams fail");
            return;
        }
        args.add(new BasicNameValuePair("pay", PAY_TYPE_ALI + ""));
        args.add(new BasicNameValuePair(
                "actid", mOrderCourse.getActid()));

        H.doGet(Config.getOrderPayUrl(), args, getPayCallBack);
    }

    /**
     * Requests payment again for an existing order number, used once the order already has an
     * "ono".
     */
    private void reAliPay(String ono) {
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("ono", ono));
        args.add(new BasicNameValuePair("pay", PAY_TYPE_ALI + ""));
        args.add(new BasicNameValuePair("token", mOrderCourse.getToken()));
        H.doGet(Config.getOrderRePayUrl(), args, getPayCallBack);
    }

    /**
     * 处理微信支付
     */
    private void invokeWeixin() {
        // Checked before the loading dialog opens, so this early exit only needs to clear
        // mIsPaying.
        if (!(getIWXAPI().isWXAppInstalled())) {
            Toast.makeText(getActivity(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            mIsPaying = false;
            return;
        }
        createProgressDialog();
        if (TextUtils.isEmpty(mOrderCourse.getOrderNumber())) {
            newWXPay();
        } else {
            reWXPay(mOrderCourse.getOrderNumber());
        }

    }

    /**
     * Same new-order request as Alipay, but with the WeChat pay value and hiding the dialog when
     * parameters fail.
     */
    private void newWXPay() {
        List<BasicNameValuePair> args = getRequestParams();
        if (args == null) {
            hideProgressDialog();
            L.debug("getRequestParams fail");
            return;
        }
        args.add(new BasicNameValuePair("pay", "8"));
        args.add(new BasicNameValuePair(
                "actid", mOrderCourse.getActid()));
        H.doGet(Config.getOrderPayUrl(), args, getPayCallBack);
    }

    /**
     * Repays an existing order through WeChat.
     */
    private void reWXPay(String ono) {
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("ono", ono));
        args.add(new BasicNameValuePair("pay", "8"));
        args.add(new BasicNameValuePair("token", mOrderCourse.getToken()));
        H.doGet(Config.getOrderRePayUrl(), args, getPayCallBack);
    }

    /**
     * Creates and registers the WeChat API once, on first use, and reuses it afterwards.
     */
    private IWXAPI getIWXAPI() {
        if (mIWXAPI == null) {
            mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), null);
            mIWXAPI.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
        }
        return mIWXAPI;
    }


    /**
     * Shared response handler for all new-order and repay requests; it updates the order and
     * dispatches on mPayTypeNow.
     */
    protected HCallback.HCacheCallback getPayCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            boolean continued = false;
            try {
                L.debug("request url : {}", c.toString());
                JSONObject resultObj = new JSONObject(data);
                JSONObject dataObj = resultObj.getJSONObject("data");
                // The response needs code "0"; a missing "data" or "order" object makes
                // getJSONObject throw, which the catch reports as a failed request.
                if (!resultObj.get("code").toString().equals("0") || dataObj == null) {
                    mIsPaying = false;
                    ToastUtil.toastShort("请求失败");
                    hideProgressDialog();
                    return;
                }
                JSONObject orderObj = dataObj.getJSONObject("order");
                String ono = orderObj.getString("ono");
                // The server's price overrides the local one and is what the KuBi dialog charges.
                float price = (float) orderObj.getDouble("price");
                if (TextUtils.isEmpty(ono)) {
                    mIsPaying = false;
                    ToastUtil.toastShort("请求失败");
                    hideProgressDialog();
                    return;
                }
                // Storing the order number makes a later retry use the repay URL instead of
                // creating another order.
                mOrderCourse.setOrderNumber(ono);
                mOrderCourse.setPrice(price);
                String pay = "";
                // Alipay needs the "alipay_a" string and WeChat the "weixin_a" string, while KuBi
                // keeps pay empty and continues to kuBiBuy.
                if (mPayTypeNow == PAY_TYPE_ALI) {
                    pay = dataObj.getString("alipay_a");
                    hideProgressDialog();
                } else if (mPayTypeNow == PAY_TYPE_WEIXIN) {
                    pay = dataObj.getString("weixin_a");
                } else if (mPayTypeNow != PAY_TYPE_KUBI) {
                    ToastUtil.toastShort("请求失败");
                    hideProgressDialog();
                    return;
                }
                handlePayCallBack(pay);
                // From here on the payment flow clears mIsPaying when it ends.
                continued = true;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastShort("请求失败");
            } finally {
                if (!continued) {
                    mIsPaying = false;
                }
                // The loading dialog is hidden on every outcome, including after the WeChat
                // request is sent or the Alipay thread starts.
                hideProgressDialog();
            }
        }

        // Network failure ends the payment attempt.
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            L.debug("request url : {}", c.toString());
            mIsPaying = false;
            hideProgressDialog();
            ToastUtil.toastShort("请求失败");
        }
    };

    /**
     * A "success" payload means nothing is left to pay, so the attempt just ends.
     */
    private void handlePayCallBack(String data) throws Exception {
        if ("success".equalsIgnoreCase(data)) {
            mIsPaying = false;
            return;
        }
        if (mPayTypeNow == PAY_TYPE_ALI) {
            L.debug("ALIPAY, signInfo : {}", data);
            final String data_c = data;
            // PayTask.pay blocks while the Alipay flow runs, so it runs on a new thread, and its
            // result is posted back to the main looper for the UI work.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(getActivity());
                    String result = alipay.pay(data_c, true);
                    Handler handler = new Handler(Looper.getMainLooper());
                    final String finalResult = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleAlipayResult(finalResult);
                        }
                    });
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (mPayTypeNow == PAY_TYPE_WEIXIN) {
            L.debug("WXPAY, orderInfo : {}", data);
            // The payload is parsed into a WeChat request. On a successful send the page waits for
            // onResume to read the outcome; the success flag is cleared first so an old value
            // cannot be taken for this payment.
            mTargetWXPay = new Gson().fromJson(data, WXPay.class);
            boolean isSuccess = getIWXAPI().sendReq(mTargetWXPay.getWXPayReq());
            isWXPaySuccess = false;
            if (isSuccess) {
                isWaitingWXPayResult = true;
            } else {
                isWaitingWXPayResult = false;
                mIsPaying = false;
                ToastUtil.toastShort("请求失败, 请更换支付方式");
            }
            L.debug("wxPay, isSuccess : {}", isSuccess);
        } else if (mPayTypeNow == PAY_TYPE_KUBI) {
            kuBiBuy();
        }
    }

    /**
     * Shows the KuBi purchase dialog for the server's price and order number with the current
     * token.
     */
    private void kuBiBuy() {
        hideProgressDialog();
        BuyCourseDialog dialog = new BuyCourseDialog(getContext(), mOrderCourse.getPrice(),
                mOrderCourse.getOrderNumber(), Dysso.getToken());
        // Closing the dialog without paying still leaves the page, the same way the failure dialog
        // does.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsPaying = false;
                if (!isFromOrderList) {
                    Intent intent = new Intent(getActivity(), OrderBuyersListActivity.class);
                    getActivity().startActivity(intent);
                }
                getActivity().finish();
            }
        });
        dialog.setKuBiBuyListener(new BuyCourseDialog.KuBiBuyListener() {
            @Override
            public void success() {
                super.success();
                // On success the trade list is told to refresh and the result is set. The dismiss
                // listener is removed before dismissing, so the order list is not opened twice and
                // finish is not repeated.
                HandleMsg.handleMark("listTradeFragment_refresh_list", String.valueOf(200));
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(VALUE_KEY, VALUE_CODE));
                if (!isFromOrderList) {
                    Intent intent = new Intent(getActivity(), OrderBuyersListActivity.class);
                    getActivity().startActivity(intent);
                }
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                getActivity().finish();
            }

            @Override
            public void error(String msg) {
                // The dialog stays open after an error and only the message is shown, so the user
                // can retry or close it.
                mIsPaying = false;
                SToastUtil.toastShort("" + msg);
            }
        });

        // Tourists submit straight away without seeing the dialog.
        if (Dysso.isTourist()) {
            dialog.clickSubmit();
        } else {
            dialog.show();
        }

    }

    /**
     * 处理支付宝支付结果
     */
    private void handleAlipayResult(String result) {
        // Runs on the main thread. The trade list refresh is sent whatever the status, and
        // setFirstClick(true) is called on the host activity when it is a BaseFragmentActivity.
        HandleMsg.handleMark("listTradeFragment_refresh_list", String.valueOf(200));
        if (getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            activity.setFirstClick(true);
        }
        mIsPaying = false;
        AlipayResult payResult = new AlipayResult(result);
        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        L.debug("ALIPAY, resultStatus : {}, resultInfo : {}", resultStatus, resultInfo);
        // 判断resultStatus 为“9000”则代表支付成功，
        // 具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(VALUE_KEY, VALUE_CODE));
            // Only on success is the paid order number broadcast under this mark; the pending case
            // below finishes the page without it.
            HandleMsg.handleMark("order_paid_2018.4.19", payResult.getOrderNumber());
            if (!isFromOrderList) {
                Intent intent = new Intent(getActivity(), OrderBuyersListActivity.class);
                getActivity().startActivity(intent);
            }
            getActivity().finish();
        } else if (TextUtils.equals(resultStatus, "8000")) {// 支付处理中
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(VALUE_KEY, VALUE_CODE));
            if (!isFromOrderList) {
                Intent intent = new Intent(getActivity(), OrderBuyersListActivity.class);
                getActivity().startActivity(intent);
            }
            getActivity().finish();
        } else {// 支付失败
            // Any other status shows the failure dialog, whose dismissal then leaves the page.
            mPayFailDialog.show();
        }

    }

    /**
     * True from a successful WeChat send until the next onResume, which is how the return from
     * WeChat is detected.
     */
    boolean isWaitingWXPayResult = false;

    /**
     * Leaves the page after WeChat success, opening the order list first when the page was not
     * reached from it.
     */
    private void handleWXPaySuccessResult() {
        if (!isFromOrderList) {
            Intent intent = new Intent(getActivity(), OrderBuyersListActivity.class);
            getActivity().startActivity(intent);
        }
        getActivity().finish();
    }

    /**
     * Creates the loading dialog once and reuses it for later payments.
     */
    private void createProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), " 加载中，请稍候... ");
        }
        loadingDialog.show();
    }

    /**
     * Dismisses only a showing dialog whose activity is still alive and not finishing.
     */
    private void hideProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() &&
                getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * After returning from WeChat, the wait ends once: the flags are cleared first, then success
     * finishes the page with RESULT_OK, and anything else shows the failure dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isWaitingWXPayResult) {
            isWaitingWXPayResult = false;
            mIsPaying = false;
            hideProgressDialog();
            if (isWXPaySuccess) {
                isWXPaySuccess = false;
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(VALUE_KEY, VALUE_CODE));
                handleWXPaySuccessResult();
            } else {
                mPayFailDialog.show();
            }
        }
    }


    public void setNBAViewShow() {
        nBAView.setVisibility(View.VISIBLE);
    }

    public void setNBAViewGone() {
        nBAView.setVisibility(View.GONE);
    }
}
