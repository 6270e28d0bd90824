/*
 * Lists system messages grouped by type for one sender, whose MsgG arrives in the fragment
 * arguments, and opens a detail screen when a type is tapped. The rows come from
 * mDb.listMsgTypeBySender through refreshMsg. refreshMsg runs on every onResume and whenever a
 * local broadcast named after the sender id arrives. The "清空" button opens a confirm dialog that
 * deletes that sender's messages from the database and empties the list. SystemMsgDesc maps each
 * message type to the icon and title a row shows, and the adapter adds the formatted time,
 * description and unread count.
 */
package com.dy.imsa.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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

import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.ui.fragment.CommonFragment;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.view.CustomDialog;
import com.dy.imsa.view.DefaultImageView;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 消息中心, 系统消息页面
 */
public class IMSystemMsg2Fragment extends CommonFragment implements View.OnClickListener {
    public final static int MSG_COUNT_INITIAL = 15; // 最初获取的消息数目
    private View mEmpty;
    private ListView mListView;
    private SystemMsgAdapter mAdapter;
    private PullToRefreshLayout mPullToRefresh;

    protected CustomDialog customDialog;

    protected ImDbI mDb;
    private ImDb.MsgG mMsgG;
    private LoadingDialog loadingDialog;

    private Handler mHandler = new Handler();


