/*
 * Shows the signed-in user's courses in a pull-to-refresh list, each with its total and answered
 * question counts, and opens a course's Q&A tab screen when a row is tapped. Pull-to-refresh,
 * load-more, the no-internet view and onResume with an empty adapter all call loadData with a page
 * number from the shared NumberPager. loadData requests one page of courses plus a map of Q&A
 * statistics keyed by course id, and copies the statistics onto the matching courses. It then
 * either replaces or extends the adapter's rows and turns load-more on or off depending on whether
 * the page came back full. CourseAQAdapter binds each course's cover, title and two counts, with
 * each count number drawn in the theme colour.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.rcp.view.handler.NumberPager;
import com.dy.rcpsdk.R;
import com.dy.sdk.adapter.CommonAdapter;
import com.dy.sdk.adapter.ViewHolderAdapter;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.util.Dysso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;
import org.cny.awf.view.ImageView;

/**
 * Inherits the title bar, content, loading and no-internet state views, and the wrapperBundle and
 * wrapperRequestCode helpers from FragmentCourseAQChoice.
 */
public class FragmentCourseAQN extends FragmentCourseAQChoice {

    PullToRefreshLayout mPullToRefreshLayout;
    ListView mListView;
    CourseAQAdapter mAdapter;

    /**
     * Page size sent to the server; a page with fewer rows than this is treated as the last one.
     */
    private final int pageCount = 20;
    /**
     * Supplies the first and next page numbers, and is told through handlePage whether a response
     * belonged to the first page.
     */
    NumberPager mPager;

    @Override
    public int getContentResId() {
        return R.layout.fragment_course_aq;
    }

    @Override
    public void initContent(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        showContent();

           /* 初始化界面信息--开始 */
        getTitle().setBackgroundColor(ThemeUtil.getThemeTitleColor(getContext()));
        getTitle().findViewById(R.id.btn_back);
        setTitle("答疑");

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ListView) findViewById(R.id.list_view);

