/*
 * A multi-level city picker that keeps a running list of selected cities. At level 1 it downloads
 * the city tree from CConfigUtil.getCityUrl and lists the tags of the first level-1 entry. Deeper
 * levels are started with a CityLevel whose tags are listed directly, and the full CommonInfoBean
 * is handed to the adapter. Fields marked @BundleBind use the same keys that getJumpIntent writes.
 * Screens cooperate through HandleMsg marks: save sends the selection under MARK_HANDLE to
 * $citySelect$, which redraws both lists, and the OK button sends MARK_FINAL, whose handler
 * finishes the screen. Loading and error states use a CommonView found in the layout, or a
 * ProgressDialog when there is none.
 */
package com.dy.sdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.view.CommonView;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.sdk.R;
import com.dy.sdk.adapter.SelectCityAdapter;
import com.dy.sdk.bean.CommonInfoBean;
import com.dy.sdk.utils.CConfigUtil;
import com.aldeza.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class SelectCityActivity extends KxBaseActivity implements View.OnClickListener {
    /**
     * Mark names sent through HandleMsg; the handler methods below are annotated with the same
     * values.
     */
    public static final String MARK_HANDLE = "common_select_city";
    public static final String MARK_FINAL = "common_select_fianl";
    private static final String VALUE_TAG = "value";
    private static final String VALUE_HAS = "has";
    private static final String VALUE_LEVEL = "level";
    private static final String VALUE_BEAN = "bean";
    /**
     * Used as the counter's denominator, e.g. two selections show "2/3".
     */
    public static final int MAX_SELECT_NUM = 3;
    public TextView mTvOk;
    public Toolbar mToolBar;
    public View mHasSelectLayout;
    public RecyclerView mHasSelectRecyclerView;
    public View mSelectCityLayout;
    public RecyclerView mSelectCityRecyclerView;
    public TextView mHasTvNum;
    @BundleBind(VALUE_HAS)
    private List<String> mHasSelectData;
    public ImageView mSelectCityImgIcon;
    private ImageView mHasCityActionImg;
    public ImageView mHasImgIcon;
    public TextView mSelectCityTitle;
    private SelectCityAdapter mCityAdapter;
    private SelectCityAdapter mHasCityAdapter;
    @BundleBind(VALUE_TAG)
    private CommonInfoBean.CityLevel mLevelData;
    @BundleBind(VALUE_LEVEL)
    private int mLevel = 1;
    @BundleBind(VALUE_BEAN)
    private CommonInfoBean mBean;

    /**
     * The short overload passes level 1 with no CityLevel or bean, which makes judgeData download
     * the top level.
     */
    public static Intent getJumpIntent(Context context, ArrayList<String> hasSelectCity, CommonInfoBean.CityLevel tags, int currLevel,
                                       CommonInfoBean bean) {
        Intent intent = new Intent(context, SelectCityActivity.class);
        intent.putExtra(VALUE_TAG, tags);
        intent.putExtra(VALUE_HAS, hasSelectCity);
        intent.putExtra(VALUE_LEVEL, currLevel);
        intent.putExtra(VALUE_BEAN, bean);
        return intent;
    }

    public static Intent getJumpIntent(Context context, ArrayList<String> hasSelectCity) {
        return getJumpIntent(context, hasSelectCity, null, 1, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        // The order matters. initCommonView needs the layout set, init uses the views found by
        // initView, and judgeData uses the adapter that init creates.
        initCommonView();
        setCurrentTheme();
        initView();
        init();
        initListener();
        setNavTitle();
        judgeData();
    }

    private void setCurrentTheme() {

    }

    private void initListener() {
        mTvOk.setOnClickListener(this);
        mHasSelectLayout.setOnClickListener(this);
        mToolBar.setNavigationOnClickListener(new ClickNav());
    }

    /**
     * Level 1 always goes to the network. A deeper level with no CityLevel leaves the city list
     * empty.
     */
    private void judgeData() {
        if (mLevel == 1) {
            showLoading();
            loadData();
        } else if (mLevelData != null) {
            mCityAdapter.refresh(mLevelData.getTags());
        }
    }

    public void setHasData(int size) {
        mHasTvNum.setText(size + "/" + MAX_SELECT_NUM);
    }

    /**
     * Builds the current level's path key. It is "parent@name" when the parent is non-empty and
     * differs from the currentCity label, and the name alone otherwise. For example, parent "A"
     * and name "B" give "A@B", and with no level data the result is empty.
     */
    public String getTopLevelCity() {
        String value = "";
        if (mLevelData != null) {
            String content = mLevelData.getName();
            String parent = mLevelData.getParent();
            if (parent != null && !parent.equals(getString(R.string.currentCity))) {
                if (!TextUtils.isEmpty(parent)) {
                    value = parent + "@" + content;
                } else {
                    value = content;
                }
            } else {
                value = content;
            }
        }
        return value;
    }

    private void setNavTitle() {
        if (mLevel == 1) {
            mToolBar.setTitle(getString(R.string.selectJobPlace));

        } else {
            String title = getTopLevelCity();
            // Only the last path segment is shown, so "A@B" is titled "B".
            if (title.contains("@")) {
                String[] split = title.split("@");
                title = split[split.length - 1];
            }
            mToolBar.setTitle(title);
        }
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        String url = CConfigUtil.getCityUrl();
        H.doGet(url, new HCall());
    }

    /**
     * 初始化View
     */
    private void init() {
        setSupportActionBar(mToolBar);
        mHasCityActionImg.setImageResource(R.drawable.common_arrow_top_fill);
        mHasCityActionImg.setVisibility(View.VISIBLE);
        mHasImgIcon.setVisibility(View.GONE);
        mSelectCityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHasSelectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A missing selection list counts as zero for the counter.
        int size = mHasSelectData == null ? 0 : mHasSelectData.size();
        setHasData(size);
        // The top level builds its adapter without a bean; deeper levels also pass the bean they
        // received.
        mCityAdapter = null;
        if (mLevel == 1) {
            mCityAdapter = new SelectCityAdapter(this, mLevel);
        } else {
            mCityAdapter = new SelectCityAdapter(this, mLevel, mBean);
        }

        mSelectCityRecyclerView.setAdapter(mCityAdapter);
        // The selected-cities list uses the one-argument adapter and starts from the list passed
        // in the extras.
        mHasCityAdapter = new SelectCityAdapter(this);
        mHasSelectRecyclerView.setAdapter(mHasCityAdapter);
        mHasCityAdapter.refresh(mHasSelectData);
        mSelectCityTitle.setText(getString(R.string.common_select_city_by_province));
        // When started with a CityLevel, the by-province header layout is hidden.
        if (mLevelData != null) {
            mSelectCityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null before init creates the adapter, and casts the adapter's list to ArrayList.
     */
    public ArrayList<String> getHasSelectData() {
        return mHasCityAdapter != null ? (ArrayList<String>) mHasCityAdapter.getData() : null;
    }

    private void initView() {
        mTvOk = findViewById(R.id.tvOk);
        mToolBar = findViewById(R.id.toolBar);

        mHasSelectLayout = findViewById(R.id.hasSelectLayout);
        mHasCityActionImg = mHasSelectLayout.findViewById(R.id.imgAction);
        mHasImgIcon = mHasSelectLayout.findViewById(R.id.imgIcon);
        mHasTvNum = (TextView) mHasSelectLayout.findViewById(R.id.tvNumber);
        mHasSelectRecyclerView = (RecyclerView) findViewById(R.id.hasSelectRecyclerView);

        mSelectCityLayout = findViewById(R.id.selectCityLayout);
        mSelectCityImgIcon = (ImageView) mSelectCityLayout.findViewById(R.id.imgIcon);
        mSelectCityTitle = (TextView) mSelectCityLayout.findViewById(R.id.tvTitle);
        mSelectCityRecyclerView = (RecyclerView) findViewById(R.id.selectCityRecyclerView);
        TextView tvNumber = mSelectCityLayout.findViewById(R.id.tvNumber);
        tvNumber.setVisibility(View.GONE);
        // init runs after this and hides the same icon again, so the icon ends up hidden.
        mHasImgIcon.setVisibility(View.VISIBLE);
    }

    public void addToHas(String select) {
        mHasCityAdapter.addToHas(select);
    }

    /**
     * Compares content against every selected entry. If content is the current level's own path,
     * or is the national label while the path is empty, only an exact match counts. Otherwise any
     * entry that starts with content counts, so selected "A@B" checks content "A". An empty
     * selection returns false.
     */
    public boolean isCheck(String content) {
        for (int i = 0; i < getHasSelectData().size(); i++) {
            String index = getHasSelectData().get(i);
            if (content.equals(getTopLevelCity())
                    || (content.equals(getString(R.string.common_national))
                    && TextUtils.isEmpty(getTopLevelCity()))) {
                if (index.equals(content)) {
                    return true;
                }
            } else {
                if (index.startsWith(content)) {
                    return true;
                }
            }
        }
        return false;
    }


    class ClickNav implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * OK goes through MARK_FINAL instead of calling finish directly, so $finish$ runs through the
     * HandleMsg dispatch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvOk) {
            HandleMsg.handleMark(MARK_FINAL);

        } else if (id == R.id.hasSelectLayout) {
            // Toggles the selected list; the arrow is turned 180 degrees while the list is
            // collapsed.
            if (mHasSelectRecyclerView.getVisibility() == View.VISIBLE) {
                mHasSelectRecyclerView.setVisibility(View.GONE);
                mHasCityActionImg.setRotation(180f);

            } else {
                mHasSelectRecyclerView.setVisibility(View.VISIBLE);
                mHasCityActionImg.setRotation(0f);
            }
        }
    }

    public void updateSelectListUi() {
        mCityAdapter.notifyDataSetChanged();
    }

    public void updateSelectSize() {
        setHasData(mHasCityAdapter.getData().size());
    }

    /**
     * Sends the adapter's current selection under MARK_HANDLE, where $citySelect$ receives it.
     */
    public void save() {
        HandleMsg.handleMark(MARK_HANDLE, mHasCityAdapter.getData());
    }

    @Mark(MARK_HANDLE)
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $citySelect$(ArrayList<String> selectCity) {
        setHasData(selectCity.size());
        mHasCityAdapter.refresh(selectCity);
        mCityAdapter.notifyDataSetChanged();
    }

    @Mark(MARK_FINAL)
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $finish$() {
        finish();
    }

    class HCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            showError();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            parseData(s);
        }

        /**
         * Accepts the response only when code is 0 and level1 exists, and lists only the first
         * level1 entry's tags. An empty level1 still shows the content, with an unchanged list. A
         * parse failure or any other code lands in the shared catch and shows the error state.
         */
        private void parseData(String json) {
            if (TextUtils.isEmpty(json)) {
                showError();
            } else {
                try {
                    CommonInfoBean data = GsonUtil.fromJson(json, CommonInfoBean.class);
                    if (data.getCode() == 0 && data.getData() != null && data.getData().getLevel1() != null) {
                        List<CommonInfoBean.CityLevel> level1 = data.getData().getLevel1();
                        if (level1 != null && !level1.isEmpty()) {
                            CommonInfoBean.CityLevel cityData = level1.get(0);
                            if (cityData != null) {
                                List<String> cityTags = cityData.getTags();
                                mCityAdapter.setBean(data);
                                mCityAdapter.refresh(cityTags);
                            }
                        }
                        showContent();
                    } else {
                        // Thrown only to reach the catch below, so that a bad code is handled like
                        // a parse failure.
                        throw new RuntimeException("load data error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError();
                }
            }
        }
    }

    private CommonView mCommonView;
    private ProgressDialog mLoadingDialog;

    public void setCommonView(CommonView commonView) {
        mCommonView = commonView;
    }

    /**
     * Also dismisses the fallback dialog; showNoNet and showNoData leave it as it is.
     */
    public void showError() {
        hideLoadingDialog();
        if (mCommonView != null) {
            mCommonView.showError(true);
        }
    }

    public void showNoNet() {
        if (mCommonView != null) {
            mCommonView.showError(true);
        }
    }

    public void showNoData() {
        if (mCommonView != null) {
            mCommonView.showNoData(true);
        }
    }

    /**
     * Looks only at the first child of the content view and that child's direct children. A
     * CommonView nested deeper is not found. In that case loading uses the ProgressDialog, and
     * showError or showContent only dismiss it.
     */
    private void initCommonView() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        ViewGroup content = decor.findViewById(android.R.id.content);
        View childAt = content.getChildAt(0);
        if (childAt != null) {
            if (childAt instanceof CommonView) {
                mCommonView = (CommonView) childAt;
            } else if (childAt instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) childAt;

                for (int i = 0; i < vg.getChildCount(); i++) {
                    View view = vg.getChildAt(i);

                    if (view instanceof CommonView) {
                        mCommonView = (CommonView) view;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the CommonView when initCommonView found one; otherwise it shows the lazily created
     * ProgressDialog.
     */
    public void showLoading() {
        if (mCommonView == null) {
            showLoadingDialog();

        } else {
            mCommonView.showLoading(true);
        }
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = getLoadingDialog();
        }
        if (mLoadingDialog != null) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    public void showContent() {
        hideLoadingDialog();
        if (mCommonView != null) {
            mCommonView.showContent(true);
        }
    }

    /**
     * Creates the dialog once and caches it in mLoadingDialog, so later calls return the same
     * instance.
     */
    protected ProgressDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("loading...");
        }
        return mLoadingDialog;
    }


}
