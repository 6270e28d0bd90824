/*
 * Screen where the user enters an amount to withdraw from their wallet balance. Wallet data either
 * comes in with the start intent or is fetched through a lazily built request whose observer,
 * HObs, stores the result and refreshes the views. Every edit to the amount re-runs two checks
 * against the stored bean: judegeThanLegal chooses which label to show, and judgeSubmitEnable
 * decides whether the button is enabled. Pressing submit runs a further chain of checks (pay
 * password, refresh in progress, number format, minimum of 1) before MentionDialog opens. The
 * screen closes when a "mention_success" mark is handled.
 */
package com.dy.rcp.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.wallet.bean.WalletDetailBean;
import com.dy.rcp.activity.wallet.dialog.MentionDialog;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.activity.ModifyPwdByPhoneActivity;
import com.dy.sso.bean.Attrs;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;

import java.text.DecimalFormat;

public class MentionActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher {
    private static final String VALUE_BEAN = "bean";
    private Button mBtSubmit;
    private TextView mTvError;
    private TextView mTvLegalMention;

    /**
     * The key matches the extra written by getJumpIntent, so a bean passed in the intent ends up
     * here. It stays null when none was passed.
     */
    @BundleBind(VALUE_BEAN)
    private WalletDetailBean mBean;
    private HttpDataGet mDataGet;
    private SwipeRefreshLayout mRefreshLayout;
    private MentionDialog mDialog;
    /**
     * Keeps at most two decimals and drops trailing zeros, so 3.456 formats as "3.46" and 10.0
     * formats as "10".
     */
    private DecimalFormat mFormat = new DecimalFormat("#.##");
    private TextView mEdMention;

    public static final Intent getJumpIntent(Context context, WalletDetailBean bean) {
        Intent intent = new Intent(context, MentionActivity.class);
        intent.putExtra(VALUE_BEAN, bean);
        return intent;
    }

