/*
 * Shows which third-party accounts the signed-in user has bound, and lets them bind WeChat or
 * unbind an account. The list is built once from the cached user info and holds a single WeChat
 * row. Tapping an unbound WeChat row sends a WeChat auth request through the WeChat SDK, and the
 * result is handed back through static state in ThirdPartyConstants. onResume reads that state
 * and, when a token record is present, calls the bind endpoint. Tapping a bound row opens a shared
 * confirm dialog that calls the unbind endpoint, and both replies go through updateBindingStatus
 * to refresh the row and the local database.
 */
package com.dy.sso.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.adapter.BindingThirdAccountAdapter;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.BindingThirdAccount;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.ThirdPartyConstants;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 绑定第三方账号
 */

public class BindingThirdAccountActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private KxToolbar mToolbar;
    /**
     * Built from getBindingThirdAccount() in onCreate, and rows are looked up by position through
     * the index constants below.
     */
    private BindingThirdAccountAdapter mAdapter;

    /**
     * Fixed positions that getBindingThirdAccount(String) uses to find a type's row in the adapter
     * list.
     */
    private final int WEIXIN_INDEX = 0; // 微信
    private final int QQ_INDEX = 1;  // QQ

    /**
     * Created lazily by getLoading() and shared by the bind and unbind flows, so either reply can
     * dismiss what the other showed.
     */
    private Dialog mLoading;
    private IWXAPI mWeChat;
    /**
     * Built once by getConfirmUnBindingDialog() and reused for every unbind tap.
     */
    private Dialog mConfirmUnBindingDialog;

    /**
     * Type of the last tapped bound row, read by the confirm dialog's right button when it fires.
     * The dialog is built once, so it reads this field instead of capturing a type.
     */
    private String mCurrentSelectType = "WECHAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_third_account);
        mListView = (ListView) findViewById(R.id.list_view);
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);

        mAdapter = new BindingThirdAccountAdapter(this, getBindingThirdAccount());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BindingThirdAccount bta = (BindingThirdAccount) mAdapter.getItem(position);
                // Unbound rows start a bind, but only WECHAT has a bind path, so other types do
                // nothing. For a bound row the type is stored before the dialog shows, because the
                // dialog's listener reads the field later.
                if (!bta.isBinding()) {
                    if ("WECHAT".equals(bta.getThirdAccountType())) {
                        bindWeChat();
                    }
                } else {
                    mCurrentSelectType = bta.getThirdAccountType();
                    getConfirmUnBindingDialog().show();
                }
            }
        });
    }

    /**
     * The WeChat row starts unbound and is marked bound only when the cached user info and its
     * private attrs both exist and report a WeChat binding; a missing level leaves it false.
     */
    private List<BindingThirdAccount> getBindingThirdAccount() {
        List<BindingThirdAccount> btas = new ArrayList<>();

        BindingThirdAccount bindingWeixin = new BindingThirdAccount();
        bindingWeixin.setBinding(false);
        bindingWeixin.setThirdAccountType("WECHAT");
        UserInfo userInfo = Dysso.getUserInfo();
        if (userInfo != null) {
            Attrs.Private privated = userInfo.getPrivated();
            if (privated != null) {
                if (privated.isBindingWeixin()) {
                    bindingWeixin.setBinding(true);
                }
            }
        }
        btas.add(bindingWeixin);

        return btas;
    }

    /**
     * Maps a type string to its row by fixed position, for example "WECHAT" gives index 0. An
     * unrecognised type returns null, and updateBindingStatus then does nothing.
     */
    private BindingThirdAccount getBindingThirdAccount(String type) {
        BindingThirdAccount bta = null;
        if ("WECHAT".equals(type)) {
            bta = mAdapter.getItem(WEIXIN_INDEX);
        } else if ("QQ".equals(type)) {
            bta = mAdapter.getItem(QQ_INDEX);
        } else if ("SINA".equals(type)) {
            bta = mAdapter.getItem(2);
        }
        return bta;
    }

    /**
     * The list refresh and the local write happen only when the state really changes. For example,
     * a code 20 reply for a row already marked bound leaves both the list and the database
     * untouched.
     */
    private void updateBindingStatus(boolean isBinding, String type) {
        BindingThirdAccount bta = getBindingThirdAccount(type);
        if (bta != null) {
            if(bta.isBinding() != isBinding) {
                bta.setBinding(isBinding);
                mAdapter.notifyDataSetChanged();
                updateLocalBindingStatus(isBinding, bta.getThirdAccountType());
            }
        }
    }

    /**
     * 编辑本地数据库的数据
     *
     * @param isBinding 是否绑定
     * @param type      第三方类型
     */
    private void updateLocalBindingStatus(boolean isBinding, String type) {
        // Parses the stored attrs JSON as NewUserData and returns without saving if any level down
        // to usr attrs is missing. A missing Private or Weixin object is created, so the write
        // always has a place to go.
        UserInfo userInfo = Dysso.getUserInfo();
        if (userInfo != null) {
            NewUserData data = GsonUtil.fromJson(userInfo.getAttrs(), NewUserData.class);
            if (data == null) {
                return;
            }

            if (data.getData() == null) {
                return;
            }

            if (null == data.getData().getUsr()) {
                return;
            }

            if (null == data.getData().getUsr().getAttrs()) {
                return;
            }


            Attrs attrs = data.getData().getUsr().getAttrs();
            if (attrs != null) {
                Attrs.Private privated = attrs.getPrivated();
                if(privated == null) {
                    privated = new Attrs.Private();
                    attrs.setPrivated(privated);
                }
                if ("WECHAT".equals(type)) {
                    Attrs.Private.Weixin weixin = privated.getWeixin();
                    if(weixin == null) {
                        weixin = privated.new Weixin();
                        privated.setWeixin(weixin);
                    }
                    // A bound state is stored as an empty-string union id and an unbound state as
                    // null.
                    weixin.setUnionId(isBinding ? "" : null);
                }
                data.getData().getUsr().setAttrs(attrs);

                // Serialises the whole modified tree back into the same UserInfo and saves it
                // through DataHelper.
                userInfo.setAttrs(GsonUtil.toJson(data));
                DataHelper.getInstance(this).SaveUserInfo(userInfo);
            }
        }
    }

    /**
     * The right button unbinds whatever mCurrentSelectType holds at click time. Touching outside
     * the dialog cancels it.
     */
    private Dialog getConfirmUnBindingDialog() {
        if (mConfirmUnBindingDialog == null) {
            CommonDialog.TwoButtonBuilder builder = new CommonDialog.TwoButtonBuilder(this);
            builder.setContentText("确定要解除绑定吗?");
            builder.setLeftButtonText("取消");
            builder.setRightButtonText("解除绑定");
            builder.setIsCanceledOnTouchOutside(true);
            builder.setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View v) {
                    unBindindThirdAccount(mCurrentSelectType);
                }
            });
            mConfirmUnBindingDialog = builder.build();
        }
        return mConfirmUnBindingDialog;
    }


    @Override
    public void onClick(View v) {
        // Only the backLogin view is handled, and it closes the screen.
        int viewId = v.getId();
        if (viewId == R.id.backLogin) {
            finish();
        }
    }

    private Dialog getLoading() {
        if (mLoading == null) {
            mLoading = new LoadingDialog(this, "加载中...");
        }
        return mLoading;
    }

    /**
     * Sends a WeChat auth request only if the WeChat package is installed. The send result is
     * stored as a flag so onResume knows to look for an auth result. The token record is cleared
     * so a stale one from an earlier login cannot trigger a bind. The loading dialog stays up
     * until onResume or the bind reply dismisses it.
     */
    private void bindWeChat() {
        boolean isExistWeChat = Tools.existPackage("com.tencent.mm", getApplicationContext());
        if (isExistWeChat) {
            initWeChatData();
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_kuxiao";
            boolean success = mWeChat.sendReq(req);
            // The flag is stored even when sending failed, so onResume sees false and does
            // nothing.
            ThirdPartyConstants.setIsWechatLoginRequest(success);
            if (success) {
                getLoading().show();
                ThirdPartyConstants.setTpld(null);
            } else {
                CToastUtil.toastShort(BindingThirdAccountActivity.this, "请求失败");
            }
        } else {
            CToastUtil.toastShort(BindingThirdAccountActivity.this, "请先安装微信客户端");
        }
    }

    /**
     * 初始化微信参数
     */
    public void initWeChatData() {
        // A new API instance is created and registered on every bind attempt.
        mWeChat = WXAPIFactory.createWXAPI(BindingThirdAccountActivity.this, ThirdPartyConstants.getKuxiaoAppKeyForWechat(), false);
        mWeChat.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before use, so later resumes do not bind again. With no token record,
        // for example when the user backs out of WeChat, only the loading dialog is hidden.
        if (ThirdPartyConstants.isWechatLoginRequest()) {
            ThirdPartyConstants.setIsWechatLoginRequest(false);
            if (ThirdPartyConstants.getTpld() != null) {
                bindingByThirdParty(ThirdPartyConstants.getTpld().getOpenid(), ThirdPartyConstants.getTpld().getAccess_token(), "WECHAT");
            } else {
                if (getLoading().isShowing()) {
                    getLoading().dismiss();
                }
            }

        }
    }

    /**
     * 绑定第三方账号
     */
    private void bindingByThirdParty(final String openid, String access_token, final String type) {
        // The dialog is usually already showing from bindWeChat, so it is shown only if needed.
        if (!getLoading().isShowing()) {
            getLoading().show();
        }
        // The log line leaves out the token, openid and access_token.
        L.debug("sso : login by thirdparty url : {}", Config.LoginByThirdPartyAddr()
                + "&R_ID_THIRD_TYPE=" + type + "&bind=1");
        // bind=1 together with the user's token, the openid and the access_token is sent as query
        // parameters on the third-party login address.
        H.doGet(Config.LoginByThirdPartyAddr() + "&token=" + Dysso.getToken() + "&openid=" + openid
                        + "&R_ID_THIRD_TYPE=" + type + "&access_token=" + access_token + "&bind=1",
                new HCallback.HCacheCallback() {
                    @Override
                    public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                        getLoading().dismiss();
                        CToastUtil.toastShort(BindingThirdAccountActivity.this, getString(R.string.net_error_hint));
                    }

                    @Override
                    public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                        try {
                            // The dialog is dismissed first, so it closes on every reply path,
                            // including a parse failure.
                            getLoading().dismiss();
                            JSONObject json = new JSONObject(s);
                            int code = json.getInt("code");
                            // Code 0 means the account is bound, and code 20 means it was already
                            // bound, so both mark the row bound. Code 21 means this WeChat account
                            // belongs to another user, so the row is left unchanged. Any other
                            // code is a failure.
                            if (code == 0) {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "绑定成功");
                                updateBindingStatus(true, type);
                            } else if (code == 20) {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "你已绑定过" + ThirdPartyConstants.getThirdPartyNameByType(type) + "账号");
                                updateBindingStatus(true, type);
                            } else if (code == 21) {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "当前" + ThirdPartyConstants.getThirdPartyNameByType(type) + "账号已被绑定");
                            } else {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "绑定失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CToastUtil.toastShort(BindingThirdAccountActivity.this, "服务器异常, 请稍后再试");
                        }
                    }
                });
    }

    /**
     * 取消绑定接口
     */
    private void unBindindThirdAccount(final String type) {
        // The request carries only the user's token. type is used only to name the service in
        // toasts and to pick the row to update.
        if (!getLoading().isShowing()) {
            getLoading().show();
        }
        L.debug("url : {}", Config.unBindingThirdPartyAccount());
        H.doGet(Config.unBindingThirdPartyAccount() + "&token=" + Dysso.getToken(),
                new HCallback.HCacheCallback() {
                    @Override
                    public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                        getLoading().dismiss();
                        CToastUtil.toastShort(BindingThirdAccountActivity.this, getString(R.string.net_error_hint));
                    }

                    @Override
                    public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                        try {
                            getLoading().dismiss();
                            JSONObject json = new JSONObject(s);
                            int code = json.getInt("code");
                            // Code 0 means the account is unbound, and code 3 means it was not
                            // bound, so both mark the row unbound. Code 4 needs a bound phone
                            // first and code 5 needs a login password first, and neither changes
                            // the row.
                            if (code == 0) {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "取消绑定成功");
                                updateBindingStatus(false, type);
                            } else if (code == 3) {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "你暂未绑定" + ThirdPartyConstants.getThirdPartyNameByType(type) + "账号");
                                updateBindingStatus(false, type);
                            } else if (code == 4) {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "请先绑定手机后再解绑");
                            } else if (code == 5) {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "请先设置登录密码");
                            } else {
                                CToastUtil.toastShort(BindingThirdAccountActivity.this, "取消绑定失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CToastUtil.toastShort(BindingThirdAccountActivity.this, "服务器异常, 请稍后再试");
                        }
                    }
                });
    }
}
