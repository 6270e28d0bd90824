/*
 * Wallet screen shown before withdrawing. It displays the settlement balance and, depending on the
 * bind status, either allows opening the withdrawal screen or asks the user to bind WeChat. On
 * creation it always fetches wallet details through one request; WalletObs renders the result, and
 * pull-down refreshes re-execute that same request. Binding goes through BindWX. When the
 * "bindWxMark" callback reports success, a third-party login request is sent, and its observer
 * reloads the wallet so the new bind status appears. onDestroy undoes the BindWX binding and the
 * HandleMsg registration.
 */
package com.dy.rcp.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.ActionExecutionView;
import com.dy.imsa.im.IM;
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.kxmodule.view.KxSwipeRefreshLayout;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.wallet.bean.SuccessBean;
import com.dy.rcp.activity.wallet.bean.WalletDetailBean;
import com.dy.rcp.activity.wallet.util.BindWX;
import com.dy.rcp.activity.wallet.util.WxHelper;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.sso.util.ThirdPartyConstants;

public class MentionNoBindWeiXinActivity extends BaseActivity implements View.OnClickListener, ActionExecutionView.OnScrollStatusListener {
    private static final String VALUE_BEAN = "bean";
    @BundleBind(VALUE_BEAN)
    private WalletDetailBean mBean;

    private TextView mTvBind;
    private Button mBtMention;
    private HttpDataGet<WalletDetailBean> mDataGet;
    private BindWX mBindWx;
    private TextView mTvMention;
    private KxSwipeRefreshLayout mRefreshLayout;
    private View mLayoutNotBind;
    private TextView mTvChat;
    private TextView mTvInfo;
    private View mHeadLayout;

    private KxDataCommonView mCommonView;

    public static Intent getJumpIntent(Context context, WalletDetailBean bean) {
        Intent intent = new Intent(context, MentionNoBindWeiXinActivity.class);
        intent.putExtra(VALUE_BEAN, bean);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: views are looked up before init registers them, and init starts the
        // first load whether or not a bean was passed.
        setContentView(R.layout.activity_mention_no_bind_wei_xin);
        initView();
        init();
        initListener();

        setInfoBlue();

        judgeDataAction();
    }

