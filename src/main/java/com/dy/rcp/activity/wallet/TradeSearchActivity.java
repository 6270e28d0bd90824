/*
 * Search screen for trade records. Pressing the keyboard's search action or the search icon shows
 * a new ListTradeFragment of type ALL, filtered by the typed keyword, in the contentView
 * container. The soft keyboard opens shortly after launch and is hidden after each search, and
 * toolbar navigation clicks go to ClickFinishListener.
 */
package com.dy.rcp.activity.wallet;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.activity.wallet.fragment.ListTradeFragment;
import com.dy.rcp.activity.wallet.listener.ClickFinishListener;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sso.util.SToastUtil;

public class TradeSearchActivity extends BaseFragmentActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    private EditText mEdSearch ;
    private ImageView mImgSearch ;

    private ListTradeFragment mFragment ;

    private Toolbar mToolbar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_search);
        initView();
        initListener();
        init();
    }

    private void init() {
        // Opens the keyboard on the search field after a 500 ms delay.
        Tools.showSoftInputDelay(mEdSearch ,500); // 弹出软键盘
    }

    private void initListener() {
        mEdSearch.setOnEditorActionListener(this);
        mToolbar.setNavigationOnClickListener(new ClickFinishListener(this));
        mImgSearch.setOnClickListener(this);
    }

    private void initView() {
        mEdSearch = (EditText) findViewById(R.id.edSearch) ;
        mToolbar = (Toolbar) findViewById(R.id.toolBar) ;

        mImgSearch = (ImageView) findViewById(R.id.imgSearch) ;

    }

    /**
     * An empty keyword only shows a toast. Otherwise the previous result fragment is removed and a
     * new one is built for the keyword, so each search starts from a fresh list.
     */
    private void clickSearch() {
        String search = mEdSearch.getText().toString() ;
        if(TextUtils.isEmpty(search)){
            SToastUtil.toastShort(getString(R.string.keywordCannotBeEmpty)) ;
        } else {
            if(mFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mFragment).commit() ;
                mFragment = null ;
            }

            mFragment = ListTradeFragment.newFragment(ListTradeFragment.TradeType.ALL, search);

            getSupportFragmentManager().beginTransaction().replace(R.id.contentView ,mFragment).commit() ;

            // Hides the keyboard so the results are not covered.
            Tools.showOrHideSoftInput(false ,mEdSearch);
        }
    }

    /**
     * Only IME_ACTION_SEARCH triggers a search, but returning true consumes every editor action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            clickSearch() ;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        clickSearch();
    }
}
