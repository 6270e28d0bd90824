/*
 * Shows the evaluation notices of one message group, read from the ImDbI database and filtered by
 * a type code. initView reads the group and type from the arguments and finishes the activity
 * unless the group is present and the type is 125 or 126. It then loads the newest 15 messages
 * into an IMEvaluatingAdapter. While the fragment is resumed, a local broadcast keyed by the group
 * id makes updateUnReadMsgs query newer messages on a pool thread and post the list change back
 * through mHandler. The right-hand title text opens a dialog that clears the group's messages of
 * that type, and tapping a row opens the paper through Paper.getPaperDatas.
 */
package com.dy.imsa.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.newBean.GetPaper;
import com.dy.ebssdk.newBean.Paper;
import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.message.EvaluationMsg;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.ui.fragment.CommonFragment;
import com.dy.imsa.util.CommonUtil;
import com.dy.imsa.util.DateUtil;
import com.dy.sdk.utils.L;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.view.CustomDialog;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

public class IMEvaluationMsgFragment extends CommonFragment implements View.OnClickListener {
    /**
     * Page size of the first query; a page that comes back full (15 or more rows) turns on
     * load-more in the pull-to-refresh layout.
     */
    public static final int MSG_COUNT_INITIAL = 15;
    /**
     * Bound to the looper of the thread that constructs the fragment; updateUnReadMsgs posts its
     * adapter changes here rather than touching the adapter from the pool thread.
     */
    private Handler mHandler = new Handler();

    private PullToRefreshLayout mPullToRefresh;
    private ListView mListView;
    private IMEvaluatingAdapter mAdapter;
    protected ImDbI mDb;
    private ImDb.MsgG mMsgG;
    private View mEmpty;
    private LoadingDialog loadingDialog;
    protected CustomDialog customDialog;
    /**
     * Type filter passed to every list and clear query on the database; initView accepts only 125
     * or 126.
     */
    private int mType;
    /**
     * 入口参数
     *
     * @param g
     * @param type
     * @return Bundle
     */
    public static Bundle getStartBundle(ImDb.MsgG g,int type) {
        // A null group is left out of the bundle, which later makes initView finish the activity.
        Bundle i = new Bundle();
        if (g != null) {
            i.putSerializable("msgG", g);
        }
        i.putInt("type",type);
        return i;
    }

    /**
     * 入口实例化
     *
     * @param g
     * @param type
     * @return IMEvaluationMsgFragment
     */
    public static IMEvaluationMsgFragment getInstance(ImDb.MsgG g,int type) {
        IMEvaluationMsgFragment f = new IMEvaluationMsgFragment();
        f.setArguments(getStartBundle(g,type));
        return f;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_evaluation_msg;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mMsgG = (ImDb.MsgG) getArguments().get("msgG");
            mType = getArguments().getInt("type");
        }
        // Bailing out here leaves mAdapter null, which onResume checks, so the rest of the
        // fragment can assume mMsgG, mDb and mAdapter are set.
        if (mMsgG == null || (mType != 125 && mType != 126)) {
            getActivity().finish();
            return;
        }
        // The group content bytes are decoded with the platform default charset, only for the
        // debug log.
        L.debug("evaluation msg : {}", new String(mMsgG.c));
        ((TextView) findViewById(R.id.tv_title)).setText(getTitle());
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView rightTV = (TextView) findViewById(R.id.tv_right);
        rightTV.setText("清空");
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setOnClickListener(this);
        // Builds customDialog now, because onClick shows it without a null check.
        doCleanUp();

