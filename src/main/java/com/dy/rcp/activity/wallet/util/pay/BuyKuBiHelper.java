/*
 * Buys the in-app currency. run creates a recharge order on the server, passes the returned
 * payment data to WeChat or Alipay, and reports the outcome to a BuyResultCall. The path is
 * createOrder, then CreateOrderObs.onNext, then handleWX or handleZFB. Alipay's result returns on
 * the main thread through mAliHandle and handleZFBResult, while WeChat's result arrives as a
 * HANDLE_MARK message to $wxResult$. mIsRun stops a second purchase from starting until
 * notifySuccess or notifyError clears it. The constructor binds to HandleMsg, so release must be
 * called when the helper is no longer used.
 */
package com.dy.rcp.activity.wallet.util.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.sdk.utils.L;
import com.dy.rcp.activity.wallet.bean.RechargeOrderBean;
import com.dy.rcp.activity.wallet.helper.Code;
import com.dy.rcp.activity.wallet.util.WxHelper;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.bean.AlipayResult;
import com.dy.rcp.cofig.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.sso.util.ThirdPartyConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class BuyKuBiHelper {
    /**
     * Posted with a boolean by the code that receives WeChat's payment result, and handled by
     * $wxResult$.
     */
    public static final String HANDLE_MARK = "buyKuBiHelper_wxResult";
    /**
     * Posted without arguments after every success, including pending ones.
     */
    public static final String HANDLE_MARK_BUY_KU_BI_SUCCESS = "buyKuBiHelperBuyKuBiSuccess";

    private BuyType mType;
    private Activity mActivity;
    private IWXAPI mIWXAPI;
    private HttpDataGet<RechargeOrderBean> mHttpDataGet;
    private ProgressDialog mDialog;
    //支付宝
    private Handler mAliHandle = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {

            String payResult = (String) msg.obj;

            handleZFBResult(payResult);
        }
    };
    private RechargeOrderBean mOrderBean;
    private BuyResultCall mResultCall;
    private boolean mIsRun;

    public BuyKuBiHelper(Activity activity){
        mActivity = activity;
        HandleMsg.bind(this);
    }

    public void release(){
        HandleMsg.unbind(this);
    }

    /**
     * Maps PAY_WX to WX, PAY_ZFB to ZFB, 500 to KB, and any other int to null. For example,
     * run(6f, 200) pays through ZFB. KB and null both later reach getBuyType, which throws.
     */
    public void run(float money, int type){
        BuyType payType = null;
        if(type  == Code.PAY_WX){
            payType = BuyType.WX;
        }else if(type == Code.PAY_ZFB){
            payType = BuyType.ZFB;
        }else if(type == 500){
            payType = BuyType.KB;
        }

        run(money, payType);
    }

    public void run(float money, BuyType type){
        createOrder(money, type);
    }

    /**
     * Being synchronized together with the mIsRun check means two quick calls cannot both create
     * an order.
     */
    private synchronized void createOrder(float money, BuyType type){
        if(mIsRun){
            L.debug("isRun return");
            return;
        }else{
            // The install check runs before the flag is set, so a missing WeChat client leaves the
            // helper ready for another attempt.
            if(type == BuyType.WX && !WxHelper.isInstallWeiXin(mActivity)){
                SToastUtil.toastShort("请先安装微信客户端");
                return;
            }

            L.debug("isNotRun");
            // getBuyType runs before mIsRun is set, so its exception for KB or null propagates to
            // the caller while leaving the flag false.
            String pay = getBuyType(type);
            // Clearing the stored order means callbacks for this attempt never carry the previous
            // order.
            mOrderBean = null;
            mIsRun = true;
            mType = type;

            // The first call builds the request with its params and registers the observer once.
            // Later calls reuse that request and supply fresh token, money, pay and host params.
            // Money is sent as float text, so 6f becomes "6.0".
            if(mHttpDataGet == null){
                mHttpDataGet = RcpApiService.getApi()
                        .createKuBiOrder(Config.getCreateRechargeOrderUrl(), Config.getRcpHostString(), "" + money, pay, Dysso.getToken());

                mHttpDataGet.register(new CreateOrderObs());
                mHttpDataGet.execute();
            }else{
                Map<String, String> params = new HashMap<>();
                params.put("token", Dysso.getToken());
                params.put("money", "" + money);
                params.put("pay", pay);
                params.put("host", Config.getRcpHostString());

                mHttpDataGet.execute(params);
            }
        }
    }

    /**
     * Only WX and ZFB have a request value; any other type throws RuntimeException.
     */
    private String getBuyType(BuyType type){
        String buyType;
        if(type == BuyType.WX){
            buyType = "8";
        }else if(type == BuyType.ZFB){
            buyType = "2";
        }else{
            throw new RuntimeException("No payment method found");
        }
        return buyType;
    }

    private void showDialog(){
        if(mDialog == null){
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage("正在创建订单...");
            mDialog.setCanceledOnTouchOutside(false);

        }
        if(!mDialog.isShowing()){
            mDialog.show();
        }
    }

    private void hideDialog(){
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    //购买成功
    private void notifySuccess(boolean isWaiting){
        mIsRun = false;
        hideDialog();
        HandleMsg.handleMark(HANDLE_MARK_BUY_KU_BI_SUCCESS);
        if(getResultCall() != null){
            getResultCall().buySuccess(isWaiting, mOrderBean, mType);
        }
    }

    //购买失败
    private void notifyError(String msg){
        // Resets the same state as a success but posts no global mark. mOrderBean is null here
        // when order creation itself failed.
        mIsRun = false;
        hideDialog();
        if(getResultCall() != null){
            getResultCall().buyError(msg, mOrderBean, mType);
        }
    }

    //调起微信支付
    private void handleWX(RechargeOrderBean.WeiXinA wxBean){
        IWXAPI wxapi = getIWXAPI();
        // sendReq only reports whether WeChat accepted the request. The payment result comes later
        // through HANDLE_MARK, so mIsRun stays set until then.
        boolean isSuccess = wxapi.sendReq(wxBean.getWXPayReq());
        L.debug("wxPay, isSuccess : {}", isSuccess);

        if(!isSuccess){
            notifyError("认证身份失败");
        }
    }

    //调起支付宝支付
    private void handleZFB(final String aliData){
        // PayTask.pay blocks until Alipay returns a result, so it runs on a new thread and posts
        // the raw result string to mAliHandle.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);

                String version = alipay.getVersion();
                Log.d("aliPayVersion", version);
                String result = alipay.pay(aliData, true);

                Message msg = new Message();

                msg.obj = result;

                mAliHandle.sendMessage(msg);

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleZFBResult(String payResult){
        // AlipayResult parses the raw string, and only its status decides between success, pending
        // and failure.
        AlipayResult result = new AlipayResult(payResult);
        String resultInfo = result.getResult();

        String resultStatus = result.getResultStatus();

        L.debug("ALIPAY, resultStatus : {}, resultInfo : {}", resultStatus, resultInfo);
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            notifySuccess(false);
        } else {
            // 8000代表支付结果确认中
            if (TextUtils.equals(resultStatus, "8000")) {
                notifySuccess(true);
            } else {
                // 其他值就可以判断为支付失败
                notifyError("支付失败");
            }
        }
    }


    private IWXAPI getIWXAPI(){
        // Created once per helper and registered with the app key on first use.
        if(mIWXAPI == null){
            mIWXAPI = WXAPIFactory.createWXAPI(mActivity, null);
            mIWXAPI.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
        }
        return mIWXAPI;
    }

    @Mark(HANDLE_MARK)
    @SelectThread(ThreadMode.MAIN_THREAD)
    @Intercept(true)
    public void $wxResult$(boolean isSuccess){
        // A WeChat success is reported with isWaiting true, the same as Alipay's pending status.
        if(isSuccess){
            notifySuccess(true);
        }else{
            notifyError("支付失败");
        }
    }

    public void setResultCall(BuyResultCall resultCall){
        mResultCall = resultCall;
    }

    public BuyResultCall getResultCall(){
        return mResultCall;
    }

    public enum BuyType {
        WX, ZFB, KB
    }

    /**
     * Observes the create-order request. onBegin shows the progress dialog, which stays open until
     * notifySuccess or notifyError hides it.
     */
    class CreateOrderObs extends ObserverAdapter<RechargeOrderBean> {
        @Override
        public void onBegin() {
            super.onBegin();
            showDialog();
        }

        @Override
        public void onNext(RechargeOrderBean rechargeOrderBean) {
            try{
                // A missing level or an empty order number ends in the generic "code:-2" error
                // through the catch below, so an order is only stored once it has a number.
                if(rechargeOrderBean == null || rechargeOrderBean.getData() == null || rechargeOrderBean.getData().getOrder() == null){
                    throw new RuntimeException();
                }

                RechargeOrderBean.DataBean.OrderBean orderBean = rechargeOrderBean.getData().getOrder();
                String oNo = orderBean.getOno();
                if(TextUtils.isEmpty(oNo)){
                    throw new RuntimeException();
                }


                mOrderBean = rechargeOrderBean;

                String aliData = rechargeOrderBean.getData().getAlipay_a();
                RechargeOrderBean.WeiXinA wxData = rechargeOrderBean.getData().getWeixin_a();

                // A missing WeChat block makes handleWX throw, and the catch turns that into the
                // same generic error.
                if(mType == BuyType.ZFB){
                    handleZFB(aliData);
                }else if(mType == BuyType.WX){
                    handleWX(wxData);
                }else{
                    throw new RuntimeException();
                }
            }catch (Exception e){
                notifyError("load data error code:-2");
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            // Request failures keep the mOrderBean cleared by createOrder and append the error
            // code to the message passed to buyError.
            notifyError("创建订单失败 code:" + errorCode);
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }

    /**
     * Each outcome arrives with the stored order, which is null if creation failed, and the
     * BuyType chosen for the attempt.
     */
    public interface BuyResultCall {
        void buySuccess(boolean isWaiting, RechargeOrderBean orderBean, BuyType type);
        void buyError(String msg, RechargeOrderBean orderBean, BuyType type);
    }
}
