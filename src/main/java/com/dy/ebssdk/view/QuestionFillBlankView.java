/*
 * Shows a fill-in-the-blank question: its number, an HTML title with tappable images, a must-do
 * marker, and a list of blanks driven by QuestionBlankAdapter. setDatas copies the question's id,
 * title and accepted answers, and takes the user's answers from the static Paper.submitAnswerMap.
 * setQuestionDescData and setListData then push these into the views. The label above the list
 * depends on the status and on the current paper type.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.QuestionBlankAdapter;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.Tools;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.utils.CTagHandler;
import com.dy.sdk.view.CTextView;

import java.util.ArrayList;
import java.util.List;

public class QuestionFillBlankView extends LinearLayout implements CTagHandler.OnHtmlTagClickListener{

    private CTextView tv_fill_question_desc;
    private TextView tv_fill_question_number;
    private LinearLayout lin_blank_user_answer;
    private ListView lv_blank;

    private LinearLayout lin_blank_right_answer;
    private ListView lv_blank_answer;
    private TextView tv_blank_text;

    private TextView tv_must_do;

    private Context context;
    private int status;
    private String questionType;
    private int number;

    private String questionDesc;
    private List<List<String>> rightAnswers;
    /**
     * One entry per blank, in the same order as rightAnswers.
     */
    private List<String> userAnswers;

    private QuestionBlankAdapter fillListAdapter;
    private String questionId;
    private static String QUESTION_FILL_BLANK = "填空题";


    public QuestionFillBlankView(Context context) {
        this(context, null);
    }

    public QuestionFillBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionFillBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews(){
        // Inflated without a parent; the addView below sets full width and wrapped height.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ebs_view_fill_blank_question, null);
        initQuestionDescView(rootView);

        lin_blank_user_answer = (LinearLayout) rootView.findViewById(R.id.lin_blank_user_answer);
        tv_blank_text = (TextView) rootView.findViewById(R.id.tv_blank_text);
        lv_blank = (ListView) rootView.findViewById(R.id.lv_blank);

        lv_blank_answer = (ListView) rootView.findViewById(R.id.lv_blank_answer);
        lin_blank_right_answer = (LinearLayout) rootView.findViewById(R.id.lin_blank_right_answer);

        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void initQuestionDescView(View rootView){
        tv_must_do = (TextView) rootView.findViewById(R.id.tv_must_do_img);
        tv_fill_question_number = (TextView) rootView.findViewById(R.id.tv_question_number);
        tv_fill_question_desc = (CTextView) rootView.findViewById(R.id.tv_question_desc);
    }

    /**
     * Call after construction. The try lets the title and list still be set when the question is
     * malformed, but fields it fails to assign keep null or the previous question's values.
     */
    public void setDatas(int status, String questionType, int number, QuestionInfo questionInfo){
        this.status = status;
        this.questionType = questionType;
        this.number = number;
        try {
            questionDesc = questionInfo.getC().getTitle();
            questionId = questionInfo.getI();
            if(Paper.isShowMustDoImg(questionInfo)){
                tv_must_do.setVisibility(VISIBLE);
            }else{
                tv_must_do.setVisibility(GONE);
            }
            if(questionInfo.getC().getAnswers() != null){
                // The answers arrive as an untyped object, and Tools.object2List turns them into
                // one list of accepted strings per blank.
                rightAnswers = Tools.object2List(questionInfo.getC().getAnswers());
            }else{
                rightAnswers = new ArrayList<>();
            }
            if(Paper.submitAnswerMap.containsKey(questionId)){
                userAnswers = Tools.object2List(Paper.submitAnswerMap.get(questionId).get("answer"));
            }else{
                userAnswers = new ArrayList<>();
                // With no stored answer, one empty string is added per blank, so the adapter has a
                // slot for each one: three blanks give ["", "", ""].
                for(int i = 0; i < rightAnswers.size(); i++){
                    String s = "";
                    userAnswers.add(s);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FileTools.saveExceptionToLocal(e);
        }

        setQuestionDescData();
        setListData();
    }

    // 设置题目desc相关数据
    private void setQuestionDescData(){
        // Adding "" makes setText receive a string, not an int that would be read as a resource
        // id.
        tv_fill_question_number.setText(number + "");
        tv_fill_question_desc.setTextHtml(context, questionDesc, CTextView.TAG_IMG, CTextView.TYPE_NET, this);
    }

    @Override
    public void onHtmlClick(String url, ArrayList<String> urls, int position) {
        Intent photoView_intent = CPhotoViewActivity.getIntent(context, urls, position, QUESTION_FILL_BLANK);
        context.startActivity(photoView_intent);
    }

    private void setListData(){
        // Outside a doing-question status, the label introduces the user's answers and uses a
        // different string for questionnaires; while answering, it marks the input area.
        if(!Paper.isDoQuestionStatus(status)){
            if(Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE){
                tv_blank_text.setText(context.getString(R.string.ebs_user_answer_blank2));
            }else{
                tv_blank_text.setText(context.getString(R.string.ebs_user_answer_blank));
            }
        }else{
            tv_blank_text.setText(context.getString(R.string.ebs_do_question_area));
        }

        // The adapter keeps the question's id, type and lists, so each call builds it for the
        // question passed.
        fillListAdapter = new QuestionBlankAdapter(context, questionType, questionId, userAnswers, rightAnswers, false);

        fillListAdapter.notifyDataSetChanged();
        lv_blank.setAdapter(fillListAdapter);
        // Runs after setAdapter, so it works on the rows of the new adapter.
        Tools.setListViewHeightBasedOnChildren(lv_blank);
    }

}
