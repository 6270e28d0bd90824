/*
 * Lists the blanks of one fill-in-the-blank question, one row per entry in blanks, and shows each
 * row in one of three ways. In correct-answer mode the row is a read-only label holding the blanks
 * entry. Otherwise the row is an EditText. In the answering status it gets a FillBlankTextWatcher
 * that writes edits back into blanks and reports the whole list through
 * Paper.setHandleDoAnswerData. Outside that status it shows the saved answer from
 * Paper.submitAnswerMap read-only, colored against rightAnswers. getView must fill the viewHolder
 * field before dealData runs, because dealData reads only that field.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.Tools;

import java.util.List;

/**
 * 填空题适配器
 */
public class QuestionBlankAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * When true, rows show the blanks entry as plain text and hide the EditText.
     */
    private boolean isTrueAnswerView;  //是否是显示正确答案
    /**
     * One entry per blank. In answering mode the watcher overwrites entries in place, so the list
     * object handed in by the caller holds the live answers.
     */
    private List<String> blanks;
    /**
     * Indexed by blank position. Each inner list holds the accepted answers for that blank, and a
     * user answer counts as right if it equals any of them.
     */
    private List<List<String>> rightAnswers;  //正确答案
    private Context context;
    private String questionId;
    private String questionType;

    /**
     * Holder of the row currently being bound. getView sets it and dealData reads it, so the two
     * must run in that order within the same call.
     */
    private ViewHolder viewHolder;

    public List<String> getBlanks() {
        return blanks;
    }

    public void setBlanks(List<String> blanks) {
        this.blanks = blanks;
    }

    private static class ViewHolder {
        private TextView tv_blank_number;
        private EditText et_blank;
        private TextView tv_blank_answer;
        /**
         * The watcher attached for the current binding, kept so that a recycled row can drop it
         * before a new one is attached.
         */
        private TextWatcher watcher;
        /**
         * Colors captured at inflation. They undo the green or red set for a reviewed answer when
         * the row is reused for another blank.
         */
        private ColorStateList defaultTextColors;
    }

    public QuestionBlankAdapter(Context context, String questionType, String questionId, List<String> blanks, List<List<String>> rightAnswers, boolean isTrueAnswerView) {
        this.context = context;
        this.questionId = questionId;
        this.questionType = questionType;
        this.isTrueAnswerView = isTrueAnswerView;
        this.blanks = blanks;
        this.rightAnswers = rightAnswers;
        this.inflater = LayoutInflater.from(context);

    }


    @Override
    public int getCount() {
        return blanks == null ? 0 : blanks.size();
    }

    @Override
    public Object getItem(int position) {
        return blanks == null ? null : blanks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ebs_item_question_blank, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_blank_number = (TextView) convertView.findViewById(R.id.tv_blank_number);
            viewHolder.et_blank = (EditText) convertView.findViewById(R.id.et_blank);
            viewHolder.tv_blank_answer = (TextView) convertView.findViewById(R.id.tv_blank_answer);
            viewHolder.defaultTextColors = viewHolder.et_blank.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // dealData binds through the viewHolder field just assigned above, not through a
        // parameter.
        dealData(position);
        return convertView;
    }

    private void dealData(int postion) {
        // Blank labels are one-based: position 0 shows "(1)".
        viewHolder.tv_blank_number.setText("(" + (postion + 1) + ")");
        if (Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE) {
            viewHolder.et_blank.setHint("请填写回答");
        } else {
            viewHolder.et_blank.setHint("请输入答案");
        }
        if (isTrueAnswerView) {
            viewHolder.tv_blank_answer.setVisibility(View.VISIBLE);
            viewHolder.et_blank.setVisibility(View.GONE);
            viewHolder.tv_blank_answer.setText(blanks.get(postion));
        } else {  //答题界面或者显示用户答案
            viewHolder.tv_blank_answer.setVisibility(View.GONE);
            viewHolder.et_blank.setVisibility(View.VISIBLE);
            // A recycled row still carries the watcher bound to its old position. If it stayed
            // attached, typing here would overwrite the wrong blanks entry.
            if (viewHolder.watcher != null) {
                viewHolder.et_blank.removeTextChangedListener(viewHolder.watcher);
                viewHolder.watcher = null;
            }
            viewHolder.et_blank.setTextColor(viewHolder.defaultTextColors);
            if (Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)) {  //答题界面
                // In the answering status the watcher is attached even when this check disables
                // the field.
                if (!Paper.isNotPreviewType()) { //不能预览,不允许修改
                    viewHolder.et_blank.setEnabled(false);
                }
                viewHolder.watcher = new FillBlankTextWatcher(postion);
                viewHolder.et_blank.addTextChangedListener(viewHolder.watcher);
            } else {
                viewHolder.et_blank.setEnabled(false);
            }
            // Saved answers are read from submitAnswerMap under questionId. The "answer" value is
            // converted to a list of strings, one per blank.
            if (Paper.submitAnswerMap.containsKey(questionId)) {
                try {
                    List<String> userAnswerList = Tools.object2List(Paper.submitAnswerMap.get(questionId).get("answer"));
                    if (!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)) {  //显示用户答案
                        viewHolder.et_blank.setEnabled(false);
                        if (postion < userAnswerList.size()) {
                            if (userAnswerList.get(postion) != null && userAnswerList.size() > 0) {
                                String userAnswer = userAnswerList.get(postion);
                                if (userAnswer == null || "".equals(userAnswer)) {
                                    viewHolder.et_blank.setText(context.getString(R.string.ebs_no_answer));
                                } else {
                                    viewHolder.et_blank.setText(userAnswer);
                                    // Questionnaire answers are never colored. Otherwise, with
                                    // accepted answers ["3","three"], a user answer of "three" is
                                    // shown in green and "4" in red.
                                    if (Paper.getCurrentType() != Paper.TYPE_QUESTIONNAIRE) {
                                        int colorId = rightAnswers.get(postion).contains(userAnswer) ? R.color.custom_green : R.color.custom_red;
                                        viewHolder.et_blank.setTextColor(context.getResources().getColor(colorId));
                                    }
                                }
                            } else {
                                viewHolder.et_blank.setText(context.getString(R.string.ebs_no_answer));
                            }
                        } else {
                            // The saved list is shorter than the number of blanks, so this blank
                            // shows the no-answer text.
                            viewHolder.et_blank.setText(context.getString(R.string.ebs_no_answer));
                        }
                    } else { //答题界面
                        if (postion < userAnswerList.size()) {
                            String userAnswer = "";
                            if (userAnswerList.get(postion) != null && userAnswerList.size() > 0) {
                                userAnswer = userAnswerList.get(postion);
                            }
                            // Setting the text fires the watcher attached above. Its equality
                            // check returns early when the text matches the blanks entry, so
                            // restoring that answer reports nothing.
                            viewHolder.et_blank.setText(userAnswer);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.saveExceptionToLocal(e);
                }

            } else {
                // When there is no saved answer and the status is not answering, the row shows the
                // no-answer text. While answering, the text is left as it is.
                if (!Paper.isDoQuestionStatus(Paper.CURRENT_STATUS)) {
                    viewHolder.et_blank.setText(context.getString(R.string.ebs_no_answer));
                }
            }
        }
    }

    /**
     * Bound to the one blank index it was created for. dealData replaces it each time a row is
     * rebound.
     */
    private class FillBlankTextWatcher implements TextWatcher {
        private int postion;

        public FillBlankTextWatcher(int position) {
            this.postion = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Leading and trailing spaces are dropped before comparing and storing, so " 5 " is
            // stored as "5".
            String text = s.toString().trim();
            // Unchanged text returns without touching blanks or Paper.
            if (blanks.size() > 0 && postion < blanks.size() && blanks.get(postion).equals(text)) {
                return;
            }
            blanks.set(postion, text);
            // Example: with blanks ["", ""], typing "5" in blank 2 gives ["", "5"], so the full
            // list is reported with true. Clearing it again leaves only empty entries, so null is
            // reported with false.
            boolean isHasDoFillBlank = false;
            for (int i = 0; i < blanks.size(); i++) {
                if (blanks.size() > 0 && !"".equals(blanks.get(i))) {
                    isHasDoFillBlank = true;
                    break;
                }
            }
            if (isHasDoFillBlank) {
                Paper.setHandleDoAnswerData(questionType, questionId, blanks, isHasDoFillBlank);
            } else {
                Paper.setHandleDoAnswerData(questionType, questionId, null, isHasDoFillBlank);
            }
        }
    }

}
