/*
 * Collects a wallet password to pay for an order and reports the outcome through an optional
 * listener. It reuses the base wallet dialog's layout, sets a title and shows the price, and on
 * submit sends a wallet-pay request carrying the order id, the password and the token given to the
 * constructor. The nested observer toggles the base class's inline progress state and closes the
 * separate loading dialog when the request completes. It also turns errors into a text for the
 * listener.
 */
package com.dy.rcp.activity.wallet.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.rcp.activity.wallet.bean.SuccessBean;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

public class BuyCourseDialog extends WalletDialog implements DialogInterface.OnShowListener {

    private float mPrice;
    private String mOno;
    private String mToken;

    private KuBiBuyListener mKuBiBuyListener;

    private LoadingDialog mDialog;

    public BuyCourseDialog(@NonNull Context context, float price, String ono, String token) {
        super(context);
        mToken = token;
        mOno = ono;
        mPrice = price;
        setViewData();
        setOnShowListener(this);
    }

    private void setViewData() {
        getTvTitle().setText(getContext().getString(R.string.buyCourse));
        // The price is shown as Java formats a float, e.g. 12f displays as "12.0".
        getTvAmount().setText(""+mPrice);
    }

    @Override
    public void clickSubmit() {
        // The loading dialog is created once and reused on later submits, and is shown only when
        // this dialog itself is not showing.
        if(!isShowing()){
            if(mDialog == null){
                mDialog = new LoadingDialog(getContext(),"付款中...");
            }
            mDialog.show();
        }
        buyCourse();
    }

    private void buyCourse() {
        String pwd = getEdPwd().getText().toString();
        pwd = pwd.trim();
        // The text is trimmed first, so a blank or whitespace-only entry sends no request at all.
        if(!TextUtils.isEmpty(pwd)){
            // A tourist still has to type something to get here, but the request then carries an
            // empty password.
            if (Dysso.isTourist()) {
                pwd = "";
            }

            HttpDataGet<SuccessBean> dataGet = RcpApiService.getApi().walletPay(Config.getWalletPay(), mOno, pwd, mToken);
            dataGet.register(new WalletPayObs());
            dataGet.execute();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Tools.showSoftInputDelay(getEdPwd(),100);
    }

    private void notifyListenerError(String text){
        if(mKuBiBuyListener != null){
            mKuBiBuyListener.error(text);
        }
    }

    private void notifyListenerSuccess(){
        if(mKuBiBuyListener != null){
            mKuBiBuyListener.success();
        }
    }


    class WalletPayObs extends ObserverAdapter<SuccessBean>{
        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            String text;
            // A negative code gives a fixed text, e.g. -2 gives "buy course error code:-2".
            // Otherwise the server message is passed on, and a null msg becomes the text "null".
            if(code < 0){
                text = "buy course error code:" + code;
            }else{
                text = ""+msg;
            }

            notifyListenerError(text);
        }

        @Override
        public void onNext(SuccessBean successBean) {
            super.onNext(successBean);
            notifyListenerSuccess();
        }

        @Override
        public void onBegin() {
            super.onBegin();
            showProgress();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Restores the submit button and password field before closing the loading dialog.
            hideProgress();
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    public void setKuBiBuyListener(KuBiBuyListener kuBiBuyListener) {
        mKuBiBuyListener = kuBiBuyListener;
    }

    /**
     * Both callbacks default to no-ops, so callers override only the ones they need.
     */
    public static abstract class KuBiBuyListener{
        public void success(){

        }

        public void error(String text){

        }
    }
}
