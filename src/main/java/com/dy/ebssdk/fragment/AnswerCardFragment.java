/*
 * Shows the answer card for a paper as a list of question groups, with a bottom bar to submit or
 * to jump to the first unanswered question. onCreateView reuses one inflated root view. initView
 * sets up the bottom buttons from Paper's current type and status. initAdapter attaches the group
 * list only when the host is EbsQuestionListActivity; setAnswerCardListAdapter is the other path,
 * used from EbsReportActivity to open the question list. A card click becomes a flat question
 * index by adding the counts of the earlier groups in Paper.allQuestionGroup. noAnswerNumber is
 * set by getNoAnswerFirstNumber and read when the continue button is clicked.
 */
package com.dy.ebssdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.EbsQuestionListActivity;
import com.dy.ebssdk.activity.EbsReportActivity;
import com.dy.ebssdk.adapter.AnswerCardListAdapter;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionGroupInfo;
import com.dy.sso.util.Tools;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnswerCardFragment extends Fragment implements View.OnClickListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final String TAG =   "AnswerCardQuestionFragment";
    /**
     * Shared by initAdapter and setAnswerCardListAdapter and created at most once, so whichever
     * path runs first sets the click listener that stays in use.
     */
    private AnswerCardListAdapter answerCardListAdapter;//整张试卷的答题卡
    private View rootView;
    private LinearLayout lin_fragment_card_bottom;
    private Button btn_submit_paper, btn_continue_doQuestion;
    private ListView lv_answercard_allgroup;
    private View view_line_vertical;
    private TextView tv_mark_must_do;//做题卡-必做题标识

    /**
     * Index of the first unanswered question as reported by the host, -1 when none; the continue
     * button jumps to this page.
     */
    private int noAnswerNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and kept in a field, so a recreated view keeps its
        // widgets and its adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ebs_fragment_answercard_question, null);
        }
        // A kept root may still be attached to the previous container, and Android refuses to add
        // a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initView(rootView);
        initAdapter();
        return rootView;
    }

    private void initView(View rootView) {
        tv_mark_must_do = rootView.findViewById(R.id.tv_fragment_mark_must_do);
        lv_answercard_allgroup = rootView.findViewById(R.id.lv_fragment_answercard_allgroup);
        lin_fragment_card_bottom = rootView.findViewById(R.id.lin_fragment_card_bottom);
        btn_submit_paper = rootView.findViewById(R.id.btn_fragment_card_submit_paper);
        btn_continue_doQuestion = rootView.findViewById(R.id.btn_fragment_card_continue_do);
        view_line_vertical = rootView.findViewById(R.id.include_line_vertical);

        // type 4: questionnaire
        if (Paper.getCurrentType()
                == Paper.TYPE_QUESTIONNAIRE) {
            btn_submit_paper.setText(Tools.getResString(H.CTX, R.string.ebs_submit_questionnaire));
        } else {
            btn_submit_paper.setText(Tools.getResString(H.CTX, R.string.ebs_submit_paper));
        }


        // In practice mode the submit button and its divider are hidden, leaving only the continue
        // button.
        if (Paper.getCurrentType() == Paper.TYPE_PRACTICE) {
            btn_submit_paper.setVisibility(View.GONE);
            view_line_vertical.setVisibility(View.GONE);
        }
        // Outside the doing-question status the whole bottom bar is hidden; in EbsReportActivity
        // the list also gets a white background.
        if (!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)) {
            lin_fragment_card_bottom.setVisibility(View.GONE);
            if (getActivity() instanceof EbsReportActivity) {
                lv_answercard_allgroup.setBackgroundColor(getResources().getColor(R.color.white));
            }
        } else {
            // While answering, the continue button is shown or hidden from the host's first
            // unanswered index.
            getNoAnswerFirstNumber();
        }

        btn_submit_paper.setOnClickListener(this);
        btn_continue_doQuestion.setOnClickListener(this);
    }

    private void initAdapter() {
        // Only EbsQuestionListActivity gets the adapter here; other hosts must call
        // setAnswerCardListAdapter.
        if (getActivity() instanceof EbsQuestionListActivity) {
            if (answerCardListAdapter == null) {
                answerCardListAdapter = new AnswerCardListAdapter(getActivity());
                answerCardListAdapter.setOnCardItemClick(new AnswerCardListAdapter.AnswerCardOnItemClick() {
                    @Override
                    public void onAnswerCardItemClick(int position
                            , int childPosition) {
                        // Example: if group 0 has 5 questions and group 1 has 3, a click on group
                        // 2, child 1 gives 5 + 3 + 1 = 9.
                        int clickPosition = 0;
                        for (int i = 0; i < position; i++) {
                            clickPosition = clickPosition + Paper.allQuestionGroup.getIteml().get(i).getCount();
                        }
                        EbsQuestionListActivity qpDoQuestionActivity = (EbsQuestionListActivity) getActivity();
                        // The flat index is used directly as the ViewPager page.
                        qpDoQuestionActivity.setViewPagerCurItem(clickPosition + childPosition);
                    }
                });
            }
            lv_answercard_allgroup.setAdapter(answerCardListAdapter);
        }
    }

    public void setAnswerCardListAdapter() {

        // If initAdapter already created the adapter, its listener is kept and the one below is
        // never set.
        if (answerCardListAdapter == null) {
            answerCardListAdapter = new AnswerCardListAdapter(getActivity());
            answerCardListAdapter.setOnCardItemClick(new AnswerCardListAdapter.AnswerCardOnItemClick() {
                @Override
                public void onAnswerCardItemClick(int position, int childPosition) {
                    // Clicks are ignored while the paper status is 200 or 300.
                    if (Paper.CURRENT_STATUS == 200
                            || Paper.CURRENT_STATUS == 300
                    ) {
                        return;
                    }
                    int clickPosition = 0;
                    for (int i = 0; i < position; i++) {
                        clickPosition = clickPosition + Paper.allQuestionGroup.getIteml().get(i).getCount();
                    }
                    // Only from EbsReportActivity does a click open the question list at the
                    // computed index; other hosts do nothing.
                    if (getActivity() instanceof EbsReportActivity) {
                        Intent intent = EbsQuestionListActivity.getIntent(getActivity(),
                                clickPosition + childPosition, 0, 0);
                        startActivity(intent);
                    }
                }
            });
        }
        lv_answercard_allgroup.setAdapter(answerCardListAdapter);
        // Runs after setAdapter so the helper measures the rows the adapter now supplies.
        com.dy.ebssdk.util.Tools.setListViewHeightBasedOnChildren(lv_answercard_allgroup);
    }

    public void hideBottomView() {
        lin_fragment_card_bottom.setVisibility(View.GONE);
    }

    public int getNoAnswerFirstNumber() {
        // Reset first, so hosts other than EbsQuestionListActivity get -1 and the buttons are left
        // unchanged.
        noAnswerNumber = -1;
        if (getActivity() instanceof EbsQuestionListActivity) {
            EbsQuestionListActivity qpDoQuestionActivity = (EbsQuestionListActivity) getActivity();
            noAnswerNumber = qpDoQuestionActivity.getNoAnswerFirstNumber();

            // For -2 the value is returned without touching button visibility.
            if (noAnswerNumber == -2) {
                return noAnswerNumber;
            } else if (noAnswerNumber == -1) {//question全部做完
                btn_continue_doQuestion.setVisibility(View.GONE);
                view_line_vertical.setVisibility(View.GONE);
            } else {    //有未做完的题
                btn_continue_doQuestion.setVisibility(View.VISIBLE);
                view_line_vertical.setVisibility(View.VISIBLE);
            }
        }
        return noAnswerNumber;
    }

    public void refreshDatas() {
        answerCardListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_fragment_card_submit_paper) {
            EbsQuestionListActivity qpDoQuestionActivity = (EbsQuestionListActivity) getActivity();
            // Submitting is left to the host activity's submitUserPaper.
            qpDoQuestionActivity.submitUserPaper();
        } else if (id == R.id.btn_fragment_card_continue_do) {
            ((EbsQuestionListActivity) getActivity()).setViewPagerCurItem(noAnswerNumber);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept root so the next onCreateView can attach it to a new container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
