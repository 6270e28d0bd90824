/*
 * Lets a user give a course's teacher a score of 1, 2 or 3 with a short text, submitted either as
 * a first review or as a follow-up. getJumpIntent packs the existing reviews, the teacher's user
 * record, the counts for each rating and the course id. onCreate sets up the views and listeners,
 * then initData chooses first-review or follow-up wording and shows the teacher and the rating-1
 * rate. Submitting checks the choice and the text, posts the review and, once the server returns
 * data, broadcasts the saved review under a mark key and closes the screen. A separate row opens
 * the full review list for this teacher.
 */
package com.dy.rcp.module.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.PublishCommentEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:老师点评
 */

public class ActivityCourseServiceAppraisePublish extends KxBaseActivity implements View.OnClickListener,RadioButton.OnCheckedChangeListener {

    /**
     * Submit button; its text follows isFirstAdd.
     */
    private TextView mTvHandle;
    private SimpleDraweeView mIvIcon;
    private TextView mTvName;
    private TextView mTvLike;
    private View mLlAllAppraise;

    private RadioButton mRaLike;
    private RadioButton mRaSo;
    private RadioButton mRaOn;
    private EditText mEtContent;
    private TextView mTvCountNumb;
    private KxToolbar mToolbar;
    private LoadingDialog mLoadingDialog;

    /**
     * Each key matches the BundleBind field that reads the value getJumpIntent stores under it.
     */
    private static final String VALUE_ENTITY_USR = "usr";
    private static final String VALUE_CID = "cId";
    private static final String VALUE_ENTITY_APPRAISE = "appraise";
    private static final String VALUE_ENTITY_STATISTICS = "statistics";

    /**点评类型**/
    private static final int APPRAISE_SCORES_LIKE = 1;
    private static final int APPRAISE_SCORES_SO = 2;
    private static final int APPRAISE_sCORES_ON = 3;

    /**是否首次添加点评**/
    private boolean isFirstAdd;
    private static final String TYPE = "teacher";

    @BundleBind(VALUE_ENTITY_USR)
    private NewUserData.Data.Usr usr;
    @BundleBind(VALUE_CID)
    private String mCid;
    @BundleBind(VALUE_ENTITY_APPRAISE)
    private ArrayList<AppraiseBodyEntity> mAppraiseList;
    @BundleBind(VALUE_ENTITY_STATISTICS)
    private HashMap<String,Integer> mStatistics;

    /**
     *
     * @param context
     * @param list 点评列表
     * @param usr 老师个人信息
     * @param map 统计实体
     * @param cid 课程ID
     * @return
     */

