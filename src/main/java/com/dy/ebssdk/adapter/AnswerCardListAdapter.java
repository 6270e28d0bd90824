/*
 * Lists every question group of the current paper, each row showing the group title, an optional
 * score summary and a nested grid of that group's questions. Rows are read by index from the
 * static Paper.allQuestionGroup, and each row's AnswerCardGridAdapter is built from the same
 * index. Taps in a nested grid are reported through AnswerCardOnItemClick as the group index plus
 * the question index within the group, to whatever listener was registered with
 * setOnCardItemClick.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionGroupInfo;
import com.dy.ebssdk.newBean.Score;
import com.dy.ebssdk.view.NonScrollGridView;
import com.dy.sso.util.Dysso;

public class AnswerCardListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	private Context context;
	private AnswerCardOnItemClick onItemClick;
	private int[] qtype_icons = {R.drawable.ebs_singlechoose_icon, R.drawable.ebs_multichoose_icon, R.drawable.ebs_blank_icon, R.drawable.ebs_translate_icon };
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public AnswerCardListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Zero rows while the paper or its group list has not been loaded.
		return Paper.allQuestionGroup != null  && Paper.allQuestionGroup.getIteml() != null ? Paper.allQuestionGroup.getIteml().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return Paper.allQuestionGroup != null && Paper.allQuestionGroup.getIteml() != null ? Paper.allQuestionGroup.getIteml().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ebs_answercard_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_qgroup_title_label=(ImageView) convertView.findViewById(R.id.iv_qgroup_title_label);
			viewHolder.tv_qgroup_title = (TextView) convertView.findViewById(R.id.tv_card_qgroup_title);
			viewHolder.tv_group_score =(TextView) convertView.findViewById(R.id.tv_group_score);
			viewHolder.gridview_question_num = (NonScrollGridView) convertView.findViewById(R.id.gridview_card_question_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// dealQuestionCardListData writes into the viewHolder field set just above, so it must
		// follow the holder lookup.
		dealQuestionCardListData(position);
		return convertView;
	}
	
	class ViewHolder {
		private ImageView iv_qgroup_title_label;
		private TextView tv_qgroup_title;
		private TextView tv_group_score;
		private NonScrollGridView gridview_question_num;
	}
	
	/**
	 * 处理Ansercard列表的数据
	 *  
	 * @param position
	 */
	private void dealQuestionCardListData(final int position) {
		//传指定的问题组获取问题组的信息
		QuestionGroupInfo questionGroupInfo = Paper.allQuestionGroup.getIteml().get(position);
		if(Paper.CURRENT_TYPE!=Paper.TYPE_QUESTIONNAIRE&&Paper.allQuestionGroup.getScores()!=null){
			// The score entry is found by the signed-in user's id, and entry i of its groups list
			// is paired with row i, so the two lists are read in the same order.
			Score score=Paper.allQuestionGroup.getScores().get(Dysso.getUid());
			// Stays null when no matching group score exists, which clears any text left on a
			// recycled row.
			String groupScroeText=null;
			if(score!=null&&score.groups!=null&&position<score.groups.size()){
				Score.GroupScore groupScore=score.groups.get(position);
				if(Paper.CURRENT_STATUS==Paper.STATUS_PUBLISHED){
					// Published papers show both the earned score and the total, otherwise only
					// the total.
					groupScroeText="(已得"+Paper.getDoubleOrIntNumber(groupScore.score)+"分，共"+Paper.getDoubleOrIntNumber(groupScore.total)+"分)";
				}else{
					groupScroeText="(共"+Paper.getDoubleOrIntNumber(groupScore.total)+"分)";
				}
			}
			viewHolder.tv_group_score.setText(groupScroeText);
		}
		viewHolder.tv_qgroup_title.setText(questionGroupInfo.getBeg().getC().getTitle());
		// A new grid adapter is built on every bind, so a recycled row is refilled from the
		// current answers.
		AnswerCardGridAdapter answerCardQuestionGridAdapter = new AnswerCardGridAdapter(context ,position);
		viewHolder.gridview_question_num.setAdapter(answerCardQuestionGridAdapter);
		viewHolder.gridview_question_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int gridItemPos, long id) {
				if(onItemClick!=null){
					// position is captured as final, so the callback reports the group this row
					// was bound to along with the tapped cell's index.
					onItemClick.onAnswerCardItemClick(position,gridItemPos);
				}
			}
		});
		
	}
	
	/**
	 * Receives the group index and the question index within that group when a grid cell is
	 * tapped.
	 */
	public interface AnswerCardOnItemClick{
		void onAnswerCardItemClick(int groupPosition,int gridItemPosition);
	}
	
	public void setOnCardItemClick(AnswerCardOnItemClick onItemClick){
		// Without a registered listener, taps in the grids are ignored.
		this.onItemClick=onItemClick;
	}
	
	
}
