/*
 * Shows one company's evaluations in a pull-to-refresh list that is built in code. The fragment
 * hands refresh and load-more gestures to a BusinessEvaluateList made for the company id from its
 * arguments. It exposes the adapter, the refresh layout and callListener so the results can be
 * shown and counted. The adapter keeps the evaluation rows and a map of evaluator resume parts
 * that grows page by page, and it binds every row to one of two layouts: a normal entry, or a
 * message row for a placeholder id.
 */
package com.dy.sso.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.view.swiperefresh.listener.SwipeListener;
import com.dy.sso.activity.ResumeInfo;
import com.dy.sso.bean.EvaluateBean;
import com.dy.sso.business.call.BusinessCompanyEvaluateCall;
import com.dy.sso.business.impl.BusinessEvaluateList;
import com.dy.sso.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司评价列表: the evaluations of a company, page by page (pull to refresh, load more at the end).
 * A failed or empty load shows one placeholder row. The count of rows shown is told to the
 * OnCountListener.
 */
public class CompanyEvaluateListFragment extends Fragment implements SwipeListener.OnRefreshListener,
        SwipeListener.OnLoadListener {

    /**
     * Argument key shared by newFragment, which writes it, and onCreateView, which reads it back.
     */
    private static final String VALUE_COMPANY_ID = "companyId";

    private PullToRefreshLayout mRefreshLayout;
    private EvaluateAdapter mAdapter;
    private BusinessEvaluateList mBusiness;
    private OnCountListener mCountListener;

    public static CompanyEvaluateListFragment newFragment(String companyId) {
        CompanyEvaluateListFragment fragment = new CompanyEvaluateListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_COMPANY_ID, companyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views and the business object are built only on the first call. A later call returns
        // the same layout without starting a new load.
        if (mRefreshLayout == null) {
            Context context = getContext();
            mRefreshLayout = new PullToRefreshLayout(context);
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new EvaluateAdapter(context);
            recyclerView.setAdapter(mAdapter);
            mRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setOnLoadListener(this);
            // The business object is wired to this fragment and given the company id before
            // refresh, so the first request goes out for the right company.
            mBusiness = new BusinessEvaluateList(new BusinessCompanyEvaluateCall(this));
            // Without arguments the company id is null.
            mBusiness.setCompanyId(getArguments() == null ? null : getArguments().getString(VALUE_COMPANY_ID));
            // The spinner is turned on before the first request so the empty list shows loading.
            mRefreshLayout.setRefreshing(true);
            mBusiness.refresh();
        }
        return mRefreshLayout;
    }

    @Override
    public void onRefresh() {
        mBusiness.refresh();
    }

    @Override
    public void onLoad() {
        mBusiness.next();
    }

    public EvaluateAdapter getAdapter() {
        return mAdapter;
    }

    public PullToRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public void setOnCountListener(OnCountListener listener) {
        mCountListener = listener;
    }

    /**
     * Having a listener is optional; when none is set, the count is dropped.
     */
    public void callListener(int count) {
        if (mCountListener != null) {
            mCountListener.onCount(count);
        }
    }

    public interface OnCountListener {
        void onCount(int count);
    }

    /**
     * The evaluations, with the evaluators' resume parts (by user id) that come with each page.
     */
    public static class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.Holder> {

        private final Context context;
        private final List<EvaluateBean.DataBean.AppsBean> list = new ArrayList<>();
        /**
         * Evaluator resume parts by user id. refresh does not clear this map, so entries from
         * earlier pages stay and new pages add to or overwrite them.
         */
        private final Map<String, ResumeInfo> resumeInfo = new HashMap<>();

        EvaluateAdapter(Context context) {
            this.context = context;
        }

        public List<EvaluateBean.DataBean.AppsBean> getList() {
            return list;
        }

        /**
         * Replaces every row; null data leaves an empty list that is still redrawn.
         */
        public void refresh(List<EvaluateBean.DataBean.AppsBean> data) {
            list.clear();
            if (data != null) {
                list.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends a page; null data changes nothing and triggers no redraw.
         */
        public void next(List<EvaluateBean.DataBean.AppsBean> data) {
            if (data != null) {
                list.addAll(data);
                notifyDataSetChanged();
            }
        }

        /**
         * The extra parts of a page: the resume parts by user id (objects[0]).
         */
        public void addOther(Object[] objects) {
            // Only the first element is read, and only when it is a Map; any other input is
            // ignored.
            if (objects != null && objects.length > 0 && objects[0] instanceof Map) {
                resumeInfo.putAll((Map<String, ResumeInfo>) objects[0]);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = Tools.dip2px(context, 15);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(row);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            EvaluateBean.DataBean.AppsBean bean = list.get(position);
            // A null id becomes "" so the marker comparisons below cannot throw and the row falls
            // through to a normal entry.
            String id = bean.getId() == null ? "" : bean.getId();
            // Placeholder rows reuse AppsBean with a marker id; each shows only a message, in the
            // title view.
            if (id.equals("[%netWork%]")) {
                holder.bindMessage("网络异常，下拉重试");
            } else if (id.equals("[%notData%]")) {
                holder.bindMessage("暂无评价");
            } else if (id.equals("[%loadError%]")) {
                holder.bindMessage("加载失败，下拉重试");
            } else {
                // A missing resume or an empty name shows 匿名用户. For example, name 张三 and score 4
                // make the title "张三  4分".
                ResumeInfo info = resumeInfo.get(bean.getUid());
                String name = info != null && info.getOwnerInfo() != null && !TextUtils.isEmpty(info.getOwnerInfo().getName())
                        ? info.getOwnerInfo().getName() : "匿名用户";
                // A time of 0 or less shows no date; any other time is formatted as
                // year-month-day.
                String time = bean.getTime() > 0 ? Tools.formatMilliseconds2Time(bean.getTime(), "yyyy-MM-dd") : "";
                holder.bind(name + "  " + bean.getScore() + "分", bean.getContent(), time);
            }
        }

        /**
         * Its three text views are created in code and added to the row in title, content, time
         * order.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final TextView tvTitle;
            final TextView tvContent;
            final TextView tvTime;

            Holder(LinearLayout row) {
                super(row);
                Context context = row.getContext();
                tvTitle = new TextView(context);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tvTitle.setTextColor(Color.parseColor("#333333"));
                tvContent = new TextView(context);
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvContent.setTextColor(Color.parseColor("#666666"));
                tvTime = new TextView(context);
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvTime.setTextColor(Color.parseColor("#999999"));
                row.addView(tvTitle);
                row.addView(tvContent);
                row.addView(tvTime);
            }

            void bind(String title, String content, String time) {
                tvTitle.setText(title);
                // Content and time are made visible again because this holder may have come from a
                // message row that hid them.
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(content);
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(time);
            }

            void bindMessage(String message) {
                tvTitle.setText(message);
                tvContent.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
            }
        }
    }
}
