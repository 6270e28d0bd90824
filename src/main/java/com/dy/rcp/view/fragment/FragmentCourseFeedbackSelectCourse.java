/*
 * Shows a searchable, pull-to-refresh list of course groups from which the user picks the course a
 * complaint is about, and returns the pick to the calling activity as its result. initContent
 * wires the list, the pager and the refresh, load-more and retry listeners. Each of those
 * listeners, and a new search, calls loadData with a page number from the one shared NumberPager.
 * loadData builds the course-group query URL from the token, paging values and keyword, and logs
 * it with the token masked. The nested adapter highlights the search key in each title and marks
 * the row whose id matches the "selectCid" argument.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.rcp.bean.CourseGroup;
import com.dy.rcp.bean.User;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.handler.NumberPager;
import com.dy.rcpsdk.R;
import com.dy.sdk.adapter.CommonAdapter;
import com.dy.sdk.adapter.ViewHolderAdapter;
import com.aldeza.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FragmentCourseFeedbackSelectCourse extends ContentFragment{

    CourseFeedbackSelectCourseAdapter mAdapter;
    ListView mListView;
    NumberPager mPager;
    PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Id of the course already chosen, read from the "selectCid" argument; it stays null when no
     * arguments were passed, and then no row shows the selection mark.
     */
    String mCurrentSelectCid;

    @Override
    public int getContentResId() {
        return R.layout.fragment_refresh_list_view;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The argument is read before the adapter is built, because the adapter copies
     * mCurrentSelectCid in its constructor and never sees later changes to this field.
     */
    @Override
    public void initContent(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        if(getArguments() != null){
            mCurrentSelectCid = getArguments().getString("selectCid");
        }

        setTitle("投诉的课程");
        setShowSearchIcon("搜索课程名称");

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setDivider(null);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        // The adapter starts with an empty list, so the empty view set just above is what shows
        // until rows are added.
        mListView.setAdapter(mAdapter = new CourseFeedbackSelectCourseAdapter(getActivity(), new ArrayList<CourseGroup>(), mCurrentSelectCid));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseGroup cg = mAdapter.getItem(position);
                Intent intent = new Intent();
                // The first listed teacher's id is looked up in usr and sent as JSON under "usr";
                // with no teachers, or while usr is null, only "courseGroup" goes into the result.
                if(cg.getTeachers() != null && cg.getTeachers().size() > 0 && usr != null) {
                    String uid = cg.getTeachers().get(0);
                    intent.putExtra("usr", GsonUtil.toJson(usr.get(uid)));
                }
                intent.putExtra("courseGroup", cg);
                // Setting RESULT_OK and then finishing closes the picker, so the caller receives
                // cg in the result intent.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        // One pager serves refresh, load-more, retry and search, so all of them take page numbers
        // from the same object.
        mPager = new NumberPager(1, 40);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(mPager.getFirstPage());
            }
        });
        mPullToRefreshLayout.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                loadData(mPager.getNextPage());
            }
        });
        // Retry from the no-network view shows the loading state and reloads from the first page,
        // the same way as the initial load below.
        getNoInternet().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadData(mPager.getFirstPage());
            }
        });
        showLoading();
        loadData(mPager.getFirstPage());
    }

    /**
     * A new search restarts from the first page; the adapter gets the key afterwards and uses it
     * only to highlight matches when rows are bound.
     */
    @Override
    protected void getSearchKey(String key){
        loadData(mPager.getFirstPage());
        mAdapter.setInputKey(key);
    }


    /**
     * Map from user id to User, read on a row click to attach the first teacher's details; the
     * click handler checks it for null before use.
     */
    private HashMap<String, User> usr;
    /**
     * Builds the query for one page: the token, cPage set to pageNo, cPageCount set to the pager's
     * page size, and the keyword, sent as an empty string when inputKey is null.
     */
    private void loadData(int pageNo){
        String token = AppUserData.getToken();
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", token));
        args.add(new BasicNameValuePair("pageCount", "0"));
        args.add(new BasicNameValuePair("teacherCount", "-1")); // 获取所有老师
        args.add(new BasicNameValuePair("cPage", pageNo + ""));
        args.add(new BasicNameValuePair("cPageCount", mPager.getPageSize() + ""));
        args.add(new BasicNameValuePair("keyword", inputKey == null ? "" : inputKey));
        args.add(new BasicNameValuePair("mode", "1"));
        // Only pages after the first carry _hc_=NO; the first page is requested without it.
        if(pageNo != mPager.getFirstPage()){
            args.add(new BasicNameValuePair("_hc_", "NO"));
        }
        // The token is masked only when it is non-empty: with a null token replace would throw,
        // and with an empty one it would insert the mask between every character.
        String url = CommonUtil.getUrl(UrlConfig.getIMCourseGroupUrl(), args);
        // 日志中不输出 token
        L.debug("getContacts url : {}", token == null || token.isEmpty() ? url : url.replace(token, "***"));
    }

    /**
     * Binds CourseGroup items to rcp_fragment_item_usr_course rows, keeping the search key for
     * highlighting and the preselected course id for the selection mark.
     */
    public static class CourseFeedbackSelectCourseAdapter extends ViewHolderAdapter<CourseGroup, CourseFeedbackSelectCourseAdapter.CourseFeedbackSelectCourseHolder> {

        private String inputKey;
        String mCurrentSelectCid;

        public CourseFeedbackSelectCourseAdapter(Context ctx, List<CourseGroup> data, String currentSelectCid) {
            super(ctx, data);
            mCurrentSelectCid = currentSelectCid;
        }

        public void setInputKey(String key){
            inputKey = key;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.rcp_fragment_item_usr_course;
        }

        @Override
        public CourseFeedbackSelectCourseHolder onCreateViewHolder(View view, ViewGroup viewGroup) {
            return new CourseFeedbackSelectCourseHolder(view);
        }

        @Override
        public void onBindViewHolder(CourseFeedbackSelectCourseHolder holder, CourseGroup courseTVItem, int position) {
            holder.onBindViewHolder(courseTVItem, position, inputKey);
            // Only the row whose get_id() equals mCurrentSelectCid shows the mark; INVISIBLE
            // rather than GONE keeps the mark's space in every row.
            holder.selectBtn.setVisibility(mCurrentSelectCid != null && mCurrentSelectCid.equals(courseTVItem.get_id()) ? View.VISIBLE : View.INVISIBLE);
        }

        public static class CourseFeedbackSelectCourseHolder extends CommonAdapter.ViewHolder{

            private SpannableStringBuilder textBuilder;

            /**
             * These initializers run after super(itemView) returns, so each view is looked up once
             * per holder rather than on every bind.
             */
            TextView courseName = (TextView) findViewById(R.id.tv_select);
            View selectBtn = findViewById(R.id.btn_select);

            public CourseFeedbackSelectCourseHolder(View itemView) {
                super(itemView);
            }

            /**
             * Rebuilds the highlighted title from the course title and the current key on every
             * bind; the position argument is not used.
             */
            public void onBindViewHolder(CourseGroup data, int i, String key){
                textBuilder = Tools.highLightString(data.getTitle(), key);
                courseName.setText(textBuilder);
            }
        }
    }
}
