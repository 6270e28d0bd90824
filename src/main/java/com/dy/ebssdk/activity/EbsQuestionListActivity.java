/*
 * Shows one paper's questions as pages in a ViewPager and lets the user answer, review and submit
 * them. initData flattens the groups in Paper.allQuestionGroup into three index-aligned lists, and
 * adds an answer-card page when answering outside preview. Page changes drive the header and
 * footer through setTopBottomViewStatus and log the time spent on each page. Answers come either
 * from the question page's event (getEventBack) or from the native short-answer flow
 * (returnResult), are merged into Paper.submitAnswerMap and handed to UploadAnswer, whose
 * callbacks report file progress and submission. Most state lives in Paper's static fields, which
 * onSaveInstanceState saves and reLoadActivity restores.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.QuestionListAdapter;
import com.dy.ebssdk.doQuestion.AI_EventCall;
import com.dy.ebssdk.doQuestion.EventCall;
import com.dy.ebssdk.doQuestion.action.DoShortAnswer;
import com.dy.ebssdk.doQuestion.action.IDoShortCallback;
import com.dy.ebssdk.doQuestion.upload.IUploadAnswerCallback;
import com.dy.ebssdk.doQuestion.upload.UploadAnswer;
import com.dy.ebssdk.fragment.AnswerCardFragment;
import com.dy.ebssdk.fragment.QuestionFragment2;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.Question;
import com.dy.ebssdk.newBean.QuestionGroup;
import com.dy.ebssdk.newBean.QuestionGroupInfo;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.dy.ebssdk.util.CountDownTimerExam;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.Tools;
import com.dy.ebssdk.view.AnswerCardPopWindow;
import com.dy.ebssdk.view.viewPager.ViewPager;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as its own click handler, short-answer callback (returnResult, pauseAllMedia), upload
 * callback, and layout listener on main_choice_view, which is how the soft keyboard is detected.
 */
public class EbsQuestionListActivity extends EbsBaseFragmentActivity implements View.OnClickListener, IDoShortCallback, IUploadAnswerCallback, View.OnLayoutChangeListener {

    private TextView tv_question_type_name, tv_current_num, tv_question_num_count;
    private TextView tv_last_question, tv_next_question, tv_look_explain;
    private Chronometer chronometer_timer;
    private TextView tv_exam_remain_time;
    public ViewPager viewPagerQuestion;
    private LinearLayout lin_title_question_group;
    private LinearLayout lin_show_answer_card;
    private RelativeLayout rel_controller;
    private Button btn_do_shortAnswer;

    /**
     * startPosition comes from the intent; curPosition is updated by onPageSelected and is the
     * page that getCurFragment compares against the adapter count.
     */
    private int startPosition, curPosition;
    /**
     * Raw t of the current QuestionInfo page, or null on the answer card; onLayoutChange uses it
     * to decide whether the short-answer button comes back.
     */
    private String curQType;
    private QuestionPageChangeListener pageChangeListener;
    private DoShortAnswer doAnswerAction;
    private View main_choice_view;

    /**
     * keyHeight is a third of screenHeight and is the layout shrink that counts as a keyboard;
     * both are set only when answering outside preview.
     */
    protected int screenHeight, keyHeight;// 屏幕高度

    private AnswerCardPopWindow answerPopupWindow;
    private QuestionListAdapter questionListAdapter;
    /**
     * typeList, allItemList and questionList share indexes for question pages, and the first two
     * may hold one extra trailing answer-card entry, so any index below questionList.size() is a
     * question.
     */
    private List<String> typeList;
    private List<Object> allItemList;
    private List<Question> questionList;

    /**
     * Created only for exam papers with a positive remaining time, and cancelled in finish.
     */
    private CountDownTimerExam countDown = null;
    /**
     * Counts TRIM_MEMORY_COMPLETE signals since the last onResume.
     */
    private int lowMemCount = 0;
    /**
     * Last file upload path and progress, replayed to the page shown after each page change.
     */
    private String mCurUpFilePath;
    private float mCurUpFileProgress;
    /**
     * Set true by a normal onCreate and false in finish; while true, a newly created instance
     * takes the reload path and closes itself.
     */
    public static boolean isTopActivity = false;

    private static final String STARTPOSITION = "startPosition";
    private static final String REMAINTIME = "remainTime";
    private static final String CURRENTTIME = "currentTime";
    private final Logger L = LoggerFactory.getLogger(this.getClass());
    /**
     * currentTime is the answering start in epoch milliseconds and remainTime the exam time left
     * at that moment; initCountDown subtracts the elapsed time from remainTime, and a negative
     * remainTime means no countdown.
     */
    public static Intent getIntent(Activity activity, int startPosition, long remainTime, long currentTime) {
        Intent intent = new Intent(activity, EbsQuestionListActivity.class);
        intent.putExtra(STARTPOSITION, startPosition);
        intent.putExtra(REMAINTIME, remainTime);
        intent.putExtra(CURRENTTIME, currentTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_question_list);
        // The reload path skips all view setup, so fields such as the views, adapter and countdown
        // stay null for this instance.
        if (isReloadData()) {
            reLoadActivity(savedInstanceState);
        } else {
            isTopActivity = true;
            initView();
            initTitleBarView();
            initPaperTitleView();
            initData();
            initViewDatas();
            initCountDown(1000);
            initBottomViews();
            initDoAnswer();
            initViewPagerAdapter();
        }

    }

