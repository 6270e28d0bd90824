/*
 * Declares how recruitment-pool filter dialogs are shown: there is one abstract show method per
 * filter kind, and each takes one to three idName strings. Results go back through a single
 * OnRecruitmentFilterSelectListener held in a private field. That listener receives the chosen
 * strings together with the SelectType naming the dialog that produced them. Implementations reach
 * the listener through the getter.
 */
package com.dy.sdk.utils.recruitment.data.itf;

import java.util.List;

/**
 * 人才库筛选itf
 */
public abstract class RecruitmentFilterItf {

    /**
     * Tags a selection result with the filter it came from; NONE matches none of the show methods
     * below.
     */
    public enum SelectType {
        /**
         * 学历
         */
        DEGREE,
        /**
         * 工作经验
         */
        WORK_EXPERIENCE,
        /**
         * 英语级别
         */
        ENGLISH_LEVEL,
        /**
         * 薪水
         */
        SALARY,
        /**
         * 工作性质
         */
        JOB_NATURE,
        /**
         * 职位类别
         */
        POSITION_CLASS,
        /**
         * 专业类别
         */
        PROFESSIONAL,
        /**
         * 当前状态
         */
        JOB_STATUS,
        /**
         * 福利
         */
        BENEFIT,
        /**
         * 地点
         */
        JOB_PLACE,
        /**
         * 默认
         */
        NONE
    }

    /**
     * Callback that receives the selected strings and the SelectType of the dialog that produced
     * them.
     */
    public interface OnRecruitmentFilterSelectListener {
        /**
         * 选择
         *
         * @param selected 选中
         * @param selectType 选中类型
         */
        void onSelectFilter(List<String> selected, SelectType selectType);
    }

    /**
     * The only state kept here; it is null until setRecruitmentFilterSelectListener is called, so
     * readers of the getter must handle null.
     */
    private OnRecruitmentFilterSelectListener mRecruitmentFilterSelectListener;

    /**
     * 学历
     */
    public abstract void showDegreeDialog(String idName);

    /**
     * 工作经验
     */
    public abstract void showWorkExperienceDialog(String idName);

    /**
     * 英语级别
     */
    public abstract void showEnglishLevelDialog(String idName);

    /**
     * 薪水
     */
    public abstract void showSalaryDialog(String idName);

    /**
     * 工作性质
     */
    public abstract void showJobNatureDialog(String idName);

    /**
     * 职位类别
     */
    public abstract void showPositionClassDialog(String idName1, String idName2,
                                                 String idName3);

    /**
     * 专业类别
     */
    public abstract void showProfessionalClassDialog(String idName1, String idName2);

    /**
     * 当前状态
     */
    public abstract void showJobStatusDialog(String idName);

    /**
     * 福利
     */
    public abstract void showBenefitsDialog(String idName);

    /**
     * 地点
     */
    public abstract void showJobPlaceDialog(String idName1, String idName2, String idName3);

    /**
     * 选择监听
     */
    public void setRecruitmentFilterSelectListener(OnRecruitmentFilterSelectListener onRecruitmentFilterSelectListener) {
        this.mRecruitmentFilterSelectListener = onRecruitmentFilterSelectListener;
    }

    /**
     * The setter is overridable, so a subclass that forwards the listener elsewhere leaves this
     * field unset, and this getter then returns null on that subclass.
     */
    public OnRecruitmentFilterSelectListener getRecruitmentFilterSelectListener() {
        return mRecruitmentFilterSelectListener;
    }
}