        mListView.setEmptyView(findViewById(R.id.empty_view));
        // The adapter starts with an empty list, so the empty view shows until the first load
        // fills it.
        mListView.setAdapter(mAdapter = new CourseAQAdapter(getActivity(), new ArrayList<CourseForQA>()));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens FragmentCourseAQTab inside CommonFragmentActivity for the tapped course,
                // passing the bundle and request code through the inherited wrappers.
                startActivityForResult(CommonFragmentActivity.getStartIntent(
                        getActivity(),
                        FragmentCourseAQTab.class,
                        wrapperBundle(FragmentCourseAQTab.getBundle(mAdapter.getItem(position)))),
                        wrapperRequestCode());
            }
        });

        mPager = new NumberPager();
        mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always restarts from the first page, so the adapter's rows are
                // replaced rather than appended.
                loadData(mPager.getFirstPage());
            }
        });

        mPullToRefreshLayout.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                loadData(mPager.getNextPage());
            }
        });

        // Tapping the no-internet view shows the loading state and retries from the first page.
        this.getNoInternet().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadData(mPager.getFirstPage());
            }
        });
        showContent();
        /* 初始化界面信息--完成 */
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is fetched only while the list is empty, so returning to this screen with rows
        // already shown does not reload it.
        if (mAdapter.isEmpty()) {
            loadData(mPager.getFirstPage());
        }
    }

    /**
     * Fetches one page of courses and their Q&A statistics; page decides whether the result
     * replaces or extends the adapter rows.
     */
    private void loadData(final int page) {

        // With no login token no request is sent: the refresh and load-more spinners are stopped
        // and the content view is shown.
        if (TextUtils.isEmpty(Dysso.getToken())) {
            mPullToRefreshLayout.setRefreshing(false);
            mPullToRefreshLayout.setLoading(false);
            showContent();
            return;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", Dysso.getToken()));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("pageCount", pageCount + ""));
        params.add(new BasicNameValuePair("sort", "-8"));
        params.add(new BasicNameValuePair("type", "10"));
        params.add(new BasicNameValuePair("source", "ANDROID"));

        params.add(new BasicNameValuePair("host", CConfigUtil.getRcpHost()));


        // The _hc_=NO parameter is added only for pages after the first.
        if (page > mPager.getFirstPage()) {
            params.add(new BasicNameValuePair("_hc_", "NO"));
        }

        L.debug("urls : {}", CommonUtil.getUrl(Config.getCourseQAByUserList(), params));
        H.doGet(Config.getCourseQAByUserList(), params, new GsonCallBack<HResult<CourseForQAs>>() {
            @Override
            public void onNext(HResult<CourseForQAs> t, boolean isFromCache) throws Exception {
                if (null != t && t.isSuccess()) {

                    // Computed before handlePage so the pager is told whether this response was
                    // for the first page.
                    boolean firstIn = page == mPager.getFirstPage();
                    mPager.handlePage(firstIn);

                    List<CourseForQA> list = t.getData() == null ? null : t.getData().getCourseInfo();

                    Map<String, CourseForQAs.QAInfo> infoMap = t.getData() == null ? null : t.getData().getCourseQA();

                    // Attaches statistics by looking up each course id in the map. A course with
                    // no entry keeps the counts it already has, which are 0 for a freshly parsed
                    // course.
                    if (!CommonUtil.isEmpty(list) && !CommonUtil.isEmpty(infoMap)) {
                        for (CourseForQA qa : list) {
                            CourseForQAs.QAInfo info = infoMap.get(qa.getId());
                            if (null != info) {
                                qa.setQAInfo(info);
                            }
                        }
                    }

                    // For the first page a full result of 20 or more rows enables load-more, while
                    // a shorter or null list disables it; for example, 7 rows disables it.
                    if (page == mPager.getFirstPage()) {
                        mAdapter.refresh(list);
                        if (null != list && list.size() >= pageCount) {
                            mPullToRefreshLayout.setLoadEnable(true);
                        } else {
                            mPullToRefreshLayout.setLoadEnable(false);
                        }
                    } else {
                        // A later page that is full leaves load-more on; a short or null page
                        // switches it off.
                        mAdapter.addAll(list);
                        if (null == list || list.size() < pageCount) {
                            mPullToRefreshLayout.setLoadEnable(false);
                        }
                    }

                } else {
                    ToastUtil.toastShort("加载失败");
                }
            }

            @Override
            public void onError(HResult<CourseForQAs> t, Throwable e) throws Exception {
                ToastUtil.toastShort("请检查网络后重试");
                // The no-internet view appears only when nothing is listed; rows already loaded
                // stay visible after a failed request.
                if (mAdapter.isEmpty()) {
                    showNoInternet();
                }
            }

            @Override
            public void onComplete() throws Exception {
                mPullToRefreshLayout.setRefreshing(false);
                mPullToRefreshLayout.setLoading(false);

                showContent();
            }
        });
    }

    /**
     * Response payload: the course list, plus Q&A statistics keyed by course id.
     */
    public static class CourseForQAs {
        List<CourseForQA> courseInfo;
        Map<String, QAInfo> courseQA;

        public List<CourseForQA> getCourseInfo() {
            return courseInfo;
        }

        public void setCourseInfo(List<CourseForQA> courseInfo) {
            this.courseInfo = courseInfo;
        }

        public Map<String, QAInfo> getCourseQA() {
            return courseQA;
        }

        public void setCourseQA(Map<String, QAInfo> courseQA) {
            this.courseQA = courseQA;
        }

        /**
         * Q&A statistics for one course: the total number of questions and how many of them have
         * answers.
         */
        public static class QAInfo {
            private int answeredTotal;
            private String cid;
            private int total;

            public int getAnsweredTotal() {
                return answeredTotal;
            }

            public void setAnsweredTotal(int answeredTotal) {
                this.answeredTotal = answeredTotal;
            }

            public String getCid() {
                return cid;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }
    }

    /**
     * A course row; it is Serializable so it can be placed in the bundle passed to
     * FragmentCourseAQTab.
     */
    public static class CourseForQA implements Serializable {

        private static final long serialVersionUID = 8749121608954740619L;
        String id;
        List<String> imgs;
        String title;

        int answeredTotalQuestion;
        int totalQuestion;

        /**
         * Uses the first image as the cover, or null when the image list is null or empty.
         */
        public String getUrl() {
            return null == imgs || imgs.isEmpty() ? null : imgs.get(0);
        }

        /**
         * Copies the answered and total counts from the statistics entry; info must be non-null.
         */
        public void setQAInfo(CourseForQAs.QAInfo info) {
            setAnsweredTotalQuestion(info.getAnsweredTotal());
            setTotalQuestion(info.getTotal());
        }

        public int getAnsweredTotalQuestion() {
            return answeredTotalQuestion;
        }

        public void setAnsweredTotalQuestion(int answeredTotalQuestion) {
            this.answeredTotalQuestion = answeredTotalQuestion;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public void setImgs(List<String> imgs) {
            this.imgs = imgs;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTotalQuestion() {
            return totalQuestion;
        }

        public void setTotalQuestion(int totalQuestion) {
            this.totalQuestion = totalQuestion;
        }
    }

    public static class CourseAQAdapter extends ViewHolderAdapter<
            CourseForQA,
            CourseAQAdapter.CourseAQHolder> {

        /**
         * Text shown before each count; its length marks where the coloured number starts.
         */
        String totalCountPrefix = "共";
        String answeredCountPrefix = "已回答";

        public CourseAQAdapter(Context ctx, List<CourseForQA> data) {
            super(ctx, data);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_course_aq;
        }

        @Override
        public CourseAQHolder onCreateViewHolder(View inflate, ViewGroup parent) {
            return new CourseAQHolder(inflate);
        }

        @Override
        public void onBindViewHolder(CourseAQHolder viewHolder, CourseForQA data, int position) {

            viewHolder.cover.setUrl(data.getUrl());
            viewHolder.courseName.setText(data.getTitle());

            // The span covers just the number. For a total of 12, the text "共12个问答" has length 6,
            // and the span runs from 1 to 6 − 3 = 3, which covers "12".
            SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder(
                    totalCountPrefix + data.getTotalQuestion() + "个问答");
            ForegroundColorSpan span1 = new ForegroundColorSpan(ThemeUtil.getThemeColor(mContext));
            spannableStringBuilder1.setSpan(
                    span1,
                    totalCountPrefix.length(),
                    spannableStringBuilder1.length() - "个问答".length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // The same approach for the answered count. For 5 answered, the text has length 5, and
            // the span runs from 3 to 5 − 1 = 4, which covers "5".
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(
                    answeredCountPrefix + data.getAnsweredTotalQuestion() + "个");
            ForegroundColorSpan span2 = new ForegroundColorSpan(ThemeUtil.getThemeColor(mContext));
            spannableStringBuilder2.setSpan(
                    span2,
                    answeredCountPrefix.length(),
                    spannableStringBuilder2.length() - "个".length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            viewHolder.questionAnsweredCount.setText(spannableStringBuilder2);
            viewHolder.questionTotalCount.setText(spannableStringBuilder1);
        }

        /**
         * Looks up the cover image and the three text views once per inflated row so that binding
         * does not search the view tree again.
         */
        public static class CourseAQHolder extends CommonAdapter.ViewHolder {

            ImageView cover;
            TextView courseName;
            TextView questionTotalCount;
            TextView questionAnsweredCount;

            public CourseAQHolder(View v) {
                super(v);
                cover = (ImageView) findViewById(R.id.iv_course);
                courseName = (TextView) findViewById(R.id.tv_course_name);
                questionTotalCount = (TextView) findViewById(R.id.tv_course_question_total);
                questionAnsweredCount = (TextView) findViewById(R.id.tv_course_question_total_answered);
            }
        }
    }
}