    private void setInfoBlue() {
        String info = mTvInfo.getText().toString();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(info);
        // The info text must contain this key. If it does not, indexOf returns -1 and setSpan
        // rejects the negative start.
        String key = "30天";
        int index = info.indexOf(key);

        spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kx_theme_auxiliary)),
                index,
                index + key.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvInfo.setText(spanBuilder);
    }

    private void judgeDataAction() {
        // A passed-in bean is shown at once. The request started in init replaces it when its
        // result arrives.
        if (mBean == null) {
            mRefreshLayout.setBanDropDown(true);
        } else {
            setData(mBean);
        }
    }

    private void init() {
        mDataGet = RcpApiService.getApi().walletDetail(Config.getLoadWalletUrl(), Dysso.getToken());
        mDataGet.register(new WalletObs());
        // Connects the common data view to the same request and refresh layout, so it follows that
        // request's progress.
        mCommonView.register(mDataGet, mRefreshLayout);
        mBindWx = new BindWX(this);
        mDataGet.execute();
    }

    private void initListener() {
        mTvBind.setOnClickListener(this);
        mBtMention.setOnClickListener(this);
        mRefreshLayout.setOnScrollStatusListener(this);
        mTvChat.setOnClickListener(this);
    }


    private void initView() {
        mCommonView = (KxDataCommonView) findViewById(R.id.commonView);

        mHeadLayout = findViewById(R.id.headLayout);

        mTvBind = (TextView) findViewById(R.id.tvBind);
        mBtMention = (Button) findViewById(R.id.btMention);
        mTvMention = (TextView) findViewById(R.id.tvMention);
        mRefreshLayout = (KxSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mLayoutNotBind = findViewById(R.id.layoutNotBind);
        mTvChat = (TextView) findViewById(R.id.tvChat);

        mTvInfo = (TextView) findViewById(R.id.tvInfo);
    }


    private void setData(WalletDetailBean bean) {
        mBean = bean;

        // Missing data falls back to a balance of 0 and bind status 0, which shows "0.00" and the
        // not-bound layout.
        float mentionMoney = 0.0f;
        int bind = 0;

        if (bean != null && bean.getData() != null) {
            if (bean.getData().getWallet() != null)
                mentionMoney = bean.getData().getWallet().getSettlementMoney();
            bind = bean.getData().getBind();
        }

        setViewStatus(mentionMoney, bind);
    }

    private void setViewStatus(float mention, int bind) {
        // Zero is shown as "0.00", while other values use the float's own text, so 12.5 shows
        // "12.5" and 10 shows "10.0".
        mTvMention.setText(mention == 0 ? "0.00" : (mention + ""));
        // Only status 1 counts as bound. Status 0, status 2 or any other value shows the bind
        // prompt and disables the withdrawal button.
        if (bind != 1) {
            mLayoutNotBind.setVisibility(View.VISIBLE);
            mBtMention.setEnabled(false);
        } else {
            mLayoutNotBind.setVisibility(View.GONE);
            mBtMention.setEnabled(true);
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvBind) {
            // Binding is attempted only when WeChat is installed; otherwise a toast asks the user
            // to install it.
            if (!WxHelper.isInstallWeiXin(this)) {
                SToastUtil.toastShort(getString(R.string.pleaseInstallWx));
                return;
            }
            mBindWx.bind();
        } else if (id == R.id.btMention) {
            // Starts the withdrawal screen without a bean, so that screen loads the wallet itself.
            startActivity(new Intent(this, MentionActivity.class));
        } else if (id == R.id.tvChat) {
            IM.waiter(this);
        }
    }

    @Override
    public void dropDown() {
        // A pull-down re-executes the request built in init. WalletObs then re-renders the views.
        mDataGet.execute();
    }

    @Override
    public void pullTop() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBindWx.unBind();
        HandleMsg.unbind(this);
    }

    @Mark("mention_success")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $handleMentionSuccess$() {
        mRefreshLayout.setBanDropDown(true);
    }

    //回调在主线程，可以操作 UI
    @Mark("bindWxMark")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $bindWX$(boolean isBind, ThirdPartyConstants.ThirdPartyLoginData thirdPartyLoginData) {
        // Nothing happens when binding failed. Type 1 is sent by default, and type 2 is sent when
        // the current bind status is 2.
        if (isBind) {
            int type = 1;
            if (mBean != null && mBean.getData() != null) {
                int bind = mBean.getData().getBind();
                if (bind == 2) {
                    type = 2;
                }
            }
            HttpDataGet<SuccessBean> httpGet = RcpApiService.getApi().thirdLogin(Config.getThirdLogin(), thirdPartyLoginData.getOpenid(), CConfigUtil.getRcpHost(), thirdPartyLoginData.getAccess_token(), type + "", Dysso.getToken(), "ANDROID");
            httpGet.register(new BindWxObs());
            httpGet.execute();
            // The flag is reset right after the request starts, without waiting for its result.
            LoginActivity.IS_LOGIN_CLICK_WEI_XIN = false;
        }
    }

    class BindWxObs extends ObserverAdapter<SuccessBean> {
        @Override
        public void onNext(SuccessBean thirdLogin) {
            super.onNext(thirdLogin);
            // A successful bind reloads the wallet, so the bind status and button state update.
            mDataGet.execute();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Negative codes show the numeric code. Other codes show the server message.
            if (code < 0) {
                SToastUtil.toastShort("bind wei xin error code:" + code);
            } else {
                SToastUtil.toastShort(msg + "");
            }
        }
    }

    class WalletObs extends ObserverAdapter<WalletDetailBean> {
        @Override
        public void onBegin() {
            super.onBegin();
        }

        @Override
        public void onComplete() {
            // Returns the refresh layout to its resting position once a load finishes.
            mRefreshLayout.restoreLocation(200);
        }

        @Override
        public void onError(int code, String msg) {
            if (code < 0) {
                SToastUtil.toastShort("load data error code:" + code);
            } else {
                SToastUtil.toastShort(msg + "");
            }
        }

        @Override
        public void onNext(WalletDetailBean bean) {
            // Each result replaces mBean and redraws the balance and bind state.
            setData(bean);
        }
    }


}
