/*
 * Chat settings screen for a single conversation partner, whose ImDb.MsgG record is passed in the
 * arguments. It shows the partner's name and portrait, opens the profile, message record, report
 * and study-detail screens, and deletes the friend. It also keeps a follow switch in step with
 * both the server and the local favorites table. CommonFragment calls initView once, which reads
 * the arguments, wires the views, and then runs adjustView followed by loadCourseInfo. For a
 * non-anonymous teacher login, loadCourseInfo reveals the study-detail item when at least one
 * course exists.
 */
package com.dy.imsa.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.ListGroupBean;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.db.ImDbUser;
import com.dy.imsa.im.IMMsgRecordFragment;
import com.dy.imsa.service.CommonIMService;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.ui.activity.GuideStudyActivity;
import com.dy.imsa.ui.support.DeleteFriendAction;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.ThirdUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.view.SwitchButton;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * 聊天设置Fragment
 */

public class ChatSettingFragment extends CommonFragment implements View.OnClickListener {
    /**
     * Created on the first delete tap and reused for later ones.
     */
    private DeleteFriendAction deleteFriendAction;
    ImDb.MsgG mMsgG;
    View mAttentionItem;
    TextView mAttention;
    View mMsgRecordItem;
    ImDbI mDB;
    /**
     * Last follow state confirmed by the local database or a successful server reply; the switch
     * is always restored to this value after a request ends.
     */
    boolean mIsFav;
    SwitchButton mSwitchButton;
    View mStudyDetailItem;
    View lin_user_report;// 上报布局
    org.cny.awf.view.ImageView mPortrait;
    ImageView iv_portrait_arrow;
    Button btn_delete_friend;
    View lin_top_portrait;
    View mStudyDetailDivider;
    /**
     * Set by adjustView from CommonIMService; while true, follow changes are refused and the
     * course lookup is skipped.
     */
    boolean isAnonymousLi;
    String uid;
    String friendship;
    LoadingDialog loading;

    public ChatSettingFragment() {
    }

    /**
     * Packs the keys "user" and "uid" that initView reads back.
     */
    public static Bundle getStartBundle(ImDb.MsgG user,String uid) {
        Bundle b = new Bundle();
        b.putSerializable("user", user);
        b.putString("uid",uid);
        return b;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_chat_setting;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonFragmentActivity activity = (CommonFragmentActivity) getActivity();
        if (activity != null) {
            activity.initCustomTitle("聊天设置");
        }
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments to be set, since getArguments() is dereferenced directly.
        mMsgG = (ImDb.MsgG) getArguments().getSerializable("user");
        uid=getArguments().getString("uid");
        friendship=getArguments().getString("Friendship");
        // Without a partner record there is nothing to show, so the host activity is closed and
        // view setup is skipped.
        if (mMsgG == null) {
            getActivity().finish();
            return;
        }
        initViews();

        final TextView userName = (TextView) findViewById(R.id.tv_username);
        userName.setText(mMsgG.alias_g);

        mPortrait.setUrl(mMsgG.img_g);

        lin_top_portrait.setOnClickListener(this);
        mStudyDetailItem.setOnClickListener(this);
        mMsgRecordItem.setOnClickListener(this);
        lin_user_report.setOnClickListener(this);
        btn_delete_friend.setOnClickListener(this);

        // Must run before loadCourseInfo because it decides isAnonymousLi, which gates the course
        // request.
        adjustView();

        loadCourseInfo();
    }

    private void initViews(){
        lin_top_portrait = findViewById(R.id.lin_user_top_portrait);
        mPortrait = (org.cny.awf.view.ImageView) findViewById(R.id.iv_portrait);
        iv_portrait_arrow = (ImageView) findViewById(R.id.iv_portrait_arrow);

        mStudyDetailDivider = findViewById(R.id.study_detail_divider);
        mStudyDetailItem = findViewById(R.id.study_detail_item);
        mAttentionItem = findViewById(R.id.attention_item);
        mAttention = (TextView) findViewById(R.id.tv_attention);
        mMsgRecordItem = findViewById(R.id.chat_record_item);
        lin_user_report = findViewById(R.id.lin_personal_user_report);
        mSwitchButton = (SwitchButton) findViewById(R.id.btn_attention);
        btn_delete_friend= (Button) findViewById(R.id.btn_chat_setting_delete_friend);
    }

    /**
     * Asks for page 1 with a page size of 1, because only whether any course exists matters. Only
     * a non-anonymous teacher login sends the request at all.
     */
    private void loadCourseInfo() {
        if (!isAnonymousLi && AppUserData.isLoginByTeacher(getContext())) {
            String url = UrlConfig.getIMCourseGuidanceUrl();
            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("mode", "1"));
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("page", "1"));
            args.add(new BasicNameValuePair("pageCount", "1"));
            args.add(new BasicNameValuePair("tuid", mMsgG.id_g));
            args.add(new BasicNameValuePair("_hc_","NO"));
            url = CommonUtil.getUrl(url, args);
            H.doGet(url, new HCallback.HCacheCallback() {
                @Override
                public void onError(CBase c, String cache, Throwable err) throws Exception {

                }

                @Override
                public void onSuccess(CBase c, HResp res, String data) throws Exception {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            ListGroupBean bean = GsonUtil.fromJson(data, ListGroupBean.class);
                            // Counts entries at the path "data/course"; any count above zero shows
                            // the item, and a parse failure is caught so the item stays as it was.
                            int size = ObjectValueUtil.getInstance().getCollectionSize(bean, "data/course");
                            if (size > 0) {
                                mStudyDetailItem.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void adjustView() {
        if (CommonIMService.getInstance() != null &&
                CommonIMService.getInstance().isAnonymousLi()) {
            isAnonymousLi = true;
        }
        if (!isAnonymousLi && AppUserData.isLoginByTeacher(getContext())) {
            mStudyDetailDivider.setVisibility(View.VISIBLE);
        }
        // The initial follow state comes from the local favorites table: a found row means
        // followed.
        mIsFav = getDb().findFavoriteUser(mMsgG.id_g) == null ? false : true;
        setFavBtnStyle(mIsFav);
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isAnonymousLi) {
                    CToastUtil.toastShort(getContext(),"请先登录");
                    setFavBtnStyle(mIsFav);
                } else {
                    reqFavorite(!mIsFav);
                }
            }
        });
    }

