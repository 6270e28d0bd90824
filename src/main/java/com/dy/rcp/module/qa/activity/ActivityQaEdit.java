package com.dy.rcp.module.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.api.RcpMarkList;
import com.dy.rcp.entity.EditQaBodyEntity;
import com.dy.rcp.entity.independent.QaEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;

/**
 * 修改问答：编辑问题和回答的文字（图片保持不变），只提交改动过的部分，保存后以
 * RcpMarkList.MARK_QA_UPDATE通知问答详情和问答列表
 */
public class ActivityQaEdit extends BaseActivity implements View.OnClickListener {
    public static final String KEY_ENTITY = "qaEntity";

    private QaEntity mQaEntity;
    private EditText mEtQuestion;
    private EditText mEtAnswer;
    private Button mBtSave;

    public static Intent getJumpIntent(Context context, QaEntity entity) {
        Intent intent = new Intent(context, ActivityQaEdit.class);
        intent.putExtra(KEY_ENTITY, entity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQaEntity = (QaEntity) getIntent().getSerializableExtra(KEY_ENTITY);
        if (mQaEntity == null || mQaEntity.get_id() == null) {
            finish();
            return;
        }
        setContentView(R.layout.rcpui_activity_qa_edit);
        mEtQuestion = (EditText) findViewById(R.id.rcpui_et_question);
        mEtAnswer = (EditText) findViewById(R.id.rcpui_et_answer);
        mBtSave = (Button) findViewById(R.id.rcpui_bt_save);
        mBtSave.setOnClickListener(this);

        QaEntity.AttrsBean.QuestionBean question = mQaEntity.getAttrs() == null ? null : mQaEntity.getAttrs().getQuestion();
        if (question != null) {
            if (question.getContent() != null) {
                mEtQuestion.setText(question.getContent().getText());
            }
            if (question.getAnswer() != null) {
                mEtAnswer.setText(question.getAnswer().getText());
            }
        }
    }

    @Override
    public void onClick(View v) {
        String qText = mEtQuestion.getText().toString().trim();
        if (qText.isEmpty()) {
            CToastUtil.toastShort(this, "问题内容不能为空");
            return;
        }
        String aText = mEtAnswer.getText().toString().trim();
        QaEntity.AttrsBean.QuestionBean question = mQaEntity.getAttrs() == null ? null : mQaEntity.getAttrs().getQuestion();
        QaEntity.AttrsBean.QuestionBean.ContentBean oldContent = question == null ? null : question.getContent();
        QaEntity.AttrsBean.QuestionBean.ContentBean oldAnswer = question == null ? null : question.getAnswer();
        // 只发送改动过的部分（值为null的参数不发送）
        String contentParam = qText.equals(textOf(oldContent)) ? null : qText;
        String answerParam = aText.equals(textOf(oldAnswer)) ? null : aText;
        if (contentParam == null && answerParam == null) {
            finish();
            return;
        }
        // 通知详情和列表的内容：两部分都带上，图片保持原样
        final EditQaBodyEntity body = new EditQaBodyEntity();
        body.setId(mQaEntity.get_id());
        body.setContent(newContent(qText, oldContent));
        body.setAnswer(newContent(aText, oldAnswer));

        HttpDataGet<CommonBean> dataGet = RcpApiService.getApi().updateCourseQa(Dysso.getToken(), body.getId(),
                contentParam, answerParam);
        dataGet.register(new ObserverAdapter<CommonBean>() {
            @Override
            public void onBegin() {
                super.onBegin();
                mBtSave.setEnabled(false);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                mBtSave.setEnabled(true);
            }

            @Override
            public void onNext(CommonBean o) {
                super.onNext(o);
                CToastUtil.toastShort(ActivityQaEdit.this, "修改成功");
                HandleMsg.handleMark(RcpMarkList.MARK_QA_UPDATE, body);
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                CToastUtil.toastShort(ActivityQaEdit.this, "修改失败 " + msg);
            }
        });
        dataGet.execute();
    }

    private static String textOf(QaEntity.AttrsBean.QuestionBean.ContentBean content) {
        return content == null || content.getText() == null ? "" : content.getText().trim();
    }

    /**
     * 新文字，原有的图片保留
     */
    private QaEntity.AttrsBean.QuestionBean.ContentBean newContent(String text, QaEntity.AttrsBean.QuestionBean.ContentBean old) {
        QaEntity.AttrsBean.QuestionBean.ContentBean content = new QaEntity.AttrsBean.QuestionBean.ContentBean();
        content.setText(text);
        if (old != null) {
            content.setImgs(old.getImgs());
        }
        return content;
    }
}
