/*
 * Shows a detail text in which a progress fraction, passed in through the "progress" intent extra,
 * appears as a whole percentage in the theme's blue color. On creation it also sends a markWallet
 * request with Config.getMarkWallet() and the user's token, and only logs the response.
 */
package com.dy.rcp.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.activity.wallet.bean.SuccessBean;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.util.Dysso;

public class WalletQuesActivity extends BaseActivity {

    private TextView mTvDetail;

    /**
     * Tagged with the same key that getJumpIntent writes. init reads this value as a fraction and
     * multiplies it by 100.
     */
    @BundleBind(VALUE_PROGRESS)
    private float mProgress;

    private static final String VALUE_PROGRESS = "progress";

    /**
     * Pass progress as a fraction: 0.25 is shown as "25%".
     */
    public static Intent getJumpIntent(Context context,float progress) {
        Intent intent = new Intent(context,WalletQuesActivity.class);
        intent.putExtra(VALUE_PROGRESS,progress);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_ques);
        initView();
        initListener();
        init();
        loadData();
    }

    private void loadData() {
        // The response is only logged, and nothing on screen depends on it.
        HttpDataGet<SuccessBean> dataGet = RcpApiService.getApi().markWallet(Config.getMarkWallet(), Dysso.getToken());
        dataGet.register(new ObserverAdapter<SuccessBean>(){
            @Override
            public void onNext(SuccessBean successBean) {
                super.onNext(successBean);
                Log.e("bean",successBean.toString());
            }
        });
        dataGet.execute();
    }

    private void initView() {
        mTvDetail = (TextView) findViewById(R.id.tvDetail);
    }

    private void initListener() {

    }

    private void init() {
        // The cast truncates instead of rounding: 0.257 becomes 25.7 and then 25, which is shown
        // as "25%".
        int kmNum = (int) (mProgress*100);
        String kmNumStr = kmNum + "%";
        String content = String.format(getString(R.string.divided_ino),kmNumStr);
        // The color span covers the first occurrence of the percentage text in the formatted
        // string.
        int beginNum = content.indexOf(kmNumStr);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ThemeUtil.getBlueThemeColor(this));
        spannableStringBuilder.setSpan(foregroundColorSpan,beginNum,beginNum
                +kmNumStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        mTvDetail.setText(spannableStringBuilder);
    }
}