        // Must run before refreshMsg, whose empty branch calls showEmpty on mEmpty.
        initContentView();

        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mPullToRefresh.setRefreshEnable(false);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter = new IMEvaluatingAdapter(getActivity(), new ArrayList<ImDb.MsgG>()));
        mDb = ImDbI.loadDb_(getActivity());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImDb.MsgG msgG = mAdapter.getItem(position);
                if (msgG == null) return;
                ImDb.MsgDesc msgDesc = msgG.getMsgDesc();
                if (msgDesc instanceof EvaluationMsg) {
                    // Tourist accounts are sent to account binding instead of opening the
                    // evaluation.
                    if (Dysso.isTourist()) {
                        Dysso.startToBindAccount(IMEvaluationMsgFragment.this.getActivity());
                    } else {
                        EvaluationMsg evaluationMsg = (EvaluationMsg) msgDesc;
                        startEvaluation(evaluationMsg);
                    }
                }
            }
        });

        refreshMsg();
    }

    private void startEvaluation(EvaluationMsg em) {

        // Paper messages pass 2 as the type argument to getPaperDatas and all others pass 3.
        int type;
        if (em.isPaper())
            type = 2;
        else
            type = 3;
        if (em.getTid() == null) {

        }
        GetPaper getPaper = new GetPaper(getActivity());
        Paper.getPaperDatas(getPaper, em.getAid(), em.getSubTitle(), em.getEid(), em.getTid(), type, getPaperStatus(), false);
    }

    private int getPaperStatus() {
        // Result-notify groups pass 400 as the paper status; every other group passes 0.
        return mMsgG.t == ImDbI.MT_EVALUATING_RESULT_NOTIFY ? 400 : 0;
    }

    private String getTitle() {
        // The title follows the group type: result notify, publish notify, or the system notice
        // text for anything else.
        return mMsgG.t == ImDbI.MT_EVALUATING_RESULT_NOTIFY ? "成绩通知" : mMsgG.t == ImDbI.MT_EVALUATING_PUBLISH_NOTIFY ? "评测通知" : "系统通知";
    }

    /**
     * 标记某条消息已读
     *
     * @param msgG
     */
    public void markMsgReaded(ImDb.MsgG msgG) {
        // Updates the stored row by its a and idx values, then mirrors the read status on the
        // in-memory object so the list can show it without a reload.
        if (msgG == null) return;
        mDb.markReadedById(msgG.a, msgG.idx);
        msgG.status = ImDbI.MS_READED;
    }

    /**
     * 刷新消息
     */
    public void refreshMsg() {
        // Runs synchronously on the calling thread and reads the first 15 messages of the group
        // from index 0. An empty result shows the empty view and leaves the adapter's current list
        // as it is.
        List<ImDb.MsgG> list = mDb.listMsgGs(mMsgG.id_g, null, true, false, 0, MSG_COUNT_INITIAL, true, true, mType);
        if (!CommonUtil.isEmpty(list)) {
            mAdapter.refresh(list);
            if (list.size() >= MSG_COUNT_INITIAL) {
                mPullToRefresh.setLoadEnable(true);
            }
        } else {
            showEmpty();
        }
    }

    private void markReaded() {
        mDb.markReaded(mMsgG.id_g);
    }

    /**
     * 直接拿未读消息
     */
    public void updateUnReadMsgs() {
        // The first row is read on the calling thread before the task is queued, so the pool
        // thread never reads the adapter.
        final ImDb.MsgG g = mAdapter.getFirstItem();
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Marks the group's messages of this type as read before reading them back.
                mDb.markReadedWithType(mMsgG.id_g, mMsgG.t);
                // With no first row, or a friend-notify first row, the query starts at 0 and later
                // replaces the whole list. Otherwise it starts at that row's idx, e.g. 40, with no
                // row limit.
                final long startIdx = g == null || g.t == ImDbI.MT_FRIEND_NOTIFY ? 0L : g.idx;
                final List<ImDb.MsgG> msgs = mDb.listMsgGs(mMsgG.id_g, null, false, false, startIdx, Integer.MAX_VALUE, true, true, mType);
                if (!CommonUtil.isEmpty(msgs)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A start of 0 replaces the list and hides the empty view if the
                            // adapter was empty; any other start adds the new rows with
                            // addAll(msgs, true).
                            if (startIdx == 0) {
                                if (mAdapter.isEmpty()) {
                                    hideEmpty();
                                }
                                mAdapter.refresh(msgs);
                            } else {
                                mAdapter.addAll(msgs, true);
                            }
                        }
                    });
                }
                L.debug("yuhy : add foot unread msg size : {}", msgs != null ? msgs.size() : 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_right) {
            customDialog.show();
        }
    }

    protected LoadingDialog getLoadingDialog() {
        // Created on first use and then reused for the life of the fragment.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), " 加载中，请稍候... ", false);
        }
        return loadingDialog;
    }

    private void doCleanUp() {
        customDialog = new CustomDialog(getContext());
        customDialog.setText("确定清空所有通知？");
        customDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the rows in the database on the UI thread, then empties the adapter and
                // shows the empty view, so the screen matches the cleared store.
                mDb.clearMsgBySenderAndType(mMsgG.id_g, mType);
                mAdapter.refresh(null);
                showEmpty();
                customDialog.dismiss();
            }
        });
    }


    /**
     * Registered in onResume and unregistered in onPause, so new-message broadcasts trigger a
     * reload only while the fragment is in the foreground.
     */
    protected BroadcastReceiver on_imc_r = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.debug("收到消息 ");
            updateUnReadMsgs();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(on_imc_r);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null adapter means initView finished the activity early, so no query runs and no
        // receiver is registered.
        if (mAdapter == null) return;
        updateUnReadMsgs();
        mAdapter.notifyDataSetChanged();
        if (mMsgG != null) {
            // The action string embeds the group id, so only broadcasts for this group reach the
            // receiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(on_imc_r, new IntentFilter("ON_IMC-A-" + mMsgG.id_g));
        }
    }

    /**
     * Sets up the empty-state view with its tip text and starts it hidden until a query comes back
     * empty.
     */
    private void initContentView() {
        mEmpty = findViewById(R.id.layout_content_course_empty);
        TextView tvEmpty = (TextView) mEmpty.findViewById(R.id.tv_empty_tip);
        tvEmpty.setText("暂时没有相关的消息");
        hideEmpty();
    }

    private void hideEmpty() {
        mEmpty.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mEmpty.setVisibility(View.VISIBLE);
    }


    /**
     * Binds each MsgG through its message description; rows whose description is not an
     * EvaluationMsg get no fields set in onBindViewHolder.
     */
    public class IMEvaluatingAdapter extends ViewHolderAdapter<ImDb.MsgG, IMEvaluatingAdapter.EvaluatingMsgHolder> {
        @Override
        public int getItemLayoutId() {
            return R.layout.im_notify_evaluating_item;
        }

        public IMEvaluatingAdapter(Context ctx, List<ImDb.MsgG> d) {
            super(ctx, d);
        }

        @Override
        public EvaluatingMsgHolder onCreateViewHolder(View convertView, ViewGroup parent) {
            return new EvaluatingMsgHolder(convertView);
        }

        @Override
        public void onBindViewHolder(EvaluatingMsgHolder vh, ImDb.MsgG msgG, int position) {
            ImDb.MsgDesc msgDesc = msgG.getMsgDesc();
            if (msgDesc instanceof EvaluationMsg) {
                EvaluationMsg evaluationMsg = (EvaluationMsg) msgDesc;
                evaluationMsg.getNum();
                vh.mTime.setText(DateUtil.getSimplyFormatDate(msgG.time));
                vh.mCourse.setUrl(evaluationMsg.getImg());
                vh.mTitle.setText(evaluationMsg.getHeader());
                vh.mSubTitle.setText(evaluationMsg.getSubTitle());
                vh.mInfo.setText(evaluationMsg.getExtraInfo());

                // The score line is shown only for non-publish messages; a score of 90 renders as
                // "成绩: 90分".
                if (!evaluationMsg.isPublish()) {
                    vh.mScore.setVisibility(View.VISIBLE);
                    vh.mScore.setText("成绩: " + evaluationMsg.getScore() + "分");
                } else {
                    vh.mScore.setVisibility(View.GONE);
                }
                if (evaluationMsg.getMsgType() == ImDbI.MT_EVALUATING_RESULT_NOTIFY) {
                    vh.mEnterInfo.setText("查看详情");
                } else {
                    vh.mEnterInfo.setText("查看详情");
                }
                // Paper messages get the exercise mark and all others the exam mark.
                if (evaluationMsg.isPaper()) {
                    vh.mMark.setImageResource(R.drawable.ic_mark_exercise);
                } else {
                    vh.mMark.setImageResource(R.drawable.ic_mark_exam);
                }
            }
        }

        /**
         * Field initializers run after super(v) returns, so every child view is looked up once per
         * created holder and reused on each bind.
         */
        public class EvaluatingMsgHolder extends ItemViewHolder {
            TextView mTvNum = (TextView) findViewById(R.id.tv_evaluating_num);
            TextView mTime = (TextView) findViewById(R.id.tv_time);
            ImageView mCourse = (ImageView) findViewById(R.id.iv_course);
            android.widget.ImageView mMark = (android.widget.ImageView) findViewById(R.id.iv_mark);
            TextView mTitle = (TextView) findViewById(R.id.tv_title);
            TextView mSubTitle = (TextView) findViewById(R.id.tv_sub_title);
            TextView mInfo = (TextView) findViewById(R.id.tv_evaluating_info);
            TextView mScore = (TextView) findViewById(R.id.tv_evaluating_score);
            TextView mEnterInfo = (TextView) findViewById(R.id.tv_enter_tv);
            View mEnter = findViewById(R.id.ll_bottom);

            public EvaluatingMsgHolder(View v) {
                super(v);

            }
        }
    }
}
