/*
 * Order confirmation screen. The caller's Data supplies the price, and the type picks a child
 * fragment that performs the actual payment. The user chooses the Weixin, Ali or Kubi option. A
 * wallet-balance request started in initData decides whether Kubi can be chosen, and a
 * recharge-success event runs the same request again. The pay button goes through showPayDialog's
 * checks (method chosen, tourist confirmation, pay password for Kubi) and then calls the fragment
 * once, guarded by mIsPaying. Only TYPE_RENAREN has a fragment; for any other type initData
 * returns early, so there is no pay handler and no balance request.
 */
package com.dy.rcp.module.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.rcp.activity.wallet.RechargeActivity;
import com.dy.rcp.activity.wallet.bean.WalletDetailBean;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.entity.ListRenarenEntity;
import com.dy.rcp.module.renaren.fragment.FragmentRenarenTestOrderConfirm;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.activity.ModifyPwdByPhoneActivity;
import com.dy.sso.bean.Attrs;
import com.dy.sso.fragment.NoticeBindAccountFragment;
import com.dy.sso.util.Dysso;

import java.io.Serializable;

public class ActivityOrderConfirm extends KxBaseActivity implements View.OnClickListener {
    private View mRlKubi;
    private View mKubiSelectView;
    private View mRlWechat;
    private View mWechatSelectView;
    private View mRlAli;
    private View mAliSelectView;

    private HttpDataGet<WalletDetailBean> mHttpData;
    private TextView mPayKubiDesc;
    private TextView mTvRecharge;
    private TextView mTvPaySum;
    public static final String VALUE_DATA = "data";
    public static final String VALUE_TYPE = "type";
    private float mPrice;
    private View mBtVerifyPay;
    public final static int PAY_TYPE_WEIXIN = 1;
    public final static int PAY_TYPE_ALI = 2;
    public final static int PAY_TYPE_KUBI = 3;
    /**
     * Stays 0 until a payment row is tapped. showPayDialog rejects any value other than the three
     * PAY_TYPE constants.
     */
    public int mPayTypeNow;
    private KxBaseFragment mFragment;
    /**
     * Never assigned in this class. initData compares it with TYPE_RENAREN, and it matches the
     * VALUE_TYPE extra that getJumpIntent writes.
     */
    @BundleBind(VALUE_TYPE)
    private int mType;
    public final static int TYPE_RENAREN = 1;
    /**
     * Set to true just before pay(). It stays true until setIsPaying(false) is called, so repeated
     * taps cannot start a second payment.
     */
    private boolean mIsPaying = false;

    /**
     * The only way shown to clear the paying guard. Whatever handles the payment result has to
     * call it before the user can pay again.
     */
    public void setIsPaying(boolean isPaying) {
        mIsPaying = isPaying;
    }

    private View mProgressKuBi;
    /**
     * True only during the re-click made by the tourist dialog's continue button.
     */
    private boolean mTouristConfirmed = false;

    /**
     * data must not be null, because getExtraData reads its price without a null check.
     */
    public static Intent getJumpIntent(Context context, int type, Data data) {
        Intent intent = new Intent(context, ActivityOrderConfirm.class);
        intent.putExtra(VALUE_TYPE, type);
        intent.putExtra(VALUE_DATA, data);
        return intent;
    }

    private FrameLayout mFTouristNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView finds views, and initData runs last because it
        // writes into those views.
        setContentView(R.layout.rcp_activity_order_confirm);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mFTouristNotice = findViewById(R.id.fTouristNotice);
        mProgressKuBi = findViewById(R.id.kuBiProgress);
        //支付方式选择View
        mKubiSelectView = findViewById(R.id.ic_pay_selected_kubi);
        mWechatSelectView = findViewById(R.id.ic_pay_selected_weixin);
        mAliSelectView = findViewById(R.id.ic_pay_selected_ali);

        mRlKubi = findViewById(R.id.layout_pay_kubi);
        mRlWechat = findViewById(R.id.layout_pay_weixin);
        mRlAli = findViewById(R.id.layout_pay_ali);

        //酷币支付信息显示View
        mPayKubiDesc = findViewById(R.id.tv_pay_kubi_description);
        mTvRecharge = findViewById(R.id.tvRecharge);

