/*
 * Confirms and pays for one renaren test order. On init it reads ActivityOrderConfirm.Data from
 * the host intent and shows the test code and price. Each public pay method creates a server order
 * with its own channel code; ObsCreateOrder shows a loading dialog and passes the response to
 * handlePayCallBack, which dispatches on the host's mPayTypeNow to a PayTask thread, an IWXAPI
 * request or an OrderPayDialog. Success ends the host with RESULT_OK and VALUE_KEY set to
 * VALUE_CODE, while failures show a one-button dialog whose dismissal finishes the host. The
 * IWXAPI outcome arrives indirectly: a waiting flag is checked in onResume against the static
 * FragmentOrderVerify.isWXPaySuccess.
 */
package com.dy.rcp.module.renaren.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.activity.wallet.dialog.BuyCourseDialog;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.AlipayResult;
import com.dy.rcp.bean.WXPay;
import com.dy.rcp.entity.CreateRenarenOrderEntity;
import com.dy.rcp.entity.ListRenarenEntity;
import com.dy.rcp.module.order.activity.ActivityOrderConfirm;
import com.dy.rcp.module.order.dialog.OrderPayDialog;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.fragment.FragmentOrderVerify;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.ThirdPartyConstants;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class FragmentRenarenTestOrderConfirm extends KxBaseFragment {

    /**
     * Extra key and value put on the RESULT_OK intent by every success path.
     */
    public static final String VALUE_KEY = "key";
    public static final int VALUE_CODE = 111;

    private SimpleDraweeView mIvIcon;
    private SimpleDraweeView mIvPrice;
    private TextView mTvTestNo;
    private TextView mTvPrice;

    private ListRenarenEntity.RenarenEntity mRenarenEntity;
    /**
     * Shown via String.valueOf, so 10f displays as "10.0" and 9.9f as "9.9".
     */
    private float mPrice;

    private IWXAPI mIWXAPI;
    /**
     * Set only when the IWXAPI request was sent; consumed by the next onResume.
     */
    private boolean isWaitingWXPayResult;
    private WXPay mTargetWXPay;

    /**
     * 支付失败提示框
     **/
    private CommonDialog mPayFailDialog;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void init() {
        // Views first, since initData writes into the text views; initView also builds the fail
        // dialog that onResume and handleAlipayResult show.
        initView();
        initData();
    }

    private void initView() {
        mIvIcon = (SimpleDraweeView) mContentView.findViewById(R.id.ivIcon);
        mIvPrice = (SimpleDraweeView) mContentView.findViewById(R.id.ivPrice);
        mTvTestNo = (TextView) mContentView.findViewById(R.id.tvTestNo);
        mTvPrice = (TextView) mContentView.findViewById(R.id.tvPrice);

        initCommonDialog();
    }

    private void initData() {
        getExtraData();

        String price = String.valueOf(mPrice);
        // A null code is shown as an empty string.
        String code = mRenarenEntity.getCode() == null ? "" : mRenarenEntity.getCode();
        mTvPrice.setText(price);
        mTvTestNo.setText(code);
    }

    private void getExtraData() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Reads the Serializable "data" extra; its entity id is used for every order request
            // and its price is only displayed.
            ActivityOrderConfirm.Data data = (ActivityOrderConfirm.Data) getActivity().getIntent().getSerializableExtra("data");
            mRenarenEntity = data.getRenarenEntity();
            mPrice = data.getPrice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when returning from the IWXAPI flow; the flag is cleared first so later resumes do
        // nothing, and the static success flag is reset so the next payment starts from false.
        if (isWaitingWXPayResult) {
            isWaitingWXPayResult = false;
            hideProgressDialog();
            if (FragmentOrderVerify.isWXPaySuccess) {
                FragmentOrderVerify.isWXPaySuccess = false;
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(VALUE_KEY, VALUE_CODE));
                getActivity().finish();
            } else {
                mPayFailDialog.show();
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_renaren_test_order_confirm;
    }

    /**
     * 微信支付
     */
    public void wechatPay() {
        // All three pay methods send the same request and differ only in the channel string; each
        // registers a fresh observer.
        HttpDataGet<CreateRenarenOrderEntity> wechat = RcpApiService.getApi().createRenarenOrder(Dysso.getToken(),mRenarenEntity.get_id(), "8");
        wechat.register(new ObsCreateOrder());
        wechat.execute();
    }

    /**
     * 支付宝支付
     */
    public void aliPay() {
        HttpDataGet<CreateRenarenOrderEntity> alipay = RcpApiService.getApi().createRenarenOrder(Dysso.getToken(),mRenarenEntity.get_id(), "2");
        alipay.register(new ObsCreateOrder());
        alipay.execute();
    }

    /**
     * 库币支付
     */
    public void kubiPay() {
        HttpDataGet<CreateRenarenOrderEntity> kubi = RcpApiService.getApi().createRenarenOrder(Dysso.getToken(),mRenarenEntity.get_id(), "32");
        kubi.register(new ObsCreateOrder());
        kubi.execute();
    }

    private void createProgressDialog() {
        // Created once and reused on later requests.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity(), getString(R.string.rcp_common_loading));
        }
        mLoadingDialog.show();
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that is showing while the host activity exists and is not
        // finishing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            mLoadingDialog.dismiss();
        }
    }


    private void handlePayCallBack(CreateRenarenOrderEntity entity) {
        // Dispatch follows the host's mPayTypeNow, not the channel code used to create the order;
        // any other value does nothing here, leaving onComplete to hide the loading dialog.
        int payType = ((ActivityOrderConfirm) getActivity()).mPayTypeNow;
        if (payType == 2) {

            final String finalPay = entity.getData().getAlipay_a();

            final Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // pay blocks until the payment UI returns, so it runs on a new thread and
                    // posts the result to the main looper, where the activity and dialogs are
                    // touched.
                    PayTask alipay = new PayTask(getActivity());
                    final String result = alipay.pay(finalPay, true);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleAlipayResult(result);
                        }
                    });
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (payType == 1) {
            mTargetWXPay = entity.getData().getWeixin_a();
            boolean isSuccess = getIWXAPI().sendReq(mTargetWXPay.getWXPayReq());
            // Cleared before waiting so a success left over from an earlier payment is not read in
            // onResume.
            FragmentOrderVerify.isWXPaySuccess = false;
            if (isSuccess) {
                isWaitingWXPayResult = true;
            } else {
                isWaitingWXPayResult = false;
                // 提示用其他方式进行支付
                ToastUtil.toastShort(getString(R.string.rcp_pay_change_payment_method));
            }
        } else if (payType == 3) {
            // Hidden before the coin dialog appears so the two dialogs do not overlap.
            hideProgressDialog();
            final OrderPayDialog dialog = new OrderPayDialog(getContext(),
                    entity.getData().getOrder().getPrice(), entity.getData().getOrder().getOno(), Dysso.getToken());
            // Dismissing the dialog clears the host's paying flag; success removes this listener
            // before dismissing, so that path never runs it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((ActivityOrderConfirm)getActivity()).setIsPaying(false);
                }
            });
            dialog.setKuBiBuyListener(new BuyCourseDialog.KuBiBuyListener() {
                @Override
                public void success() {
                    super.success();
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(VALUE_KEY, VALUE_CODE));
                    getActivity().finish();
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }

                @Override
                public void error(String msg) {
                    super.error(msg);
                    CToastUtil.toastShort(getContext(), msg);
                }
            });
            // For tourists the dialog submits directly without being shown.
            if (Dysso.isTourist()) {
                dialog.clickSubmit();
            } else {
                dialog.show();
            }
        }
    }

    private void handleAlipayResult(String resultData) {

        // Re-enables first-click handling on BaseFragmentActivity hosts before the result is acted
        // on.
        if (getActivity() instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            activity.setFirstClick(true);
        }

        AlipayResult result = new AlipayResult(resultData);
        result.getResult();
        String resultStatus = result.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(VALUE_KEY, VALUE_CODE));
            // 统计数据
            HandleMsg.handleMark("order_paid_2018.4.19", result.getOrderNumber());
            getActivity().finish();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // 8000 also finishes with RESULT_OK, like 9000, but skips the mark call.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(VALUE_KEY, VALUE_CODE));
            getActivity().finish();
        } else {
            // Any other status, including a null one, shows the fail dialog.
            mPayFailDialog.show();
        }
    }

    private void initCommonDialog() {
        CommonDialog.OneButtonBuilder builder = new CommonDialog.OneButtonBuilder(getActivity());
        mPayFailDialog = builder.setTitle(getString(R.string.rcp_pay_fail)).build();
        // Every dismissal of the fail dialog finishes the host, so a failed payment always leaves
        // this screen.
        mPayFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getActivity().finish();
            }
        });
    }

    private IWXAPI getIWXAPI() {
        if (mIWXAPI == null) {
            // Created and registered with the app key once, then reused for later requests.
            mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), null);
            mIWXAPI.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
        }
        return mIWXAPI;
    }

    /**
     * Drives the loading dialog around order creation: onBegin shows it, onNext dispatches the
     * payment, onComplete hides it, and errors are toasted.
     */
    class ObsCreateOrder extends ObserverAdapter<CreateRenarenOrderEntity> {
        @Override
        public void onBegin() {
            super.onBegin();
            createProgressDialog();
        }

        @Override
        public void onNext(CreateRenarenOrderEntity s) {
            super.onNext(s);
            handlePayCallBack(s);
        }

        @Override
        public void onError(int errorNum, String errorMsg) {
            super.onError(errorNum, errorMsg);
            CToastUtil.toast(getContext(), errorMsg, 0);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideProgressDialog();
        }
    }
}
