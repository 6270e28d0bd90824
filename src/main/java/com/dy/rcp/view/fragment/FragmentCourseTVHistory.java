/*
 * Shows one course's live sessions as a paged list, with pull-to-refresh and load-more.
 * initContent reads the course id and an entry flag from the host activity's intent, then builds
 * the list, the adapter and a NumberPager, and starts the first request. loadData sends a GET with
 * a JSON "cmds" paging object plus the cid. Its callback replaces the rows for a first-page
 * request or appends them otherwise, and turns load-more off once a page comes back short. The
 * adapter's holder styles each row by whether its session is over, and one shared click listener
 * routes the enter and evaluate taps.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.rcp.activity.CourseLiveActivity;
import com.dy.rcp.activity.DirectAppraiseActivity;
import com.dy.rcp.bean.CourseTV;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.rcp.view.handler.NumberPager;
import com.dy.rcpsdk.R;
import com.dy.sdk.adapter.CommonAdapter;
import com.dy.sdk.adapter.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;
import org.json.JSONObject;

/**
 * 课程直播列表
 * 直播历史
 */
public class FragmentCourseTVHistory extends ContentFragment {

    PullToRefreshLayout mPullToRefreshLayout;
    CourseTVHistoryAdapter mAdapter;
    ListView mListView;
    /**
     * Shared by the refresh, load-more and retry listeners and by the request callback, so all of
     * them page against the same state.
     */
    NumberPager mPager;
    /**
     * Defaults to true when the intent has no "canEnterTV" extra, and is passed unchanged to the
     * adapter.
     */
    boolean mCanEnterTV;
    String mCid;