    /**
     * Restores Paper's statics from the keys written by onSaveInstanceState, so both key sets must
     * match exactly. backLast then finishes this instance, so the restored state serves only what
     * backLast opens. Without a saved bundle the activity simply closes.
     */
    private void reLoadActivity(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            Paper.CURRENT_STATUS = savedInstanceState.getInt("status");
            Paper.CURRENT_TYPE = savedInstanceState.getInt("type");
            Paper.PAPERID = savedInstanceState.getString("papgerId");
            Paper.PAPERNAME = savedInstanceState.getString("papgerName");
            Paper.EID = savedInstanceState.getString("eid");
            Paper.TID = savedInstanceState.getString("tid");
            Paper.IS_DEFAULT_GROUP = savedInstanceState.getBoolean("isDefaultGroup");
            Paper.isCanReDo = savedInstanceState.getBoolean("isCanRedo");
            Paper.allQuestionGroup = (QuestionGroup) savedInstanceState.getSerializable("allQuestionGroup");
            backLast();
        } else {
            finish();
        }
    }

    /**
     * True when another instance is already live or when there are no groups or items to show.
     */
    private boolean isReloadData() {
        return isTopActivity || Paper.allQuestionGroup == null || Paper.allQuestionGroup.getIteml() == null;
    }

    /**
     * Must run after initData, since the adapter shares the same lists rather than building its
     * own.
     */
    private void initViewPagerAdapter() {
        questionListAdapter = new QuestionListAdapter(this, viewPagerQuestion, allItemList, typeList, questionList);
        viewPagerQuestion.setAdapter(questionListAdapter);
        viewPagerQuestion.setCurrentItem(startPosition);
    }

    private void initTitleBarView() {
        ImageView iv_title_bar_back = (ImageView) this.findViewById(R.id.iv_include_title_bar_back);
        TextView tv_title_bar_paper_name = (TextView) this.findViewById(R.id.tv_include_title_bar_name);
        iv_title_bar_back.setOnClickListener(this);
        tv_title_bar_paper_name.setText(Paper.PAPERNAME);
    }

    private void initView() {
        main_choice_view = this.findViewById(R.id.main_choice_view);
        viewPagerQuestion = (ViewPager) this.findViewById(R.id.choiceViewPager);
        viewPagerQuestion.setNeedReUseCount(3);// 回收三个Fragment空间
        pageChangeListener = new QuestionPageChangeListener();
        viewPagerQuestion.addOnPageChangeListener(pageChangeListener);
    }

    private void initPaperTitleView() {
        lin_title_question_group = (LinearLayout) this.findViewById(R.id.lin_title_question_group);
        tv_question_type_name = (TextView) this.findViewById(R.id.tv_question_type_name);
        lin_show_answer_card = (LinearLayout) this.findViewById(R.id.lin_show_answer_card);
        tv_current_num = (TextView) this.findViewById(R.id.tv_current_num);
        tv_question_num_count = (TextView) this.findViewById(R.id.tv_question_num_count);
        tv_exam_remain_time = (TextView) this.findViewById(R.id.tv_exam_remain_time);
        chronometer_timer = (Chronometer) this.findViewById(R.id.chronometer_timer);
        // Non-exam answering counts up from zero on the chronometer, while exams show the
        // remaining-time text that initCountDown fills in; the last check hides both for
        // questionnaires or preview.
        if (Paper.isDoQuestionStatus(Paper.CURRENT_STATUS) && Paper.getCurrentType() != Paper.TYPE_EXAM) {
            chronometer_timer.setVisibility(View.VISIBLE);
            tv_exam_remain_time.setVisibility(View.GONE);
            startTimer();
        } else {
            chronometer_timer.setVisibility(View.GONE);
            tv_exam_remain_time.setVisibility(View.VISIBLE);
        }
        // 类型 4 或预览状态下不显示计时
        if (Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE || !Paper.isNotPreviewType()) {
            chronometer_timer.setVisibility(View.GONE);
            tv_exam_remain_time.setVisibility(View.GONE);
        }
    }

    private void initBottomViews() {
        rel_controller = (RelativeLayout) this.findViewById(R.id.rel_controller);
        tv_last_question = (TextView) this.findViewById(R.id.tv_last_question);
        tv_next_question = (TextView) this.findViewById(R.id.tv_next_question);
        tv_look_explain = (TextView) this.findViewById(R.id.tv_look_explain);

        tv_last_question.setEnabled(false);
        tv_last_question.setTextColor(getResources().getColor(R.color.color_ebs_text_unclick));
        // 点击事件
        tv_last_question.setOnClickListener(this);
        tv_next_question.setOnClickListener(this);
        tv_look_explain.setOnClickListener(this);
    }

    /**
     * Rebuilds the three lists in place. count numbers questions across all groups starting at 1:
     * two items in group 0 and three in group 1 give numbers 1 to 5. Any exception stops the loop
     * with the lists partly filled; it is logged and saved, and the answer card is still appended.
     */
    public void initData() {
        // 获取上一个界面传递过来的值
        startPosition = this.getIntent().getIntExtra(STARTPOSITION, 0);
        if (questionList == null) {
            questionList = new ArrayList<Question>();
        } else {
            questionList.clear();
        }
        if (typeList == null) {
            typeList = new ArrayList<String>();
        } else {
            typeList.clear();
        }
        if (allItemList == null) {
            allItemList = new ArrayList<Object>();
        } else {
            allItemList.clear();
        }
        if (Paper.allQuestionGroup != null && Paper.allQuestionGroup.getIteml() != null) {
            int count = 0;
            try {
                for (int i = 0; i < Paper.allQuestionGroup.getIteml().size(); i++) {
                    QuestionGroupInfo groupInfo = Paper.allQuestionGroup.getIteml().get(i);
                    List<QuestionInfo> questionInfoList = groupInfo.getItems();
                    if (questionInfoList != null) {
                        for (int j = 0; j < questionInfoList.size(); j++) {
                            count++;
                            Question localQuestion = new Question();
                            localQuestion.setPaperId(Paper.PAPERID);
                            localQuestion.setPaperName(Paper.PAPERNAME);
                            localQuestion.setQuestionGroupId(groupInfo.getBeg().getI());
                            localQuestion.setQuestionGroupName(groupInfo.getBeg().getC().getTitle());
                            localQuestion.setQuestionGroupNumber(i);
                            localQuestion.setQuestionId(questionInfoList.get(j).getI());
                            localQuestion.setQuestionNumber(count);
                            // For "e_sel" items with content the type comes from the content's own t field.
                            if ("e_sel".equals(questionInfoList.get(j).getT()) && questionInfoList.get(j).getC() != null) {
                                localQuestion.setQuestionType(questionInfoList.get(j).getC().getT());
                            } else {
                                localQuestion.setQuestionType(questionInfoList.get(j).getT());
                            }
                            QuestionInfo bean = questionInfoList.get(j);
                            // Score and required both default to 0 when the item has no content,
                            // and score stays 0 when its score is null.
                            double score = 0;
                            int required = 0;
                            if (bean.getC() != null) {
                                if (bean.getC().getScore() != null) {
                                    score = bean.getC().getScore();
                                }
                                required = bean.getC().getRequired();
                            }
                            localQuestion.setScore(score);
                            localQuestion.setRequired(required);
                            questionList.add(localQuestion);

                            allItemList.add(questionInfoList.get(j));
                            if (questionInfoList.get(j).getC() == null || questionInfoList.get(j).getC().getT() == null) {
                                typeList.add(questionInfoList.get(j).getT());
                            } else {
                                typeList.add(questionInfoList.get(j).getC().getT());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.debug(e.toString());
                FileTools.saveExceptionToLocal(e);
            }

            // The answer card goes last and only when answering outside preview, making
            // allItemList and typeList one entry longer than questionList.
            if (Paper.isDoQuestionStatus(Paper.CURRENT_STATUS) && Paper.isNotPreviewType()) {
                allItemList.add(new AnswerCardFragment());
                typeList.add("答题卡");
            }
        }
    }

    /**
     * Returns the questionList index of the first question with no entry in Paper.submitAnswerMap,
     * -1 when every question is answered or the list is empty, and -2 when the paper has no
     * groups.
     */
    public int getNoAnswerFirstNumber() {
        int noAnswerNumber = -1;
        if (Paper.allQuestionGroup != null && Paper.allQuestionGroup.getIteml() != null) {
            for (int i = 0; i < questionList.size(); i++) {
                String questionId = questionList.get(i).getQuestionId();
                if (!Paper.isHasAnswer(Paper.submitAnswerMap, questionId)) {
                    noAnswerNumber = i;
                    break;
                }
            }
        } else {
            return -2;
        }
        return noAnswerNumber;
    }

    /**
     * In onCreate this runs before the adapter is set, so it reads whatever page the pager reports
     * at that point. The total shown is questionList.size(), and with no questions the answer-card
     * entry is hidden.
     */
    private void initViewDatas() {
        lin_show_answer_card.setOnClickListener(this);
        if (viewPagerQuestion.getCurrentItem() < questionList.size()) {
            Question question = questionList.get(viewPagerQuestion.getCurrentItem());
            tv_current_num.setText(question.getQuestionNumber() + 1 + "");
            tv_question_num_count.setText(String.valueOf(questionList.size()));

            StringBuilder sb = new StringBuilder();
            sb.append(Paper.getQuestionTypeStr(question.getQuestionType()));
            if (Paper.CURRENT_TYPE != Paper.TYPE_QUESTIONNAIRE) {
                // Questionnaires show only the type name; other papers append the score in
                // full-width brackets, formatted by getDoubleOrIntNumber.
                sb.append(String.valueOf("（" + Paper.getDoubleOrIntNumber(question.getScore()) + "分）"));
            }
            tv_question_type_name.setText(sb.toString());
        } else {
            lin_show_answer_card.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registering with EventCall is what lets the annotated getEventBack receive answer events.
     * The short-answer action, the upload callback and keyboard detection are set up only when
     * answering outside preview. For example, a 1920 px display gives keyHeight 640.
     */
    private void initDoAnswer() {
        btn_do_shortAnswer = (Button) findViewById(R.id.btn_do_short_answer);
        btn_do_shortAnswer.setOnClickListener(this);
        int mThemeColor = ThemeUtil.getThemeColor(getApplicationContext());
        int mThemePressColor = ThemeUtil.getThemePressColor(getApplicationContext());
        Drawable normal = ShapeLoader.getInstance().getCircleDrawable(mThemeColor, 0, 0, 0, 0);
        Drawable press = ShapeLoader.getInstance().getCircleDrawable(mThemePressColor, 0, 0, 0, 0);
        SelectorLoader.getInstance().setBackgroundSelector(btn_do_shortAnswer, normal, press);

        EventCall.getInstance().registerEvent(this);
        if (Paper.isDoQuestionStatus(Paper.CURRENT_STATUS) && Paper.isNotPreviewType()) {
            doAnswerAction = new DoShortAnswer(this, this);
            UploadAnswer.getInstance(Paper.PAPERID).setIUploadAnswer(EbsQuestionListActivity.this);
            screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
            keyHeight = screenHeight / 3;
            main_choice_view.addOnLayoutChangeListener(this);
        }
    }

    /**
     * The base is set to now so the display starts at zero, formatted as minutes and seconds.
     */
    public void startTimer() {
        chronometer_timer.setFormat("%m:%s");
        chronometer_timer.setBase(SystemClock.elapsedRealtime());
        chronometer_timer.start();
    }

    /**
     * Returns the displayed time, or null when the chronometer was never bound, as happens on the
     * reload path.
     */
    public CharSequence stopTimer() {
        CharSequence text = null;
        if (chronometer_timer != null) {
            chronometer_timer.stop();
            text = chronometer_timer.getText();
        }
        return text;
    }

    /**
     * Applies only to exams being answered outside preview. For example, with backTime 3,600,000
     * ms and a start 600,000 ms ago, remainTime is 3,000,000 and the toast shows 00:50:00.
     * backTime is checked first, so a negative backTime switches to the count-up chronometer
     * instead of submitting. Less than a second left submits at once with isTimeOver true.
     */
    private void initCountDown(long countDownInterval) {
        if (Paper.getCurrentType() == Paper.TYPE_EXAM && Paper.isDoQuestionStatus(Paper.CURRENT_STATUS) && Paper.isNotPreviewType()) {
            long getStartAnswerTime = this.getIntent().getLongExtra(CURRENTTIME, 0);
            long backTime = this.getIntent().getLongExtra(REMAINTIME, -1);

            // 开始作答的时间到现在过去了多长时间
            long useTime = System.currentTimeMillis() - getStartAnswerTime;
            long remainTime = backTime - useTime;
            if (backTime < 0) {
                tv_exam_remain_time.setVisibility(View.GONE);
                chronometer_timer.setVisibility(View.VISIBLE);
                startTimer();
            } else if (remainTime < 1000) {
                CToastUtil.toastLong(H.CTX, "考试结束");
                checkSubmitAllAnswers(true);
            } else {
                if (countDown == null) {
                    countDown = new CountDownTimerExam(tv_exam_remain_time, remainTime, countDownInterval);
                }
                countDown.start();
                CToastUtil.toastLong(H.CTX,
                        "距离考试结束还剩" + Tools.formatCountDownTime(remainTime, "HH:mm:ss"));
            }
        }
    }

    /**
     * currentPos indexes allItemList. For a question page the same index also reads questionList,
     * which holds because every question precedes the answer card.
     */
    public void setTopBottomViewStatus(int currentPos) {
        int count = questionListAdapter.getCount();
        Object curObject = allItemList.get(currentPos);
        if (curObject instanceof QuestionInfo) {
            curQType = ((QuestionInfo) curObject).getT();
            lin_show_answer_card.setVisibility(View.VISIBLE);
            String questionType = questionList.get(currentPos).getQuestionType();

            StringBuilder sb = new StringBuilder();
            sb.append(Paper.getQuestionTypeStr(questionType));
            if (Paper.CURRENT_TYPE != Paper.TYPE_QUESTIONNAIRE) {
                sb.append(String.valueOf("（" + Paper.getDoubleOrIntNumber(questionList.get(currentPos).getScore()) + "分）"));
            }
            tv_question_type_name.setText(sb.toString());
            tv_current_num.setText(currentPos + 1 + "");// 题目序号

            rel_controller.setVisibility(View.VISIBLE);

            // The previous button is disabled only on the first page.
            if (currentPos == 0) {
                tv_last_question.setEnabled(false);
                tv_last_question.setTextColor(getResources().getColor(R.color.color_ebs_text_unclick));
            } else {
                tv_last_question.setEnabled(true);
                tv_last_question.setTextColor(getResources().getColor(R.color.color_font_black_grey));
            }
            // The short-answer button shows for "e_text" outside preview, but the next block hides
            // it again whenever the paper is not being answered.
            if ("e_text".equals(curQType) && Paper.isNotPreviewType()) {
                btn_do_shortAnswer.setVisibility(View.VISIBLE);
            } else {
                btn_do_shortAnswer.setVisibility(View.GONE);
            }
            if (!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)) {
                tv_look_explain.setVisibility(View.GONE);
                btn_do_shortAnswer.setVisibility(View.GONE);
            } else {
                // The explain button is offered only while answering a paper that is not an exam,
                // a questionnaire or a job test, and it is disabled for unknown question types.
                if (Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)
                        && Paper.getCurrentType() != Paper.TYPE_EXAM
                        && Paper.getCurrentType() != Paper.TYPE_QUESTIONNAIRE && !Paper.isJobPaperTest()) {
                    tv_look_explain.setVisibility(View.VISIBLE);
                } else {
                    tv_look_explain.setVisibility(View.GONE);
                }

                if (Paper.isUnKnownQuesType(curQType)) {
                    tv_look_explain.setEnabled(false);
                    tv_look_explain.setTextColor(getResources().getColor(R.color.color_ebs_text_unclick));
                } else {
                    tv_look_explain.setEnabled(true);
                    tv_look_explain.setTextColor(getResources().getColor(R.color.color_font_black_grey));
                }
            }

            // Before the last page, next is enabled and labelled as the card when the following
            // page is the answer card. On the last page the controller is hidden when answering
            // outside preview, and otherwise next is disabled.
            if (currentPos >= 0 && currentPos < count - 1) {
                Object nextFragment = allItemList.get(currentPos + 1);
                tv_next_question.setEnabled(true);
                tv_next_question.setTextColor(getResources().getColor(R.color.color_font_black_grey));
                if (nextFragment instanceof AnswerCardFragment) {
                    tv_next_question.setText(getString(R.string.card));
                } else {
                    tv_next_question.setText(getString(R.string.ebs_next_question));
                }
            } else if (Paper.isDoQuestionStatus(Paper.CURRENT_STATUS) && Paper.isNotPreviewType()
                    || currentPos != count - 1) {
                rel_controller.setVisibility(View.GONE);
            } else {
                tv_next_question.setEnabled(false);
                tv_next_question.setTextColor(getResources().getColor(R.color.color_ebs_text_unclick));
            }
        } else {
            // Answer-card page: curQType is cleared, so a later keyboard-hide does not bring the
            // short-answer button back.
            curQType = null;
            rel_controller.setVisibility(View.GONE);
            tv_question_type_name.setText(getString(R.string.card));
            lin_show_answer_card.setVisibility(View.INVISIBLE);
            btn_do_shortAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses the answer-card popup, if one was created, before jumping to the chosen page.
     */
    public void setViewPagerCurItem(int itemPos) {
        if (answerPopupWindow != null) {
            answerPopupWindow.dismiss();
        }
        viewPagerQuestion.setCurrentItem(itemPos);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_include_title_bar_back) {// 返回
            backLast();
        } else if (id == R.id.lin_show_answer_card) {// 答题卡
            createAnswerCardPop();
        } else if (id == R.id.tv_last_question) {// 上一题
            viewPagerQuestion.setCurrentItem(viewPagerQuestion.getCurrentItem() - 1);
        } else if (id == R.id.tv_next_question) {// 下一题
            viewPagerQuestion.setCurrentItem(viewPagerQuestion.getCurrentItem() + 1);
        } else if (id == R.id.tv_look_explain) {// 查看解析
            showOrHideExplain();
        } else if (id == R.id.btn_do_short_answer) {// 简答题做题
            QuestionFragment2 fragment2 = getCurQuesFragment();
            if (fragment2 != null) {
                String qId = fragment2.getQuestionId();
                int curFileCount = ShortAnswerBean.getShortAnswerAttachCount(qId);
                if (doAnswerAction != null) {
                    doAnswerAction.setAttachValue(qId);
                    doAnswerAction.setCurFileCount(curFileCount);
                    doAnswerAction.initSelectTypePop();
                }
            }
        }
    }

    /**
     * Builds a new popup on each call and shows it at the top of main_choice_view.
     */
    public void createAnswerCardPop() {
        answerPopupWindow = new AnswerCardPopWindow(this);
        if (!answerPopupWindow.isShowing()) {
            answerPopupWindow.showAtLocation(main_choice_view, Gravity.TOP, 0, 0);
        }
    }

    /**
     * An empty token starts login instead of submitting. Any unanswered required question blocks
     * submission with a one-button notice; otherwise a confirm dialog is shown. For example, 3
     * unanswered and 0 required gives "还有3道题目未完成" followed by the confirmation text.
     */
    public void submitUserPaper() {
        String token = Dysso.getToken();
        if ("".equals(token)) {
            login();
        } else {
            int noAnswerTotal = Paper.getNoAnswerNumber(questionList);
            String msg;
            if (noAnswerTotal == 0) {
                msg = getResources().getString(R.string.ebs_toast_all_question_complete);
            } else {
                int mustDo_NoAnswer = Paper.getMustNoAnswerNumber(questionList);
                if (mustDo_NoAnswer != 0) {
                    String msg1 = "还有" + mustDo_NoAnswer + "道必做题目未完成，不能提交哦";
                    initDialogOneButton(msg1);
                    return;
                } else {
                    msg = "还有" + noAnswerTotal + "道题目未完成";
                }
            }
            initDialog(msg + getString(R.string.ebs_dialog_msg));
        }
    }

    /**
     * Shared by both dialog builders; each button listener dismisses through this field, which
     * means the dialog built most recently.
     */
    private CommonDialog dialog;
    private final String PROMPT_DIALOG = "提示";

    private void initDialogOneButton(String msg) {
        CommonDialog.OneButtonBuilder cDialogBuilder = new CommonDialog.OneButtonBuilder(this);
        //设置标题
        cDialogBuilder.setTitle(PROMPT_DIALOG);
        //设置显示的textView
        cDialogBuilder.setContentText(msg);
        cDialogBuilder.setCenterClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = cDialogBuilder.build();
        dialog.show();
    }

    /**
     * Only the right button is wired here, and it submits with isTimeOver false.
     */
    private void initDialog(String msg) {

        CommonDialog.TwoButtonBuilder cDialogBuilder = new CommonDialog.TwoButtonBuilder(this);
        //设置标题
        cDialogBuilder.setTitle(PROMPT_DIALOG);
        //设置显示的textView
        cDialogBuilder.setContentText(msg);

        cDialogBuilder.setRightClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(View view) {
                dialog.dismiss();
                checkSubmitAllAnswers(false);
            }
        });
        dialog = cDialogBuilder.build();
        dialog.show();
    }

    /**
     * Checks the network first, then the token and session, and only then submits through
     * UploadAnswer. An exam that runs out of time while offline therefore only shows the network
     * toast.
     */
    private void checkSubmitAllAnswers(boolean isTimeOver) {
        String token = Dysso.getToken();
        if (!CTools.hasInternet(H.CTX)) {
            CToastUtil.toastShort(H.CTX, getString(R.string.ebs_error_net));
        } else {
            if (token == null || "".equals(token) || !Dysso.isSessionValid()) {
                login();
            } else {
                UploadAnswer.getInstance(Paper.PAPERID).submitPaper(isTimeOver);
            }
        }
    }

    /**
     * Returns null when the current page is not a QuestionFragment2, such as the answer card, or
     * when curPosition is at or past the adapter count.
     */
    private QuestionFragment2 getCurQuesFragment() {
        int count = questionListAdapter.getCount();
        Fragment fragment = getCurFragment(count);
        if (fragment instanceof QuestionFragment2) {
            fragment = (QuestionFragment2) fragment;
        } else {
            fragment = null;
        }
        return (QuestionFragment2) fragment;
    }

    private Fragment getCurFragment(int count) {
        Fragment fragment = null;
        if (curPosition < count) {
            fragment = questionListAdapter.getCurrentFragment();
        }
        return fragment;
    }

    @Override
    public void returnResult(String _questionId, String type, Object object, boolean isUpdate, int updatePosition) throws Exception {
        // type 为 image 时 object 是附件列表
        if (object != null) {
            if (_questionId == null) {
                QuestionFragment2 fragment2 = getCurQuesFragment();
                if (fragment2 != null) {
                    _questionId = fragment2.getQuestionId();
                }
            }
            try {
                Map<String, Object> map = Paper.submitAnswerMap.get(_questionId);
                List<Object> list = null;
                if (map == null) {
                    if (type.equals("image")) {
                        map = new HashMap<>();
                        list = (List<Object>) object;
                        map.put("answer", list);
                        Paper.submitAnswerMap.put(_questionId, map);
                    } else {
                        map = new HashMap<>();
                        list = new ArrayList<>();
                        list.add(object);
                        map.put("answer", list);
                        Paper.submitAnswerMap.put(_questionId, map);
                    }
                } else {
                    if (type.equals("image")) {
                        list = (List<Object>) map.get("answer");
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.addAll((List<Object>) object);
                    } else {
                        list = (List<Object>) map.get("answer");
                        if (isUpdate) {
                            if (list != null) {
                                list.set(updatePosition, object);
                            } else {
                                list = new ArrayList<>();
                                list.add(object);
                            }
                        } else {
                            list = (List<Object>) map.get("answer");
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(object);
                        }
                    }
                }

                /**
                 * 提交答案
                 */
                doAnswers(_questionId, "e_text", map, list, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The paper id is not used; the media on the current question page are paused through its
     * script bridge.
     */
    @Override
    public void pauseAllMedia(String _paperId) {
        QuestionFragment2 fragment = getCurQuesFragment();
        if (fragment != null) {
            fragment.getINativeJsCall().callJsPauseMedia();
        }
    }

    /**
     * 显示隐藏解析
     */
    private void showOrHideExplain() {
        QuestionFragment2 fragment = getCurQuesFragment();
        if (fragment != null) {
            fragment.getINativeJsCall().callJsShowOrHideExplain();
        }
    }

    /**
     * 作答事件回调
     *
     * @param _questionId
     * @param _type
     * @param _answerMap
     */
    @AI_EventCall(type = AI_EventCall.TYPE.DO_ANSWER)
    private void getEventBack(String _questionId, String _type, Map<String, Object> _answerMap) {
        // isNativeDo is false, so the answer is uploaded without being sent back to the page's
        // script.
        doAnswers(_questionId, _type, _answerMap, (List) _answerMap.get("answer"), false);
    }

    /**
     * Submits the answer list through UploadAnswer and then keeps the answer card current. For
     * example, with 10 questions plus the card, the count is 11; at page 9 the difference is 2 and
     * page 10 is the card, so it recounts its first unanswered question, and on the card itself it
     * also refreshes its data. Exceptions are printed and swallowed.
     */
    private void doAnswers(String _questionId, String type, Map<String, Object> _answerMap, List list, boolean isNativeDo) {
        try {
            QuestionFragment2 fragment = getCurQuesFragment();
            if (fragment != null && isNativeDo) {
                fragment.getINativeJsCall().callJsDoQuestion(_answerMap);// 通知js去改变样式
            }
            // 提交答案
            UploadAnswer.getInstance(Paper.PAPERID).submitAnswer(Paper.PAPERID, _questionId, type, list, false);

            if (questionListAdapter.getCount() - viewPagerQuestion.getCurrentItem() == 2) {

                Object nextFragment = allItemList.get(viewPagerQuestion.getCurrentItem() + 1);
                if (nextFragment instanceof AnswerCardFragment) {
                    ((AnswerCardFragment) nextFragment).getNoAnswerFirstNumber();
                }
            } else if (questionListAdapter.getCount() - viewPagerQuestion.getCurrentItem() == 1) {
                // 最后一个界面
                Object curFragment = allItemList.get(viewPagerQuestion.getCurrentItem());
                if (curFragment instanceof AnswerCardFragment) {
                    ((AnswerCardFragment) curFragment).getNoAnswerFirstNumber();
                    ((AnswerCardFragment) curFragment).refreshDatas();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A bottom that drops by more than keyHeight counts as the keyboard opening: with
        // keyHeight 640, a change from 1920 to 1100 is 820. Zero bottoms are ignored, which skips
        // the first layout pass. The script is told false when the keyboard opens and true when it
        // closes.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) { // 键盘弹出
            QuestionFragment2 fragment = getCurQuesFragment();
            if (fragment != null) {
                fragment.getINativeJsCall().callJsKeyboardChanged(false);
            }
            btn_do_shortAnswer.setVisibility(View.GONE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) { // 键盘收起
            QuestionFragment2 fragment = getCurQuesFragment();
            if (fragment != null) {
                fragment.getINativeJsCall().callJsKeyboardChanged(true);
            }
            if ("e_text".equals(curQType)) {
                btn_do_shortAnswer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showLoading(String msg) {
        initLoading(msg);
    }

    @Override
    public void needLogin(String toast) {
        // Hides the loading view before showing the server's message and starting login.
        hideLoading();
        CToastUtil.toastLong(H.CTX, toast);
        login();
    }

    @Override
    public void submitFileProgress(String localPath, float progress) {
        // 这里是上传进度
        updateFileUpload(localPath, progress);
    }

    @Override
    public void submitFileOneFail(String _questionId, String localPath, boolean isDeleteAnswer) {
        // -1 marks a failed upload on the page. When the answer was removed, that question's
        // stored answer is pushed to whichever question page is current, so its attachment list
        // redraws.
        updateFileUpload(localPath, -1);
        if (isDeleteAnswer) {
            QuestionFragment2 fragment = getCurQuesFragment();
            if (fragment != null) {
                CToastUtil.toastShort(H.CTX, "文件" + localPath + "已被删除");
                Map<String, Object> map = Paper.submitAnswerMap.get(_questionId);
                fragment.getINativeJsCall().callJsDoQuestion(map);
            }
        }
    }

    @Override
    public void submitFileOneOk(String localPath, String fid) {
        // Progress 1 marks a completed upload on the page.
        updateFileUpload(localPath, 1);
    }

    @Override
    public void submitAllFileOk(boolean isUploadPaper) {

    }

    @Override
    public void submitAnswerOk() {
    }

    @Override
    public void submitPaperOk() {
        // Submission finished: loading is hidden and the flow moves on to the report or closes.
        hideLoading();
        gotoReportActivity();
    }

    @Override
    public void submitError(String toast) {
        hideLoading();
        CToastUtil.toastLong(H.CTX, toast);
    }

    /**
     * Always records the latest path and progress so onPageSelected can replay them. Forwarding to
     * the page is skipped for a null path or zero progress.
     */
    private void updateFileUpload(String localPath, float progress) {
        mCurUpFilePath = localPath;
        mCurUpFileProgress = progress;
        if (!(localPath == null || progress == 0)) {
            QuestionFragment2 fragment = getCurQuesFragment();
            if (fragment != null) {
                fragment.getINativeJsCall().callJsFileUpload(localPath, progress);
            }
        }
    }

    /**
     * Clears the locally stored answers first. Questionnaires and job tests close without a
     * report; every other type opens the report with the current Paper state. This activity
     * finishes in both cases.
     */
    private void gotoReportActivity() {
        Paper.clearLocalUserAnsewr();
        if (Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE || Paper.isJobPaperTest()) {
            // 不进入报告页
        } else {
            Intent intent = EbsReportActivity.getIntent(this, Paper.PAPERID, Paper.PAPERNAME, Paper.CURRENT_STATUS, Paper.CURRENT_TYPE, Paper.EID, Paper.TID,Paper.isCanReDo);
            this.startActivity(intent);
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        backLast();
    }

    private void backLast() {
        // Papers being answered outside the default group return to the group screen with request
        // code 100. The activity always finishes afterwards.
        if (Paper.isDoQuestionStatus(Paper.CURRENT_STATUS) && !Paper.IS_DEFAULT_GROUP) {
            // 返回到题组界面
            Intent intent = Paper.goQuestionGroupActivity(this, 100, Paper.CURRENT_TYPE, Paper.PAPERID, Paper.PAPERNAME, Paper.EID, Paper.TID);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // From the background level upward a collection is requested. TRIM_MEMORY_COMPLETE is
        // counted, and the toast appears only on exactly the 30th signal since the last onResume.
        if (level >= Activity.TRIM_MEMORY_BACKGROUND) {// 进程已进入后台，主动回收内存
            Runtime.getRuntime().gc();
        }
        if (level == Activity.TRIM_MEMORY_COMPLETE) {// 手机的运行内存极低
            lowMemCount++;
            if (lowMemCount == 30) {
                CToastUtil.toastShort(H.CTX, "内存不足");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("EbsQues----", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Writes the keys that reLoadActivity reads back, including the "papgerId" and
        // "papgerName" spellings. The type is saved from getCurrentType() and restored into
        // CURRENT_TYPE.
        outState.putInt("status", Paper.CURRENT_STATUS);
        outState.putInt("type", Paper.getCurrentType());
        outState.putString("papgerId", Paper.PAPERID);
        outState.putString("papgerName", Paper.PAPERNAME);
        outState.putString("eid", Paper.EID);
        outState.putString("tid", Paper.TID);
        outState.putBoolean("isDefaultGroup", Paper.IS_DEFAULT_GROUP);
        outState.putBoolean("isCanRedo", Paper.isCanReDo);
        outState.putSerializable("allQuestionGroup", Paper.allQuestionGroup);
    }

    // 进入当前题目的时间，用于计算每题用时
    long intoFragmentTime;

    /**
     * Page whose time is being measured; onPageSelected logs it and then moves it to the new page.
     */
    int lastPosition;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the per-page timer and points lastPosition back at startPosition
        // before the header and footer are refreshed.
        lowMemCount = 0;

        int currentPos = viewPagerQuestion.getCurrentItem();
        intoFragmentTime = System.currentTimeMillis();
        lastPosition = startPosition;
        setTopBottomViewStatus(currentPos);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and calls UploadAnswer's real-time submit of the
        // user's answers.
        VoicePlayer.pauseOtherAppMusic(getApplicationContext());
        UploadAnswer.getInstance(Paper.PAPERID).realTimeSubmitUserAnswer(true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from pickers launched by DoShortAnswer are passed back to it.
        if (doAnswerAction != null) {
            doAnswerAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Every teardown step is null-checked because the reload path calls finish before any
        // view, adapter or action exists. User answers are saved locally here, and isTopActivity
        // is cleared before the framework finish.
        if (countDown != null) {
            countDown.cancel();
        }

        if (viewPagerQuestion != null) {
            viewPagerQuestion.removeOnPageChangeListener(pageChangeListener);
        }
        if (questionListAdapter != null) {
            questionListAdapter.clear();
        }
        if (doAnswerAction != null) {
            doAnswerAction.unRegisterEvent();
        }
        if (main_choice_view != null) {
            main_choice_view.removeOnLayoutChangeListener(this);
        }
        stopTimer();
        VoicePlayer.pauseOtherAppMusic(getApplicationContext());
        Paper.saveUserAnswerToLocal();
        isTopActivity = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the lists and action, clears the SSO listener and detaches this instance from
        // UploadAnswer and EventCall, so callbacks stop reaching the destroyed screen.
        allItemList = null;
        questionList = null;
        doAnswerAction = null;
        Dysso.setSsoListenerNull();
        UploadAnswer.getInstance(Paper.PAPERID).removeUploadAnswerCall();
        EventCall.getInstance().unRegisterEvent(this);
    }

    /**
     * 登录
     */
    public void login() {
        // On success the callback only shows a toast, and cancelling does nothing, so the user
        // must trigger submission again after logging in.
        Dysso sso = Dysso.createInstance(getApplicationContext());
        sso.login(this, new SsoCallBack());
    }

    private class SsoCallBack implements SSOListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(SSOHTTP data) {
            CToastUtil.toastShort(H.CTX, "登录成功");
        }
    }

    /**
     * viewpager的页面变更监听
     */
    private class QuestionPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int positionNum, float v, int i1) {

        }

        @Override
        public void onPageSelected(int positionNum) {
            // Updates curPosition and the header and footer, hides the keyboard, then charges the
            // elapsed time to the page being left. If that page was entered 45,000 ms earlier,
            // 45,000 is logged for it.
            curPosition = positionNum;
            setTopBottomViewStatus(curPosition);

            com.dy.sso.util.Tools.hideSoftKeyboard(EbsQuestionListActivity.this);
            long lastQuestionUsedTime = System.currentTimeMillis() - intoFragmentTime;
            intoFragmentTime = System.currentTimeMillis();

            // 记录上一页的用时：题目页按题目记录，否则按答题卡记录
            if (lastPosition < questionList.size()) {
                String questionId = questionList.get(lastPosition).getQuestionId();

                if (!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)) {// 不在做题状态
                    saveAction("explainQuestion", text_questionId, questionId, lastQuestionUsedTime);
                } else {
                    saveAction("doQuestion", text_questionId, questionId, lastQuestionUsedTime);
                }
            } else {
                saveAction("answerCard", text_aId, Paper.PAPERID, lastQuestionUsedTime);
            }
            lastPosition = positionNum;

            // Replays the last upload state to the newly shown page, pauses playback and closes
            // any open short-answer popup.
            updateFileUpload(mCurUpFilePath, mCurUpFileProgress);
            VoicePlayer.pauseOtherAppMusic(getApplicationContext());
            if (doAnswerAction != null) {
                doAnswerAction.dismiss();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
