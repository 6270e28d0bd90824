/*
 * Builds the answer and analysis panel shown under a question. setDatas stores the question and
 * its state, and setEveryTypeData then picks a builder by question type: choice (single, judge,
 * multi), fill-in-the-blank (e_fill) or short text (e_text). Each builder reads the user's entry
 * from the static Paper.submitAnswerMap, keyed by question id. When status is
 * Paper.STATUS_PUBLISHED, the builder first adds a right, wrong or not-answered label and an
 * earned/total score, coloured green or red. Image tags in HTML text send taps to onHtmlClick,
 * which opens a photo viewer.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dy.ebssdk.R;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.util.FileTools;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.utils.CTagHandler;
import com.dy.sdk.view.CTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The child views stay empty until setDatas is called after construction.
 */
public class QuestionExplainView extends LinearLayout implements CTagHandler.OnHtmlTagClickListener{

    private CTextView ctv_question_answer;
    private CTextView ctv_question_explain;
    private LinearLayout lin_explain_another;
    private CTextView ctv_quesiton_explain_another;

    private View rootView;
    private Context context;

    /**
     * Only Paper.STATUS_PUBLISHED adds the verdict, score and user-answer lines; any other status
     * shows just the correct answer.
     */
    private int status;
    private String questionType;
    private int number;
    private QuestionInfo questionInfo;

    private static String QUESTION_PAPER_EXPLAIN = "试卷解析";
    private final String NEWLINE = "\n";
    private final String BR = "<br/>";
    private final String LINE = "  |  ";
    private final String DIVIDER = "/";
    private final String FEN = "分";

    private final String ANSWER_RIGHT = "回答正确";
    private final String ANSWER_ERROR = "回答错误";
    private final String ANSWER_NO_DO = "您未作答";

    private final String TRUE_ANSWER = "正确答案：";

    private String questionId;
    /**
     * Holds the text built by the last getXxxAnalyze call and is replaced on every setDatas call.
     */
    private CharSequence analyzeText;


    public QuestionExplainView(Context context) {
        this(context, null);
    }

