/*
 * Shows one filtered, paged list of orders fetched over HTTP, with pull-to-refresh, load-more on
 * scroll, keyword search, and a reload when a purchase-result broadcast arrives. Arguments from
 * newInstance choose buyer or seller mode and a filter, and onCreateView builds the view once and
 * starts the first-page load. loadData builds query parameters from the filter, keyword, page and
 * seller flag. Every response, fresh or cached, passes through orderListCallBack into handleData,
 * which parses orders, fills in buyer and seller names, advances mPageNo, and replaces or extends
 * mDatas for the adapter. The shared flags isFirstPage, isRefreshSuccess and isLoadFail let the
 * callbacks and the scroll and load listeners decide which responses apply and whether paging may
 * continue.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.OrderItemNew;
import com.dy.rcp.bean.OrderItemSnapshot;
import com.dy.rcp.bean.User;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.DateUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.OrderCenterAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.GsonUtil;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的订单
 */
public class FragmentOrderCenter extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Filter for the buyer list; loadData has no case for it, so it adds no status or date
     * parameter to the request.
     */
    public static final String TYPE_STUDENT = "student";

    /**
     * Seller filters; loadData maps each one to a status list or a time range sent with the
     * request.
     */
    public static final String TYPE_SELLER_WAITING_PAY = "waiting";//待报名
    public static final String TYPE_SELLER_SUCCESS = "success";//已报名
    public static final String TYPE_SELLER_FAIL = "fail";//未报名成功
    public static final String TYPE_SELLER_3MONTH_RECENT = "3month";
    public static final String TYPE_SELLER_3MONTH_AGO = "3monthAgo";
    private static final Logger L = LoggerFactory
            .getLogger(FragmentOrderCenter.class);
    private View mainView;
    private ListView mListView;
    private PullToRefreshLayout mPullToRefresh;
    private View mContentEmpty;
    private ImageView mLoading;
    private AnimationDrawable mLoadingDrawable;
    private View mNoInternet;

    private OrderCenterAdapter mAdapter;
    private String filterType;

    /**
     * Last page applied by handleData: it becomes 1 after a first-page response and rises by one
     * after each later response, so onLoad asks for mPageNo + 1.
     */
    private int mPageNo;
    private List<OrderItemNew> mDatas;
    private boolean isSeller = false;
    /**
     * Pages start at 1 and hold 15 orders, and a response with fewer than mPageSize orders is
     * treated as the last page.
     */
    private final int mPageNoStart = 1;
    private final int mPageSize = 15;

    /**
     * Set by any failed or unparsable response and cleared by a response with code 0; while it is
     * set, scrolling to the end does not turn on load-more.
     */
    private boolean isLoadFail = false;
    private boolean isFirstPage = false;
    /**
     * Becomes true once a fresh first page arrives and is never reset in this class. From then on
     * onCache is ignored and onLoad may request further pages.
     */
    private boolean isRefreshSuccess = false;

    /**
     * oldInputKey is the last key applied through updateSearchInputKey; curInputKey, set by
     * searchWhitInputKey, is the one loadData sends.
     */
    private String oldInputKey;
    private String curInputKey;

    /**
     * Arguments go in the Bundle so the framework can rebuild the fragment with them;
     * handleExtraBundle reads them back under the same keys.
     */
    public static FragmentOrderCenter newInstance(boolean isSeller, String filterType) {
        Bundle bundle = new Bundle();
        FragmentOrderCenter fragment = new FragmentOrderCenter();
        bundle.putBoolean("isSeller", isSeller);
        bundle.putString("Filter", filterType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void handleExtraBundle() {
        Bundle bundle = getArguments();
        // Without arguments, filterType stays null and isSeller stays false.
        if (bundle != null) {
            filterType = bundle.getString("Filter");
            isSeller = bundle.getBoolean("isSeller");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, for example when the ViewPager
        // drops and re-adds this page, so setup and the first load run only once per fragment
        // instance.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_order_center, container, false);
            handleExtraBundle();
            initViews();
            initViews();
            initClick();
            initDatas();
            updateData();
        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned for reuse.
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
        }

        return mainView;
    }

    private void initViews() {
        //内容为空
        mContentEmpty = mainView.findViewById(R.id.content_empty);
        mNoInternet = mainView.findViewById(R.id.no_internet);
        mLoading = (ImageView) mainView.findViewById(R.id.iv_loading);
        mLoadingDrawable = (AnimationDrawable) mLoading.getDrawable();
        mPullToRefresh = (PullToRefreshLayout) mainView.findViewById(R.id.pull_to_refresh_layout);
        mListView = (ListView) mainView.findViewById(R.id.listview);
    }

    private void initDatas() {
        // mDatas and the adapter start with the same list; handleData later passes new lists
        // through mAdapter.refresh, and the receiver registered here is unregistered in onDestroy.
        mDatas = new ArrayList<>();
        mAdapter = new OrderCenterAdapter(getActivity(), mDatas, isSeller);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        //注册购买完成的广播接收者
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(buyReceiver, new IntentFilter("order_result_action"));
    }

    private void updateData() {
        // Hides both placeholder views and starts the spinner before loading page 1; it is used
        // for the first load, the no-network retry, and after a purchase.
        mContentEmpty.setVisibility(View.GONE);
        mNoInternet.setVisibility(View.GONE);
        setLoading(true);
        loadData(mPageNoStart);
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadingDrawable.start();
        } else {
            mLoading.setVisibility(View.GONE);
            mLoadingDrawable.stop();
        }
    }

    /**
     * 更新搜索的关键字
     *
     * @param newKey 新关键字
     */
    public void updateSearchInputKey(String newKey) {
        // A null key and an unset previous key both count as "", so a null key on a fresh fragment
        // triggers no reload; only a changed key reloads page 1. Calling searchWhitInputKey
        // directly does not update oldInputKey.
        if (newKey == null) {
            newKey = "";
        }

        oldInputKey = (oldInputKey == null) ? "" : oldInputKey;
        if (!newKey.equals(oldInputKey)) {
            searchWhitInputKey(newKey);
            oldInputKey = newKey;
        }
    }

    /**
     * 按关键字进行搜索
     *
     * @param inputKey 关键字
     */
    public void searchWhitInputKey(String inputKey) {
        // The key is kept so later refreshes and load-more requests still filter by it; unlike
        // updateData, this load shows no spinner.
        curInputKey = inputKey;
        loadData(mPageNoStart);
    }

    /**
     * 当被选中时刷新
     */
    public void refreshIfNeeded() {
        // The parent tab host may call this before the view exists, hence the null check; when it
        // runs, it clears the shown list and turns on the refresh indicator.
        if (mPullToRefresh == null || mAdapter == null) {
            return;
        }

        mAdapter.refresh(null);
        mPullToRefresh.setRefreshing(true);
    }

    private void initClick() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // After a failure, reaching the bottom does not turn on the load-more indicator
                // until a later response parses with code 0.
                if (isLoadFail) {
                    return;
                }
                // The last visible row is the last item, meaning the list has been scrolled to its
                // end.
                if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                    mPullToRefresh.setLoading(true);
                }
            }
        });
        mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(mPageNoStart);
            }
        });

        mPullToRefresh.setOnLoadListener(new SwipeListener.OnLoadListener() {

            @Override
            public void onLoad() {
                // Paging waits until a fresh first page has succeeded; before that, the load
                // indicator is simply switched off again.
                if (!isRefreshSuccess) {
                    mPullToRefresh.setLoading(false);
                    return;
                }
                loadData(mPageNo + 1);
            }
        });

        // Of the two placeholders, only the no-network view acts on a click, by rerunning
        // updateData.
        mNoInternet.setOnClickListener(this);
        mContentEmpty.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.no_internet) {
            updateData();
        } else if (viewId == R.id.content_empty) {
        }
    }


    public void loadData(int pageNo) {
        // Each request's callback sets this flag to its own page before passing the response on,
        // so the shared callback reads it to tell whether the response belongs to the first page.
        isFirstPage = pageNo == mPageNoStart;
        final boolean firstPage = isFirstPage;

        final List<BasicNameValuePair> pairlist = new ArrayList<>();
        pairlist.add(new BasicNameValuePair("token", Dysso.getToken()));
        pairlist.add(new BasicNameValuePair("pn", pageNo + ""));
        pairlist.add(new BasicNameValuePair("ps", mPageSize + ""));

        // TYPE_STUDENT and any unmatched filter add nothing here. The recent filter sends beg =
        // DateUtil.getMonthTimes(-3) and end = now, while the older filter sends only end set to
        // that same boundary.
        switch (filterType) {
            case TYPE_SELLER_WAITING_PAY:
                pairlist.add(new BasicNameValuePair("status", String.valueOf(100)));
                break;
            case TYPE_SELLER_SUCCESS:
                pairlist.add(new BasicNameValuePair("status", String.valueOf("300,500")));
                break;
            case TYPE_SELLER_FAIL:
                pairlist.add(new BasicNameValuePair("status", "200,600"));
                break;
            case TYPE_SELLER_3MONTH_RECENT:
                pairlist.add(new BasicNameValuePair("beg", String.valueOf(DateUtil.getMonthTimes(-3))));
                pairlist.add(new BasicNameValuePair("end", String.valueOf(System.currentTimeMillis())));
                break;
            case TYPE_SELLER_3MONTH_AGO:
                pairlist.add(new BasicNameValuePair("end", String.valueOf(DateUtil.getMonthTimes(-3))));
                break;

        }
        if (!Tools.isStringNull(curInputKey)) {
            pairlist.add(new BasicNameValuePair("keyword", curInputKey));
        }
        if (pageNo != mPageNoStart) {
            pairlist.add(new BasicNameValuePair("_hc_", "NO"));
        }
        if (isSeller) {
            pairlist.add(new BasicNameValuePair("filter", "SELLER"));
            pairlist.add(new BasicNameValuePair("selector", "default"));
        }
        L.debug("orderlist url : {}", CommonUtil.getUrl(Config.getOrderItem(), pairlist));
        // Each of the three paths restores this request's isFirstPage just before delegating, so
        // orderListCallBack sees the page that matches the response it is handling.
        H.doGet(Config.getOrderItem(), pairlist, new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase c, String cache, Throwable err) throws Exception {
                isFirstPage = firstPage;
                orderListCallBack.onError(c, cache, err);
            }

            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                isFirstPage = firstPage;
                orderListCallBack.onSuccess(c, res, data);
            }

            @Override
            public void onCache(CBase c, HResp res, String cache) throws Exception {
                isFirstPage = firstPage;
                orderListCallBack.onCache(c, res, cache);
            }
        });
    }

    /**
     * Switches off all three indicators: pull-to-refresh, load-more and the centre spinner.
     */
    private void stopLoading() {
        mPullToRefresh.setRefreshing(false);
        mPullToRefresh.setLoading(false);
        setLoading(false);
    }

    /**
     * One instance is shared by every request; it relies on the request's own wrapper having reset
     * isFirstPage just before each call.
     */
    protected HCallback.HCacheCallback orderListCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // With nothing on screen, the no-network placeholder replaces the list; with orders
            // already shown, they stay and a toast reports the failure.
            isLoadFail = true;
            stopLoading();
            if (mAdapter.isEmpty()) {
                mNoInternet.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {

            // Null data leaves the indicators and flags as they are. Only a fresh first page sets
            // isRefreshSuccess; later pages do not change it.
            if (null != data) {
                if (isFirstPage) {
                    isRefreshSuccess = true;
                }
                handleData(data, false);
            }
        }
        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            // Cached data fills only the first page, and only until a fresh first page has
            // arrived, so a late cache response cannot overwrite network data.
            if (isFirstPage && !isRefreshSuccess) {//只刷新第一页
                handleData(cache, true);
            }
            L.debug("onCache invoke!");
        }
    };
    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Page 1 reloads only when the broadcast carries order_result set to true; an intent
            // without that extra is ignored.
            boolean hasPurchased = intent.getBooleanExtra("order_result", false);
            if (hasPurchased) {
                updateData();
            }
        }
    };

    /**
     * Parses one response body, fresh or cached, and applies it to the list. Any exception while
     * parsing counts as a failure, and only fresh failures show the toast at the end.
     */
    private void handleData(String data, boolean isCache) {
        stopLoading();
        List<OrderItemNew> orders = null;
        try {
            JSONObject obj = new JSONObject(data);
            // code is compared through its string form, so both a numeric 0 and the string "0"
            // pass.
            if (obj.get("code").toString().equals("0")) {
                isLoadFail = false;
                // getString gives the text of the data field, which is then parsed again into an
                // object.
                final JSONObject dataObj = new JSONObject(obj.getString("data"));
                orders = GsonUtil.getInstance().fromJson(dataObj.optString("orders"),
                        new TypeToken<ArrayList<OrderItemNew>>() {
                        }.getType());
                //内嵌列表数据
                Map<String, OrderItemSnapshot> orderSnapshotMap = GsonUtil.getInstance().fromJson(dataObj.optString("snapshot"),
                        new TypeToken<Map<String, OrderItemSnapshot>>() {
                        }.getType());
                // This is set on the class, so the snapshot map is shared by all OrderItemNew
                // items and replaced by each successful response, cached ones included.
                OrderItemNew.setOrderSnapshotMap(orderSnapshotMap);
                //待填充用户名数据的
                HashMap<String, User> users = GsonUtil.getInstance().fromJson(dataObj.optString("users"), new TypeToken<HashMap<String, User>>() {
                }.getType());
                //设置买家和卖家名称
                if (null != users && null != orders && !orders.isEmpty()) {
                    // Buyer and seller ids are looked up in the users map, and an id missing from
                    // it leaves that name unset.
                    for (OrderItemNew oin : orders) {
                        String uidBuyer = oin.getBuyer();
                        String uidSeller = oin.getSeller();
                        if (uidBuyer != null) {
                            User user = users.get(uidBuyer);
                            if (user != null) {
                                oin.setBuyerName(user.getUsername());
                            }
                        }
                        if (uidSeller != null) {
                            User user = users.get(uidSeller);
                            if (user != null) {
                                oin.setSellerName(user.getUsername());
                            }
                        }
                    }
                }
                // The counter follows responses, not the pn that was sent: a first-page response
                // sets it to 1 and any other adds 1, so pages 1, 2 and 3 give 1, 2 and 3.
                if (isFirstPage) {
                    mPageNo = mPageNoStart;
                } else {
                    ++mPageNo;
                }
                if (null == orders || orders.size() == 0) {
                    // An empty first page shows the empty view. An empty later page only means
                    // there are no more pages, so load-more is turned off and the list stays
                    // visible.
                    if (mPageNo == 1) {
                        mContentEmpty.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mPullToRefresh.setLoadEnable(false);
                        mContentEmpty.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mContentEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    // Page 1 replaces the list reference; later pages are appended to it.
                    if (mPageNo == 1) {
                        mDatas = orders;
                    } else {
                        mDatas.addAll(orders);
                    }
                    // With mPageSize at 15, a page of 15 orders keeps load-more on, while a page
                    // of 9 is taken as the last page and turns it off.
                    if (orders.size() < mPageSize) {
                        mPullToRefresh.setLoadEnable(false);
                    } else {
                        mPullToRefresh.setLoadEnable(true);
                    }
                    mAdapter.refresh(mDatas);
                }
            } else {
                isLoadFail = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLoadFail = true;
        }

        // Failures from cached data stay silent so that a bad cache does not show a toast before
        // the network result arrives.
        if (isLoadFail && !isCache) {
            ToastUtil.toastShort("请求失败");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initDatas.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(buyReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes mDatas directly, which is the list last passed to the adapter. The
        // snapshot is optional, and without one the detail screen receives a null activity.
        OrderItemNew oi = mDatas.get(position);
        String courseName = oi.getFirstItem().getP_name();
        OrderItemSnapshot orderSnapshot = mAdapter.getItemActivityData(oi);
        NewlyCourseDetailBean.CourseData.Activity activity = null;
        if (null != orderSnapshot) {
            activity = orderSnapshot.getSnapshot();
        }
        Intent intent = FragmentOrderDetail2.getStartIntentFromOrderList(getActivity(), mDatas.get(position),
                isSeller, activity, courseName);
        getActivity().startActivity(intent);
    }
}
