/*
 * Shows a course rating dialog with three mutually exclusive radio buttons and a text box, then
 * sends the rating to the server. setData must be called after construction to fill the views from
 * an existing appraisal. Once a score or text exists, those controls are locked, and when both
 * exist the button becomes a close button. On submit, clickSubmit maps the checked button to a
 * score and comments builds either an update request or a new-comment request. Its MObs observer
 * dismisses the dialog when the request begins and, on success, broadcasts the saved appraisal
 * through HandleMsg.
 */
package com.dy.rcp.module.home.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.view.dialog.KxDialog;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.PublishCommentEntity;
import com.dy.rcp.entity.UpdateAppraiseBodyEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

public class CourseAppraiseDialog extends KxDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private RadioButton mRaLike;
    private RadioButton mRaOn;
    private RadioButton mRaSo;
    private EditText mEdInput;
    private Button mBtCommit;
    private String mCid;
    private AppraiseBodyEntity mAppraise;
    /**
     * Score codes sent to and read from the server: 1 maps to mRaLike, 2 to mRaSo and 3 to mRaOn,
     * and only 3 requires text before it can be submitted.
     */
    private static final int APPRAISE_SCORES_LIKE=1;
    private static final int APPRAISE_SCORES_SO=2;
    private static final int APPRAISE_sCORES_ON=3;
    /**
     * findView runs here, so it relies on the superclass constructor having set up the layout
     * returned by getLayoutId.
     */
    public CourseAppraiseDialog(@NonNull Context context) {
        super(context);
        findView();
        initListener();
    }
    /**
     * Stores the course id and the prior appraisal. A null appraisal leaves the views at their
     * layout defaults and later makes clickSubmit publish a new comment instead of an update.
     */
    public void setData(String cid,AppraiseBodyEntity appraise){
        mCid=cid;
        mAppraise=appraise;
        setViewData( mAppraise);
    }
    private void setViewData(AppraiseBodyEntity mAppraise) {
        if(mAppraise!=null){
            // scores stays 0 when the appraisal has no Scores bean, which skips the radio preset
            // and keeps the buttons editable.
            int scores=0;
            String content="";
            if(mAppraise.getScores()!=null)
            {
                 scores=mAppraise.getScores().getVote();
            }
            // A vote outside 1 to 3 matches no case, so no button is checked here, but the buttons
            // are still disabled below.
            if(scores>0){
                switch (scores){
                    case APPRAISE_SCORES_LIKE:
                        mRaLike.setChecked(true);
                        mRaOn.setChecked(false);
                        mRaSo.setChecked(false);
                        break;
                    case APPRAISE_SCORES_SO:
                        mRaLike.setChecked(false);
                        mRaOn.setChecked(false);
                        mRaSo.setChecked(true);
                        break;
                    case APPRAISE_sCORES_ON:
                        mRaLike.setChecked(false);
                        mRaOn.setChecked(true);
                        mRaSo.setChecked(false);
                        break;
                }
                // Disabling all three after any positive vote stops the user from changing an
                // existing rating.
                mRaSo.setEnabled(false);
                mRaOn.setEnabled(false);
                mRaLike.setEnabled(false);
            }
            // Only the first contents entry is shown; any further entries are ignored.
            if(mAppraise.getContents()!=null&&!mAppraise.getContents().isEmpty()){
                AppraiseBodyEntity.ContentsBean contentEntity= mAppraise.getContents().get(0);
                 content=contentEntity.getText();

            }
            // getText may return null, which is turned into an empty string for the text box;
            // TextUtils.isEmpty below treats null and empty alike.
            mEdInput.setText(content==null?"":content);
            if(!TextUtils.isEmpty(content)){
                mEdInput.setEnabled(false);
            }else{
                mEdInput.setEnabled(true);
            }
            // The button label doubles as a mode flag: onClick compares it with rcp_close, so the
            // dialog acts read-only only when both a vote and text already exist.
            if(!TextUtils.isEmpty(content)&&scores>0)
            {
                mBtCommit.setText(getContext().getResources().getString(R.string.rcp_close));
            }else{
                mBtCommit.setText(getContext().getResources().getString(R.string.rcp_submit));
            }
        }

    }

    private void findView() {
        mEdInput = (EditText) findViewById(R.id.edInput);
        mRaLike = (RadioButton) findViewById(R.id.raLike);
        mRaSo = (RadioButton) findViewById(R.id.raSo);
        mRaOn= (RadioButton) findViewById(R.id.raOn);
        mBtCommit= (Button) findViewById(R.id.btCommit);
    }

    private void initListener(){
        mBtCommit.setOnClickListener(this);
        mRaOn.setOnCheckedChangeListener(this);
        mRaSo.setOnCheckedChangeListener(this);
        mRaLike.setOnCheckedChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rcp_dialog_course_appraise_layout;
    }

    @Override
    public void onClick(View v) {
        // The mode comes from the label that setViewData chose; any label other than rcp_close
        // leads to a submit.
        if(mBtCommit.getText().toString().equals(getContext().getResources().getString(R.string.rcp_close)))
        {
            clickClose();
        }else{
            clickSubmit(v);
        }
    }

    private void clickClose() {
        dismiss();
    }

    private void clickSubmit(View v) {
        // score stays 0 if no radio button is checked, and that 0 is still sent.
        int score=0;
        String content=mEdInput.getText().toString();
        if(mRaLike.isChecked()){
            score=APPRAISE_SCORES_LIKE;
        }else if(mRaSo.isChecked()){
            score=APPRAISE_SCORES_SO;
        }else if(mRaOn.isChecked()){
            score=APPRAISE_sCORES_ON;
        }
        // Example: with mRaOn checked (score 3) and an empty box, a toast asks for the reason and
        // nothing is sent. A score of 1 or 2 may be sent with empty text.
        if(score==APPRAISE_sCORES_ON&&TextUtils.isEmpty(content)){//不满意时必须填写内容
            CToastUtil.toastShort(v.getContext(),"写出你对这门课程不满意的地方吧！");
        }else{
            boolean isUpdate=false;
            // Any non-null prior appraisal, even one with only a vote, is routed to updateComment.
            if(mAppraise!=null)//说明已经发表过了
            {
                isUpdate=true;
            }
            comments(isUpdate,score,content,mCid);
        }
    }

    /**
     * The update body carries the score and the text. Its id and content cid are set only
     * when the existing appraisal already has contents. The new body always carries the score,
     * type "course", target cid and appTimes 1, and it omits contents when the text is empty.
     */
    private void comments(boolean isUpdate,final int score, String content,String cid){
        HttpDataGet<PublishCommentEntity> httpData;
        if(isUpdate)
        {
            //修改
            UpdateAppraiseBodyEntity bodyEntity=new UpdateAppraiseBodyEntity();
            if(mAppraise.getContents()!=null&&!mAppraise.getContents().isEmpty())//评论过才传递id
            {
                bodyEntity.setId(mAppraise.getId());
            }
            bodyEntity.setScores(new AppraiseBodyEntity.ScoresBean(score));
            // The update always carries exactly one contents entry, even when the text is empty.
            bodyEntity.setContents(new ArrayList<AppraiseBodyEntity.ContentsBean>());
            AppraiseBodyEntity.ContentsBean contentsBean=new AppraiseBodyEntity.ContentsBean();
            if(mAppraise.getContents()!=null&&!mAppraise.getContents().isEmpty())//评论过才传递内容cid
            {
                contentsBean.setCid(mAppraise.getContents().get(0).getCid());
            }
            contentsBean.setText(content);
            bodyEntity.getContents().add(contentsBean);

            httpData= RcpApiService.getApi().updateComment(Dysso.getToken(),bodyEntity);
        }else{
            //新增
            AppraiseBodyEntity bodyEntity=new AppraiseBodyEntity();
            bodyEntity.setScores(new AppraiseBodyEntity.ScoresBean(score));
            if(!TextUtils.isEmpty(content)){//有评论
                AppraiseBodyEntity.ContentsBean contentsBean=new AppraiseBodyEntity.ContentsBean();
                contentsBean.setText(content);
                List<AppraiseBodyEntity.ContentsBean> contentList=new ArrayList<>();
                contentList.add(contentsBean);
                bodyEntity.setContents(contentList);
            }
            bodyEntity.setType("course");
            bodyEntity.setTarget(cid);
            bodyEntity.setAppTimes(1);

            // Both branches give an HttpDataGet of PublishCommentEntity, so one observer type
            // handles either reply.
            httpData= RcpApiService.getApi().publishCourseComment(Dysso.getToken(),bodyEntity,"course");
        }

        // The observer captures the dialog's course id and the submitted score as they are now;
        // the score is later echoed back in the broadcast.
        httpData.register(new MObs(mCid,score));
        httpData.execute();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            if(buttonView==mRaLike){
                mRaOn.setChecked(false);
                mRaSo.setChecked(false);
                mEdInput.setHint(getContext().getResources().getString(R.string.rcp_appraise_course_like_hint));
            }else if(buttonView==mRaOn){
                mRaLike.setChecked(false);
                mRaSo.setChecked(false);
                mEdInput.setHint(getContext().getResources().getString(R.string.rcp_appraise_course_like_on));
            }else if(buttonView==mRaSo){
                mRaOn.setChecked(false);
                mRaLike.setChecked(false);
                mEdInput.setHint(getContext().getResources().getString(R.string.rcp_appraise_course_like_so));
            }
        }
    }

    /**
     * Keeps its own copy of the course id and score because the reply is rebuilt into an
     * AppraiseBodyEntity whose score comes from here, not from the server.
     */
    class MObs extends ObserverAdapter<PublishCommentEntity>
    {
        private String mCid;
        private int mScore;
        public  MObs(String cid,int score){
            mCid=cid;
            mScore=score;
        }
        @Override
        public void onBegin() {
            super.onBegin();
            // The dialog closes as soon as the request starts, so it is already gone before any
            // reply arrives.
            CourseAppraiseDialog.this.dismiss();
        }

        @Override
        public void onNext(PublishCommentEntity publishCommentEntity) {
            super.onNext(publishCommentEntity);
            // A reply with null data is dropped without any broadcast.
            if(publishCommentEntity.getData()!=null){
                List<AppraiseBodyEntity.ContentsBean> content=publishCommentEntity.getData().getContents();
                AppraiseBodyEntity appraiseEntity=new AppraiseBodyEntity();
                appraiseEntity.setId(publishCommentEntity.getData().getId());
                appraiseEntity.setContents(content);
                appraiseEntity.setScores(new AppraiseBodyEntity.ScoresBean(mScore));
                // Listeners for this mark key receive the course id and an appraisal holding the
                // server's id and contents with the locally chosen score.
                HandleMsg.handleMark("course_appraise_2018.3.16",mCid,appraiseEntity);
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            }
    }

}
