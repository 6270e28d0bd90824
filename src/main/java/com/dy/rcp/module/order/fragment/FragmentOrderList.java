/*
 * Shows one list of orders from the order list API, filtered by a tab status, a buyer or seller
 * rule and an optional keyword taken from the fragment arguments. newFragment and newBundle pack
 * those arguments, and onCreateView reads them once. addParams then builds the request, and the
 * swipe-refresh layout loads its pages into a FragmentOrderListAdapter. Between onCreate and
 * onDestroy the fragment is bound to HandleMsg, and its four marked methods update or remove a
 * loaded order by its ono without reloading the list.
 */
package com.dy.rcp.module.order.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ListOrderEntity;
import com.dy.rcp.module.order.adapter.FragmentOrderListAdapter;
import com.dy.rcp.module.order.helper.FragmentOrderListEntityToListHelper;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 类描述: 订单列表
 */
public class FragmentOrderList extends Fragment {

    public static final String KEY_STATUS = "status";
    public static final String KEY_RULE = "rule";
    public static final String KEY_SEARCH_KEY = "key";

    /**
     * These status values only choose a tab's filter in addParams and are never sent to the server
     * themselves; STATUS_ALL adds neither a time filter nor a status filter.
     */
    public static final int STATUS_ALL = 6;
    public static final int STATUS_NEAR_MARCH = 1;
    public static final int STATUS_THREE_AGO = 2;
    public static final int STATUS_TRADING_SUCCESS = 3;
    public static final int STATUS_TRADING_CLOSE = 4;
    public static final int STATUS_PAY_WAIT = 5;

    // 1：买家 、 2：卖家 、 3：全部
    public static final int RULE_ALL = 3;
    /**
     * RULE_BUYERS is also what makes the adapter render its rows as a buyer.
     */
    public static final int RULE_BUYERS = 1;
    public static final int RULE_SELLERS = 2;


    private View mContentView;
    private int mStatus;
    private int mRule;
    private String mKey;
    private KxDataSwipeRefreshLayout mRefreshLayout;
    private FragmentOrderListAdapter mAdapter;
    private boolean mIsFirstResume = true;

