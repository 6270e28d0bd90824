/*
 * Shows the user's complaint records as a paged list with pull-to-refresh and load-more. onRefresh
 * resets page to 1 and onLoad advances it, and both call loadData, which fetches pageCount records
 * for that page. MHCall creates, replaces or extends the adapter data and turns off load-more when
 * a page comes back short. Failures go through a delayed handler that rolls back a failed
 * load-more and shows the error view if nothing was ever loaded. The add button opens the
 * complaint form and refreshes once it reports success.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.bean.ComplainsListBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.ComplainsAdapter;
import com.dy.rcpsdk.R;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class FragmentCourseFeedbackHistory extends Fragment implements View.OnClickListener,SwipeListener.OnRefreshListener,SwipeListener.OnLoadListener {

    private PullToRefreshLayout pullToLayout;
    private ListView listView;
    private ImageView img_back;
    private ImageView img_add;
    /**
     * 1-based page number; raised before a load-more request and lowered again if that request
     * fails.
     */
    private int page = 1;
    private final static int REQUEST_CODE = 110;
    private View load_error;

    private int pageCount = 10; // 加载数量
    private boolean isTest = false;
    /**
     * True while a load-more request is outstanding; tells the handler to roll page back.
     */
    private boolean isLoad;
    private ObjectValueUtil objectValueUtil;
    private TextView tv_load_error_text; // 加载错误text
    private View rootView;
    private ComplainsAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent; the local findViewById reads from rootView, so
        // this assignment must come before initView.
        rootView = inflater.inflate(R.layout.fragment_complaint_list, null);

        objectValueUtil = ObjectValueUtil.getInstance();

        initView();
        initListener();// 初始化监听
        // Both branches refresh immediately; only the non-test branch also shows the spinner.
        if (!isTest) {
            // setRefreshing only shows the spinner; it does not call onRefresh.
            pullToLayout.setRefreshing(true); // 刷新加载
            onRefresh();
        } else {
            onRefresh();
        }
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    private void initListener() {
        img_back.setOnClickListener(this);
        img_add.setOnClickListener(this);
        load_error.setOnClickListener(this);
    }

    private void initView() {
        pullToLayout = (PullToRefreshLayout) findViewById(R.id.pullToLayout);
        listView = (ListView) findViewById(R.id.listView);
        img_back  = (ImageView) findViewById(R.id.img_back);
        img_add  = (ImageView) findViewById(R.id.img_add);
        load_error = findViewById(R.id.load_error);
        tv_load_error_text = (TextView) findViewById(R.id.tv_load_error_text);

        pullToLayout.setRefreshEnable(true);
        pullToLayout.setLoadEnable(true);
        pullToLayout.setOnRefreshListener(this);
        pullToLayout.setOnLoadListener(this);

    }
    /**
     * Lookups go through rootView, so they work only after onCreateView has inflated it.
     */
    private View findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_back) {
            getActivity().finish();
        } else if (viewId == R.id.img_add) {
            startActivityForResult(CommonFragmentActivity.getStartIntent(getActivity(), FragmentCourseFeedback.class),
                    REQUEST_CODE);
        } else if (v.getId() == R.id.load_error) {
            showListView();
            pullToLayout.setRefreshing(true);
            onRefresh();
        }
    }
    /**
     * When offline, no request is made; status 0 makes the handler show the network toast.
     */
    private void loadData() {
        if (!Tools.isNetworkAvailable(getActivity())) {
            sendRequestError(0);
        } else {
            String url = Config.getComplanintRecordsList(page, Dysso.getToken(),pageCount);
            H.doGet(url, new MHCall());
        }
    }

    /**
     * Handles every failure path: what 0 adds a network toast. A failed load-more rolls page back
     * with a floor of 1, for example page 3 back to 2. The error view appears only if no adapter
     * exists, so an already shown list stays visible.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ToastUtil.toastShort(H.CTX.getString(R.string.netWordError));
            }
            if (isLoad) {
                page--;
                if (page <= 0) {
                    page = 1;
                }
                isLoad = false;
            }
            restListStatus();

            if (adapter == null) {
                showLoadError("加载失败，请刷新页面");
            }
        }
    };
    /**
     * The 2000 ms delay keeps the spinner up briefly before the handler resets it.
     */
    private void sendRequestError(int status) {
        handler.sendEmptyMessageDelayed(status, 2000);
    }

    @Override
    public void onRefresh() {
        // Load-more is re-enabled because judgeMore may have turned it off after a short page.
        page = 1;
        pullToLayout.setLoadEnable(true);
        loadData();
    }

    @Override
    public void onLoad() {
        page++;
        isLoad = true;
        loadData();
    }
    private void restListStatus() {
        pullToLayout.setRefreshing(false);
        pullToLayout.setLoading(false);
    }

    /**
     * 是否加载完全部数据
     *
     * @param bean list对象
     */
    private void judgeMore(ComplainsListBean bean, String dataPath) {

        // A missing "data/data" list or one with fewer than 10 items means there are no more
        // pages; for example, a page of 7 records turns load-more off.
        if (objectValueUtil.isNull(bean, dataPath)
                || objectValueUtil.getCollectionSize(bean, dataPath) < 10) {
            pullToLayout.setLoadEnable(false);
        }

    }
    private void showListView() {
        pullToLayout.setVisibility(View.VISIBLE);
        load_error.setVisibility(View.GONE);
    }

    private void showLoadError(String msg) {
        pullToLayout.setVisibility(View.GONE);
        load_error.setVisibility(View.VISIBLE);
        if (msg != null) {
            tv_load_error_text.setText(msg);
        }
    }
    /**
     * FragmentCourseFeedback returns RESULT_OK with an intent after a successful submit, so the
     * list reloads to include the new complaint.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                pullToLayout.setRefreshing(true);
                onRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class MHCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String response, Throwable throwable) throws Exception {
            sendRequestError(0);
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String response) throws Exception {
            // An empty body goes through the handler as status 1, with its own toast here instead
            // of the network toast.
            if (response == null || response.equals("")) {
                ToastUtil.toastShort("获取数据失败");
                sendRequestError(1);
                return;
            }
            try {
                ComplainsListBean bean = GsonUtil.fromJson(response, ComplainsListBean.class);
                int code = bean.getCode();
                if (code == 0) {
                    String dataPath = "data/data";
                    judgeMore(bean, dataPath);

                    int size = objectValueUtil.getCollectionSize(bean, dataPath);
                    if (size != 0) {
                        // The first non-empty page creates the adapter. After that, the refresh
                        // spinner decides between replacing and appending; this check must run
                        // before the finally block clears the spinner.
                        if (adapter == null) {
                            adapter = new ComplainsAdapter(getContext(), bean);
                            listView.setAdapter(adapter);
                        } else if (pullToLayout.isRefreshing()) {
                            adapter.refresh(bean);
                        } else {
                            adapter.addData(bean);
                        }
                        showListView();
                    } else if (adapter == null || adapter.isEmpty()) {
                        showLoadError("暂无投诉记录");
                    }

                } else {
                    ToastUtil.toastShort("获取数据失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showLoadError("加载失败，请刷新页面");
                sendRequestError(1);
            } finally {
                restListStatus();
                isLoad = false;
            }
        }
    }

}