    @Override
    public int getContentResId() {
        return R.layout.rcp_course_tv_list_layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mCid = getActivity().getIntent().getStringExtra("cid");
        mCanEnterTV = getActivity().getIntent().getBooleanExtra("canEnterTV", true);
        // A course id is required, so the activity is closed and setup stops before any view is
        // wired or any request is sent.
        if (mCid == null) {
            getActivity().finish();
            return;
        }

        setTitle("直播历史");

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        // The adapter starts with an empty list, so the empty view shows until the first page
        // arrives.
        mListView.setAdapter(mAdapter = new CourseTVHistoryAdapter(getActivity(), new ArrayList<CourseTV.CourseTVItem>(), mCid, mCanEnterTV));

        mPager = new NumberPager();

        mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, which makes onNext replace the
                // rows instead of appending.
                loadData(mPager.getFirstPage());
            }
        });

        mPullToRefreshLayout.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the next page, and its rows are appended by onNext.
                loadData(mPager.getNextPage());
            }
        });

        // Retrying from the no-network view shows the loading state again and restarts from the
        // first page.
        getNoInternet().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentCourseTVHistory.this.showLoading();
                loadData(mPager.getFirstPage());
            }
        });

        // Initial load: the loading view stays up until onComplete calls showContent.
        showLoading();
        loadData(mPager.getFirstPage());
    }

    /**
     * 获取参数
     *
     * {"live":{"list":{"page":1,"pageCount":10}}}
     */
    private String getLiveParams(int page) {
        // Stays null if building the JSON throws. For page 2 with a page size of 10, the result is
        // {"live":{"list":{"page":2,"pageCount":10}}}.
        String result = null;
        try {
            JSONObject pageJ = new JSONObject();
            pageJ.put("page", page);
            pageJ.put("pageCount", mPager.getPageSize());

            JSONObject pageListJ = new JSONObject();
            pageListJ.put("list", pageJ);

            JSONObject pageLiveJ = new JSONObject();
            pageLiveJ.put("live", pageListJ);

            result = pageLiveJ.toString();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return  result;
    }

    /**
     * The page is final because the callback compares it with the first page to decide between
     * replacing and appending.
     */
    private void loadData(final int page) {

        List<BasicNameValuePair> pairs = new ArrayList<>();

        pairs.add(new BasicNameValuePair("cmds", getLiveParams(page)));
        pairs.add(new BasicNameValuePair("cid", mCid));

        // Logs the full request URL with its query pairs, built from the same endpoint and pairs
        // that the GET uses.
        L.debug("request url : {}", CommonUtil.getUrl(Config.getCourseLiveHistoryUrl(), pairs));
        H.doGet(Config.getCourseLiveHistoryUrl(), pairs, new GsonCallBack<HResult<CourseTV.CourseTVs>>() {

            @Override
            public void onNext(HResult<CourseTV.CourseTVs> objectHResult, boolean isCache) throws Exception {

                // On a null or unsuccessful result, only a toast is shown. The adapter, the pager
                // and the load-more flag are left as they were.
                if (objectHResult == null || !objectHResult.isSuccess()) {
                    ToastUtil.toastShort("加载失败");
                    return;
                }

                // Tells the pager whether this response answers a first-page request. This happens
                // only after a successful result.
                mPager.handlePage(page == mPager.getFirstPage());

                // The list stays null when the result carries no data, and the branches below
                // treat null the same as a short page.
                List<CourseTV.CourseTVItem> list = null;
                if (objectHResult.getData() != null) {
                    list = objectHResult.getData().getCourseTVItems();
                }

                if (page == mPager.getFirstPage()) {
                    mAdapter.refresh(list);
                    // A page shorter than the page size means nothing more remains. With a size of
                    // 10, 7 rows disable load-more and exactly 10 rows enable it. If the next page
                    // then comes back empty, load-more is switched off there.
                    if (list == null || list.size() < mPager.getPageSize()) {
                        mPullToRefreshLayout.setLoadEnable(false);
                    } else {
                        mPullToRefreshLayout.setLoadEnable(true);
                    }
                } else {
                    mAdapter.addAll(list);
                    // While appending, load-more is only ever switched off here. It is switched on
                    // again only by a full first page.
                    if (list == null || list.size() < mPager.getPageSize()) {
                        mPullToRefreshLayout.setLoadEnable(false);
                    }
                }

            }

            @Override
            public void onComplete() throws Exception {

                // Clears both the refresh and load indicators and swaps the loading view for the
                // content view.
                mPullToRefreshLayout.setRefreshing(false);
                mPullToRefreshLayout.setLoading(false);
                showContent();
            }

            @Override
            public void onError(HResult<CourseTV.CourseTVs> objectHResult, Throwable throwable) throws Exception {

                ToastUtil.toastShort("加载失败, 请检查网络");
                // The no-network view replaces the list only when it has no rows. If earlier rows
                // exist, they stay visible and only the toast is shown.
                if (mAdapter.isEmpty()) {
                    showNoInternet();
                }
            }
        });
    }

    /**
     * 未结束,  已结束
     */
    public static class CourseTVHistoryAdapter extends ViewHolderAdapter<CourseTV.CourseTVItem, CourseTVHistoryAdapter.CourseTVHistoryHolder> {

        /**
         * Course id forwarded to the live room intent together with the tapped session's id.
         */
        private String cid;

        /**
         * When false, tapping enter on an unfinished session shows a purchase prompt instead of
         * opening the live room.
         */
        private boolean canEnterTV;

        public CourseTVHistoryAdapter(Context context, List<CourseTV.CourseTVItem> data, String cid, boolean canEnterTV) {
            super(context, data);
            this.cid = cid;
            this.canEnterTV = canEnterTV;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_course_tv_history;
        }

        @Override
        public CourseTVHistoryHolder onCreateViewHolder(View itemView, ViewGroup parent) {
            return new CourseTVHistoryHolder(itemView);
        }

        /**
         * Each button is tagged with its row's item, so the single shared listener can find which
         * session was tapped. Rebinding a recycled row overwrites the tag.
         */
        @Override
        public void onBindViewHolder(CourseTVHistoryHolder holder, CourseTV.CourseTVItem courseTVItem, int position) {

            holder.onBindViewHolder(courseTVItem, position);
            holder.enter.setTag(courseTVItem);
            holder.enter.setOnClickListener(onClickListener);

            holder.evaluate.setTag(courseTVItem);
            holder.evaluate.setOnClickListener(onClickListener);
        }

        /**
         * One listener instance serves every row and dispatches on the id of the clicked view.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int vId = v.getId();

                if (vId == R.id.btn_enter) {

                    CourseTV.CourseTVItem item = (CourseTV.CourseTVItem) v.getTag();
                    // Taps on ended sessions, or on a button with no tag, do nothing. Unfinished
                    // sessions open the live room only when entry is allowed, and otherwise show a
                    // toast asking the user to buy the course.
                    if (item != null && !item.isOver()) {
                        if (canEnterTV) {
                            getContext().startActivity(CourseLiveActivity.getLiveIntent(getContext(), cid,
                                    item.get_id(), item.getSubjectName()));
                        } else {
                            ToastUtil.toastShort("请先购买课程");
                        }
                    }

                } else if (vId == R.id.tv_evaluate) {
                    // Evaluation opens for any tagged session, whether it has ended or not.
                    CourseTV.CourseTVItem item = (CourseTV.CourseTVItem) v.getTag();
                    if (item != null) {
                        getContext().startActivity(DirectAppraiseActivity.getJumpIntent(item.get_id(), getContext(), item.getSubjectName()));
                    }
                }

            }
        };

        /**
         * Caches every text view, the enter button and the four icon views of one row, so binding
         * doesn't look them up again.
         */
        public static class CourseTVHistoryHolder extends CommonAdapter.ViewHolder {

            TextView livingName;
            TextView speaker;
            TextView duration;
            TextView desc;
            Button enter;
            TextView evaluate;

            View livingNameIcon;
            View speakerIcon;
            View durationIcon;
            View descIcon;

            public CourseTVHistoryHolder(View itemView) {
                super(itemView);

                livingName = (TextView) findViewById(R.id.tv_living_name);
                speaker = (TextView) findViewById(R.id.tv_speaker_name);
                duration = (TextView) findViewById(R.id.tv_duration);
                desc = (TextView) findViewById(R.id.tv_desc);
                enter = (Button) findViewById(R.id.btn_enter);
                evaluate = (TextView) findViewById(R.id.tv_evaluate);

                livingNameIcon = findViewById(R.id.ic_living_name);
                speakerIcon = findViewById(R.id.ic_speaker_name);
                durationIcon = findViewById(R.id.ic_duration);
                descIcon = findViewById(R.id.ic_desc);
            }

            public void onBindViewHolder(CourseTV.CourseTVItem item, int position) {

                // The status styling is applied on every bind because rows are recycled. Each
                // branch of updateStatus resets every styled view, so no state from an earlier
                // item is left behind.
                updateStatus(item.isOver());
                livingName.setText(item.getSubjectName());
                speaker.setText(item.getSpeaker());
                duration.setText(item.getDuration());
                desc.setText(item.getDescription());
                // Builds the evaluate label from the count; a count of 3 shows "评价(3)".
                evaluate.setText("评价(" + item.getEvaluateCount() + ")");

            }

            /**
             * Switches the row between two looks through resources reached via mParent. An ended
             * session gets a grey "已结束" button, grey evaluate text and the "off" icons. An
             * unfinished one gets a white-on-green "进入直播室" button, theme-coloured evaluate text
             * and the "on" icons.
             */
            public void updateStatus(boolean isOver) {

                if (isOver) {
                    enter.setText("已结束");
                    enter.setTextColor(mParent.getResources().getColor(R.color.color_theme_pressed));
                    enter.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.shape_round_btn_gray_unselected));
                    evaluate.setTextColor(mParent.getResources().getColor(R.color.color_font_grey));

                    livingNameIcon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.rcp_video_off));
                    speakerIcon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.rcp_teacher_off));
                    durationIcon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.rcp_time_off));
                    descIcon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.rcp_detail_off));

                } else {
                    enter.setText("进入直播室");
                    enter.setTextColor(mParent.getResources().getColor(R.color.white));
                    enter.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.selector_btn_green));
                    evaluate.setTextColor(mParent.getResources().getColor(R.color.color_theme));

                    livingNameIcon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.rcp_video_on));
                    speakerIcon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.rcp_teacher_on));
                    durationIcon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.rcp_time_on));
                    descIcon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.rcp_details_on));
                }
            }
        }
    }
}