    /**
     * The key is stored even when it is empty; onCreateView reads it back, and addParams ignores
     * an empty one.
     */
    public static Bundle newBundle(int status, int rule, String key) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATUS, status);
        bundle.putInt(KEY_RULE, rule);
        bundle.putString(KEY_SEARCH_KEY, key);
        return bundle;
    }

    public static FragmentOrderList newFragment(int status, int rule, String key) {
        FragmentOrderList fragment = new FragmentOrderList();
        fragment.setArguments(newBundle(status, rule, key));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here and unbinding in onDestroy limit the marked order handlers below to the
        // fragment's lifetime.
        HandleMsg.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HandleMsg.unbind(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its loaded data are kept across onCreateView calls, so a recreated view
        // reuses them without sending another request.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.rcp_fragment_order_list_layout, null);
            mRefreshLayout = (KxDataSwipeRefreshLayout) mContentView.findViewById(R.id.refreshLayout);
            // The arguments must already be set, as newFragment does; a missing key falls back to
            // all statuses, all rules or no keyword.
            mStatus = getArguments().getInt(KEY_STATUS, STATUS_ALL);
            mRule = getArguments().getInt(KEY_RULE, RULE_ALL);
            mKey = getArguments().getString(KEY_SEARCH_KEY, "");
            init();
        }
        return mContentView;
    }

    private void init() {
        // The token is read once, at the moment the request is built.
        HttpDataGet<ListOrderEntity> getter = RcpApiService.getApi().listOrderEntity(Dysso.getToken());
        addParams(getter);
        mAdapter = new FragmentOrderListAdapter(getContext(), mRule == RULE_BUYERS);
        // The adapter and the request go to the refresh layout together with the values 1 and 30
        // and the strings pn and ps; run starts the first load.
        mRefreshLayout.init(mAdapter, getter, new FragmentOrderListEntityToListHelper(), 1, 30, "pn", "ps");
        mRefreshLayout.run();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsFirstResume = false;
        try {
            if (!mIsFirstResume) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tab sends either a time filter or a status filter, never both. For example, the
     * awaiting-payment tab under the seller rule sends status=100 and filter=SELLER, and a
     * non-empty search keyword adds a keyword parameter.
     */
    private void addParams(HttpDataGet getter) {
        switch (mStatus) {
            case STATUS_NEAR_MARCH:
                // beg is three months before now and end is now, both in epoch milliseconds; the
                // older tab below uses 0 up to that same three-month point.
                getter.addParams("beg", "" + getMonthTime(-3));//三个月内
                getter.addParams("end", "" + System.currentTimeMillis());
                break;
            case STATUS_THREE_AGO:
                getter.addParams("beg", "0");
                getter.addParams("end", "" + getMonthTime(-3));//3个月之前
                break;
            case STATUS_TRADING_SUCCESS:
                // Successful covers the server codes 300 and 500, closed covers 200 and 600, and
                // awaiting payment covers 100; the handlers below set orders to these codes.
                getter.addParams("status", "300,500");
                break;
            case STATUS_TRADING_CLOSE:
                getter.addParams("status", "200,600");
                break;
            case STATUS_PAY_WAIT:
                getter.addParams("status", "100");
                break;
        }
        switch (mRule) {
            case RULE_BUYERS:
                getter.addParams("filter", "BUYER");
                break;
            case RULE_SELLERS:
                getter.addParams("filter", "SELLER");
                break;
            default:
                getter.addParams("filter", "ALL");
                break;
        }
        if (!TextUtils.isEmpty(mKey)) {
            getter.addParams("keyword", mKey);
        }
    }

    /**
     * Uses Calendar month arithmetic, so a negative count moves back whole months and the day of
     * month is clamped when the target month is shorter.
     */
    private long getMonthTime(int month) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, month);
        return calendar.getTimeInMillis();
    }

    @Mark("order_cancel_2018.4.12")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $cancelOrder$(String ono) {
        List<Object> list = mAdapter.getListData();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof ListOrderEntity.DataBean.OrdersBean) {
                ListOrderEntity.DataBean.OrdersBean p =
                        (ListOrderEntity.DataBean.OrdersBean) obj;
                if (p.getOno() != null && p.getOno().equals(ono)) {
                    p.setStatus(200);
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Mark("order_delete_2018.4.12")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $deleteOrder$(String ono) {

        for (int i = 0; i < mAdapter.getListData().size(); i++) {
            Object o = mAdapter.getListData().get(i);
            if (o instanceof ListOrderEntity.DataBean.OrdersBean) {
                ListOrderEntity.DataBean.OrdersBean b = (ListOrderEntity.DataBean.OrdersBean) o;
                if (b.getOno() == null) continue;
                if (b.getOno().equals(ono)) {
                    mAdapter.diffRemoveItem(i);
                    return;
                }
            }
        }
    }

    @Mark("order_complete_2018.4.12")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $completeOrder$(String ono) {//已完成订单
        for (int i = 0; i < mAdapter.getListData().size(); i++) {
            Object o = mAdapter.getListData().get(i);
            if (o instanceof ListOrderEntity.DataBean.OrdersBean) {
                ListOrderEntity.DataBean.OrdersBean b = (ListOrderEntity.DataBean.OrdersBean) o;
                if (b.getOno() == null) continue;
                if (b.getOno().equals(ono)) {
                    b.setStatus(500);
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Mark("order_paid_2018.4.19")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $paidSuccess$(String ono) {
        List<Object> list = mAdapter.getListData();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof ListOrderEntity.DataBean.OrdersBean) {
                ListOrderEntity.DataBean.OrdersBean p =
                        (ListOrderEntity.DataBean.OrdersBean) obj;
                if (p.getOno() != null && p.getOno().equals(ono)) {
                    p.setStatus(300);
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }


}
