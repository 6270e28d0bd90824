/*
 * Shows one question and its answer, lets the viewer like or unlike it, and opens the editor.
 * onCreate reads the entity passed as a serializable extra, binds the views, fixes their styles,
 * wires the clicks, fills the views and sends a read-count request. Liking goes through clickLike,
 * whose ObsLike observer updates the entity's like map and redraws the counts. mIsRunLike is true
 * while a like request runs and blocks a second one. The marked $update$ method takes edits of the
 * same entry and redraws.
 */
package com.dy.rcp.module.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.grid.image.GridImageView;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.EditQaBodyEntity;
import com.dy.rcp.entity.independent.QaEntity;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityQaDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key under which getJumpIntent stores the entity and remoteData reads it back.
     */
    public static final String KEY_ENTITY = "qaEntity";
    private QaEntity mQaEntity;
    private TextView mTvHelper;
    private ImageView mImgHelper;
    private View mHelperLayout;
    /**
     * True between onBegin and onComplete of a like request; onClick ignores like taps while it is
     * set.
     */
    private boolean mIsRunLike;

    private FloatingActionButton mActionBt;
    private KxToolbar mToolbar;

    private View mQLayout;
    private View mALayout;
    private TextView mTvNumber;
    private TextView mTvTime;
    private TextView mTvQTitle;
    private TextView mTvATitle;
    private GridImageView mQGridView;
    private GridImageView mAGridView;
    private TextView mTvNotAnswer;
    private TextView mTvATag;
    private TextView mTvLook;
    private TextView mTvLike;


    /**
     * The entity goes in as a serializable extra, matching the getSerializableExtra call in
     * remoteData.
     */
    public static Intent getJumpIntent(Context context, QaEntity entity) {
        Intent intent = new Intent(context, ActivityQaDetail.class);
        intent.putExtra(KEY_ENTITY, entity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_qa_detail);

        // The entity must be read and the views bound before setData runs, because setData reads
        // the first and writes into the second.
        remoteData();
        initView();
        init();
        initListener();
        setData();
        // If no entity was passed, the read-count request is still sent, with an empty id.
        addReadCount();
    }

    private void remoteData() {
        mQaEntity = (QaEntity) getIntent().getSerializableExtra(KEY_ENTITY);
    }

    private void initView() {
        mTvHelper = (TextView) findViewById(R.id.tvHelper);
        mImgHelper = (ImageView) findViewById(R.id.imgHelper);
        mHelperLayout = findViewById(R.id.helperLayout);

        mActionBt = (FloatingActionButton) findViewById(R.id.actionButton);
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);

        mQLayout = findViewById(R.id.qLayout);
        mALayout = findViewById(R.id.aLayout);

        mTvNumber = (TextView) findViewById(R.id.tvNum);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        // The question and answer blocks reuse the same sub-layout, so their title, grid and tag
        // views are looked up inside each container rather than from the activity.
        mTvQTitle = (TextView) mQLayout.findViewById(R.id.tvTitle);
        mTvATitle = (TextView) mALayout.findViewById(R.id.tvTitle);

        mQGridView = (GridImageView) mQLayout.findViewById(R.id.gridImage);
        mAGridView = (GridImageView) mALayout.findViewById(R.id.gridImage);

        mTvNotAnswer = (TextView) findViewById(R.id.tvNotAnswer);
        mTvATag = (TextView) mALayout.findViewById(R.id.tvTag);

        mTvLook = (TextView) findViewById(R.id.tvLook);
        mTvLike = (TextView) findViewById(R.id.tvLike);
    }

    private void init() {
        // The title line limit is lifted so the full text shows, and the answer's tag is restyled
        // as a grey "A" in a normal typeface to set it apart from the question.
        mTvQTitle.setMaxLines(Integer.MAX_VALUE);
        mTvATitle.setMaxLines(Integer.MAX_VALUE);
        mTvATag.setBackgroundResource(R.drawable.rcp_shape_qa_grey_tag);
        mTvATag.setTextColor(getResources().getColor(R.color.kx_font_one));
        mTvATag.setText("A");
        mTvATitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        mHelperLayout.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        mActionBt.setOnClickListener(this);
        mHelperLayout.setOnClickListener(this);
    }

    /**
     * Without an entity or attrs the views keep their layout defaults. A null question shows
     * number 0 and is treated as having no answer.
     */
    private void setData() {
        if (mQaEntity == null) return;
        if (mQaEntity.getAttrs() == null) return;

        QaEntity.AttrsBean.QuestionBean question = mQaEntity.getAttrs().getQuestion();
        QaEntity.AttrsBean.QuestionBean.ContentBean answerEntity = question == null ? null : question.getAnswer();

        long time = mQaEntity.getTime();
        int num = question == null ? 0 : question.getNum();

        // The entity time is passed to Date as epoch milliseconds and shown as a date only.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String sTime = format.format(new Date(time));

        setPopularity();
        mTvTime.setText(sTime);
        mTvNumber.setText("问答编号：" + num);

        setQData(question);
        setAData(answerEntity);
    }

    /**
     * Writes the read and like counts, then picks the like style from the current user's entry in
     * the like map. When the map is null the style is left unchanged.
     */
    private void setPopularity(){
        if (mQaEntity == null) return;
        if (mQaEntity.getAttrs() == null) return;
        if (mQaEntity.getAttrs().getQuestion() == null) return;

        QaEntity.AttrsBean.QuestionBean question = mQaEntity.getAttrs().getQuestion();

        int likeCount = question.getLikeCount();
        int readCount = question.getReadcount();

        mTvLook.setText("" + readCount);
        mTvLike.setText("" + likeCount);

        Map<String, Integer> likeMap = question.getLikeMap();
        if (likeMap != null) {
            // A missing user id looks up the "" key. For example, with map {"u1": 2} and uid u1
            // the count is 2, so the liked style is used; with uid u2 the entry is null, becomes
            // 0, and the unliked style is used.
            Integer like = likeMap.get(Dysso.getUid() == null ? "" : Dysso.getUid());
            like = like == null ? 0 : like;
            if (like > 0) {
                setLikeStyle();
            } else {
                setUnLikeStyle();
            }
        }
    }

    private void addReadCount() {
        // Sent without an observer, so its result is ignored.
        HttpDataGet httpDataGet = RcpApiService.getApi().incReadCount(mQaEntity != null ? mQaEntity.get_id() : "");
        httpDataGet.execute();
    }

    /**
     * Hides the answer block and shows the no-answer text when there is no answer or it has
     * neither text nor images; otherwise the text and the image grid are each shown only when
     * non-empty.
     */
    private void setAData(QaEntity.AttrsBean.QuestionBean.ContentBean answerEntity) {
        if (answerEntity == null) {
            mALayout.setVisibility(View.GONE);
            mTvNotAnswer.setVisibility(View.VISIBLE);
        } else {
            String aText = answerEntity.getText();
            List<String> aImgs = answerEntity.getImgs();

            if (TextUtils.isEmpty(aText) && (aImgs == null || aImgs.isEmpty())) {
                mALayout.setVisibility(View.GONE);
                mTvNotAnswer.setVisibility(View.VISIBLE);
            } else {
                mALayout.setVisibility(View.VISIBLE);
                mTvNotAnswer.setVisibility(View.GONE);

                if (TextUtils.isEmpty(aText)) {
                    mTvATitle.setVisibility(View.GONE);
                } else {
                    mTvATitle.setVisibility(View.VISIBLE);
                    mTvATitle.setText(aText);
                }

                if (aImgs == null || aImgs.isEmpty()) {
                    mAGridView.setVisibility(View.GONE);
                } else {
                    mAGridView.setVisibility(View.VISIBLE);
                    mAGridView.setDataIds(aImgs);
                }
            }
        }
    }

    /**
     * If the question or its content is null, the question views are left as they are.
     */
    private void setQData(QaEntity.AttrsBean.QuestionBean question) {
        if (question == null) return;
        QaEntity.AttrsBean.QuestionBean.ContentBean contentEntity = question.getContent();
        if (contentEntity != null) {
            String qText = contentEntity.getText();
            List<String> qImgs = contentEntity.getImgs();


            if (TextUtils.isEmpty(qText)) {
                mTvQTitle.setVisibility(View.GONE);
            } else {
                mTvQTitle.setVisibility(View.VISIBLE);
                mTvQTitle.setText(qText);
            }

            if (qImgs == null || qImgs.isEmpty()) {
                mQGridView.setVisibility(View.GONE);
            } else {
                mQGridView.setDataIds(qImgs);
                mQGridView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Edits are applied only when both ids are present and equal. Missing attrs, question, content
     * and owner objects are created first so the setters below have objects to write into, then
     * the content and answer are replaced and setData redraws the screen.
     */
    @Mark("qa_update_2018.3.9")
    public void $update$(EditQaBodyEntity editQaEntity) {
        if (mQaEntity.get_id() == null || editQaEntity.getId() == null) {
            return;
        }

        if (mQaEntity.get_id().equals(editQaEntity.getId())) {
            if (mQaEntity.getAttrs() == null) {
                mQaEntity.setAttrs(new QaEntity.AttrsBean());
            }
            if (mQaEntity.getAttrs().getQuestion() == null) {
                mQaEntity.getAttrs().setQuestion(new QaEntity.AttrsBean.QuestionBean());
            }
            if (mQaEntity.getAttrs().getQuestion().getContent() == null) {
                mQaEntity.getAttrs().getQuestion().setContent(new QaEntity.AttrsBean.QuestionBean.ContentBean());
            }
            if (mQaEntity.getAttrs().getOwner() == null) {
                mQaEntity.getAttrs().setOwner(new QaEntity.AttrsBean.OwnerBean());
            }


            mQaEntity.getAttrs().getQuestion().setContent(editQaEntity.getContent());
            mQaEntity.getAttrs().getQuestion().setAnswer(editQaEntity.getAnswer());
            setData();
        }
    }

    @Override
    public void onClick(View v) {
        // The action button opens the editor with the current entity; the helper layout toggles
        // the like unless a like request is already running.
        int id = v.getId();
        if (id == R.id.actionButton) {
            startActivity(ActivityQaEdit.getJumpIntent(ActivityQaDetail.this, mQaEntity));

        } else if (id == R.id.helperLayout) {
            if (!mIsRunLike) {
                clickLike();
            }

        }
    }

    private void clickLike() {
        // The user counts as having liked only when their entry in the like map is 1 or more. A
        // liked question sends "0" to unlike; otherwise "1" is sent, along with the entity's oid,
        // the type "course" and its tid. For example, an entry of 2 gives isLike true, sends "0",
        // and the observer is given false as the new state.
        boolean isLike = false;
        if (mQaEntity != null && mQaEntity.getAttrs() != null && mQaEntity.getAttrs().getQuestion() != null) {
            Map<String, Integer> like = mQaEntity.getAttrs().getQuestion().getLikeMap();
            if (like == null) {
                isLike = false;
            } else {
                Integer uidLike = like.get(Dysso.getUid() == null ? "" : Dysso.getUid());
                if (uidLike == null || uidLike < 1) {
                    isLike = false;
                } else {
                    isLike = true;
                }
            }
        }

        HttpDataGet<CommonBean> httpData = RcpApiService.getApi().likeQa(Dysso.getToken(),
                isLike ? "0" : "1",
                mQaEntity == null ? "" : mQaEntity.getOid(),
                "course",
                mQaEntity == null ? "" : mQaEntity.getTid());

        // The observer is attached before execute, so it is in place when the request starts.
        httpData.register(new ObsLike(!isLike));
        httpData.execute();
    }

    private void setUnLikeStyle() {
        mTvHelper.setTextColor(getResources().getColor(R.color.kx_font_two));
        mImgHelper.setImageResource(R.drawable.rcp_img_like_normal);
    }

    private void setLikeStyle() {
        mTvHelper.setTextColor(getResources().getColor(R.color.rcp_qa_like));
        mImgHelper.setImageResource(R.drawable.rcp_img_like_true);
    }

    /**
     * Holds the like state the request is setting, so onNext knows whether to add or remove the
     * current user's like.
     */
    class ObsLike extends ObserverAdapter<CommonBean> {
        private boolean mIsLike;

        public ObsLike(boolean like) {
            mIsLike = like;
        }

        @Override
        public void onBegin() {
            super.onBegin();
            mIsRunLike = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mIsRunLike = false;
        }

        @Override
        public void onNext(CommonBean o) {
            super.onNext(o);
            // A null like map is replaced with an empty one before the entity adds or removes the
            // current user's like.
            if (mQaEntity != null && mQaEntity.getAttrs() != null && mQaEntity.getAttrs().getQuestion() != null) {
                if (mQaEntity.getAttrs().getQuestion().getLikeMap() == null) {
                    mQaEntity.getAttrs().getQuestion().setLikeMap(new HashMap<String, Integer>());
                }

                QaEntity.AttrsBean.QuestionBean qus = mQaEntity.getAttrs().getQuestion();
                if (mIsLike) {
                    qus.addCurrentUidLike();
                } else {
                    qus.unCurrentUidLike();
                }
            }
            // Redraws the counts and the like style from the updated map. The mark call then
            // passes the new state and the entity id to whatever handles that mark.
            setPopularity();

            HandleMsg.handleMark("qa_like_2018.3.9", mIsLike, mQaEntity == null ? "" : mQaEntity.get_id());
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Shows the fixed like-error text followed by the message passed to onError.
            CToastUtil.toastShort(ActivityQaDetail.this, getResources().getString(R.string.rcp_like_error) + " " + msg);
        }
    }
}
