/*
 * Lets the user enter a recharge amount, pick one of two payment types (WX or ZFB), and start a
 * purchase through BuyKuBiHelper. Submitting checks the amount and, for tourist users, asks for
 * confirmation first. The helper then calls back buySuccess or buyError. Each callback posts a
 * Message to mHandler 100 ms later, and the handler opens MentionOrderActivity when an order
 * exists and closes this screen on success. A NoticeBindAccountFragment is shown only to tourists,
 * and onActivityResult hides it again once an account is bound.
 */
package com.dy.rcp.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.wallet.bean.RechargeOrderBean;
import com.dy.rcp.activity.wallet.util.pay.BuyKuBiHelper;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.activity.BindAccountActivity;
import com.dy.sso.fragment.NoticeBindAccountFragment;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;

import org.cny.awf.net.http.H;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
, BuyKuBiHelper.BuyResultCall , TextWatcher {

    /**
     * Key passed to HandleMsg.handleMark together with the order price each time buySuccess runs.
     */
    public static final String MARK_BUY_SUCCESS = "rechargeActivity_buy_success";

    private View mWXLayout ;
    private SimpleDraweeView mImgWXIcon ;
    private TextView mTvWXName ;
    private TextView mTvWXDes ;
    private CheckBox mCkWX ;

    private View mZFBLayout ;
    private SimpleDraweeView mImgZFBIcon ;
    private TextView mTvZFBName ;
    private TextView mTvZFBDes ;
    private TextView mTvZFBDex ;
    private CheckBox mCkZFB ;

    private EditText mEdAmount ;

    private Button mBtSubmit ;

    /**
     * mType holds one of these two codes. It starts as WX, which matches init checking the WX box.
     */
    private static final int PAY_TYPE_WX = 110;
    private static final int PAY_TYPE_ZFB = 111;

    private int mType = PAY_TYPE_WX;

    /**
     * Container for the bind-account notice. It is visible only while Dysso reports a tourist
     * user.
     */
    private FrameLayout nBAView;
    private NoticeBindAccountFragment nBAFragment;

    /**
     * Created in init, given this activity as its result callback in initListener, and released in
     * onDestroy.
     */
    BuyKuBiHelper mBuyHelper ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // The order matters: init uses the views found by initView, and initListener calls
        // setResultCall on the helper that init creates.
        initView();
        init();
        initListener();
    }

    private void initView() {
        mWXLayout = findViewById(R.id.wxLayout) ;
        mZFBLayout = findViewById(R.id.zfbLayout) ;

        // 微信
        mImgWXIcon = (SimpleDraweeView) mWXLayout.findViewById(R.id.imgIcon) ;
        mTvWXName = (TextView) mWXLayout.findViewById(R.id.tvName) ;
        mTvWXDes = (TextView) mWXLayout.findViewById(R.id.tvDes) ;
        mCkWX = (CheckBox) mWXLayout.findViewById(R.id.checkBox) ;

        // 支付宝
        mImgZFBIcon = (SimpleDraweeView) mZFBLayout.findViewById(R.id.imgIcon) ;
        mTvZFBName = (TextView) mZFBLayout.findViewById(R.id.tvName) ;
        mTvZFBDes = (TextView) mZFBLayout.findViewById(R.id.tvDes) ;
        mCkZFB = (CheckBox) mZFBLayout.findViewById(R.id.checkBox) ;

        mEdAmount = (EditText) findViewById(R.id.edAmount) ;

        mBtSubmit = (Button) findViewById(R.id.btSubmit) ;

        nBAView = (FrameLayout) findViewById(R.id.tourist_notice_fl);
        nBAFragment = NoticeBindAccountFragment.getStartFragment(RechargeActivity.this);

        getSupportFragmentManager().beginTransaction().replace(R.id.tourist_notice_fl, nBAFragment).commit();
    }

    private void init() {
        mBuyHelper = new BuyKuBiHelper(this);

        mImgZFBIcon.setImageResource(R.drawable.rcp_img_icon_zhifubao);
        mTvZFBName.setText(getString(R.string.zhiFuBaoPayment));
        mTvZFBDes.setText(getString(R.string.recZhiFuBao));

        // This runs before initListener attaches the check listener, so onCheckedChanged does not
        // fire here; mType already defaults to WX.
        mCkWX.setChecked(true);

        if(Dysso.isTourist()) {
            nBAView.setVisibility(View.VISIBLE);
        } else {
            nBAView.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        mBtSubmit.setOnClickListener(this);
        mWXLayout.setOnClickListener(this);
        mZFBLayout.setOnClickListener(this);

        mCkWX.setOnCheckedChangeListener(this);
        mCkZFB.setOnCheckedChangeListener(this);

        mEdAmount.addTextChangedListener(this);

        mBuyHelper.setResultCall(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBuyHelper.release() ;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId() ;
        if(vId == R.id.btSubmit) {
            // Tourists must confirm through a two-button dialog. The left button's handler does
            // nothing, and only the right button goes on to clickSubmit.
            if (Dysso.isTourist()) {
                CommonDialog.TwoButtonBuilder twoBtnBuilder = new CommonDialog.TwoButtonBuilder(this);
                CommonDialog commonDialog = twoBtnBuilder.setContentText(getResources().getString(R.string.notice_confirm_recharge_content))
                        .setLeftButtonText("取消充值")
                        .setRightButtonText("继续充值")
                        .setTitle(getResources().getString(R.string.notice_confirm_recharge_title))
                        .setLeftClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(View view) {

                            }
                        })
                        .setRightClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(View view) {
                                clickSubmit();
                            }
                        })
                        .build();
                commonDialog.show();
            } else {
                clickSubmit();
            }
        } else if(vId == R.id.wxLayout) {
            clickWX() ;
        } else if(vId == R.id.zfbLayout) {
            clickZFB() ;
        }
    }

    /**
     * Accepts amounts in the range (0, 1000000]. Text that fails to parse, such as ".", leaves
     * amountF at 0 and gets the "cannot be 0" toast. For example, "1000000" passes, while
     * "1000000.01" is rejected as over the limit.
     */
    private void clickSubmit() {
        String amount = mEdAmount.getText().toString() ;
        if(TextUtils.isEmpty(amount)) {
            ToastUtil.toastShort(getString(R.string.placeInputAmount)) ;
        } else {
            float amountF = 0 ;
            try {
                amountF = Float.valueOf(amount) ;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(amountF <= 0) {
                CToastUtil.toastShort(H.CTX ,"充值金额不能为0元");
                return ;
            }

            if(amountF > 1000000) {
                CToastUtil.toastShort(H.CTX ,"充值金额不能超过1,000,000元");
                return ;
            }

            // Maps mType onto the helper's BuyType. Any value other than the ZFB code falls back
            // to WX.
            mBuyHelper.run(amountF, mType == PAY_TYPE_ZFB ? BuyKuBiHelper.BuyType.ZFB : BuyKuBiHelper.BuyType.WX) ;
        }
    }

    /**
     * Only checks the box; onCheckedChanged unchecks the other box and updates mType.
     */
    private void clickZFB() {
        mCkZFB.setChecked(true) ;
    }

    private void clickWX() {
        mCkWX.setChecked(true) ;
    }

    /**
     * Makes the two checkboxes act like radio buttons. Checking one unchecks the other and sets
     * mType. Uncheck events are ignored, so mType keeps the last type that was checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            if(buttonView == mCkWX) {
                mCkZFB.setChecked(false) ;
                mType = PAY_TYPE_WX;
            } else if(buttonView == mCkZFB) {
                mCkWX.setChecked(false) ;
                mType = PAY_TYPE_ZFB;
            }
        }
    }

    /**
     * Receives the messages posted by buySuccess (what = 1) and buyError (what = 2), using the
     * Bundle keys "type", "order", "isWaiting" and "msg" those methods write.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception while reading the bundle or starting the next activity is caught and
            // printed, so a bad message cannot crash the screen.
            try {
                int type = msg.what;
                boolean isSuccess = false;
                BuyKuBiHelper.BuyType buyType = (BuyKuBiHelper.BuyType) msg.getData().getSerializable("type");

                RechargeOrderBean order = (RechargeOrderBean) msg.getData().getSerializable("order");

                if (type == 1) { // 成功
                    isSuccess = true;

                    boolean isWaiting = msg.getData().getBoolean("isWaiting", false);
                } else if (type == 2) { // 错误

                    String error = msg.getData().getString("msg", "");

                    // The raw error is toasted only when there is no order number. When an ono
                    // exists, the order page opened below shows the failure instead.
                    if(order == null || order.getData() == null || order.getData().getOrder() == null || TextUtils.isEmpty(order.getData().getOrder().getOno())) {
                        ToastUtil.toastShort("" + error);
                    }
                }

                // The order page opens for both success and error whenever an order exists.
                // isSuccess tells it which outcome to show.
                if(order != null)
                    startActivity(MentionOrderActivity.getJumpIntent(RechargeActivity.this, order, isSuccess, buyType));

                // Only success closes this screen. After an error the user stays here and can
                // retry.
                if (type == 1) { // 成功
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;

    @Override
    public void buySuccess(boolean isWaiting ,RechargeOrderBean bean, BuyKuBiHelper.BuyType buyType) {
        Message message = new Message() ;
        message.what = 1;

        Bundle b = new Bundle() ;
        b.putBoolean("isWaiting" ,isWaiting);
        b.putSerializable("order" ,bean);
        b.putSerializable("type" ,buyType);
        message.setData(b);
        // The 100 ms delay posts the result to the handler instead of acting inside the helper's
        // callback.
        mHandler.sendMessageDelayed(message ,100) ;

        // Price stays 0 unless bean, its data and its order are all non-null.
        float price = 0;
        if(bean != null && bean.getData() != null && bean.getData().getOrder() != null) {
            price = bean.getData().getOrder().getPrice() ;
        }
        HandleMsg.handleMark(MARK_BUY_SUCCESS ,price);
    }

    @Override
    public void buyError(String msg, RechargeOrderBean bean, BuyKuBiHelper.BuyType buyType) {
        // Uses the same keys as buySuccess, but has no "isWaiting" and adds the error text under
        // "msg".
        Message message = new Message() ;
        message.what = 2;

        Bundle b = new Bundle() ;
        b.putSerializable("order" ,bean);
        b.putString("msg" ,msg);
        b.putSerializable("type" ,buyType);
        message.setData(b);
        mHandler.sendMessageDelayed(message ,100) ;
    }

    private DecimalFormat mAmountFormat ;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Limits the amount to two decimal places. If the text has exactly one dot, does not end with
     * it, and has more than two digits after it, the last character is dropped. For example,
     * "12.345" becomes "12.34". setText re-enters this method, but the shortened text no longer
     * qualifies, so it stops there. Text with two or more dots, such as "1.2.3", splits into three
     * parts and is left alone.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if(mAmountFormat == null) {
            mAmountFormat = new DecimalFormat("#.##") ;
        }
        String text = s.toString() ;
        if(text.indexOf(".") != -1 && !text.endsWith(".")) {
            String[] strings = text.split("\\.") ;

            if(strings != null && strings.length == 2) {
                if(strings[1].length() > 2) {
                    String newValue = text.substring(0 ,text.length() - 1) ;

                    mEdAmount.setText(newValue);
                    // Puts the cursor back at the end, since setText would otherwise move it.
                    mEdAmount.setSelection(newValue.length());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the bind-account request and result codes. The notice is hidden when the
        // returned "isBindAccount" extra is true and shown otherwise.
        if (requestCode == BindAccountActivity.REQUESTCODE && resultCode == BindAccountActivity.RESULTCODE) {
            boolean isBinBindAccount = data.getBooleanExtra("isBindAccount", false);
            if (isBinBindAccount) {
                nBAView.setVisibility(View.GONE);
            } else {
                nBAView.setVisibility(View.VISIBLE);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
