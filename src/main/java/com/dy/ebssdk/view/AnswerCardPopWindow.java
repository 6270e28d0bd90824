/*
 * Full-screen popup answer card listing every question group of the current paper. Tapping a cell
 * turns the group and cell position into one flat question index and moves the host activity's
 * pager there. The submit button hands off to the host activity. Which buttons show depends on
 * Paper's static type and status. The constructor inflates the layout, then binds the views, then
 * attaches the adapter, so initViews and initAdapter rely on cardPopView already being set. The
 * context must be an EbsQuestionListActivity, because both click paths cast it.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.EbsQuestionListActivity;
import com.dy.ebssdk.adapter.AnswerCardListAdapter;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionGroupInfo;
import com.dy.sso.util.Tools;

import org.cny.awf.net.http.H;

public class AnswerCardPopWindow extends PopupWindow implements OnClickListener {
	private View cardPopView;
	private Context context;
	private ImageView iv_close_card;
	private ListView lv_answercard_allgroup;
	private Button btn_submit_paper, btn_continue_doQuestion;
	private AnswerCardListAdapter answerCardListAdapter;
	private TextView tv_mark_must_do;

	public AnswerCardPopWindow(Context context) {
		this(context, null);
	}

	public AnswerCardPopWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Focusable plus outside-touchable with a background drawable lets a tap outside the card
	 * dismiss it, and MATCH_PARENT sizes make it cover the window.
	 */
	public AnswerCardPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setAnimationStyle(R.style.AnimationFadeTopBottom);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.ftransparent));
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		cardPopView = LayoutInflater.from(context).inflate(R.layout.ebs_pop_answercard, null);
		setContentView(cardPopView);
		initViews();
		initAdapter();
	}

	private void initViews() {
		iv_close_card = (ImageView) cardPopView.findViewById(R.id.close_card);
		lv_answercard_allgroup = (ListView) cardPopView.findViewById(R.id.lv_answercard_allgroup);
		btn_submit_paper = (Button) cardPopView.findViewById(R.id.btn_card_submit_paper);
		btn_continue_doQuestion = (Button) cardPopView.findViewById(R.id.btn_card_continue_do_question);
		tv_mark_must_do = (TextView) cardPopView.findViewById(R.id.tv_mark_must_do);
		// 4: questionnaire, 1: practice
		if(Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE){
			btn_submit_paper.setText(Tools.getResString(H.CTX,R.string.ebs_submit_questionnaire));
		}else{
			btn_submit_paper.setText(Tools.getResString(H.CTX,R.string.ebs_submit_paper));
			if(Paper.getCurrentType() == Paper.TYPE_PRACTICE){
				btn_submit_paper.setVisibility(View.GONE);
			}
		}
		// Outside the answering status, neither button is shown, whatever the paper type.
		if (!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)) {
			btn_submit_paper.setVisibility(View.GONE);
			btn_continue_doQuestion.setVisibility(View.GONE);
		}
		if(Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE&&!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)){
			btn_submit_paper.setVisibility(View.GONE);
			btn_continue_doQuestion.setVisibility(View.GONE);
		}
		// Preview mode also hides both buttons.
		if (!Paper.isNotPreviewType()) {
			btn_submit_paper.setVisibility(View.GONE);
			btn_continue_doQuestion.setVisibility(View.GONE);
		}
		btn_submit_paper.setOnClickListener(this);
		// The continue button ends up hidden in every case, whatever the checks above decided, and
		// it gets no click listener.
		btn_continue_doQuestion.setVisibility(View.GONE);
		iv_close_card.setOnClickListener(this);
	}

	private void initAdapter() {
		// The adapter and its click callback are built only once per popup.
		if (answerCardListAdapter == null) {
			answerCardListAdapter = new AnswerCardListAdapter(context);
			answerCardListAdapter.setOnCardItemClick(new AnswerCardListAdapter.AnswerCardOnItemClick() {
				@Override
				public void onAnswerCardItemClick(int groupPos, int gridPos) {
					// The flat index is the sum of the counts of all earlier groups plus the
					// cell's position. For example, with group counts 5 and 3, groupPos 2 and
					// gridPos 1 give 5 + 3 + 1 = 9.
					int number = 0;
					for (int i = 0; i < groupPos; i++) {
						number += Paper.allQuestionGroup.getIteml().get(i).getCount();
					}
					((EbsQuestionListActivity) context).setViewPagerCurItem(number + gridPos);
				}
			});
		}
		lv_answercard_allgroup.setAdapter(answerCardListAdapter);
	}

	@Override
	public void onClick(View view) {
		// Only the close icon and the submit button register this listener. Submitting leaves the
		// popup open.
		int id = view.getId();
		if (id == R.id.close_card) {
			dismiss();
		} else if (id == R.id.btn_card_submit_paper) {
			((EbsQuestionListActivity) context).submitUserPaper();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