    public QuestionExplainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionExplainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    private void initViews(){
        // Inflated without a parent, so the layout root's own params are not applied; the addView
        // below gives it full width and wrapped height.
        rootView = LayoutInflater.from(context).inflate(R.layout.ebs_view_explain_answer, null);
        ctv_question_answer = (CTextView) rootView.findViewById(R.id.ctv_question_answer);
        ctv_question_explain = (CTextView) rootView.findViewById(R.id.ctv_question_explain);

        lin_explain_another = (LinearLayout) rootView.findViewById(R.id.lin_explain_another);
        ctv_quesiton_explain_another = (CTextView) rootView.findViewById(R.id.ctv_quesiton_explain_another);

        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * questionInfo and its getC() must not be null, because setEveryTypeData reads both before its
     * try block.
     */
    public void setDatas(int status, String questionType, int number, QuestionInfo questionInfo){
        this.status = status;
        this.questionType = questionType;
        this.number = number;
        this.questionInfo = questionInfo;

        setEveryTypeData();

    }

    private void setEveryTypeData(){
        questionId = questionInfo.getI();
        Object rightAnswer = questionInfo.getC().getAnswers();
        Object userAnswer = null;
        // When the id is absent, userAnswer stays null and each builder reports the question as
        // not answered.
        if(Paper.submitAnswerMap.containsKey(questionId)){
            userAnswer = Paper.submitAnswerMap.get(questionId).get("answer");
        }
        String explain = null;
        // With no stored answers, only the explanation view gets a placeholder, and the answer
        // view and extra analysis are left as they were.
        if(rightAnswer == null){
            ctv_question_explain.setText("没有答案");
        }else{
            try{
                // A null questionType throws inside the try and is only logged; an unknown type
                // leaves ctv_question_answer unchanged.
                if(questionType.equals("single")
                        || questionType.equals("judge")
                        || questionType.equals("multi")){
                    analyzeText = getSelectAnswerAnalyze(rightAnswer, userAnswer);
                    ctv_question_answer.setText(analyzeText);
                }else if(questionType.equals("e_fill")){
                    analyzeText = getFillBlankAnalyze(rightAnswer, userAnswer);
                    ctv_question_answer.setText(analyzeText);
                }else if(questionType.equals("e_text")){
                    List<String> photoList = null;
                    analyzeText = getShortAnswerAnalyze(rightAnswer, userAnswer, photoList);
                    // The e_text text uses BR tags and is rendered as HTML, so images in it become
                    // tappable through this listener.
                    ctv_question_answer.setTextHtml(context, analyzeText.toString(), CTextView.TAG_IMG, CTextView.TYPE_NET, this);
                }
            }catch (Exception e){
                e.printStackTrace();
                FileTools.saveExceptionToLocal(e);
            }
            // 解析
            ctv_question_explain.setTextHtml(context, explain, CTextView.TAG_IMG, CTextView.TYPE_NET, this);

            // Extra analysis stored under the analyze key makes lin_explain_another visible;
            // otherwise its visibility is not changed here.
            if(Paper.submitAnswerMap.containsKey(questionId)
                    && Paper.submitAnswerMap.get(questionId).containsKey("analyze")){
                String analyze = (String) Paper.submitAnswerMap.get(questionId).get("analyze");
                lin_explain_another.setVisibility(View.VISIBLE);
                ctv_quesiton_explain_another.setTextHtml(context, analyze, CTextView.TAG_IMG, CTextView.TYPE_NET, this);
            }

        }
    }

    // 处理选择题目答案解析
    private CharSequence getSelectAnswerAnalyze(Object rightAnswer, Object userAnswer){
        // Example: published status with user answer [1] and right answer [1] worth 2 gives the
        // right label, the separator, 2/2 with the unit, a newline, the correct-answer prefix with
        // B, a newline, and the user prefix with B in green.
        SpannableStringBuilder analyze = new SpannableStringBuilder();
        CharSequence s;
        boolean isUserTrue = false;
        double score = 0;
        if(status == Paper.STATUS_PUBLISHED){
            // 已做完题目
            if(userAnswer == null){
                s = getErrorWithColor(ANSWER_NO_DO);
                analyze.append(s);
            }else{
                // Always checked as e_sel, whichever choice type this is; score stays 0 unless the
                // answer is judged right.
                isUserTrue = Paper.isUserAnswerRight("e_sel", userAnswer, rightAnswer);
                if(isUserTrue){
                    s = getTrueWithColor(ANSWER_RIGHT);
                    analyze.append(s);
                    if(questionInfo.getC() != null && questionInfo.getC().getScore() != null){
                        score = questionInfo.getC().getScore();
                    }
                }else{
                    s = getErrorWithColor(ANSWER_ERROR);
                    analyze.append(s);
                }

            }

            // Writes the earned score over the total score; both are 0 when the content has no
            // score.
            analyze.append(LINE).append(Paper.getDoubleOrIntNumber(score)).append(DIVIDER);
            double totleScore = 0;
            if(questionInfo.getC() != null && questionInfo.getC().getScore() != null){
                totleScore = questionInfo.getC().getScore();
            }
            analyze.append(Paper.getDoubleOrIntNumber(totleScore)).append(FEN);
            analyze.append(NEWLINE);

        }

        analyze.append(TRUE_ANSWER);
        // rightAnswer must be a List<Integer> of option indexes; any other type throws
        // ClassCastException, which setEveryTypeData catches.
        s = getTrueWithColor(translateSelectAnswer((List<Integer>) rightAnswer));
        analyze.append(s);

        if(status == Paper.STATUS_PUBLISHED){
            if(userAnswer != null){
                analyze.append(NEWLINE);
                analyze.append("您的答案：");
                // Reuses the verdict from above, so the user's letters are green when right and
                // red when wrong.
                if(isUserTrue){
                    s = getTrueWithColor(translateSelectAnswer((List<Integer>) userAnswer));
                    analyze.append(s);
                }else{
                    s = getErrorWithColor(translateSelectAnswer((List<Integer>) userAnswer));
                    analyze.append(s);
                }

            }
        }

        return analyze;
    }

    // 处理填空题目答案解析
    private CharSequence getFillBlankAnalyze(Object rightAnswers, Object userAnswers){
        // rightAnswers holds one list of accepted strings per blank; userAnswers holds one string
        // per blank in the same order.
        List<List<String>> rightAnswer = ((List<List<String>>)rightAnswers);
        List<String> userAnswer = ((List<String>)userAnswers);
        SpannableStringBuilder analyze = new SpannableStringBuilder();
        CharSequence s;
        double score = 0;
        double totleScore = 0;
        if(status == Paper.STATUS_PUBLISHED){
            if(questionInfo.getC() != null && questionInfo.getC().getScore() != null){
                totleScore = questionInfo.getC().getScore();
            }
            // Each blank is worth an equal share: a total of 6 over 3 blanks gives 2 per blank.
            double perScore = totleScore/((List<List<String>>)rightAnswers).size();
            if(userAnswer == null){
                s = getErrorWithColor(ANSWER_NO_DO);
                analyze.append(s);
                analyze.append(LINE);
            }else{
                // num is the count of correctly filled blanks, as returned by
                // Paper.isFillUserAnswerRight.
                int num = Paper.isFillUserAnswerRight("e_fill", userAnswer, rightAnswer);
                if(num == 0){
                    score = 0;
                    s = getErrorWithColor(ANSWER_ERROR);
                    analyze.append(s);
                    analyze.append(LINE);
                }else if(num == rightAnswer.size()){
                    score = totleScore;
                    s = getTrueWithColor(ANSWER_RIGHT);
                    analyze.append(s);
                    analyze.append(LINE);
                }else{
                    // A partly right answer writes no label and no separator, only the score: 2 of
                    // 3 blanks at 2 each shows 4/6.
                    score = num * perScore;
                }
            }

            analyze.append(Paper.getDoubleOrIntNumber(score)).append(DIVIDER);
            analyze.append(Paper.getDoubleOrIntNumber(totleScore)).append(FEN);

            analyze.append(NEWLINE);
        }

        analyze.append(TRUE_ANSWER);
        analyze.append(NEWLINE);
        // Lists each blank's accepted answers, numbered from 1: blank 0 with ["x","y"] becomes
        // "(1) x/y".
        for(int i = 0; i < rightAnswer.size(); i++){
            String s1 = "(" + (i+1) + ") ";
            s = getTrueWithColor(s1);
            analyze.append(s);

            s = getTrueWithColor(translateFillBlankAnswer(rightAnswer.get(i)));
            analyze.append(s)
                    .append(NEWLINE);
        }

        return analyze;
    }

    // 处理简答题目答案解析
    private CharSequence getShortAnswerAnalyze(Object rightAnswer, Object userAnswer, List<String> photoList){
        // Uses BR instead of NEWLINE because the caller renders this text as HTML, which collapses
        // plain line breaks.
        SpannableStringBuilder analyze = new SpannableStringBuilder();
        CharSequence s;
        double score = 0;
        if(status == Paper.STATUS_PUBLISHED){
            double totleScore = 0;
            if(questionInfo.getC() != null && questionInfo.getC().getScore() != null){
                totleScore = questionInfo.getC().getScore();
            }
            // The not-answered label needs both an empty text answer and no photos; an empty
            // answer that has photos writes no label.
            if(userAnswer == null || "".equals(userAnswer)){
                if(photoList == null || photoList.size() < 1){
                    s = getErrorWithColor(ANSWER_NO_DO);
                    analyze.append(s);
                    analyze.append(LINE);
                }
            }
            if(Paper.submitAnswerMap.containsKey(questionId)
                    && Paper.submitAnswerMap.get(questionId).containsKey("score")){
                // Short answers are scored outside this view; the stored value is unboxed to
                // double, so it must be a Double, and an Integer would throw ClassCastException.
                score = (double) Paper.submitAnswerMap.get(questionId).get("score");
            }
            analyze.append(Paper.getDoubleOrIntNumber(score)).append(DIVIDER);
            analyze.append(Paper.getDoubleOrIntNumber(totleScore)).append(FEN);

            analyze.append(BR);
        }

        analyze.append("参考答案：");
        analyze.append(BR);
        // The reference answer is shown through toString, whatever its object type is.
        s = getTrueWithColor(rightAnswer.toString());
        analyze.append(s);

        return analyze;
    }

    /**
     * Colours the whole string with the green resource colour; SPAN_INCLUSIVE_EXCLUSIVE means text
     * inserted at the start takes the colour and text appended at the end does not.
     */
    private CharSequence getTrueWithColor(String s){
        int length = s.length();
        int color = getResources().getColor(R.color.custom_green);
        SpannableString spanString = new SpannableString(s);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spanString.setSpan(span, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Same as getTrueWithColor but uses the red resource colour, for wrong and missing answers.
     */
    private CharSequence getErrorWithColor(String s){
        int length = s.length();
        int color = getResources().getColor(R.color.custom_red);
        SpannableString spanString = new SpannableString(s);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spanString.setSpan(span, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }


    /**
     * Turns option indexes into letters, sorted so that selection order does not matter: [2, 0]
     * becomes "AC". Collections.sort reorders the caller's list in place. A null or empty list
     * gives "".
     */
    private String translateSelectAnswer(List<Integer> list){
        String s = "";
        if(list != null && list.size() >= 1){
            Collections.sort(list);
            for(int i = 0; i < list.size(); i++){
                // 65对应A
                char c = (char) (list.get(i) + 65);
                s = s + c;
            }
        }
        return s;
    }

    // 处理填空题的字符串
    private String translateFillBlankAnswer(List<String> list){
        // Joins a blank's accepted answers with "/" and adds no trailing one: ["a","b","c"] gives
        // "a/b/c", and a null or empty list gives "".
        String s = "";
        if(list != null && list.size() >= 1){
            for(int i = 0; i < list.size(); i++){
                s = s + list.get(i);
                if((i+1) < list.size()){
                    s = s + DIVIDER;
                }

            }
        }
        return s;
    }

    /**
     * Opens the photo viewer at the tapped image, passing every image url of that text and the
     * tapped one's position.
     */
    @Override
    public void onHtmlClick(String url, ArrayList<String> urls, int position) {
        Intent photoView_intent = CPhotoViewActivity.getIntent(context, urls, position, QUESTION_PAPER_EXPLAIN);
        context.startActivity(photoView_intent);
    }
}
