/*
 * Fills one grid cell per question of a single question group, showing the question number, a
 * must-do marker and a score, and colouring the number by answer state. All data comes from static
 * state on Paper: the group is looked up by index in Paper.allQuestionGroup at construction,
 * answers come from Paper.submitAnswerMap keyed by question id, and the exam type and status flags
 * choose the colours and score text. getView binds the recycled holder into the viewHolder field
 * and then calls dealCardAdapterDatas, which reads that field, so the two must run in that order.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionGroupInfo;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.util.FileTools;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.util.Tools;

import java.util.List;
import java.util.Map;

public class AnswerCardGridAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<QuestionInfo> questionInfos;
	private Context context;
	private ViewHolder viewHolder;
	private int questionGroupNumber;
	
	public AnswerCardGridAdapter(Context context, int questionGroupNumber) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.questionGroupNumber=questionGroupNumber;
		// The group index must lie within Paper.allQuestionGroup's list; if the stored group is
		// null, questionInfos stays null and getCount reports zero cells.
		QuestionGroupInfo questionGroupInfo = Paper.allQuestionGroup.getIteml().get(this.questionGroupNumber);
		if (questionGroupInfo != null) {
			questionInfos = questionGroupInfo.getItems();
		}
	}
	
	@Override
	public int getCount() {
		return questionInfos != null ? questionInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return questionInfos != null ? questionInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ebs_answercard_griview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_record_item = (TextView) convertView.findViewById(R.id.tv_card_question_num);
			viewHolder.tv_card_must_do_img=(TextView) convertView.findViewById(R.id.tv_card_must_do_img);
			viewHolder.tv_card_question_score=(TextView) convertView.findViewById(R.id.tv_card_question_score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			// Any exception while binding a cell, such as a stored score that is not a Double, is
			// printed and saved locally; the cell keeps whatever had been set before the failure.
			try {
				dealCardAdapterDatas(position);
			} catch (Exception e) {
				e.printStackTrace();
				FileTools.saveExceptionToLocal(e);
			}
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv_record_item;
		private TextView tv_card_must_do_img;
		private TextView tv_card_question_score;
	}
	
	/**
	 * 设置答题卡内容 
	 * @param position
	 */
	@SuppressWarnings("unchecked")
	private void dealCardAdapterDatas(int position) throws Exception {
		// Cells are numbered from 1 within the group: position 0 shows "1".
		viewHolder.tv_record_item.setText(String.valueOf(position + 1));
		//问题Id
		String questionId = questionInfos.get(position).getI();
		//题目类型
		String questionType=questionInfos.get(position).getT();
		//答案(正确) ["A","B","C","D"]
		List rightAnswerObj = questionInfos.get(position).getC() != null ? questionInfos.get(position).getC().getAnswers() : null;
		//是否选做标识
		if (Paper.getCurrentType() != Paper.TYPE_QUESTIONNAIRE) {
			// Outside questionnaires the must-do marker is removed from layout; in a questionnaire
			// it is VISIBLE when Paper.isShowMustDoImg accepts the question and INVISIBLE
			// otherwise, so its space is kept.
			viewHolder.tv_card_must_do_img.setVisibility(View.GONE);
		} else {//答题卡上将题目设置为必做标识
			if (questionInfos.get(position).getC() != null && Paper.isShowMustDoImg(questionInfos.get(position))) {
				viewHolder.tv_card_must_do_img.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tv_card_must_do_img.setVisibility(View.INVISIBLE);
			}
		}
		/**********计算每个问题的总分值 分值********/
		double totalScore=0d;
		// totalScore is the question's full marks, and stays 0 when the question has no C part or
		// no score.
		QuestionInfo bean=questionInfos.get(position);
		if(bean.getC()!=null&&bean.getC().getScore()!=null){
			totalScore=bean.getC().getScore();
		}
		double userScore=0d;
		//用户答案
		Object userAnswerObj;
		if(Paper.isHasAnswer(Paper.submitAnswerMap, questionId) == false){
			// An unanswered question gets the plain outlined circle with text in the theme colour.
			viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil);
			viewHolder.tv_record_item.setTextColor(ThemeUtil.getThemeColor(context.getApplicationContext()));
		}else{
			//用户答案  {"answer":["A","D","C"],"consumetime":"0:0:4","id":"m_choose","score":10.00}}
			Map<String, Object> map = Paper.submitAnswerMap.get(questionId);
			//获取答案
			userAnswerObj = map.get("answer");
			List<String> answerList = null;
			// Only a List answer counts; any other stored type leaves answerList null.
			if(userAnswerObj instanceof List){
				answerList =(List<String>) userAnswerObj;
			}
			if(Tools.isListNotNull(answerList)){//判断如果存在答案则着色，否则为默认样式
				//获取当前的考试状态如果是已阅卷
				if(Paper.CURRENT_STATUS == Paper.STATUS_PUBLISHED && Paper.CURRENT_TYPE != Paper.TYPE_QUESTIONNAIRE){
					// Right/wrong colours apply only when the paper is published and is not a
					// questionnaire; otherwise an answered question is plain green. The stored
					// score must be a Double or the cast throws.
					if(map.containsKey("score")){
						userScore = (Double) map.get("score");
					}
					//将简单题、训练题、填空题是单独处理的，根据后台返回的分值进行相应的颜色设置
					if(!"e_text".equals(questionType) && !"e_fill".equals(questionType) && !"e_train".equals(questionType)){
						// Objective types are marked by comparing the user's answer with the
						// correct answer list: light green if right, red if wrong.
						boolean isUserAnswerRight=Paper.isUserAnswerRight(questionType, userAnswerObj, rightAnswerObj);
						if(isUserAnswerRight){
							viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_bg_lightgreen);
						}else{
							viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_bg_red);
						}
					}else if(map.containsKey("score")){
						// For text, fill and training questions the stored score decides: with
						// full marks 10, a score of 10 gives light green, 4 gives orange and 0
						// gives red; a missing score also gives red.
						if(userScore==totalScore){
							viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_bg_lightgreen);
						}else{
							if(userScore > 0){
								viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_bg_orange);
							}else{
								viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_bg_red);
							}
						}
					}else{
						viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_bg_red);
					}
				}else{
					viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_bg_green);
				}
				// Every answered cell uses white text on its coloured background.
				viewHolder.tv_record_item.setTextColor(context.getResources().getColor(R.color.white));
			}else{
				viewHolder.tv_record_item.setBackgroundResource(R.drawable.ebs_shape_ovil);
				viewHolder.tv_record_item.setTextColor(ThemeUtil.getThemeColor(context.getApplicationContext()));
			}
		}
		String scoreStr;
		// Published papers show the earned score and the full marks joined by a slash, otherwise
		// only the full marks; userScore stays 0 when the question is unanswered or has no stored
		// score.
		if(Paper.CURRENT_STATUS==Paper.STATUS_PUBLISHED){
			scoreStr=Paper.getDoubleOrIntNumber(userScore)+"/"+Paper.getDoubleOrIntNumber(totalScore)+"分";
		}else{
			scoreStr=Paper.getDoubleOrIntNumber(totalScore)+"分";
		}
		if(Paper.CURRENT_TYPE!=Paper.TYPE_QUESTIONNAIRE){
			// Questionnaires hide the score text; other types show it.
			viewHolder.tv_card_question_score.setText(scoreStr);
		}else{
			viewHolder.tv_card_question_score.setVisibility(View.GONE);
		}
	}
}