    class ClickFinish implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MentionActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initListener and init both use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mention);
        initView();
        initListener();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rcp_menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help menu item opens the question screen. Any other item goes to the default
        // handling.
        if (item.getItemId() == R.id.rcp_menu_help) {
            startActivity(new Intent(this, MentionQuesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // The spinner is switched on before the branch below. With a passed-in bean it is switched
        // off again at once; otherwise it stays on until HObs.onComplete.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setColorSchemeColors(ThemeUtil.getThemeColor(this));
        if (mBean == null) {
            mRefreshLayout.setRefreshing(true);
            loadData();
        } else {
            mRefreshLayout.setRefreshing(false);
            setData();
        }
    }


    /**
     * Builds the request and registers HObs only on the first call. Later refreshes re-execute the
     * same request, so observers are never registered twice.
     */
    private void loadData() {
        if (mDataGet == null) {
            mDataGet = RcpApiService.getApi().walletDetail(Config.getLoadWalletUrl(), Dysso.getToken());
            mDataGet.register(new HObs());
        }
        mDataGet.execute();
    }


    private void setData() {
        // With no wallet data, the button and both labels are hidden or disabled, and nothing is
        // shown until a load succeeds.
        if (mBean == null || mBean.getData() == null || mBean.getData().getWallet() == null) {
            mBtSubmit.setEnabled(false);
            mTvLegalMention.setVisibility(View.GONE);
            mTvError.setVisibility(View.GONE);
            return;
        }

        hideError();
        // The button is enabled first, and judgeSubmitEnable may disable it again based on the
        // amount already typed.
        mBtSubmit.setEnabled(true);
        judgeSubmitEnable();

        // For example, a settlement balance of 12.5 is shown through the format string as "12.5".
        float mention = mBean.getData().getWallet().getSettlementMoney();
        mTvLegalMention.setText(String.format(getString(R.string.mayBeMentioned), mFormat.format(mention)));
    }


    private void initListener() {
        mBtSubmit.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mEdMention.addTextChangedListener(this);
    }

    private void initView() {
        mBtSubmit = (Button) findViewById(R.id.btSubmit);
        mTvError = (TextView) findViewById(R.id.tvError);
        mTvLegalMention = (TextView) findViewById(R.id.tvLegalMention);
        mEdMention = (TextView) findViewById(R.id.edMention);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSubmit) {
            clickSubmit();
        }
    }

    private void showMentionDialog(float mention) {
        if (mDialog == null) {
            mDialog = new MentionDialog(this);
        }
        mDialog.show(mention);
    }

    /**
     * Checks run in order, and the first one that fails stops the submit. A missing pay password
     * shows its own dialog. While balance data is still loading, a toast asks the user to wait.
     */
    private void clickSubmit() {
        if (!judgePayPwd()) {
            return;
        }
        if (mRefreshLayout.isRefreshing()) {
            SToastUtil.toastShort(getString(R.string.gettingBalanceInformation));
            return;
        }
        String ed = mEdMention.getText().toString();
        float m;
        try {
            // An empty field also ends up here, because Float.valueOf("") throws
            // NumberFormatException.
            m = Float.valueOf(ed);
        } catch (NumberFormatException e) {
            SToastUtil.toastShort(getString(R.string.pleaseEnterTheCorrectAmount));
            return;
        }

        // This minimum exists only here, not in judgeSubmitEnable. An amount of 0.5 can enable the
        // button and still be rejected on click.
        if (m < 1) {
            SToastUtil.toastShort(getString(R.string.thePresentAmountCannotBeLessThan1));
            return;
        }

        showMentionDialog(m);

    }

    /**
     * Returns true only when user info and its private attributes exist and a pay password is set.
     * With no private attributes it returns false without any message.
     */
    private boolean judgePayPwd() {
        boolean isSetPwd = false;
        if (Dysso.getUserInfo() == null) {
            CToastUtil.toastShort(getApplicationContext(), "登录失效，请重新登录");
            isSetPwd = false;
        } else if (Dysso.getUserInfo().getPrivated() == null) {
            isSetPwd = false;
        } else {
            Attrs.Private priBean = Dysso.getUserInfo().getPrivated();

            if (priBean.isSetPayPwd()) {
                isSetPwd = true;
            } else {
                // The right button opens the password screen started with mode 2. The left button
                // only dismisses the dialog, and in both cases this call returns false.
                CommonDialog.TwoButtonBuilder twoBtnBuilder = new CommonDialog.TwoButtonBuilder(this);
                twoBtnBuilder.setContentText(getResources().getString(R.string.dialog_content_no_pay_pwd))
                        .setLeftButtonText("考虑一下")
                        .setRightButtonText("前往设置")
                        .setRightClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(View view) {
                                Intent intent;
                                intent = ModifyPwdByPhoneActivity.getStartIntent(MentionActivity.this, 2);
                                MentionActivity.this.startActivity(intent);
                            }
                        }).build().show();
                isSetPwd = false;
            }
        }

        return isSetPwd;
    }


    @Override
    public void onRefresh() {
        loadData();
    }

    class HObs extends ObserverAdapter<WalletDetailBean> {
        @Override
        public void onBegin() {
            super.onBegin();
        }

        @Override
        public void onComplete() {
            // After new data arrives, both the label check and the button check run again against
            // the current text. Only then does the spinner stop.
            super.onComplete();
            judegeThanLegal();
            judgeSubmitEnable();
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onNext(WalletDetailBean bean) {
            mBean = bean;
            setData();
        }

        @Override
        public void onError(int code, String msg) {
            // A code of -1 shows a generic message. Any other code shows the server message with
            // the code appended.
            if (code == -1) {
                SToastUtil.toastShort("load data error code:" + code);
            } else
                SToastUtil.toastShort(msg + "code:" + code);
        }
    }

    /**
     * The error label and the available-amount label share one place. Showing one always hides the
     * other.
     */
    private void showError(String error) {
        mTvError.setVisibility(View.VISIBLE);
        mTvLegalMention.setVisibility(View.GONE);
        mTvError.setText(error);
    }

    private void hideError() {
        mTvError.setVisibility(View.GONE);
        mTvLegalMention.setVisibility(View.VISIBLE);
    }

    private void setViewEnable(boolean b) {
        mEdMention.setEnabled(b);
        mBtSubmit.setEnabled(b);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // judegeThanLegal returns true only when wallet data is missing, so the button check runs
        // only when data is present. Otherwise the button keeps its current state.
        boolean ret = judegeThanLegal();
        if (!ret)
            judgeSubmitEnable();
    }

    // Returns true only when wallet data is missing; otherwise shows or hides the amount error
    private boolean judegeThanLegal() {
        if (mBean == null || mBean.getData() == null || mBean.getData().getWallet() == null)
            return true;
        boolean ret = false;
        String ed = mEdMention.getText().toString();
        if (TextUtils.isEmpty(ed)) {
            // Empty input is treated as zero, and text that cannot be parsed is also treated as
            // zero below. Either way the amount clears any error.
            ed = "0.00";
        }
        float m;
        try {
            m = Float.valueOf(ed);
        } catch (NumberFormatException e) {
            m = 0.0f;
        }

        float limit = 0.0f;
        // With no config the limit stays 0, so any positive amount within the balance shows the
        // limit error.
        if (mBean.getData().getConf() != null) {
            limit = mBean.getData().getConf().getAmountLimit();
        }

        // The balance is checked before the limit. With a balance of 50 and a limit of 20,
        // entering 60 shows the balance error, entering 30 shows the limit error with 20 formatted
        // in, and entering 15 hides both.
        if (m > mBean.getData().getWallet().getSettlementMoney()) {
            showError(getString(R.string.amountExceededTheAmountAvailable));
            ret = false;
        } else if (m > limit) {
            showError(String.format(getString(R.string.amountExceededTheAmountAvailableIndex), limit));
            ret = false;
        } else {
            hideError();
            ret = false;
        }
        return ret;
    }

    /**
     * Submit is disabled when wallet data is missing, and for empty, non-numeric, zero, negative,
     * over-balance or isThanLimit amounts.
     */
    private void judgeSubmitEnable() {
        if (mBean == null || mBean.getData() == null || mBean.getData().getWallet() == null) {
            mBtSubmit.setEnabled(false);
            return;
        }
        String ed = mEdMention.getText().toString();
        if (TextUtils.isEmpty(ed)) {
            ed = "0.00";
        }
        float m;
        try {
            m = Float.valueOf(ed);
        } catch (NumberFormatException e) {
            mBtSubmit.setEnabled(false);
            return;
        }

        // Uses the raw text here, so empty input disables the button even though it was parsed as
        // "0.00" above. Non-empty text has already parsed successfully, so this second parse
        // cannot throw.
        String ed1 = mEdMention.getText().toString();
        if (TextUtils.isEmpty(ed1) || Float.valueOf(ed1) <= 0 || m > mBean.getData().getWallet().getSettlementMoney()) {
            mBtSubmit.setEnabled(false);
            return;
        }

        if (mBean != null) {
            // The bean judges the text against its own limit. A true result disables the button.
            if (mBean.isThanLimit(ed1)) {
                mBtSubmit.setEnabled(false);
                return;
            }

        }

        mBtSubmit.setEnabled(true);
    }


    /**
     * Handler for the "mention_success" mark, selected to run on the main thread. It closes this
     * screen.
     */
    @Mark("mention_success")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $handleMentionSuccess$() {
        finish();
    }
}
