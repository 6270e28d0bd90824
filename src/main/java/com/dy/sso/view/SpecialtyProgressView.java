/*
 * Shows one specialty's title and its skills as progress rows, folding the rows after the third
 * into a hidden list that a "more" control toggles. setData sets the title. On first display,
 * resetStatus moves skills past index 3 into the bean's tempSkill list, and setSpecialtyGroupView
 * then grows or shrinks the row container to match the visible skill count and fills each row. The
 * fold state lives in the Specialty bean itself: a non-empty tempSkill means rows are folded.
 * onClick moves skills between the two lists and rebuilds. Removed rows go to a pool that
 * getProgressView reuses.
 */
package com.dy.sso.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.sso.bean.BeanResume;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialtyProgressView extends FrameLayout implements View.OnClickListener
{
    private View mLayoutMoreParent;
    private View mContentView;
    private TextView mTvMore;
    private TextView mTvTitle;
    private View mImgAction;
    private ViewGroup mSpecialtyGroup;
    private String mTitleName;
    /**
     * The bean whose skill lists onClick edits directly; setData must run before any click, since
     * onClick reads it without a null check.
     */
    private BeanResume.Specialty mSpecialty;

    public SpecialtyProgressView(@NonNull Context context) {
        this(context, null);
    }

    public SpecialtyProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init(){
        // Inflated without a parent and then added to this FrameLayout, so the item layout becomes
        // its only child.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.sso_specialty_item, null, false);
        mTvMore = (TextView) mContentView.findViewById(R.id.tvMore);
        mTvTitle = (TextView) mContentView.findViewById(R.id.tvTitle);
        mSpecialtyGroup = (ViewGroup) mContentView.findViewById(R.id.layoutSpecialtyParent);
        mLayoutMoreParent = mContentView.findViewById(R.id.layoutMoreParent);
        mImgAction = mContentView.findViewById(R.id.imgAction);
        mLayoutMoreParent.setOnClickListener(this);
        addView(mContentView);
    }


    /**
     * A null or empty skill list hides both the rows and the more control; a null name is shown as
     * an empty title.
     */
    public void setData(BeanResume.Specialty specialty){
        mSpecialty = specialty;
        mTitleName = specialty.getName();
        mTvTitle.setText(mTitleName == null ? "" : mTitleName);

        if(specialty.getSkill()==null || specialty.getSkill().isEmpty()){
            mSpecialtyGroup.setVisibility(View.GONE);
            mLayoutMoreParent.setVisibility(View.GONE);
        }else{
            mSpecialtyGroup.setVisibility(View.VISIBLE);
            resetStatus(specialty);
            setSpecialtyGroupView(specialty);
        }
    }


    /** 重置状态
     * @param specialty
     */
    private void resetStatus(BeanResume.Specialty specialty) {
        // Folds only when nothing is folded yet and the bean's first flag is set. Clearing the
        // flag stops later setData calls on the same bean from folding again. Example: with 5
        // skills, indices 3 and 4 move into tempSkill and 3 skills stay visible.
        if((specialty.getTempSkill() == null || specialty.getTempSkill().isEmpty())  &&  specialty.isFirst()){
            specialty.setFirst(false);
            if(specialty.getSkill().size() > 3){
                for (int i=3;i<specialty.getSkill().size();i++){
                    BeanResume.Specialty.Skill skill = (BeanResume.Specialty.Skill) specialty.getSkill().get(i);
                    specialty.getTempSkill().add(skill);
                }
                specialty.getSkill().removeAll(specialty.getTempSkill());
            }
        }
    }


    /** 设置专业进度条信息
     * @param specialty
     */
    private void setSpecialtyGroupView( final BeanResume.Specialty specialty){

        // The more control shows whenever rows are folded, so 3 visible skills plus 2 folded still
        // show it.
        if(specialty.getSkill().size() <=3  && specialty.getTempSkill().isEmpty()){  //  如果不超过3条,那么隐藏
            mLayoutMoreParent.setVisibility(View.GONE);
        }else{
            mLayoutMoreParent.setVisibility(View.VISIBLE);
        }

        // The arrow and label follow the fold state: folded rows call expand, and a fully shown
        // list calls away.
        if(specialty.getTempSkill() != null && ! specialty.getTempSkill().isEmpty() ){ //  如果有其他的,那么显示更多

            expand();
        }else{
            away();
        }

        //  填充视图
        if(specialty.getSkill().size() > mSpecialtyGroup.getChildCount()){
            // Pooled or new rows are added until the child count equals the visible skill count.
            while (mSpecialtyGroup.getChildCount() != specialty.getSkill().size()){
                View childView = getProgressView();
                mSpecialtyGroup.addView(childView);
            }
        }else if(specialty.getSkill().size() <  mSpecialtyGroup.getChildCount()){
            // Extra rows are removed from the front and pooled. Example: 5 rows and 3 skills means
            // two rows are removed. The zero check ends the loop if the container runs out of
            // children.
            while (mSpecialtyGroup.getChildCount() !=specialty.getSkill().size() &&  mSpecialtyGroup.getChildCount() != 0){
                View childView = mSpecialtyGroup.getChildAt(0);
                mSpecialtyGroup.removeView(childView);
                saveView(childView);
            }
        }


        // Rows are rebound by index and read their VH from the tag, so every child must come from
        // getProgressView.
        for (int i=0; i < specialty.getSkill().size(); i++){
            View childView = mSpecialtyGroup.getChildAt(i);
            VH vh = (VH) childView.getTag();
            BeanResume.Specialty.Skill skill = (BeanResume.Specialty.Skill) specialty.getSkill().get(i);
            vh.mProgress.setMax(skill.getTotal());
            // ProgressBar takes ints, so a fractional score is truncated against a max equal to
            // the total.
            vh.mProgress.setProgress((int) skill.getScore());
            vh.mTvProgress.setText(getProgress(skill.getScore(), skill.getTotal(), skill.getType()));
            vh.mTvTitle.setText(skill.getName() == null ? "" : skill.getName() );
            vh.mTvAction.setText(getActionText(skill.getScore(), skill.getTotal()));
        }
    }


    /**
     * Holds a row's child views in its tag, so a rebind skips findViewById.
     */
    class  VH{
        private ProgressBar mProgress;
        private TextView mTvAction;
        private TextView mTvTitle;
        private TextView mTvProgress;
    }



    /** 展开
     */
    private void expand(){
        // Folded state: the arrow turns to 90 degrees and the label reads "更多".
        mImgAction.setRotation(90);
        mTvMore.setText("更多");
    }

    /** 收起
     */
    private void away(){
        // Fully shown state: the arrow turns to 270 degrees and the label reads "收起".
        mImgAction.setRotation(270);
        mTvMore.setText("收起");
    }


    /**
     * Negative inputs become 0, and a total of 0 gives a ratio of 0. For type "score", 7 of 8
     * gives 0.875, which becomes "87%". Any other type shows the truncated score over the total,
     * so 7.6 of 8 becomes "7/8".
     */
    private String getProgress(float currentScore, int totalScore, String type){
        String result = "";
        currentScore = currentScore < 0 ? 0 : currentScore;
        totalScore = totalScore < 0 ? 0 : totalScore;
        float float_total = totalScore == 0 ? 0 : (1f*currentScore/ totalScore);
        if(type!=null && type.equals("score")){ // 如果得分类型是 百分比
            float_total = float_total < 0 ? 0 : float_total;
            int progress = (int) (float_total * 100);
            result = progress + "%";
        }else{
            result = (int) currentScore + "/" + totalScore;
        }
        return result;
    }


    /**
     * Each upper bound is inclusive: a ratio of 0.25 gives 了解 and 0.6 gives 掌握. Anything above
     * 0.75, including a score above the total, gives 运用. A total of 0 gives 了解.
     */
    private String getActionText(float currentScore, int totalScore){
        currentScore = currentScore < 0 ? 0 : currentScore;
        totalScore = totalScore < 0 ? 0 : totalScore;
        float float_total = totalScore == 0 ? 0 : (1f*currentScore/ totalScore);
        String actionText = "";
        if(float_total <= 0.25){  //  0-0.25   了解
            actionText = "了解";
        }else if(float_total <= 0.50){ // 0.25-0.50  理解
            actionText = "理解";
        }else if(float_total <= 0.75){ // 0.50-0.75  掌握
            actionText = "掌握";
        }else{  //  0.75-1  运用
            actionText = "运用";
        }
        return actionText;
    }


    /**
     * Keeps removed rows with their VH tag intact so getProgressView can reuse them.
     */
    private void saveView(View view){
        if(mListProgress == null)
            mListProgress = new ArrayList<>();
        mListProgress.add(view);
    }

    private List<View> mListProgress;

    /**
     * A pooled row is detached from any parent before reuse, because Android will not add a view
     * that already has a parent.
     */
    private View getProgressView(){
        if(mListProgress == null)
            mListProgress = new ArrayList<>();
        View view;
        if(!mListProgress.isEmpty()){
            view = mListProgress.remove(0);
            if(view.getParent() != null){
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }else{
            view = LayoutInflater.from(getContext()).inflate(R.layout.sso_specialty_progress_item, null, false);

            VH vh = new VH();
            vh.mProgress = (ProgressBar) view.findViewById(R.id.progress);
            vh.mTvAction = (TextView) view.findViewById(R.id.tvAction);
            vh.mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
            vh.mTvProgress = (TextView) view.findViewById(R.id.tvProgress);
            view.setTag(vh);
        }
        return view;
    }


    /**
     * When rows are folded, all folded skills go back into the visible list. Otherwise every skill
     * after the third moves into tempSkill. Example: 5 visible skills become 3 visible and 2
     * folded, and the label reads "更多". With 3 or fewer visible skills nothing moves, but the rows
     * are still rebuilt.
     */
    @Override
    public void onClick(View v) {
        if(mSpecialty.getTempSkill()!=null && !mSpecialty.getTempSkill().isEmpty()) { // 收起的时候
            if(mSpecialty.getTempSkill()!=null){
                mSpecialty.getSkill().addAll(mSpecialty.getTempSkill());
                mSpecialty.getTempSkill().clear();
            }
            setSpecialtyGroupView(mSpecialty);
            away();
        }else{
            if(mSpecialty.getSkill().size() > 3){
                // The tail is collected first and removed in one call, so the list is not changed
                // while the loop indexes it.
                List removeList=new ArrayList<>();
                for (int i=3;i<mSpecialty.getSkill().size();i++){
                    Object  skill = mSpecialty.getSkill().get(i);
                    removeList.add(skill);
                }
                mSpecialty.getSkill().removeAll(removeList);
                mSpecialty.getTempSkill().clear();
                mSpecialty.getTempSkill().addAll(removeList);
            }
            setSpecialtyGroupView(mSpecialty);
            expand();
        }
    }
}
