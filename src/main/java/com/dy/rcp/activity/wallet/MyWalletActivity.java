/*
 * Runs the wallet screen. A login is required first: with no valid session it starts the login
 * flow and closes itself. Otherwise it builds one wallet-detail request. The request runs on
 * create, on pull-down and on resume after a withdrawal event, and every response goes through
 * WalletDetailObs into setData. setData stores the bean, fills the amounts, shows or hides the
 * withdraw row and sets the unread flag that onPrepareOptionsMenu reads. Recharge-success events
 * add to a pending amount, which onResume applies to the stored wallet without a network call.
 */
package com.dy.rcp.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.ActionExecutionView;
import com.dy.imsa.im.IM;
import com.dy.kxmodule.view.KxDataCommonView;
import com.dy.kxmodule.view.KxSwipeRefreshLayout;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.wallet.bean.WalletDetailBean;
import com.dy.rcp.activity.wallet.util.CountTextUtil;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;

import java.text.DecimalFormat;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener, ActionExecutionView.OnScrollStatusListener {

    /**
     * Passed as the duration argument to CountTextUtil.count when the balance is shown.
     */
    private static final long AMOUNT_CHANGE_TIME = 500;

    private KxDataCommonView mDataCommonView;
    /**
     * Created in init and executed from refresh, dropDown and onResume; it stays null when the
     * session check finishes the activity early.
     */
    private HttpDataGet<WalletDetailBean> mDataGet;
    private KxSwipeRefreshLayout mSwipeLayout;
    private View mHeadLayout;
    private TextView tvChat;
    private TextView mTvAmount;
    private TextView mTvSumAmount;
    private TextView mTvBalance;

    private View mRechargeLayout;
    private View mMentionLayout;
    private View mBillLayout;

    private ImageView mRechargeIcon;
    private ImageView mMentionIcon;
    private ImageView mBillIcon;
    private TextView mRechargeTv;
    private TextView mMentionTv;
    private TextView mBillTv;
    private TextView mMentionBalanceTv;

    /**
     * Chooses the Q&A menu icon. setData sets it from the wallet's rule-update value, and opening
     * the Q&A page clears it.
     */
    private boolean mIsShowUnRead;
    /**
     * Holds the latest response and stays null until the first onNext; clickMention and the menu
     * handler read from it.
     */
    private WalletDetailBean mBean;
    //充值成功后尚未刷新的金额，onResume 时累加到余额
    private float mTempPrice;
    /**
     * Set by the withdrawal-success event; onResume re-executes the request once and then clears
     * the flag.
     */
    private boolean mIsRefresh;

    /**
     * Prints at most two decimals and drops trailing zeros, so 3.456 gives "3.46" and 10.0 gives
     * "10".
     */
    DecimalFormat mPriceFormat = new DecimalFormat("#.##");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no valid session, none of the views or the request are created; the null check in
        // onDestroy covers that path.
        if (!Dysso.isSessionValid()) {
            Dysso.createInstance(this).login(this, null);
            finish();
        } else {
            setContentView(R.layout.activity_my_wallet);
            initView();
            intViewData();
            initListener();
            // init runs last because it registers the request with mDataCommonView and
            // mSwipeLayout, which initView assigns.
            init();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rcp_menu_qa, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again whenever invalidateOptionsMenu runs, so changes to mIsShowUnRead reach the
        // icon.
        if (mIsShowUnRead) {
            menu.findItem(R.id.menuQa).setIcon(R.drawable.rcp_img_qa_unread);
        } else {
            menu.findItem(R.id.menuQa).setIcon(R.drawable.rcp_img_qa_read);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuQa) {
            // Defaults to 0 before any wallet data has loaded.
            float divide = 0;
            if (mBean != null && mBean.getData() != null && mBean.getData().getWallet() != null) {
                divide = mBean.getData().getWallet().getDivide();
            }
            startActivity(WalletQuesActivity.getJumpIntent(this, divide));
            mIsShowUnRead = false;
            invalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setStatusBar() {
    }

    private void init() {

        // The request uses the configured wallet URL and the session token. mDataCommonView is
        // wired to both the request and the swipe layout, and the observer delivers results to
        // setData.
        mDataGet = RcpApiService.getApi().walletDetail(Config.getLoadWalletUrl(), Dysso.getToken());
        mDataCommonView.register(mDataGet, mSwipeLayout);
        mDataGet.register(new WalletDetailObs());
        refresh();
    }

    private void initListener() {
        mSwipeLayout.setOnScrollStatusListener(this);
        mBillLayout.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mMentionLayout.setOnClickListener(this);
        tvChat.setOnClickListener(this);
        // Pull-up is disabled, which matches the empty pullTop.
        mSwipeLayout.setBanPullUp(true);
    }

    private void intViewData() {
        mRechargeIcon.setImageResource(R.drawable.rcp_recharge);
        mMentionTv.setText(getString(R.string.mention));

        mBillIcon.setImageResource(R.drawable.rcp_bill);
        mBillTv.setText(getString(R.string.bill));
    }

    private void initView() {
        mDataCommonView = (KxDataCommonView) findViewById(R.id.dataCommonView);
        mHeadLayout = findViewById(R.id.headLayout);
        tvChat = (TextView) findViewById(R.id.tvChat);
        mTvAmount = (TextView) findViewById(R.id.tvAmount);
        mTvSumAmount = (TextView) findViewById(R.id.tvSumAmount);
        mTvBalance = (TextView) findViewById(R.id.tvBalance);
        mRechargeLayout = findViewById(R.id.rechargeLayout);
        mMentionLayout = findViewById(R.id.mentionLayout);
        mBillLayout = findViewById(R.id.billLayout);

        mRechargeIcon = (ImageView) mRechargeLayout.findViewById(R.id.imgIcon);
        mMentionIcon = (ImageView) mMentionLayout.findViewById(R.id.imgIcon);
        mBillIcon = (ImageView) mBillLayout.findViewById(R.id.imgIcon);
        mRechargeTv = (TextView) mRechargeLayout.findViewById(R.id.tvOne);
        mMentionTv = (TextView) mMentionLayout.findViewById(R.id.tvOne);
        mBillTv = (TextView) mBillLayout.findViewById(R.id.tvOne);
        mBillLayout.findViewById(R.id.line).setVisibility(View.GONE);

        mMentionBalanceTv = (TextView) mMentionLayout.findViewById(R.id.tvTwo);

        mSwipeLayout = (KxSwipeRefreshLayout) findViewById(R.id.swLayout);

        // This only sets the starting state; setTvData hides the text again when the settlement
        // amount is 0 or less.
        mMentionBalanceTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reUn) {
            // An argument of 0 clears the unread marker.
            showHideUnRed(0);
        } else if (id == R.id.mentionLayout) {
            //做是否能提现的判断
            clickMention();
        } else if (id == R.id.rechargeLayout) {
            startActivity(new Intent(this, RechargeActivity.class));
        } else if (id == R.id.billLayout) {
            startActivity(new Intent(this, TradeActivity.class));
        } else if (id == R.id.tvChat) {
            IM.waiter(MyWalletActivity.this);
        }
    }

    /**
     * Subtracts the used withdrawals from the configured allowance. With 5 allowed and 2 used,
     * remain is 3 and the next screen opens. With 3 allowed and 3 used, or with no config at all
     * (0 minus the used count), a dialog shows the allowance instead.
     */
    private void clickMention() {
        // A null bean means no response has arrived yet.
        if (mBean == null) {
            ToastUtil.toastShort(getString(R.string.loadDataError));
            return;
        }
        int transfers = 0;
        int times = 0;

        if (mBean.getData() != null && mBean.getData().getConf() != null) {
            transfers = mBean.getData().getConf().getTransfersTimes();
        }

        if (mBean.getData() != null && mBean.getData().getTransfers() != null) {
            times = mBean.getData().getTransfers().getTimes();
        }

        int remain = transfers - times;
        if (remain <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyWalletActivity.this);
            builder.setMessage(String.format(getString(R.string.moreThanTheNumberOfTimes), transfers));
            builder.setPositiveButton(getString(R.string.areYouSure), null)
                    .setTitle(getString(R.string.prompted))
                    .show();
            return;
        }

        startActivity(new Intent(this, MentionNoBindWeiXinActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataGet != null) {
            mDataGet.cancel();
        }
    }

    /**
     * if 0 隐藏，非0 显示
     *
     * @param o
     */
    private void showHideUnRed(int o) {
        if (o != 0) {
            mIsShowUnRead = true;
        } else {
            mIsShowUnRead = false;
        }
        invalidateOptionsMenu();
    }

    /**
     * Only a cashFlag of 1 shows the withdraw row; any other value hides it, including the 0 used
     * when wallet data is missing.
     */
    private void showMentionLayout(int bind, int cashFlag) {
        if (cashFlag == 1) {
            mMentionLayout.setVisibility(View.VISIBLE);
        } else {
            mMentionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Zero or negative totals show the literal "0.00" instead of formatting the value, so 0 shows
     * "0.00" and 5 shows "5". The settlement value is always formatted, and its label is hidden
     * unless the value is positive.
     */
    private void setTvData(final float balance, float sumAmount, float notSettle, float settlement) {
        CountTextUtil.count(mTvAmount, balance, AMOUNT_CHANGE_TIME);
        mTvSumAmount.setText(sumAmount > 0 ? mPriceFormat.format(sumAmount) : "0.00");
        mTvBalance.setText(notSettle > 0 ? mPriceFormat.format(notSettle) : "0.00");
        mMentionBalanceTv.setText(mPriceFormat.format(settlement));
        if (settlement > 0) {
            mMentionBalanceTv.setVisibility(View.VISIBLE);
        } else {
            mMentionBalanceTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds the pending recharge to both the total and the usable amounts: total 100 and usable
        // 80 plus a pending 20 become 120 and 100. The view is then redrawn and the pending amount
        // reset so it is applied only once. If no wallet data has loaded yet, the amount stays
        // pending for a later resume.
        if (mTempPrice != 0.0f && mBean != null && mBean.getData() != null && mBean.getData().getWallet() != null) {
            WalletDetailBean.DataBean.WalletBean walletBean = mBean.getData().getWallet();
            float allMoney = walletBean.getAllMoney();
            allMoney += mTempPrice;

            float vaneMoney = walletBean.getViableMoney();
            vaneMoney += mTempPrice;

            walletBean.setAllMoney(allMoney);
            walletBean.setViableMoney(vaneMoney);

            setData(mBean);

            mTempPrice = 0.0f;
        }
        // After a withdrawal the local numbers are not patched; the whole detail is fetched again.
        if (mIsRefresh) {
            mDataGet.execute();
            mIsRefresh = false;
        }
    }

    /**
     * Adds each price to the pending amount, so several recharges made before returning here are
     * applied together.
     */
    @Mark("rechargeActivity_buy_success")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buyKuBiSuccessResult$(float price) {
        mTempPrice += price;
    }

    @Mark("mention_success")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $handleMentionSuccess$() {
        mIsRefresh = true;
    }

    private void refresh() {
        mDataGet.execute();
    }

    private void setData(WalletDetailBean bean) {
        mBean = bean;
        float viable = 0.0f;
        float sumAmount = 0.0f;
        float notSettle = 0.0f;
        float settlement = 0.0f;
        int bind = 0;
        int show = 0;
        int cashFlag = 0;
        // Every value stays at its default of 0 when the bean, its data or its wallet is missing.
        if (bean != null && bean.getData() != null && bean.getData().getWallet() != null) {
            viable = bean.getData().getWallet().getViableMoney();
            sumAmount = bean.getData().getWallet().getAllMoney();
            notSettle = bean.getData().getWallet().getNotSettleMoney();
            settlement = bean.getData().getWallet().getSettlementMoney();
            show = bean.getData().getWallet().getRuleUpdate();
            bean.getData().getStatus();
            cashFlag = bean.getData().getWallet().getCashFlag();
            bind = bean.getData().getBind();
        }

        showMentionLayout(bind, cashFlag);
        setTvData(viable, sumAmount, notSettle, settlement);
        // A rule-update value other than 0 turns the unread marker on.
        showHideUnRed(show);
    }

    @Override
    public void dropDown() {
        // Re-runs the same request; the result arrives through WalletDetailObs.onNext.
        mDataGet.execute();
    }

    @Override
    public void pullTop() {

    }

    protected class ClickBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Receives the request's results: onNext hands each bean to setData, and onComplete resets the
     * swipe layout.
     */
    class WalletDetailObs extends ObserverAdapter<WalletDetailBean> {

        @Override
        public void onBegin() {
            super.onBegin();
        }

        @Override
        public void onNext(WalletDetailBean walletDetailBean) {
            setData(walletDetailBean);
        }

        @Override
        public void onError(int code, String msg) {
            // Positive codes show the message from the response, while zero or negative codes show
            // a generic text that includes the code.
            if (code > 0) {
                SToastUtil.toastShort("" + msg);
            } else {
                SToastUtil.toastShort("load data error code:" + code);
            }
        }

        @Override
        public void onComplete() {
            // Passes 200 to restoreLocation once the request completes.
            mSwipeLayout.restoreLocation(200);
        }
    }

}
