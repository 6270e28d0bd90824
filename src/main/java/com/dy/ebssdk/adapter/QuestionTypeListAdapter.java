/*
 * Lists question groups, one row each, with the group title, how many of its questions are
 * answered, the group's total score and whether the group is complete. The answered count comes
 * from checking each item's id against Paper.submitAnswerMap through Paper.isHasAnswer. Rows
 * therefore reflect the saved answers at the time getView binds them.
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

import java.util.List;

public class QuestionTypeListAdapter extends BaseAdapter {
    private List<QuestionGroupInfo> questionGrps;
    private Context mContext;
    private LayoutInflater inflater;

    public QuestionTypeListAdapter(Context context, List<QuestionGroupInfo> grps) {
        this.mContext = context;
        this.questionGrps = grps;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the backing list. Rows are redrawn after a notify or a later getView.
     */
    public void setQuestionGrps(List<QuestionGroupInfo> groups) {
        questionGrps = groups;
    }

    @Override
    public int getCount() {
        return questionGrps != null ? questionGrps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return questionGrps != null ? questionGrps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ebs_questiontype_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_question_group = (TextView) convertView.findViewById(R.id.tv_question_group);
            viewHolder.tv_question_group_status = (TextView) convertView.findViewById(R.id.tv_question_group_status);
            viewHolder.tv_complete_state = (TextView) convertView.findViewById(R.id.tv_complete_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        dealDatas(position, viewHolder);
        return convertView;
    }

    /**
     * Any exception while reading the group is printed and saved locally through FileTools, which
     * can leave the row partly filled.
     */
    private void dealDatas(int position, ViewHolder viewHolder) {
        try {
            QuestionInfo questionInfo = questionGrps.get(position).getBeg();
            // The title is set only when the group header and its content are both present.
            if (questionInfo != null && questionInfo.getC() != null) {
                viewHolder.tv_question_group.setText(questionInfo.getC().getTitle());
            }
            int numberAnsered = 0;
            int countNumber = 0;
            double totalScore = 0;
            List<QuestionInfo> infos = questionGrps.get(position).getItems();
            if (infos != null) {
                for (int i = 0; i < infos.size(); i++) {
                    double score = 0;
                    QuestionInfo bean = infos.get(i);
                    // An item with no content or no score adds 0 to the total.
                    if (bean.getC() != null && bean.getC().getScore() != null) {
                        score = bean.getC().getScore();
                    }
                    totalScore += score;
                    String questionID = infos.get(i).getI();
                    if (Paper.isHasAnswer(Paper.submitAnswerMap, questionID)) {
                        numberAnsered++;
                    }
                }
                // The second number shown comes from the group's own count, not from the number of
                // items. When the items are null, both numbers stay 0.
                countNumber = questionGrps.get(position).getCount();
            }
            String str_status = numberAnsered + "题/" + countNumber + "题，本题组" + Paper.getDoubleOrIntNumber(totalScore) + "分";
            // Example: items scored 2, null and 3.5, two of them answered, with a group count of
            // 3, give 2 of 3 answered, a total of 5.5 and "未完成" in red. A group with null items
            // shows 0 of 0 and counts as complete.
            if (numberAnsered == countNumber) {
                viewHolder.tv_complete_state.setText("已完成");
                viewHolder.tv_complete_state.setTextColor(mContext.getResources().getColor(R.color.color_green_default));
            } else {
                viewHolder.tv_complete_state.setText("未完成");
                viewHolder.tv_complete_state.setTextColor(mContext.getResources().getColor(R.color.color_red_error));
            }
            viewHolder.tv_question_group_status.setText(str_status);
        } catch (Exception e) {
            e.printStackTrace();
            FileTools.saveExceptionToLocal(e);
        }
    }

    static class ViewHolder {
        TextView tv_question_group;
        TextView tv_question_group_status;
        TextView tv_complete_state;
    }
}