    public static Intent getJumpIntent(Context context, ArrayList<AppraiseBodyEntity> list, NewUserData.Data.Usr usr,HashMap<String,Integer> map,String cid){
        // Each value goes under the key its BundleBind field reads, so the parameter order here
        // does not matter.
        Intent intent = new Intent(context,ActivityCourseServiceAppraisePublish.class);
        intent.putExtra(VALUE_ENTITY_APPRAISE,list);
        intent.putExtra(VALUE_CID,cid);
        intent.putExtra(VALUE_ENTITY_USR,usr);
        intent.putExtra(VALUE_ENTITY_STATISTICS,map);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_course_service_appraise_publish);
        initView();
        initListener();
        initData();
    }

    private void initView(){
        mTvHandle = findViewById(R.id.tvHandle);
        mIvIcon = findViewById(R.id.ivIcon);
        mTvName = findViewById(R.id.tvName);
        mTvLike = findViewById(R.id.tvLike);
        mLlAllAppraise = findViewById(R.id.llAllAppraise);

        mRaLike = findViewById(R.id.raLike);
        mRaSo = findViewById(R.id.raSo);
        mRaOn =  findViewById(R.id.raOn);
        mEtContent =  findViewById(R.id.etContent);
        mTvCountNumb = findViewById(R.id.tvCountNumb);
        mToolbar = findViewById(R.id.toolbar);
    }

    private void initListener(){
        mTvHandle.setOnClickListener(this);
        mLlAllAppraise.setOnClickListener(this);
        mRaLike.setOnCheckedChangeListener(this);
        mRaSo.setOnCheckedChangeListener(this);
        mRaOn.setOnCheckedChangeListener(this);
        // Limits the text to 100 characters, which matches the /100 counter written by
        // MDesTextWatcher.
        mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        mEtContent.addTextChangedListener(new MDesTextWatcher());
    }

    private void initData(){

        // A null or empty list means the user has not reviewed yet; otherwise isFirstAdd keeps its
        // default of false.
        if (mAppraiseList == null || mAppraiseList.isEmpty()){
            isFirstAdd = true;
        }

        if(isFirstAdd) {
            mToolbar.setTitle(getString(R.string.rcp_course_leave_appraise));
            mTvHandle.setText(getString(R.string.rcp_common_submit));
        }else {
            mToolbar.setTitle(getString(R.string.rcp_course_leave_review));
            mTvHandle.setText(getString(R.string.rcp_course_submit_review));
        }

        // Avatar and nickname come from the basic attributes of the teacher record passed in.
        Attrs.Basic basic = usr.getAttrs().getBasic();
        mIvIcon.setImageURI(basic.getAvatar());
        mTvName.setText(basic.getNickName());

        /**好评率**/
        int all = 0;
        // all adds up only ratings 1 to 3, so any other key in the map is left out.
        if (mStatistics != null && !mStatistics.isEmpty()){
            /**获取统计列表数据**/
            for (Map.Entry<String,Integer> entry : mStatistics.entrySet()){
                if ("1".equals(entry.getKey()) || "2".equals(entry.getKey()) || "3".equals(entry.getKey())){
                    all += entry.getValue();
                }
            }
        }

        // The rate is the rating-1 count over all, rounded: counts of 8, 1 and 1 give 80%. Without
        // a rating-1 entry it shows 0%.
        mTvLike.setText(mStatistics != null && mStatistics.get("1") != null ? Math.round(((float) mStatistics.get("1") / all) * 100) + "%" : "0%");
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == R.id.tvHandle){ //提交
            clickSubmit();
        }else if (vID == R.id.llAllAppraise){ //全部评论
            // Hands over the course id plus the teacher's id and name, which the list screen uses
            // for its request and toolbar title.
            startActivity(ActivityCourseServiceAppraiseList.getJumpIntent(this,mCid,usr.getId(),usr.getName()));
        }
    }

    private void clickSubmit(){
        String etContent = mEtContent.getText().toString();
        // Stays 0 unless one of the three buttons is checked.
        int type = 0;
        if (mRaLike.isChecked()){
            type = APPRAISE_SCORES_LIKE;
        }else if (mRaSo.isChecked()){
            type = APPRAISE_SCORES_SO;
        }else if(mRaOn.isChecked()){
            type = APPRAISE_sCORES_ON;
        }
        // The rating is checked before the text, so with both missing only the rating prompt
        // appears. Text made only of spaces counts as empty, yet it is the untrimmed text that
        // gets sent.
        if (type == 0){
            CToastUtil.toastShort(this,getString(R.string.rcp_course_type_must_select));
        }else if (TextUtils.isEmpty(etContent.trim())){
            CToastUtil.toastShort(this,getString(R.string.rcp_course_content_not_null));
        }else {
            comments(type,etContent);
        }
    }

    /**
     *comments(点评)
     * @param type 评论类型
     * @param etContent 评论内容
     */
    private void comments(int type,String etContent){
        // Builds the request body from the score, the text, the teacher as target, appTimes and
        // the course id.
        AppraiseBodyEntity entity = new AppraiseBodyEntity();
        entity.setScores(new AppraiseBodyEntity.ScoresBean(type));
        if(!TextUtils.isEmpty(etContent)) {
            AppraiseBodyEntity.ContentsBean contentBean = new AppraiseBodyEntity.ContentsBean();
            contentBean.setText(etContent);
            List<AppraiseBodyEntity.ContentsBean> contentList = new ArrayList<>();
            contentList.add(contentBean);
            entity.setContents(contentList);
        }

            // TYPE goes both into the body and into the call arguments.
            entity.setType(TYPE);

            entity.setTarget(usr.getId());
            entity.setAppTimes(isFirstAdd ? 1 : 2);
            entity.setExt(new AppraiseBodyEntity.ExtBean(mCid));

            // The observer is registered before execute, so its begin, result and end callbacks
            // cover this request.
            HttpDataGet<PublishCommentEntity> httpData = RcpApiService.getApi().publishCourseComment(Dysso.getToken(), entity,TYPE);
            httpData.register(new MObs(mCid,type));
            httpData.execute();

    }

    /**
     * 点评类型单选监听器
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the three buttons mutually exclusive by clearing the other two when one becomes
        // checked; unchecked events are ignored, so clearing a button starts no further cascade.
        if (isChecked){
            if (buttonView == mRaLike){
                mRaOn.setChecked(false);
                mRaSo.setChecked(false);
            }else if (buttonView == mRaOn){
                mRaLike.setChecked(false);
                mRaSo.setChecked(false);
            }else if (buttonView == mRaSo){
                mRaOn.setChecked(false);
                mRaLike.setChecked(false);
            }
        }
    }

    private void initLoading(String message){
        // One dialog is reused across submissions; later calls only change its message.
        if(mLoadingDialog == null){
            mLoadingDialog = new LoadingDialog(this,message);
        }else {
            mLoadingDialog.setMessage(message);
        }
        mLoadingDialog.show();
    }

    protected void dismissLoading(){
        // Dismisses only when the dialog exists and is showing.
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    public class MDesTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counter of characters typed, out of the 100 allowed by the length filter.
            mTvCountNumb.setText(s.toString().length() + "/100");
        }
    }

    /**
     * Holds the course id and score of the submission it watches, because the broadcast review is
     * rebuilt with that score.
     */
    class MObs extends ObserverAdapter<PublishCommentEntity>{

        private String mCid;
        private int mScore;

        public MObs(String cid,int score){
            mCid = cid;
            mScore = score;
        }

        @Override
        public void onBegin() {
            super.onBegin();
            // Shows the saving dialog while the request runs; onComplete dismisses it.
            initLoading(getString(R.string.rcp_common_saving));
        }

        @Override
        public void onComplete() {
            super.onComplete();
            dismissLoading();
        }

        @Override
        public void onNext(PublishCommentEntity publishCommentEntity) {
            super.onNext(publishCommentEntity);
            // Without data nothing is broadcast and the screen stays open.
            if (publishCommentEntity.getData() != null){
                List<AppraiseBodyEntity.ContentsBean> contentsBeans = publishCommentEntity.getData().getContents();
                // Joins the server's id, contents and appTimes with the score chosen here, then
                // sends it with the course id under the mark that
                // ActivityCourseServiceAppraiseTeacherList listens on, and closes this screen.
                AppraiseBodyEntity bodyEntity = new AppraiseBodyEntity();
                bodyEntity.setId(publishCommentEntity.getData().getId());
                bodyEntity.setContents(contentsBeans);
                bodyEntity.setAppTimes(publishCommentEntity.getData().getAppTimes());
                bodyEntity.setScores(new AppraiseBodyEntity.ScoresBean(mScore));
                HandleMsg.handleMark("appraise_teacher_2018.5.3",mCid,bodyEntity);
                finish();
            }
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            // Shows the server's message as a short toast, and the screen stays open for another
            // try.
            CToastUtil.toastShort(ActivityCourseServiceAppraisePublish.this,message);
        }
    }
}
