/*
 * Shows one resume specialty as a title plus skill rows, each with a progress bar, a score text
 * and a level word. On first display only the first three skills stay in the skill list, and the
 * rest move into the specialty's tempSkill list. Tapping the more row moves them back, or moves
 * them out again, and setSpecialtyGroupView rebuilds the rows to match. The collapsed state lives
 * in the Specialty object itself, through its isFirst flag and tempSkill list, so it survives
 * rebinding the same object. Rows removed from the group are pooled in mListProgress and reused by
 * getProgressView.
 */
package com.dy.rcp.view;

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

import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialtyProgressView extends FrameLayout implements View.OnClickListener{

    private TextView mTvMore;
    private View mImgAction ;
    private TextView mTvTitle;
    private ViewGroup mSpecialtyGroup;
    private View mContentView;
    /**
     * Pool of detached row views, created lazily by saveView or getProgressView.
     */
    private List<View> mListProgress ;
    /**
     * Set by setData and mutated by onClick, so setData must run before the more row can be
     * clicked.
     */
    private ResumeInfoEntity.Specialty mSpecialty;
    private String mTitleName;
    private View mLayoutMoreParent;

    public SpecialtyProgressView(@NonNull Context context) {
        this(context, null);
    }

    public SpecialtyProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init(){
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.sso_specialty_item,null,false);
        mTvMore = (TextView) mContentView.findViewById(R.id.tvMore);
        mTvTitle = (TextView) mContentView.findViewById(R.id.tvTitle);
        mSpecialtyGroup = (ViewGroup) mContentView.findViewById(R.id.layoutSpecialtyParent);
        mLayoutMoreParent = mContentView.findViewById(R.id.layoutMoreParent);
        mImgAction = mContentView.findViewById(R.id.imgAction);

        // Only the more row is clickable; taps elsewhere do nothing.
        mLayoutMoreParent.setOnClickListener(this);

        addView(mContentView);
    }

    /**
     * 设置数据
     * @param specialty
     */
    public void setData(ResumeInfoEntity.Specialty specialty){

        mSpecialty = specialty;
        mTitleName = specialty.getName();

        // A null name is shown as empty text.
        mTvTitle.setText(mTitleName == null? "" : mTitleName);

        // With no skills, both the list and the more row are hidden, and returning here skips
        // resetStatus, so isFirst stays set for a later bind.
        if (specialty.getSkill() == null || specialty.getSkill().isEmpty()){
            mSpecialtyGroup.setVisibility(GONE);
            mLayoutMoreParent.setVisibility(GONE);
            return;
        }
        mSpecialtyGroup.setVisibility(VISIBLE);

        resetStatus(specialty);

        setSpecialtyGroupView(specialty);
    }

    /**
     * 首次显示时只保留前三项，其余暂存
     * @param specialty
     */
    private void resetStatus( ResumeInfoEntity.Specialty specialty){

        if ((specialty.getTempSkill() == null || specialty.getTempSkill().isEmpty())&& specialty.isFirst()){
            specialty.setFirst(false);

            if (specialty.getSkill().size() > 3){
                for (int i= 3; i < specialty.getSkill().size(); i++){
                    ResumeInfoEntity.Specialty.Skill skill = specialty.getSkill().get(i);
                    specialty.getTempSkill().add(skill);
                }
                specialty.getSkill().removeAll(specialty.getTempSkill());
            }
        }
    }

    private void setSpecialtyGroupView(ResumeInfoEntity.Specialty specialty){
        // The more row is hidden only when at most three skills are shown and none are stashed.
        if (specialty.getSkill().size() <= 3 && specialty.getTempSkill().isEmpty()){
            mLayoutMoreParent.setVisibility(GONE);
        }else {
            mLayoutMoreParent.setVisibility(VISIBLE);
        }

        // An empty stash means every skill is listed, so the collapse state is shown; stashed
        // items give the expand state.
        if (specialty.getTempSkill() == null || specialty.getTempSkill().isEmpty()){
            away();
        }else {
            expand();
        }

        // Grows the group with pooled or newly inflated rows until there is one row per skill.
        if (specialty.getSkill().size() > mSpecialtyGroup.getChildCount()){
            while (mSpecialtyGroup.getChildCount() != specialty.getSkill().size()){
                View childView = getProgressView();
                mSpecialtyGroup.addView(childView);
            }
        }else if (specialty.getSkill().size() < mSpecialtyGroup.getChildCount()){
            // Removes rows from the front into the pool; the zero check stops the loop on an empty
            // group.
            while (mSpecialtyGroup.getChildCount() != specialty.getSkill().size() && mSpecialtyGroup.getChildCount() != 0){
                View childView = mSpecialtyGroup.getChildAt(0);
                mSpecialtyGroup.removeView(childView);
                saveView(childView);
            }
        }

        // Each row's tag must be the VH set at inflation, so every child has to come from
        // getProgressView.
        for (int i = 0; i < specialty.getSkill().size(); i++){
            View childView = mSpecialtyGroup.getChildAt(i);
            VH vh = (VH) childView.getTag();

            ResumeInfoEntity.Specialty.Skill skill = specialty.getSkill().get(i);

            // The float score is truncated for the bar, since ProgressBar takes ints.
            vh.mProgress.setMax(skill.getTotal());
            vh.mProgress.setProgress((int)skill.getScore());
            vh.mTvProgress.setText(getProgress(skill.getScore(),skill.getTotal(),skill.getType()));
            vh.mTvTitle.setText(skill.getName() == null ? "" : skill.getName());
            vh.mTvAction.setText(getActionText(skill.getScore(),skill.getTotal()));
        }
    }

    private void expand(){
        mImgAction.setRotation(90);

        mTvMore.setText("更多");
    }

    private void away(){
        mImgAction.setRotation(270);

        mTvMore.setText("收起");
    }

    /**
     * Holds a row's subviews, looked up once at inflation and stored as the row's tag.
     */
    class VH{
        private ProgressBar mProgress;
        private TextView mTvAction;
        private TextView mTvTitle;
        private TextView mTvProgress;

    }

    /**
     * Negative inputs are clamped to zero, and a zero total gives a ratio of 0. Score 7.5 of 10
     * yields "75%" for type "score", and "7/10" for any other type.
     */
    private String getProgress(float scope,int total, String type){
        if (scope < 0){
            scope = 0;
        }
        if (total < 0){
            total = 0;
        }

        float s =   total == 0 ? 0 : 1.0f * scope/total;

        if (type != null && type.equals("score")){
            if (s < 0){
                s = 0;
            }
            int a = (int) (100 * s);
            return a + "%";
        }else {
            return (int)scope + "/" + total;

        }
    }

    /**
     * Maps the score/total ratio to one of four words, with inclusive upper bounds at 0.25, 0.5
     * and 0.75. A ratio of 0.25 gives the first word and 0.26 the second; a zero total gives the
     * first, and a score above the total gives the last.
     */
    private String getActionText(float scope,int total){
        if (scope < 0){
            scope = 0;
        }
        if (total < 0){
            total = 0;
        }

        float s =   total == 0 ? 0 : 1.0f * scope/total;
        if (s <= 0.25){
            return "了解";
        }else if (s <= 0.5){
            return "理解";
        }else if (s <= 0.75){
            return "掌握";
        }else {
            return "运用";
        }
    }

    private void saveView(View view){
        if (mListProgress == null){
            mListProgress = new ArrayList<>();
        }
        mListProgress.add(view);
    }

    /**
     * A pooled row is detached from any parent first, since ViewGroup.addView throws for a child
     * that already has one.
     */
    private View getProgressView(){
        if (mListProgress == null){
            mListProgress = new ArrayList<>();
        }

        View view ;

        if (!mListProgress.isEmpty()){


            view = mListProgress.remove(0);
            if (view.getParent() != null){
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                viewGroup.removeView(view);

            }
        }else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.sso_specialty_progress_item,null,false);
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
     * With stashed items, appends them after the shown skills, so the original order is restored,
     * and shows the collapse state. Otherwise it moves every skill from index 3 onward into
     * tempSkill and shows the expand state. With three or fewer skills, nothing moves and the rows
     * are only rebuilt.
     */
    @Override
    public void onClick(View v) {
        if (mSpecialty.getTempSkill() != null && !mSpecialty.getTempSkill().isEmpty()){
            if (mSpecialty.getTempSkill() != null) {
                mSpecialty.getSkill().addAll(mSpecialty.getTempSkill());
                mSpecialty.getTempSkill().clear();
            }

            setSpecialtyGroupView(mSpecialty);
            away();

        }else {
            if (mSpecialty.getSkill().size() > 3){
                List list = new ArrayList();
                for (int i= 3; i < mSpecialty.getSkill().size(); i++){
                    Object  obj = mSpecialty.getSkill().get(i);
                    list.add(obj);
                }
                mSpecialty.getSkill().removeAll(list);
                mSpecialty.getTempSkill().clear();
                mSpecialty.getTempSkill().addAll(list);

            }
            setSpecialtyGroupView(mSpecialty);
            expand();
        }
    }
}
