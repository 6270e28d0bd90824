/*
 * Hosts one question page. It reads the question, its local record and a question count from a
 * Bundle, works out the question type, and passes them with a display status to the
 * QuestionBaseView in its layout. The view is inflated and filled only on the first onCreateView.
 * setBundleDatas refills the same view and needs that first inflation, because initViews looks up
 * qbaseView inside rootView. Resume goes to the view from onResume, pause from onDestroyView, and
 * destroy only through clearWebViews.
 */
package com.dy.ebssdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.ebssdk.R;
import com.dy.ebssdk.doQuestion.nativeJs.INativeJsCall;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.Question;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.view.QuestionBaseView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionFragment2 extends Fragment {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private static final String TAG = "QuestionFragment--";
    /**
     * Bundle keys read by initData; QUESTION_COUNT defaults to 0 when absent.
     */
    public static final String QUESTION_INFO = "questionInfo";
    public static final String QUESTION_DATA = "questionData";
    public static final String QUESTION_COUNT = "questionCount";

    private QuestionInfo questionInfo;//问题完整数据
    private Question questionLocalData;
    private int questionCount;
    private View rootView;
    private QuestionBaseView qbaseView;
    private String questionType;//父问题类型

    public INativeJsCall getINativeJsCall() {
        return qbaseView.getiNativeJsCall();
    }

    public String getQuestionId() {
        return qbaseView.getQuestionId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Data and views are set up only when the root is first inflated; later calls just
        // reattach the same root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ebs_fragment_do_question, null);
            Bundle bundle = getArguments();
            initData(bundle);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Reloads data into the existing view; rootView must already be inflated, or initViews has
     * nothing to search.
     */
    public void setBundleDatas(Bundle bundleDatas) {
        initData(bundleDatas);
        initViews();
    }

    private void initData(Bundle bundle) {
        questionInfo = (QuestionInfo) bundle.getSerializable(QUESTION_INFO);
        questionLocalData = (Question) bundle.getSerializable(QUESTION_DATA);
        questionCount = bundle.getInt(QUESTION_COUNT, 0);
        // The type of the nested C part wins when it exists and has a type; otherwise the
        // question's own type is used.
        if (questionInfo.getC() != null && questionInfo.getC().getT() != null) {
            questionType = questionInfo.getC().getT();
        } else {
            questionType = questionInfo.getT();
        }
        logger.info("{}questionType is {}", TAG, questionType);
    }


    private void initViews() {
        // The view is looked up once and reused by every later setBundleDatas call.
        if (qbaseView == null) {
            qbaseView = rootView
                    .findViewById(R.id.question_web_contentview);
        }
        initEveryTypeView();
    }


    private void initEveryTypeView() {
        // The status is read from Paper.CURRENT_STATUS each time, so the view shows the paper
        // status at the moment its data is set.
        int qStatus = Paper.getShowQuestionStatus(Paper.CURRENT_STATUS);
        qbaseView.setDatas(qStatus, questionType
                , questionLocalData.getQuestionNumber(), questionInfo, questionCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        qbaseView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void clearWebViews() {
        qbaseView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web content is paused when the fragment's view goes away, but destroyed only when
        // clearWebViews is called.
        qbaseView.onPause();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
    }

}
