/*
 * Shows one choice question as a numbered HTML title followed by lettered options: radio buttons
 * for single choice, check boxes for multi choice, both added to the same RadioGroup. setDatas
 * must be called after construction. It loads the id, title, any stored answer from
 * Paper.submitAnswerMap and the right answers, builds plain option texts, then rebuilds the option
 * views. Each option's button image is a bitmap drawn at runtime with its letter on it, styled for
 * answering or for showing results by status and paper type. While answering, the check callbacks
 * edit the shared userAnswers list and pass it on through Paper.setHandleDoAnswerData.
 */
package com.dy.ebssdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QContentRichData;
import com.dy.ebssdk.newBean.QuestionContent;
import com.dy.ebssdk.newBean.QuestionInfo;
import com.dy.ebssdk.util.DensityUtil;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.Tools;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.utils.CTagHandler;
import com.dy.sdk.view.CTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own listener for single-choice selection in the group, for each multi-choice
 * check box, and for taps on images inside HTML text.
 */
public class QuestionSelectView extends LinearLayout implements RadioGroup.OnCheckedChangeListener,CompoundButton.OnCheckedChangeListener,
        CTagHandler.OnHtmlTagClickListener {
    /**
     * Passed as the title to the photo viewer opened from onHtmlClick.
     */
    private static String QUSTION_SELECT_TEXT = "选择题";
    /**
     * TYPE_CHECK_TRUE picks single-choice artwork and TYPE_CHECK_FALSE picks multi-choice artwork
     * in the bitmap builders.
     */
    private final int TYPE_CHECK_TRUE = 1;
    private final int TYPE_CHECK_FALSE = 2;
    private final int TYPE_CHECK_COINCIDE = 3;

    private Context context;
    private View rootView;
    private TextView tv_must_do;
    private TextView tv_question_number;
    private CTextView tv_question_desc;
    private RadioGroup radioGroupOption;

    /**
     * Tested with Paper.isDoQuestionStatus to pick answering mode or result mode.
     */
    private int status; // 做题状态
    private String questionId;
    private String questionType; // 题型
    private int number; // 题号
    private String questionDesc; // 题目
    private List<String> optionList; // 选项
    /**
     * Zero-based option indexes, matching the ids given to the option views; the check callbacks
     * edit this list in place.
     */
    private List<Integer> userAnswers; // 学生答案
    private List<Integer> rightAnswers; // 正确答案

    public QuestionSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public QuestionSelectView(Context context) {
        this(context, null);
    }

    public QuestionSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        // Inflated with no parent, so addView below supplies the layout params: full width,
        // content height.
        rootView = LayoutInflater.from(context).inflate(R.layout.ebs_view_single_select_question, null);
        tv_must_do = (TextView) rootView.findViewById(R.id.tv_must_do_img);
        tv_question_number = (TextView) rootView.findViewById(R.id.tv_question_number);
        tv_question_desc = (CTextView) rootView.findViewById(R.id.tv_question_desc);
        radioGroupOption = (RadioGroup) rootView.findViewById(R.id.radiogroup_option);
        addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fields are set before setQuestionDescData and the option builders run, because those read
     * them. Any exception is printed and saved locally, so a malformed question leaves the view
     * partly filled rather than crashing.
     */
    public void setDatas(int status, String type, int number, QuestionInfo questionInfo) {
        this.status = status;
        this.questionType = type;
        this.number = number;
        try {
            this.questionId = questionInfo.getI();
            this.questionDesc = questionInfo.getC().getTitle();
            // A stored answer restores the earlier choice; otherwise a new mutable list lets the
            // callbacks add to it.
            if(Paper.submitAnswerMap.containsKey(questionId)) {
                userAnswers = Tools.object2List(Paper.submitAnswerMap.get(questionId).get("answer"));
            } else {
                userAnswers = new ArrayList<>();
            }
            if(questionInfo.getC().getAnswers() != null) {
                rightAnswers = Tools.object2List(questionInfo.getC().getAnswers());
            } else {
                rightAnswers = new ArrayList<>();
            }
            // Each option shows the texts of its contents, e.g. ".java" for [{t: "text", c: {text: ".java"}}].
            optionList = new ArrayList<>();
            // The cast to QuestionContent<?> gives access to getOptions.
            for(QuestionContent<?>.QCOptionItem option : ((QuestionContent<?>) questionInfo.getC()).getOptions()) {
                StringBuilder text = new StringBuilder();
                for(QContentRichData content : option.getContents()) {
                    // Only content entries whose map holds a non-null "text" contribute, so an
                    // option without any yields an empty string.
                    if(content.getC().get("text") != null) text.append(content.getC().get("text"));
                }
                optionList.add(text.toString());
            }
            if(Paper.isShowMustDoImg(questionInfo)) { // 是否显示“必须完成”
                tv_must_do.setVisibility(View.VISIBLE);
            } else {
                tv_must_do.setVisibility(View.GONE);
            }
            setQuestionDescData();
            // Clearing first keeps a repeated setDatas call from stacking a second set of options.
            radioGroupOption.removeAllViews();
            // Only the exact value "multi" gives check boxes; any other type gets radio buttons,
            // and a null type throws into the catch above.
            if(type.equals("multi")) { // 多选题
                setSelectCheckView();
            } else {
                setSelectRadioView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileTools.saveExceptionToLocal(e);
        }
    }

    private void setQuestionDescData() {
        tv_question_number.setText(number+"");

        // Image taps in the title arrive at onHtmlClick with the image list and the tapped index.
        tv_question_desc.setTextHtml(context, questionDesc, CTextView.TAG_IMG, CTextView.TYPE_NET, this);
    }

    @Override
    public void onHtmlClick(String tag, ArrayList<String> imageUrls, int position) {
        // Opens the viewer at the tapped image, so the user can page through all images of the
        // same text.
        Intent intent = CPhotoViewActivity.getIntent(context, imageUrls, position, QUSTION_SELECT_TEXT);
        context.startActivity(intent);
    }


    private void setSelectRadioView() {
        // Computed once for the whole question and passed to the result drawable builder.
        boolean isUserTrue = Paper.isUserAnswerRight("e_sel", userAnswers, rightAnswers);
        for (int i = 0; i < optionList.size(); i++) {
            CommonRadioButton radioButton = (CommonRadioButton) LayoutInflater.from(context).inflate(R.layout.ebs_item_review_radiobutton, null);
            // The id is the option index; onCheckedChanged(RadioGroup, int) stores checkedId
            // directly as the answer, so ids must stay 0 to n-1.
            radioButton.setId(i);
            radioButton.getPaint().setFakeBoldText(false);
            radioButton.setTextColor(getResources().getColor(R.color.text_color));

            // Paragraph tags are rewritten as anchor tags, e.g. "<p>x</p>" becomes "<a>x</a>"; the
            // same happens to any tag starting with "<p".
            radioButton.setTextHtml(context, optionList.get(i).replaceAll("<p", "<a").replaceAll("p>", "a>"), CTextView.TAG_IMG, CTextView.TYPE_NET, this);

            // 65 is 'A', so option 0 is labelled "A" and option 2 is labelled "C".
            char c1 = (char) (65 + i);
            String s1 = String.valueOf(c1);
            // Three modes. Answering gives checked and unchecked images and stays clickable unless
            // in preview. Questionnaire gives the same images but locked. Otherwise the button is
            // locked and its image marks right and wrong.
            if(Paper.isDoQuestionStatus(status)) { // 做题中
                if(!Paper.isNotPreviewType()) { // 在预览中
                    radioButton.setClickable(false);
                }
                StateListDrawable sld = getDrawable_StateDo2(s1, TYPE_CHECK_TRUE);
                radioButton.setButtonDrawable(sld);
            } else if(Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE) {
                radioButton.setClickable(false);
                StateListDrawable sld = getDrawable_StateDo2(s1, TYPE_CHECK_TRUE);
                radioButton.setButtonDrawable(sld);
            } else { // 非做题中
                radioButton.setClickable(false);
                StateListDrawable sld = getDrawable_StatePublish2(s1, i, TYPE_CHECK_TRUE, isUserTrue);
                radioButton.setButtonDrawable(sld);
            }
            // Checking here, before the group listener is attached below, restores the answer
            // without saving it again.
            if(Tools.contains(userAnswers, i)) {
                radioButton.setChecked(true);
            }
            radioGroupOption.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Only answering mode reports changes; the other modes are display only.
        if(Paper.isDoQuestionStatus(status)) {
            radioGroupOption.setOnCheckedChangeListener(this);
        }
    }

    private void setSelectCheckView() {
        boolean isUserTrue = Paper.isUserAnswerRight("e_sel", userAnswers, rightAnswers);
        for (int i = 0; i < optionList.size(); i++) {
            CommonCheckBox checkBox = (CommonCheckBox) LayoutInflater.from(context).inflate(R.layout.ebs_item_review_checkbox, null);
            checkBox.setId(i);
            checkBox.getPaint().setFakeBoldText(false);
            checkBox.setTextColor(getResources().getColor(R.color.text_color));

            checkBox.setTextHtml(context, optionList.get(i).replaceAll("<p", "<a").replaceAll("p>", "a>"), CTextView.TAG_IMG, CTextView.TYPE_NET, this);

            char c1 = (char) (65 + i);
            String s1 = String.valueOf(c1);
            // Done before setOnCheckedChangeListener, so restoring the saved state does not
            // trigger a save.
            if (Tools.contains(userAnswers, i)) {
                checkBox.setChecked(true);
            }
            if (Paper.isDoQuestionStatus(status)) { // 做题中
                if(!Paper.isNotPreviewType()) { // 在预览中
                    checkBox.setClickable(false);
                }
                checkBox.setOnCheckedChangeListener(this);
                // The selector background is applied only in answering and questionnaire modes,
                // not in result mode.
                checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.ebs_type_selector));
                StateListDrawable sld = getDrawable_StateDo2(s1, TYPE_CHECK_FALSE);
                checkBox.setButtonDrawable(sld);
            } else if(Paper.getCurrentType() == Paper.TYPE_QUESTIONNAIRE) {
                checkBox.setClickable(false);
                checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.ebs_type_selector));
                StateListDrawable sld = getDrawable_StateDo2(s1, TYPE_CHECK_FALSE);
                checkBox.setButtonDrawable(sld);
            } else { // 非做题中
                checkBox.setClickable(false);
                StateListDrawable sld = getDrawable_StatePublish2(s1, i, TYPE_CHECK_FALSE, isUserTrue);
                checkBox.setButtonDrawable(sld);
            }
            radioGroupOption.addView(checkBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Unchecked shows the letter in green on the unchecked artwork. Checked shows it in white on
     * the single- or multi-choice checked artwork chosen by type.
     */
    public StateListDrawable getDrawable_StateDo2(String content, int type) {
        StateListDrawable sld = new StateListDrawable();
        // 设置未选中状态图片
        sld.addState(new int[]{- android.R.attr.state_checked},
                new BitmapDrawable(getResources(), getBitmap_UnCheck(content, getResources().getColor(R.color.green), type)));
        // 设置选中状态图片
        if(type == TYPE_CHECK_TRUE) { // 单选
            sld.addState(new int[]{android.R.attr.state_checked},
                    new BitmapDrawable(getResources(), getBitmap_Check(content, getResources().getColor(R.color.white), R.drawable.ebs_img_question_single_check_do)));
        } else {
            sld.addState(new int[]{android.R.attr.state_checked},
                    new BitmapDrawable(getResources(), getBitmap_Check(content, getResources().getColor(R.color.white), R.drawable.ebs_img_question_multi_check_do)));
        }

        return sld;
    }

    private Bitmap getBitmap_UnCheck(String select, int textColor, int type) {
        int height = DensityUtil.dip2px(context, 60);
        Bitmap bitmap;
        if(type == TYPE_CHECK_TRUE) { // 单选
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ebs_img_question_single_uncheck);
        } else { // 多选
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ebs_img_question_multi_uncheck);
        }
        // Decoded resource bitmaps are immutable, and Canvas needs a mutable bitmap, so the letter
        // is drawn on a mutable copy.
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        int bitHeight = bitmap.getHeight();
        Paint paintA = new Paint();
        paintA.setColor(textColor);
        // Text size is a quarter of 60 dp in pixels, e.g. 15 px when dip2px gives 60.
        paintA.setTextSize(height / 4);
        paintA.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paintA.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Centres the text box vertically. Example: bitHeight 80, top -12, bottom 3 gives
        // fontHeight 15 and baseline 80 - 32.5 - 3 = 44.5, so the glyphs span 32.5 to 47.5 around
        // 40.
        float textBaseY = bitHeight - (bitHeight - fontHeight) / 2 - fontMetrics.bottom;
        // With centre alignment, x = bitHeight/2 is the horizontal centre when the artwork is
        // square.
        canvas.drawText(select, bitHeight/2, textBaseY, paintA);
        return bitmap;
    }

    /**
     * Picks one image per option from whether it is in userAnswers and in rightAnswers; for multi
     * choice it also uses isUserTrue. The image is registered only under the unchecked state.
     */
    public StateListDrawable getDrawable_StatePublish2(String answerNum, int answer, int type, boolean isUserTrue) {
        StateListDrawable sld = new StateListDrawable();
        boolean isUserAnswer = Tools.contains(userAnswers, answer);
        boolean isRightAnswer = Tools.contains(rightAnswers, answer);
        BitmapDrawable bitmapDrawable;
        if(type == TYPE_CHECK_TRUE) { // 单选
            // Single choice: a wrong pick shows the false art, the right option shows the true
            // art, and any other option shows the plain art with a green letter.
            if(isUserAnswer && !isRightAnswer) { // 用户选的不对
                bitmapDrawable = new BitmapDrawable(getResources(), getBitmap_Check(answerNum, getResources().getColor(R.color.white), R.drawable.ebs_img_question_single_check_false));
            } else if(isRightAnswer) { // 答案
                bitmapDrawable = new BitmapDrawable(getResources(), getBitmap_Check(answerNum, getResources().getColor(R.color.white), R.drawable.ebs_img_question_single_check_true));
            } else { // 一般
                bitmapDrawable = new BitmapDrawable(getResources(), getBitmap_Check(answerNum, getResources().getColor(R.color.green), R.drawable.ebs_img_question_single_uncheck));
            }
        } else { // 多选题
            // Example with right {0,2}, user {0,1} and isUserTrue false: option 1 gets the false
            // art, 0 the coincide art, 2 the true art and 3 the plain art. When isUserTrue is
            // true, user picks get the true art.
            if(isUserAnswer && !isRightAnswer) { // 用户选的不对
                bitmapDrawable = new BitmapDrawable(getResources(), getBitmap_Check(answerNum, getResources().getColor(R.color.white), R.drawable.ebs_img_question_multi_check_false));
            } else if(isUserAnswer) { // 用户选的
                if (isUserTrue) { // 答对了
                    bitmapDrawable = new BitmapDrawable(getResources(), getBitmap_Check(answerNum, getResources().getColor(R.color.white), R.drawable.ebs_img_question_multi_check_true));
                } else { // 答错的用户所选
                    bitmapDrawable = new BitmapDrawable(getResources(), getBitmap_Check(answerNum, getResources().getColor(R.color.white), R.drawable.ebs_img_question_multi_coincide));
                }
            } else if(isRightAnswer) { // 答案
                bitmapDrawable = new BitmapDrawable(getResources(), getBitmap_Check(answerNum, getResources().getColor(R.color.white), R.drawable.ebs_img_question_multi_check_true));
            } else { // 一般
                bitmapDrawable = new BitmapDrawable(getResources(), getBitmap_Check(answerNum, getResources().getColor(R.color.green), R.drawable.ebs_img_question_multi_uncheck));
            }
        }
        sld.addState(new int[]{-android.R.attr.state_checked}, bitmapDrawable);
        return sld;
    }

    /**
     * Same letter drawing as getBitmap_UnCheck, but the caller chooses the artwork, which lets it
     * be any result or checked image.
     */
    private Bitmap getBitmap_Check(String select, int textColor, int drawableId) {
        int height = DensityUtil.dip2px(context, 60);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        int bitHeight = bitmap.getHeight();
        Paint paintA = new Paint();
        paintA.setColor(textColor);
        paintA.setTextSize(height / 4);
        paintA.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics = paintA.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float textBaseY = bitHeight - (bitHeight - fontHeight) / 2 - fontMetrics.bottom;
        canvas.drawText(select, bitHeight/2, textBaseY, paintA);
        return bitmap;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Single choice keeps exactly one index, e.g. tapping C stores [2].
        userAnswers.clear();
        userAnswers.add(checkedId);
        setSelect_Question_UserAnswers();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The scan keeps the list free of duplicates if the callback fires for an id already
        // stored.
        boolean exist = false;
        for(int i = 0; i < userAnswers.size(); i++) {
            if(userAnswers.get(i) == buttonView.getId()) {
                exist = true;
                break;
            }
        }
        if (isChecked) { // 选中
            if (exist) { // 已存在
                return;
            } else { // 不存在
                userAnswers.add(buttonView.getId());
            }
        } else { // 未选中
            // The Integer cast makes this remove the value, not the position: for [1,3],
            // unchecking id 1 leaves [3], while remove(1) as an index would leave [1].
            userAnswers.remove((Integer) buttonView.getId());
        }
        setSelect_Question_UserAnswers();
    }

    /**
     * 保存用户答案
     */
    private void setSelect_Question_UserAnswers() {
        // An empty selection is sent as null with the flag false, not as an empty list.
        boolean isHasDoAnswer = (userAnswers.size() > 0) ? true : false;
        if(isHasDoAnswer) {
            Paper.setHandleDoAnswerData(questionType, questionId, userAnswers, isHasDoAnswer);
        } else {
            Paper.setHandleDoAnswerData(questionType, questionId, null, isHasDoAnswer);
        }
    }

}
