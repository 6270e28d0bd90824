/*
 * Collects a rating of one live session and posts it. onCreate closes the screen if no live id was
 * passed; otherwise it wires up the submit button. onClick maps the checked radio button to a
 * score, applies the content rules, builds an AppraiseBodyEntity and sends it through
 * RcpApiService. The button is disabled while the request runs. On success the screen returns
 * RESULT_OK and finishes; on error a toast shows the server message.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.AppraiseBodyEntity;
import com.dy.rcp.entity.PublishCommentEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价一场直播：满意/一般/不满意三选一，可写评价内容（不满意时必须写），
 * 与课程评价（CourseAppraiseDialog）一样的评价体，类型为"live"，对象为直播id
 */
public class DirectAppraiseActivity extends BaseActivity implements View.OnClickListener {
    private static final String VALUE_LIVE_ID = "liveId";
    private static final String VALUE_SUBJECT_NAME = "subjectName";
    private static final String APPRAISE_TYPE = "live";

    /**
     * onClick maps the like, so and on radio buttons to 1, 2 and 3. Only 3 requires written
     * content.
     */
    private static final int APPRAISE_SCORES_LIKE = 1;
    private static final int APPRAISE_SCORES_SO = 2;
    private static final int APPRAISE_SCORES_ON = 3;

    private String mLiveId;
    private RadioGroup mRgScore;
    private EditText mEtContent;
    private Button mBtSubmit;

    /**
     * @param liveId      直播id
     * @param subjectName 直播主题，作标题
     */
    public static Intent getJumpIntent(String liveId, Context context, String subjectName) {
        Intent intent = new Intent(context, DirectAppraiseActivity.class);
        intent.putExtra(VALUE_LIVE_ID, liveId);
        intent.putExtra(VALUE_SUBJECT_NAME, subjectName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLiveId = getIntent().getStringExtra(VALUE_LIVE_ID);
        if (TextUtils.isEmpty(mLiveId)) {
            finish();
            return;
        }
        setContentView(R.layout.rcpui_activity_direct_appraise);
        String subject = getIntent().getStringExtra(VALUE_SUBJECT_NAME);
        ((KxToolbar) findViewById(R.id.toolbar)).setTitle(TextUtils.isEmpty(subject) ? "直播评价" : subject);
        mRgScore = (RadioGroup) findViewById(R.id.rcpui_rg_score);
        mEtContent = (EditText) findViewById(R.id.rcpui_et_appraise);
        mBtSubmit = (Button) findViewById(R.id.rcpui_bt_submit);
        mBtSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getCheckedRadioButtonId returns -1 when nothing is checked. That falls to the last
        // branch, which asks the user to choose.
        int checkedId = mRgScore.getCheckedRadioButtonId();
        int score;
        if (checkedId == R.id.rcpui_rb_like) {
            score = APPRAISE_SCORES_LIKE;
        } else if (checkedId == R.id.rcpui_rb_so) {
            score = APPRAISE_SCORES_SO;
        } else if (checkedId == R.id.rcpui_rb_on) {
            score = APPRAISE_SCORES_ON;
        } else {
            CToastUtil.toastShort(this, "请选择评价");
            return;
        }
        // The text is trimmed, so content made only of spaces counts as empty. With score 3 it is
        // refused; with other scores no contents list is sent.
        String content = mEtContent.getText().toString().trim();
        if (score == APPRAISE_SCORES_ON && TextUtils.isEmpty(content)) {
            CToastUtil.toastShort(this, "写出你对这场直播不满意的地方吧！");
            return;
        }
        AppraiseBodyEntity body = new AppraiseBodyEntity();
        body.setScores(new AppraiseBodyEntity.ScoresBean(score));
        if (!TextUtils.isEmpty(content)) {
            AppraiseBodyEntity.ContentsBean contentsBean = new AppraiseBodyEntity.ContentsBean();
            contentsBean.setText(content);
            List<AppraiseBodyEntity.ContentsBean> contents = new ArrayList<>();
            contents.add(contentsBean);
            body.setContents(contents);
        }
        body.setType(APPRAISE_TYPE);
        body.setTarget(mLiveId);
        body.setAppTimes(1);

        // The "live" type goes both in the body and as the call's own argument. Nothing is sent
        // until execute below, which runs after the observer is registered.
        HttpDataGet<PublishCommentEntity> dataGet = RcpApiService.getApi().publishCourseComment(Dysso.getToken(), body, APPRAISE_TYPE);
        dataGet.register(new ObserverAdapter<PublishCommentEntity>() {
            @Override
            public void onBegin() {
                super.onBegin();
                // Disabling the button keeps a second tap from posting the appraisal twice while a
                // request is running. onComplete turns it back on.
                mBtSubmit.setEnabled(false);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                mBtSubmit.setEnabled(true);
            }

            @Override
            public void onNext(PublishCommentEntity publishCommentEntity) {
                super.onNext(publishCommentEntity);
                CToastUtil.toastShort(DirectAppraiseActivity.this, "评价成功");
                setResult(RESULT_OK);
                // RESULT_OK tells the screen that opened this one that an appraisal was posted.
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // The screen stays open, keeping the chosen rating and the text.
                CToastUtil.toastShort(DirectAppraiseActivity.this, "评价失败 " + msg);
            }
        });
        dataGet.execute();
    }
}
