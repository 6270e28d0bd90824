/*
 * Shows the detail of one course question-and-answer record, which is taken from the fragment
 * arguments either as a serialized CourseQA or as an IM JSON string under "courseQA"; if neither
 * yields a record, the host activity is finished. The record is drawn by reusing the question
 * list's row holder on the detail layout. The praise state is set from the record's like map for
 * the current user, and students can toggle it through a network call that allows only one request
 * at a time. Opening the screen reports a read, and a record that came from IM is fetched again by
 * id and redrawn. The edit button either selects the record in choice mode or opens the create
 * screen under request code 10, and onActivityResult passes a successful result back and finishes.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.bean.CourseQA;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.handler.GsonCallBack;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.handler.HResult;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.util.Dysso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

public class FragmentCourseAQQuestionDetail extends FragmentCourseAQChoice implements View.OnClickListener {

    /**
     * Row holder from the question list, reused here to bind the detail layout so the record is
     * drawn the same way in both places.
     */
    FragmentCourseAQQuestionList.CourseAQQuestionAdapter.CourseAQQuestionHolder mHolder;
    CourseQA mCourseQA;
    /**
     * Defaults to true; in this mode the edit button is hidden and the praise control is shown.
     */
    boolean mIsForStudent = true;

    View mCourseAQDetailItem;
    TextView mEdit;
    View mEditQuestionBtn;
    boolean mIsFromIM = false;
    LinearLayout lin_aq_do_praise;
    ImageView iv_aq_do_praise;
    TextView tv_has_helpful;
    boolean isPraised = false;
    /**
     * Cleared while a praise request is in flight so that repeated taps send no duplicate
     * requests; onComplete sets it back.
     */
    boolean isCanClickPraise = true;
    /**
     * Local like count, kept in step with the record's likeCount after each successful toggle.
     */
    int praiseCount = 0;

    public static FragmentCourseAQQuestionDetail newInstance(CourseQA courseQA, boolean isForStudent) {
        FragmentCourseAQQuestionDetail f = new FragmentCourseAQQuestionDetail();
        f.setArguments(getBundle(courseQA, isForStudent));
        return f;
    }

    /**
     * The CourseQA is stored under "item" and the flag under "isForStudent"; initContent reads
     * both keys back.
     */
    public static Bundle getBundle(CourseQA courseQA, boolean isForStudent) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", courseQA);
        bundle.putSerializable("isForStudent", isForStudent);
        return bundle;
    }

    @Override
    public int getContentResId() {
        return R.layout.fragment_course_aq_detail;
    }

    @Override
    public void initContent(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        if (getArguments() != null) {
            mIsForStudent = getArguments().getBoolean("isForStudent", true);
            Serializable courseQA = getArguments().getSerializable("item");

            // If no serialized record was passed, the fallback below parses the IM JSON form and
            // converts it to a CourseQA; mIsFromIM is set only when that conversion succeeds.
            if (courseQA != null && courseQA instanceof CourseQA) {
                mCourseQA = (CourseQA) courseQA;
            }

            if (mCourseQA == null) {
                String courseQAJson = getArguments().getString("courseQA");
                if (courseQAJson != null) {
                    CourseQA.CourseQAForIM t = GsonUtil.fromJson(courseQAJson, CourseQA.CourseQAForIM.class);
                    if (t != null) {
                        mCourseQA = t.toCourseQA();
                        if (mCourseQA != null) {
                            mIsFromIM = true;
                        }
                    }
                }
            }
        }

        // Without a record there is nothing to show, so the host activity is closed.
        if (mCourseQA == null) {
            getActivity().finish();
        } else {

            setTitle("问答详情");
            lin_aq_do_praise=(LinearLayout)findViewById(R.id.lin_aq_do_praise);
            iv_aq_do_praise =(ImageView)findViewById(R.id.iv_aq_do_praise);
            tv_has_helpful =(TextView)findViewById(R.id.tv_have_helpful_text);
            mEditQuestionBtn = findViewById(R.id.btn_edit_question);
            mEdit = (TextView) findViewById(R.id.tv_edit);

            mCourseAQDetailItem = findViewById(R.id.ll_course_aq_item);
            mHolder = new FragmentCourseAQQuestionList.CourseAQQuestionAdapter.CourseAQQuestionHolder(mCourseAQDetailItem, true);
            mHolder.dividerLine.setVisibility(View.VISIBLE);

            // Lets the question and answer text run up to 100 lines on this detail screen.
            mHolder.questionHolder.content.setMaxLines(100);
            mHolder.answerHolder.content.setMaxLines(100);

            findViewById(R.id.btn_back).setOnClickListener(this);
            mEditQuestionBtn.setOnClickListener(this);

            // Binds the record before the praise state is read, so the holder's views are filled
            // first.
            updateView();

            //初始化点赞数据
            if (mCourseQA.getAttrs()!=null){
                if (mCourseQA.getAttrs().getQuestion()!=null){
                    praiseCount = mCourseQA.getAttrs().getQuestion().getLikeCount();
                    Map<String, Integer> likeMap = mCourseQA.getAttrs().getQuestion().getLikeMap();
                    String uid = Dysso.getUid();
                    // The record counts as praised when the current user's uid has an entry in the
                    // like map; the icon and text colour are switched to match.
                    if (likeMap!=null&&likeMap.get(uid)!=null){
                        isPraised = true;
                        iv_aq_do_praise.setImageResource(R.drawable.ic_aq_praise_action_down);
                        tv_has_helpful.setTextColor(getResources().getColor(R.color.color_red_prompt));
                    }
                }
            }
            if (mIsForStudent){
                mEditQuestionBtn.setVisibility(View.GONE);
                lin_aq_do_praise.setVisibility(View.VISIBLE);
                lin_aq_do_praise.setOnClickListener(this);
            }

            // In choice mode the edit button is restyled with the blue theme colour and white text
            // and relabelled; tapping it then selects this record instead of editing it.
            if (isChoiceMode()) {
                mEditQuestionBtn.setBackgroundColor(ThemeUtil.getBlueThemeColor(getContext()));
                mEdit.setTextColor(getResources().getColor(R.color.white));
                mEdit.setText("发送");
            }

            showContent();

            // A record built from IM data is fetched again by id and the view redrawn when it
            // arrives.
            if (mIsFromIM) {
                updateContent();
            }

            addReadCount();
        }

    }

    public void updateView() {
        // Binds the record as position 0 through the shared holder; updateContent calls this again
        // after replacing mCourseQA.
        mHolder.onBindViewHolder(mCourseQA, 0);

        if (!TextUtils.isEmpty(mHolder.date.getText())) {
            String diffDate = mHolder.date.getText().toString();
            mHolder.date.setText(diffDate);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.btn_edit_question) {
            if (isChoiceMode()) {
                selectCourseAQ(mCourseQA);
            } else {
                // Opens the create screen prefilled with this record; request code 10 is the one
                // onActivityResult checks.
                Intent intent = CommonFragmentActivity.getStartIntent(getContext(),
                        FragmentCourseAQCreate.class,
                        FragmentCourseAQCreate.getBundle(mCourseQA, null));
                getActivity().startActivityForResult(intent, 10);
            }
        } else if(id==R.id.lin_aq_do_praise){
                doPraise();
        }
    }

    /**
     * 切换点赞状态并提交
     */
    private void doPraise(){
        // The state is flipped before the request so the request carries the new value. It is
        // flipped back if the server returns a non-zero code on a non-cache response, and also on
        // error.
        if (isCanClickPraise){
            isPraised=!isPraised;
            isCanClickPraise = false;
            H.doGet(Config.getCourseQA_PraiseUrl(mCourseQA.getOid(),mCourseQA.getTid(),isPraised, Dysso.getToken()), new GsonCallBack<HResult<String>>() {
                @Override
                public void onNext(HResult<String> t, boolean isFromCache) throws Exception {
                    // A code of 0 means success, and the view changes only for a non-cache
                    // response. A failure code shows the server message whether or not the
                    // response came from cache.
                    if (t.getCode() == 0) {
                        if (!isFromCache) {
                            dealPraiseActionView(true,null);
                        }
                    } else {
                        if (!isFromCache) {
                            isPraised = !isPraised;
                        }
                        dealPraiseActionView(false,t.getMsg());
                    }
                }

                @Override
                public void onError(HResult<String> t, Throwable e) throws Exception {
                    isPraised = !isPraised;
                    dealPraiseActionView(false,"操作失败");
                }

                @Override
                public void onComplete() throws Exception {
                    isCanClickPraise = true;
                }
            });
        }
    }
    /**
     * 处理界面返回
     * @param isSuccess
     */
    private void dealPraiseActionView(boolean isSuccess,String msg){
        // Returns at once if the fragment has been detached, since getActivity is needed for
        // toasts, the broadcast and resources.
        if (getActivity() == null) {
            return;
        }
        boolean hasQuestion = mCourseQA.getAttrs() != null && mCourseQA.getAttrs().getQuestion() != null;
        // On failure only a toast with msg is shown; the count and like map are left unchanged.
        if (!isSuccess){
            CToastUtil.toastShort(getActivity().getApplicationContext(),msg);
        }else{
            // Sends a local "DoPraise" broadcast after a successful toggle.
            Intent intent = new Intent();
            intent.setAction("DoPraise");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            boolean isPraiseAction=false;
            // Adjusts the count by one in the direction of the new state; for example, 3 becomes 4
            // on praise and goes back to 3 on un-praise. The like map is replaced with a single
            // entry for the current uid, or cleared.
            if (isPraised){
                isPraiseAction = true;
                praiseCount+=1;
                Map<String, Integer> likeMap = new HashMap<>();
                likeMap.put(Dysso.getUid(),1);
                if (hasQuestion) {
                    mCourseQA.getAttrs().getQuestion().setLikeMap(likeMap);
                }
            }else{
                isPraiseAction = false;
                praiseCount-=1;
                if (hasQuestion) {
                    mCourseQA.getAttrs().getQuestion().setLikeMap(null);
                }
            }
            if (isPraiseAction){
                iv_aq_do_praise.setImageResource(R.drawable.ic_aq_praise_action_down);
                tv_has_helpful.setTextColor(getResources().getColor(R.color.color_red_prompt));
            }else{
                iv_aq_do_praise.setImageResource(R.drawable.ic_aq_praise_action_default);
                tv_has_helpful.setTextColor(getResources().getColor(R.color.font_gray3));
            }

            // Updates the holder's count display and the record's likeCount so that both match
            // praiseCount.
            mHolder.setPraiseCountView(praiseCount);

            if (hasQuestion) {
                mCourseQA.getAttrs().getQuestion().setLikeCount(praiseCount);
            }
        }
    }
    /**
     * Fetches the record by id and, if the list comes back non-empty, replaces mCourseQA with its
     * first entry and rebinds; errors are ignored.
     */
    private void updateContent() {

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", Dysso.getToken()));
        params.add(new BasicNameValuePair("id", mCourseQA.get_id()));

        L.debug("urls : {}", CommonUtil.getUrl(Config.getCourseQAList(), params));
        H.doGet(Config.getCourseQAList(), params, new GsonCallBack<HResult<CourseQA.CourseQAList>>() {
            @Override
            public void onNext(HResult<CourseQA.CourseQAList> t, boolean isFromCache) throws Exception {

                if (null != t && t.isSuccess()) {
                    CourseQA.CourseQAList data = t.getData();
                    if (data != null && data.getFavs() != null && !data.getFavs().isEmpty()) {
                        CourseQA courseQA = (CourseQA) data.getFavs().get(0);
                        if (courseQA != null) {
                            mCourseQA = courseQA;
                            updateView();
                        }
                    }
                }
            }

            @Override
            public void onError(HResult<CourseQA.CourseQAList> t, Throwable e) throws Exception {

            }

            @Override
            public void onComplete() throws Exception {
            }
        });
    }

    /**
     * Reports a read of this record with _hc_=NO; the result and any error are ignored.
     */
    private void addReadCount() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", Dysso.getToken()));
        params.add(new BasicNameValuePair("id", mCourseQA.get_id()));
        params.add(new BasicNameValuePair("_hc_", "NO"));

        L.debug("urls : {}", CommonUtil.getUrl(Config.getCourseQAAddReadCount(), params));
        H.doGet(Config.getCourseQAAddReadCount(), params, new GsonCallBack<HResult<Object>>() {
            @Override
            public void onNext(HResult<Object> t, boolean isFromCache) throws Exception {

            }

            @Override
            public void onError(HResult<Object> t, Throwable e) throws Exception {

            }

            @Override
            public void onComplete() throws Exception {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the create screen opened with code 10 returns OK, RESULT_OK is set on this host
        // activity and the activity closes, passing the success back to whatever opened it.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