        //确认支付View
        mTvPaySum = findViewById(R.id.tv_pay_sum);
        mBtVerifyPay = findViewById(R.id.btn_verify_pay);
    }

    private void initListener() {
        mRlKubi.setOnClickListener(this);
        mRlWechat.setOnClickListener(this);
        mRlAli.setOnClickListener(this);
        mBtVerifyPay.setOnClickListener(this);
        mTvRecharge.setOnClickListener(this);
    }

    private void initData() {
        getExtraData();
        if (mType == TYPE_RENAREN) {
            mFragment = new FragmentRenarenTestOrderConfirm();
        }
        if (mFragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fContainer, mFragment);
        // The notice fragment is always added. Only its container's visibility depends on whether
        // the user is a tourist.
        ft.replace(R.id.fTouristNotice, NoticeBindAccountFragment.getStartFragment(this));
        ft.commit();

        if (Dysso.isTourist()) {
            mFTouristNotice.setVisibility(View.VISIBLE);
        } else {
            mFTouristNotice.setVisibility(View.GONE);
        }
        // In this configuration only the Kubi row stays visible.
        if (Config.isSrrelAikeXue()) {
            mRlWechat.setVisibility(View.GONE);
            mRlAli.setVisibility(View.GONE);
        }
        // The raw float is shown without formatting. For example, 9.9f appears as "9.9".
        mTvPaySum.setText(String.valueOf(mPrice));
        mHttpData = RcpApiService.getApi().walletDetail(Config.getLoadWalletUrl(), Dysso.getToken());
        // The observer is registered before execute so that it receives onBegin.
        mHttpData.register(new WalletObs());
        mHttpData.execute();
    }

    private void getExtraData() {
        if ((getIntent()) != null) {
            // Assumes the VALUE_DATA extra is present. A missing extra gives null here and fails
            // on getPrice.
            Data data = (Data) getIntent().getSerializableExtra(VALUE_DATA);
            mPrice = data.getPrice();
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.layout_pay_weixin) {
            setPayType(PAY_TYPE_WEIXIN);
        } else if (vId == R.id.layout_pay_ali) {
            setPayType(PAY_TYPE_ALI);
        } else if (vId == R.id.layout_pay_kubi) {
            setPayType(PAY_TYPE_KUBI);
        } else if (vId == R.id.btn_verify_pay) {
            showPayDialog();
        } else if (vId == R.id.tvRecharge) {
            // The balance is not reloaded on return here. A reload happens only when
            // $buyKuBiSuccessResult$ fires.
            Intent intent = new Intent(this, RechargeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Resets all three check marks and then marks one. Any value other than ALI or WEIXIN marks
     * the Kubi row.
     */
    private void setPayType(int payType) {
        mPayTypeNow = payType;
        mKubiSelectView.setBackgroundResource(R.drawable.rcp_img_check_normal);
        mWechatSelectView.setBackgroundResource(R.drawable.rcp_img_check_normal);
        mAliSelectView.setBackgroundResource(R.drawable.rcp_img_check_normal);
        switch (payType) {
            case PAY_TYPE_ALI:
                mAliSelectView.setBackgroundResource(R.drawable.ic_pay_selected_blue);
                break;
            case PAY_TYPE_WEIXIN:
                mWechatSelectView.setBackgroundResource(R.drawable.ic_pay_selected_blue);
                break;
            default:
                mKubiSelectView.setBackgroundResource(R.drawable.ic_pay_selected_blue);
                break;
        }
    }

    //余额的接口返回
    private class WalletObs extends ObserverAdapter<WalletDetailBean> {
        @Override
        public void onBegin() {
            super.onBegin();
            mProgressKuBi.setVisibility(View.VISIBLE);
            mRlKubi.setEnabled(false);
        }

        @Override
        public void onNext(WalletDetailBean bean) {
            super.onNext(bean);
            // Missing wallet data counts as a balance of 0. Any positive price is then
            // insufficient, while a price of 0 still passes because 0 > 0 is false.
            float viableMoney = 0;
            if (bean != null && bean.getData() != null && (bean.getData().getWallet() != null))
                viableMoney = bean.getData().getWallet().getViableMoney();
            // Example: a price of 30 against a balance of 20 hides the Kubi check mark, shows
            // recharge and disables the row. A balance of 30 or more shows the balance and enables
            // the row.
            if (mPrice > viableMoney) {
                mPayKubiDesc.setText(getString(R.string.rcp_pay_kubi_insufficient_balance));
                mKubiSelectView.setVisibility(View.GONE);
                mTvRecharge.setVisibility(View.VISIBLE);
                mRlKubi.setEnabled(false);
            } else {
                mPayKubiDesc.setText(getString(R.string.rcp_pay_kubi_balance) + viableMoney);
                mTvRecharge.setVisibility(View.GONE);
                mKubiSelectView.setVisibility(View.VISIBLE);
                mRlKubi.setEnabled(true);
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Nothing here re-enables the Kubi row, so it stays as onBegin left it.
            mPayKubiDesc.setText(getString(R.string.rcp_pay_kubi_failed_to_get_insufficient_balance));
            mPayKubiDesc.setTextColor(getResources().getColor(R.color.rcp_transaction_color_waiting_font_color));
            mTvRecharge.setVisibility(View.GONE);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mProgressKuBi.setVisibility(View.GONE);
        }
    }

    /**
     * 验证支付并且支付
     */
    private void showPayDialog() {
        // Nothing proceeds until a row has been tapped, because mPayTypeNow starts at 0.
        if (mPayTypeNow != PAY_TYPE_KUBI && mPayTypeNow != PAY_TYPE_ALI && mPayTypeNow != PAY_TYPE_WEIXIN) {
            CToastUtil.toastShort(this, getString(R.string.rcp_pay_choose_payment_method));
            return;
        }
        // Tourists must confirm first. "Continue" clicks the pay button again, which runs these
        // checks again without showing this dialog.
        if (Dysso.isTourist() && !mTouristConfirmed) {
            CommonDialog.TwoButtonBuilder twoBtnBuilder = new CommonDialog.TwoButtonBuilder(this);
            twoBtnBuilder.setContentText(getResources().getString(R.string.notice_confirm_payment_content))
                    .setLeftButtonText(getString(R.string.rcp_order_cancel_payment))
                    .setRightButtonText(getString(R.string.rcp_order_continue_to_pay))
                    .setTitle(getResources().getString(R.string.notice_confirm_payment_title))
                    .setLeftClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(View view) {
                        }
                    })
                    .setRightClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(View view) {
                            // performClick calls onClick synchronously, so the flag is true only
                            // for that one nested pass. Resetting it afterwards makes the next tap
                            // ask again.
                            mTouristConfirmed = true;
                            mBtVerifyPay.performClick();
                            mTouristConfirmed = false;
                        }
                    })
                    .build().show();
            return;
        }
        if (mPayTypeNow == PAY_TYPE_KUBI) {//选择的支付类型是酷币
            // Kubi payment needs user info. Without it the user is told the login failed and
            // nothing is paid.
            if (Dysso.getUserInfo() == null) {
                CToastUtil.toastShort(getApplicationContext(), getString(R.string.rcp_login_failure));
                return;
            } else if (Dysso.getUserInfo().getPrivated() != null) {
                Attrs.Private priBean = Dysso.getUserInfo().getPrivated();
                //检查是否设置支付密码
                if (!priBean.isSetPayPwd() && !Dysso.isTourist()) {
                    CommonDialog.TwoButtonBuilder twoBtnBuilder = new CommonDialog.TwoButtonBuilder(this);
                    twoBtnBuilder.setContentText(getResources().getString(R.string.dialog_content_no_pay_pwd))
                            .setLeftButtonText(getString(R.string.rcp_pay_think_about_it))
                            .setRightButtonText(getString(R.string.rcp_pay_go_to_settings))
                            .setLeftClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(View view) {
                                }
                            })
                            .setRightClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(View view) {
                                    Intent intent = ModifyPwdByPhoneActivity.getStartIntent(ActivityOrderConfirm.this, 2);
                                    startActivity(intent);
                                }
                            })
                            .build().show();
                    return;
                }
            }
        }
        // The guard goes up before pay() runs, so a repeated tap cannot pay twice.
        if (!mIsPaying) {
            mIsPaying = true;
            pay();
        }
    }

    private void pay() {
        // Only the renaren fragment can pay. Ali and Weixin map to their calls, and any other
        // accepted type falls through to Kubi.
        if (mFragment instanceof FragmentRenarenTestOrderConfirm) {
            if (mPayTypeNow == PAY_TYPE_ALI) {
                ((FragmentRenarenTestOrderConfirm) mFragment).aliPay();
            } else if (mPayTypeNow == PAY_TYPE_WEIXIN) {
                ((FragmentRenarenTestOrderConfirm) mFragment).wechatPay();
            } else {
                ((FragmentRenarenTestOrderConfirm) mFragment).kubiPay();
            }
        }
    }

    /**
     * Carried as a Serializable intent extra with a fixed serialVersionUID. This activity reads
     * only price; the other fields travel with the extra.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private float price;
        private ListRenarenEntity.RenarenEntity renarenEntity;

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public ListRenarenEntity.RenarenEntity getRenarenEntity() {
            return renarenEntity;
        }

        public void setRenarenEntity(ListRenarenEntity.RenarenEntity renarenEntity) {
            this.renarenEntity = renarenEntity;
        }

        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    @Mark("rechargeActivity_buy_success")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buyKuBiSuccessResult$(float price) {
        // mHttpData is null when initData returned early. Otherwise the same request runs again
        // and WalletObs refreshes the Kubi balance row.
        if (mHttpData != null) {
            mHttpData.execute();
        }
    }

}
