/*
 * Shows the user's past search keywords in a list and a set of hot search terms in a flow layout,
 * each fetched by HTTP GET whose cached body, when there is one, is shown before the network
 * answer. onCreateView builds the views through initView and starts the hot-search request. The
 * history request runs from onResume, from shouldUpdateHistory, after a successful clear-history
 * POST and from the no-network reload listener. Both requests share hasReadCache, which decides
 * whether a later network error shows the no-internet view or only a toast. Tapping a history row
 * hands its keyword to the hosting SearchActivity.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.bean.SeacherHostBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.sdk.view.SearchHotFlowLayout;
import com.dy.rcp.view.adapter.FragmentSearchHistoryAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;

public class FragmentSearchHistory extends Fragment implements AdapterView.OnItemClickListener {
    private ViewGroup mContainer;
    private String uId;

    /**
     * Filled from the display metrics in onCreateView and passed to the adapter in initView, so
     * they must be set before initView runs.
     */
    private int screenWidth, screenHeight;
    private DisplayMetrics dm;
    private WindowManager wm;

    /*加载动画*/
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private RelativeLayout rel_imgLoading;

    /*历史数据*/
    private View noInternetView;
    private TextView flowTextView;
    private SearchHotFlowLayout searchHotFlowLayout;
    private LinearLayout lin_history;
    /**
     * Shared by the history and hot-search parsers.
     */
    Gson gson = new Gson();

    private ListView historyListView;
    private View cleanHistoryButton;

    private LinearLayout.LayoutParams pull2LinearParams;

    private FragmentSearchHistoryAdapter fragmentSearchHistoryAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * historyTitle is created once in initView and handed to the adapter; each history response
     * clears and refills this same instance, so the adapter's reference stays valid.
     */
    private ArrayList<String> hotSearchList, historyTitle;

    /**
     * pageNo stays 1 in this class, so every successful history response replaces the list rather
     * than appending; pageSize is what getHistory passes to the history URL.
     */
    private int pageNo = 1, pageSize = 100;
    private boolean isHistoryOk = false;
    private boolean isHotOk = false;
    /**
     * Set to true by either request's onCache once a cached body is found, and never reset; after
     * that, network errors no longer bring up the no-internet view.
     */
    private boolean hasReadCache = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dm = new DisplayMetrics();
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Fills dm with the display size in pixels, which is read just below.
        wm.getDefaultDisplay().getMetrics(dm);
        uId = Dysso.getUid();

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated without a parent; the returned root is attached by the fragment framework.
        mContainer = (ViewGroup) inflater.inflate(R.layout.activity_searchhistory_fragment, null);
        // Returning false lets the touch go on to normal handling, so the click listener below
        // still fires; the keyboard is hidden when the finger lifts.
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    Tools.hideSoftKeyboard(getActivity());
                }
                return false;
            }
        });

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.hideSoftKeyboard(getActivity());
            }
        });

        // initView must come first because getHotSearch reads noInternetView and
        // searchHotFlowLayout.
        initView();
        // Only the hot terms load here; the history loads in onResume, which runs after the view
        // exists.
        getHotSearch();
        // 显示热门搜索数据
        return mContainer;
    }

    private void initView() {
        lin_history = (LinearLayout) mContainer.findViewById(R.id.lin_history);
        historyListView = (ListView) mContainer.findViewById(R.id.activity_searchhistory_pull2list);
        noInternetView =  mContainer.findViewById(R.id.activity_new_search_list_hasinternet);
        searchHotFlowLayout = (SearchHotFlowLayout) mContainer.findViewById(R.id.activity_searchhistory_flowlayout);
        loadingImage = (ImageView) mContainer.findViewById(R.id.activity_new_search_anim_loading);
        rel_imgLoading = (RelativeLayout) mContainer.findViewById(R.id.rel_imgLoading);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        //listview 底部 清除历史按钮
        cleanHistoryButton = View.inflate(getContext(),R.layout.item_search_delete, null);
        rel_imgLoading.setVisibility(View.GONE);
        // The footer takes the row after the last keyword, e.g. position 3 when there are 3
        // keywords, which is why onItemClick checks position against the list size.
        historyListView.addFooterView(cleanHistoryButton);
        historyListView.setOnItemClickListener(this);  //设置点击事件

        historyTitle = new ArrayList<>();
        // The adapter keeps historyTitle itself, so later in-place changes only need
        // notifyDataSetChanged.
        fragmentSearchHistoryAdapter = new FragmentSearchHistoryAdapter(getContext());
        fragmentSearchHistoryAdapter.setList(historyTitle);
        fragmentSearchHistoryAdapter.setScreenHeight(screenHeight);
        fragmentSearchHistoryAdapter.setScreenWidth(screenWidth);
        historyListView.setAdapter(fragmentSearchHistoryAdapter);

        cleanHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanHistory();
            }
        });

    }

    /**
     * 显示搜索历史
     */
    private void getHistory() {
        // noInternetView is only set by initView, so nothing is requested before the view has been
        // built.
        if (noInternetView != null) {
            noInternetView.setVisibility(View.GONE);
            String url = Config.getSearchHistory(pageSize);

            rel_imgLoading.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            // With a cache callback, dealData can run twice for one request, first with the cached
            // body and then with the network body; clearing historyTitle when pageNo is 1 keeps
            // entries from doubling.
            H.doGet(url, new HCallback.HCacheCallback() {
                @Override
                public void onCache(CBase c, HResp res) throws Exception {
                    // A null result means nothing is cached, and only onSuccess will fill the
                    // list.
                    String data = c.readCahce(res);
                    if (data != null){
                        hasReadCache = true;
                        dealData(data);
                    }
                }
                @Override
                public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                    dealData(s);
                }

                private void dealData(String s) {
                    // Every parsed answer, cached or fresh, ends the loading spinner.
                    loadingAnimation.stop();
                    rel_imgLoading.setVisibility(View.GONE);
                    try {
                        SeacherHostBean seacherHistoryBean = gson.fromJson(s, SeacherHostBean.class);
                        // Code 0 means success; any other code, or a null bean, empties the list
                        // and hides the whole history section.
                        if (seacherHistoryBean != null && seacherHistoryBean.getCode() == 0) {
                            SeacherHostBean.DataEntity dataEntity = seacherHistoryBean.getData();

                            if (pageNo == 1) {
                                historyTitle.clear();
                            }
                            // For example, results with keywords "a" and "b" leave historyTitle as
                            // ["a", "b"] and make the section visible.
                            if (seacherHistoryBean.getCode() == 0 && dataEntity != null && dataEntity.getResult() != null && !dataEntity.getResult().isEmpty()) {
                                List<SeacherHostBean.DataEntity.ResultEntity> results = dataEntity.getResult();
                                for (int i = 0; i < results.size(); i++) {
                                    SeacherHostBean.DataEntity.ResultEntity e = results.get(i);
                                    historyTitle.add(e.getKeyWord());
                                }
                                if (historyTitle != null) {
                                    lin_history.setVisibility(View.VISIBLE);
                                    fragmentSearchHistoryAdapter.setList(historyTitle);
                                }
                                fragmentSearchHistoryAdapter.notifyDataSetChanged();
                            } else if (seacherHistoryBean.getCode() != 0 || (seacherHistoryBean != null && (seacherHistoryBean.getData() == null || seacherHistoryBean.getData().getResult() == null || seacherHistoryBean.getData().getResult().isEmpty()))) {
                                loadListSeachNone();
                            }

                        } else {
                            loadListSeachError();
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        loadListSeachError();
                    }
                }
                // Hides the whole history section, unlike loadListSeachNone, which keeps it
                // visible but empty.
                private void loadListSeachError() {
                    historyTitle.clear();
                    if (isHistoryOk && isHotOk) {}
                    fragmentSearchHistoryAdapter.setList(historyTitle);
                    fragmentSearchHistoryAdapter.notifyDataSetChanged();
                    lin_history.setVisibility(View.GONE);
                }

                private void loadListSeachNone() {
                    historyTitle.clear();
                    fragmentSearchHistoryAdapter.setList(historyTitle);
                    fragmentSearchHistoryAdapter.notifyDataSetChanged();
                    lin_history.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                    // Once cached history is on screen, a failure only warns when the device is
                    // offline; otherwise the no-internet view is shown with a retry.
                    System.out.println("search history error"+throwable.getStackTrace());
                    loadingAnimation.stop();
                    rel_imgLoading.setVisibility(View.GONE);
                    if (hasReadCache){
                        if (!InternetUtil.hasInternet(getActivity())){
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }
                    } else {
                        noInternetView.setVisibility(View.VISIBLE);
                        NetTools.createInstance().onReload(new NetRecoverListener() {
                            @Override
                            public void onReload() {
                                // The retry reloads both hot terms and history, but only when the
                                // device reports a network connection.
                                if (InternetUtil.hasInternet(getActivity())) {
                                    getHotSearch();
                                    getHistory();
                                } else {
                                    ToastUtil.toastShort("当前网络不可用，请检查");
                                }
                            }
                        }, noInternetView);
                    }
                }
            });
        }
    }

    // 搜索热门
    private void getHotSearch() {
        // Each attempt starts by hiding the no-internet view, which onError may show again.
        noInternetView.setVisibility(View.GONE);
        String url = Config.getHotSearch(1, 6);
        H.doGet(url, new HCallback.HCacheCallback() {
            @Override
            public void onCache(CBase c, HResp res) throws Exception {
                String data = c.readCahce(res);
                if (data != null){
                    hasReadCache = true;
                    dealData(data);
                }
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                dealData(s);
            }

            private void dealData(String s) {
                hotSearchList = new ArrayList<>();
                SeacherHostBean hotSearchBean = null;
                // A parse failure leaves hotSearchBean null, so the flow layout keeps whatever
                // terms it already shows.
                try {
                    hotSearchBean = gson.fromJson(s, SeacherHostBean.class);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // An answer that arrives after the fragment has left its activity has no screen to
                // fill, and the fragment's resources and context are gone.
                if (getActivity() == null) {
                    return;
                }

                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                // Old terms are removed only when new ones exist, so a cached body followed by a
                // network body replaces the terms instead of adding a second set.
                if (hotSearchBean != null && hotSearchBean.getData() != null && hotSearchBean.getData().getResult() != null && !hotSearchBean.getData().getResult().isEmpty()) {
                    searchHotFlowLayout.removeAllViews();

                    for (int i = 0; i < hotSearchBean.getData().getResult().size(); i++) {
                        // The flow layout is passed as parent only for layout params; attachToRoot
                        // is false because addView is called below.
                        flowTextView = (TextView) mInflater.inflate(
                                R.layout.activity_search_hot_item, searchHotFlowLayout, false);
                        SeacherHostBean.DataEntity.ResultEntity ele = hotSearchBean.getData().getResult().get(i);

                        // The term is shown from getId, and the click listener receives exactly
                        // the displayed text.
                        flowTextView.setText(ele.getId());
                        flowTextView.setTextColor(getResources().getColor(R.color.font_gray));
                        flowTextView.setOnClickListener(new FlowTextViewListener(flowTextView.getText().toString(), getContext()));
                        searchHotFlowLayout.addView(flowTextView);
                    }
                }
            }
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                System.out.println("getHotSearch error == "+throwable.getStackTrace());
                if (hasReadCache){
                    if (!InternetUtil.hasInternet(getActivity())){
                        ToastUtil.toastShort("当前网络不可用，请检查");
                    }
                } else {
                    noInternetView.setVisibility(View.VISIBLE);
                    NetTools.createInstance().onReload(new NetRecoverListener() {
                        @Override
                        public void onReload() {
                            if (InternetUtil.hasInternet(getActivity())) {
                                getHotSearch();
                                getHistory();
                            } else {
                                ToastUtil.toastShort("当前网络不可用，请检查");
                            }
                        }
                    }, noInternetView);
                }

            }
        });
    }

    /**
     * 清除搜索历史
     */
    private void cleanHistory() {
        String url = Config.cleanSearchHistory();
        // The POST carries no body; on success the history is fetched again so the list matches
        // the server.
        H.doPost(url, null, null, null, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                getHistory();
            }

            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                System.out.println("cleanHistory error == "+throwable.getStackTrace());
                // Uses the HTTP layer's stored context for the failure toast.
                Toast.makeText(H.CTX, "清除历史记录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lets the host refresh the history list on demand.
     */
    public void shouldUpdateHistory() {
        getHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (InternetUtil.hasInternet(getActivity())) {
            FragmentActivity activity = getActivity();
            if (activity instanceof SearchActivity) {
                SearchActivity sa = (SearchActivity) activity;
                // Rejects the footer row (position equal to the list size) and clicks on an empty
                // list.
                if (historyTitle.size() >= 1 && position < historyTitle.size()) {
                    // Opens the result screen for the keyword and also puts it in the search box.
                    sa.setSearchDetailFragment(historyTitle.get(position));
                    sa.setSearchEditText(historyTitle.get(position));
                }
            }
        } else {
            ToastUtil.toastShort("当前网络不可用，请检查");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads history each time the fragment comes back, as long as it is still attached.
        if (getActivity() != null){
            getHistory();
        }
    }
}