    /**
     * A null msgG is left out of the bundle, and initView then finishes the activity.
     */
    public static IMSystemMsg2Fragment getInstance(ImDb.MsgG msgG) {
        IMSystemMsg2Fragment fragment = new IMSystemMsg2Fragment();
        Bundle bundle = new Bundle();
        if (msgG != null) {
            bundle.putSerializable("msgG", msgG);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.im_system_msg_2;
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a MsgG the activity is finished and the rest of setup is skipped, so mAdapter
        // and mDb stay null. refreshMsg and onStart therefore check mMsgG before using them.
        if (getArguments() != null) {
            mMsgG = (ImDb.MsgG) getArguments().get("msgG");
        }
        if (mMsgG == null) {
            getActivity().finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText("系统消息");
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView rightTV = (TextView) findViewById(R.id.tv_right);
        rightTV.setText("清空");
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setOnClickListener(this);
        // Only builds the dialog here. Its confirm handler reads mDb and mAdapter when tapped,
        // which is after initView has assigned both below.
        doCleanUp();

        initContentView();

        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mPullToRefresh.setRefreshEnable(false);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter = new SystemMsgAdapter(getActivity(), new ArrayList<ImDb.MsgG>()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImDb.MsgG msgG = mAdapter.getItem(position);
                int t = msgG.t;
                ImDb.MsgDesc msgDesc = msgG.getMsgDesc();
                // Rows whose description is missing or of type NullMsgDesc cannot be opened, so
                // the tap is ignored.
                if (msgDesc == null || msgDesc instanceof ImDb.NullMsgDesc) { // 不可识别
                    return;
                } else if (t == ImDbI.MT_EVALUATING_RESULT_NOTIFY || t == ImDbI.MT_EVALUATING_PUBLISH_NOTIFY) { // 教师评价
                    startActivity(CommonFragmentActivity.getStartIntent(getContext(),
                            IMEvaluationMsgFragment.class,
                            IMEvaluationMsgFragment.getStartBundle(
                                    msgG, msgG.t
                            )));
                } else {
                    startActivity(CommonFragmentActivity.getStartIntent(getContext(),
                            IMSystemMsgFragment.class,
                            IMSystemMsgFragment.getStartBundle(
                                    msgG, msgG.t
                            )
                    ));
                }
            }
        });

        // The database is loaded last in initView; onResume calls refreshMsg after setup, which
        // needs it.
        mDb = ImDbI.loadDb_(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMsg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(on_imc_r);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The broadcast action includes the sender id, so only message events for this sender
        // refresh the list. For example, sender id 7 listens on "ON_IMC-A-7".
        if (mMsgG != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(on_imc_r
                    , new IntentFilter("ON_IMC-A-" + mMsgG.id_g));
        }
    }

    private void initContentView() {
        mEmpty = findViewById(R.id.layout_content_course_empty);
        ((TextView) mEmpty.findViewById(R.id.tv_empty_tip)).setText("暂时没有相关的消息");
        hideEmpty();
    }

    protected LoadingDialog getLoadingDialog() {

        // The dialog is created on first use and reused after that.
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
                // The database rows are cleared first, then the adapter is emptied and the empty
                // view shown, so a later refreshMsg finds no rows either.
                mDb.clearMsgBySender(mMsgG.id_g);
                mAdapter.refresh(null);
                showEmpty();
                customDialog.dismiss();
            }
        });
    }


    private void hideEmpty() {
        mEmpty.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mEmpty.setVisibility(View.VISIBLE);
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

    public class SystemMsgAdapter extends ViewHolderAdapter<ImDb.MsgG, IMSystemMsgAdapter.SystemMsgHolder> {

        public SystemMsgAdapter(Context context, List<ImDb.MsgG> data) {
            super(context, data);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.im_system_msg_item_2;
        }

        @Override
        public IMSystemMsgAdapter.SystemMsgHolder onCreateViewHolder(View convertView, ViewGroup parent) {
            return new IMSystemMsgAdapter.SystemMsgHolder(convertView);
        }

        @Override
        public void onBindViewHolder(IMSystemMsgAdapter.SystemMsgHolder vh, ImDb.MsgG msgG, int position) {
            L.debug("system msg {}", msgG);
            // The descriptor is kept as the title's tag, so the icon and title chosen for this
            // type can be read back from the view.
            SystemMsgDesc tag = SystemMsgDesc.get(msgG);
            vh.mTitle.setTag(tag);
            SystemMsgDesc smd = tag;
            vh.mTime.setText(CTools.getCommonFormatTime(msgG.time_g));
            ImDb.MsgDesc msgDesc = msgG.getMsgDesc();
            // 头像正常加载, 失败使用应用默认图标
            if (smd.avatarResId == 0) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_default_portrait);
                vh.mAvatar.setDefaultDrawable(drawable);
                vh.mAvatar.setUrl(msgG.img_g);
            } else {
                Drawable drawable = getContext().getResources().getDrawable(smd.avatarResId);
                vh.mAvatar.setDefaultDrawable(drawable);
                vh.mAvatar.setImageDrawable(drawable);
            }
            vh.mTitle.setText(smd.title);
            // A missing description shows an empty line rather than failing.
            vh.mContent.setText(msgDesc == null ? "" : msgDesc.getDesc(getContext()));
            // Unread messages are counted per message type with a database query on every bind.
            // For example, a count of 3 shows "3", while 0 hides the badge as INVISIBLE and keeps
            // its space in the row.
            long count = mDb.getUnReadCountByType(msgG.t);
            if (count > 0) {
                vh.mNotify.setText(count + "");
                vh.mNotify.setVisibility(View.VISIBLE);
            } else {
                vh.mNotify.setVisibility(View.INVISIBLE);
            }
        }


        public class SystemMsgHolder extends ItemViewHolder {
            DefaultImageView mAvatar; // 头像
            TextView mTitle;
            TextView mContent;
            TextView mTime;
            TextView mNotify;

            public SystemMsgHolder(View v) {
                super(v);
                mAvatar = (DefaultImageView) findViewById(R.id.msl_item_n_avatar);
                mAvatar.setShowTime(200);
                mTitle = (TextView) findViewById(R.id.msl_item_n_title);
                mContent = (TextView) findViewById(R.id.msl_item_n_text);
                mTime = (TextView) findViewById(R.id.msl_item_n_time);
                mNotify = (TextView) findViewById(R.id.msl_item_n_notify);
            }
        }
    }

    static class SystemMsgDesc {
        public SystemMsgDesc(int avatarResId, String title) {
            this.avatarResId = avatarResId;
            this.title = title;
        }

        int avatarResId;
        String title;

        /**
         * Picks the icon and title from the message type. A null group or an unknown type both get
         * the not-supported icon and a prompt to update the app. Some titles differ from the type:
         * an invitation shows "团队管理" and a forbidden notice shows "课程动态". For example,
         * MT_HOMEWORK_NOTIFY gives ic_homework_notification with the title "作业通知".
         */
        public static SystemMsgDesc get(ImDb.MsgG msgG) {
            int avatarResId;
            String title;
            if (msgG == null) {
                avatarResId = R.drawable.ic_course_not_support;
                title = "请更新到最新版本查看";
            } else {
                int t = msgG.t;
                if (t == ImDbI.MT_COURSE_TRANSFER) { // 课程转让
                    avatarResId = R.drawable.ic_course_transfer;
                    title = "课程转让";
                } else if (t == ImDbI.MT_COURSE_INVITATION) { // 课程邀请
                    avatarResId = R.drawable.ic_course_invitation;
                    title = "团队管理";
                } else if (t == ImDbI.MT_COURSE_REVIEW) { // 课程申请
                    avatarResId = R.drawable.ic_course_review;
                    title = "课程申请";
                } else if (t == ImDbI.MT_COURSE_FORBIDDEN) { // 禁言通知
                    avatarResId = R.drawable.ic_course_forbidden;
                    title = "课程动态";
                } else if (t == ImDbI.MT_HOMEWORK_NOTIFY) { // 作业通知
                    avatarResId = R.drawable.ic_homework_notification;
                    title = "作业通知";
                } else if (t == ImDbI.MT_FRIEND_NOTIFY) {
                    avatarResId = R.drawable.ic_handle_friend;
                    title = "好友通知";
                } else if (t == ImDbI.MT_EVALUATING_RESULT_NOTIFY) { // 评价通知
                    avatarResId = R.drawable.ic_course_evaluation_score;
                    title = "成绩通知";
                } else if (t == ImDbI.MT_EVALUATING_PUBLISH_NOTIFY) { // 评测发布
                    avatarResId = R.drawable.ic_course_evaluation_publish;
                    title = "评测通知";
                } else {
                    avatarResId = R.drawable.ic_course_not_support;
                    title = "请更新到最新版本查看";
                }
            }
            return new SystemMsgDesc(avatarResId, title);
        }
    }

    //////////////////////////////////////// 广播

    /**
     * 系统消息广播
     */
    protected BroadcastReceiver on_imc_r = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            L.debug("收到消息 ");
            refreshMsg();
        }
    };


    public void refreshMsg() {
        if (mMsgG == null) {
            return;
        }
        // Reloads every type row for this sender from the database. A non-empty result replaces
        // the adapter contents and hides the empty view.
        List<ImDb.MsgG> mss = mDb.listMsgTypeBySender(mMsgG.id_g);
        if (!CommonUtil.isEmpty(mss)) {
            mAdapter.refresh(mss);
            hideEmpty();
        } else {
            // When no rows come back, the empty view is shown over the adapter's existing rows
            // without clearing them.
            showEmpty();
        }
    }


}