    /**
     * Applies one follow state to both the switch and its label; it is called after every outcome
     * to undo optimistic toggles.
     */
    private void setFavBtnStyle(boolean isFav) {

        if (isFav) {
            mSwitchButton.setCheckedImmediatelyNoEvent(true);
            mAttention.setText("已关注");
        } else {
            mSwitchButton.setCheckedImmediatelyNoEvent(false);
            mAttention.setText("关注Ta");
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.lin_user_top_portrait) {
            ThirdUtil.startUserInfoMoreActivity(getActivity(),mMsgG.id_g);
        } else if (id == R.id.attention_item) {
            // handled by the switch button's listener
        } else if (id == R.id.chat_record_item) {
            startActivity(CommonFragmentActivity.getStartIntent(getContext(),
                    IMMsgRecordFragment.class,IMMsgRecordFragment.getStartBundle(mMsgG.id_g)));
        } else if (id == R.id.lin_personal_user_report) {
            // Reports the partner using the id returned by getLastChatMsgIdByUid, called with the
            // partner id and 10.
            ThirdUtil.startReportActivity(getContext(), mMsgG.id_g, getDb().getLastChatMsgIdByUid(mMsgG.id_g, 10),"user");
        } else if(id == R.id.study_detail_item){
            startActivity(GuideStudyActivity.getStartIntent(getContext(), mMsgG.id_g, mMsgG.alias_g));
        } else if(id == R.id.btn_chat_setting_delete_friend){
            if(deleteFriendAction==null){
                deleteFriendAction= new DeleteFriendAction(getActivity());
            }
            deleteFriendAction.deleteFriend(Dysso.getToken(),mMsgG.id_g);
        }
    }

    /**
     * Chooses the add or cancel endpoint from isFav and shows the loading dialog. On reply code 0
     * it updates the local favorites and mIsFav. Any other outcome leaves mIsFav unchanged, so the
     * switch returns to its old position.
     */
    private void reqFavorite(final boolean isFav) {
        if (mMsgG != null) {
            showLoading();
            String url;
            if (isFav) {
                url = UrlConfig.getAddAttentionUrl();
            } else {
                url = UrlConfig.getCancelAttentionUrl();
            }

            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("t","student"));
            args.add(new BasicNameValuePair("tid", mMsgG.id_g));
            args.add(new BasicNameValuePair("token", AppUserData.getToken()));
            args.add(new BasicNameValuePair("_hc_", "NO"));

            // the query string carries the token, so only the base url is logged
            L.debug("req favorite url : {}", url);
            H.doGet(url, args, new HCallback.HCacheCallback() {
                @Override
                public void onError(CBase c, String cache, Throwable err) throws Exception {
                    // On a network error the user is told to check the connection, the dialog
                    // closes, and the switch reverts.
                    CToastUtil.toastShort(getContext(),"请检查网络后重试");
                    hideLoading();
                    setFavBtnStyle(mIsFav);
                }

                @Override
                public void onSuccess(CBase c, HResp res, String data) throws Exception {
                    try {
                        JSONObject obj = new JSONObject(data);
                        int code = obj.getInt("code");
                        // Only code 0 counts as success; other codes and unparsable bodies both
                        // show the failure toast.
                        if (code == 0) {
                            CToastUtil.toastShort(getContext(), isFav ? "关注成功" : "成功取消关注");

                            // The local table is updated before mIsFav, so the database and the
                            // switch agree with the server's accepted state.
                            if (mMsgG != null) {
                                if (isFav) {
                                    getDb().addFavoriteUser(ImDbUser.User.fromMsgG(mMsgG));
                                } else {
                                    getDb().deleteFavoriteUser(mMsgG.id_g);
                                }
                            }
                            mIsFav = isFav;
                            setFavBtnStyle(mIsFav);
                        } else {
                            CToastUtil.toastShort(getContext(),"请求失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CToastUtil.toastShort(getContext(),"请求失败");
                    }

                    // Runs after both success and failure. For example, with mIsFav false, a
                    // toggle-on that gets code 1 leaves mIsFav false, and this line puts the
                    // switch back to off.
                    setFavBtnStyle(mIsFav);
                    hideLoading();
                }
            });
        }
    }

    /**
     * Opens the database lazily on first use and reuses it afterwards.
     */
    private ImDbI getDb() {
        if (mDB == null) {
            mDB = ImDbI.loadDb_(getContext());
        }

        return mDB;
    }

    private void showLoading() {
        getLoading().show();
    }

    private void hideLoading() {
        getLoading().dismiss();
    }

    /**
     * The loading dialog is created once and reused, so showLoading and hideLoading always act on
     * the same instance.
     */
    private Dialog getLoading() {
        if (loading == null) {
            loading = new LoadingDialog(getContext(), "正在请求...");
        }
        return loading;
    }
}
