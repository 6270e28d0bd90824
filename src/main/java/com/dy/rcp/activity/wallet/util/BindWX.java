/*
 * Starts a WeChat authorization request and shows a progress dialog until a result arrives through
 * HandleMsg. bind registers this object and sends the request, and unBind must be called
 * afterwards to release the registration. Other code reports the outcome through handleBindSuccess
 * or handleBindError. Both post MARK_BIND_WX_SUCCESS, so $bindWx$ dismisses the dialog on the main
 * thread.
 */
package com.dy.rcp.activity.wallet.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.sso.util.SToastUtil;
import com.dy.sso.util.ThirdPartyConstants;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 绑定微信
 */
public class BindWX {

    public static final String MARK_BIND_WX_SUCCESS = "bindWxMark";

    private Context mContext;
    private ProgressDialog mDialog;

    public BindWX(Context context){
        mContext = context;
    }

    public void bind(){
        // Registration comes before sending, so a result posted right after the request still
        // reaches $bindWx$.
        HandleMsg.bind(this);
        bindWX();
    }

    public void unBind(){
        HandleMsg.unbind(this);
    }


    private void bindWX(){
        ThirdPartyConstants.getKuxiaoAppKeyForWechat();

        // The same app key is used both to create and to register the API instance.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, ThirdPartyConstants.getKuxiaoAppKeyForWechat(), true);
        api.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_kuxiao";
        // When sendReq returns false, only a toast is shown and no dialog opens, so nothing waits
        // for a result.
        boolean isSuccess = api.sendReq(req);
        if(isSuccess){
            showProgressLoading();
        }else{
            SToastUtil.toastShort("拉起微信信息失败");
        }
    }

    private void showProgressLoading(){
        // The dialog is built once per BindWX and reused on later binds, and it cannot be
        // dismissed by touching outside it.
        if(mDialog == null){
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("正在拉起微信...");
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setInverseBackgroundForced(false);
        }
        if(!mDialog.isShowing()){
            mDialog.show();
        }
    }

    private void hideProgressLoading(){
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    @Mark(MARK_BIND_WX_SUCCESS)
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $bindWx$(boolean isSuccess, ThirdPartyConstants.ThirdPartyLoginData loginData){
        hideProgressLoading();
    }

    public static void handleBindSuccess(ThirdPartyConstants.ThirdPartyLoginData loginData){
        HandleMsg.handleMark(MARK_BIND_WX_SUCCESS, true, loginData);
    }

    public static void handleBindError(){
        // The error path posts an empty login data object rather than null, so the handler always
        // receives the same argument types.
        HandleMsg.handleMark(MARK_BIND_WX_SUCCESS, false, new ThirdPartyConstants.ThirdPartyLoginData());
    }
}
