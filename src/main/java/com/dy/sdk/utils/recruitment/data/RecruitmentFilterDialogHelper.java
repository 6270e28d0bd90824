/*
 * Builds and shows wheel-picker dialogs for recruitment filter fields, taking each field's options
 * from the supplied RecruitmentGetDataItf and reporting confirmed choices through the listener
 * inherited from RecruitmentFilterItf. Each dialog is created lazily on its first show and cached
 * in its own field, with this helper as its click listener, so later calls just show the cached
 * instance again. When OK is pressed, onClickOk finds the matching field by reference to choose a
 * SelectType and forwards the selected values. Cancel only dismisses the dialog.
 */
package com.dy.sdk.utils.recruitment.data;

import android.app.Dialog;
import android.content.Context;

import com.dy.sdk.utils.recruitment.data.bean.ResumeThreeLevelEntity;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentFilterItf;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentGetDataItf;
import com.dy.sdk.view.dialog.CommonWheelDialog;

import java.util.List;

/**
 * 招聘筛选条件帮助类
 */

public class RecruitmentFilterDialogHelper extends RecruitmentFilterItf implements CommonWheelDialog.OnItemOnClickListener {

    /**
     * Used only as the context for constructing the dialogs.
     */
    private Context mContext;
    /**
     * Queried only when a dialog is first built; later data changes do not reach a dialog that is
     * already cached.
     */
    private RecruitmentGetDataItf mGetDataHelper;

    //福利待遇
    private CommonWheelDialog mBenefitsDialog;
    //工作地点
    private CommonWheelDialog mJobPlaceDialog;
    //学历
    private CommonWheelDialog mDegreeDialog;
    //工作经验
    private CommonWheelDialog mWorkExperienceDialog;

    //英语水平
    private CommonWheelDialog mEnglishLevelDialog;
    //薪资
    private CommonWheelDialog mSalaryDialog;

    //  工作性质
    private CommonWheelDialog mJobNatureDialog;
    // 职位类别
    private CommonWheelDialog mPositionClassDialog;
    // 专业类别
    private CommonWheelDialog mProfessionalClassDialog;

    //工作状态
    private CommonWheelDialog mJobStatusDialog;

    public RecruitmentFilterDialogHelper(Context mContext, RecruitmentGetDataItf mGetDataHelper) {
        this.mContext = mContext;
        this.mGetDataHelper = mGetDataHelper;
    }


    /**
     * 显示福利待遇选择框
     */
    public void showBenefitsDialog() {
        showBenefitsDialog(null);
    }

    /**
     * 显示福利待遇选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showBenefitsDialog(String curChoiceItem) {
        // The preselected item is applied only while the dialog is first being built; on later
        // calls curChoiceItem is ignored and the cached dialog is shown as it was left.
        if (mBenefitsDialog == null) {
            List<String> data = mGetDataHelper.getBenefitsList();
            // A null list returns without showing anything and leaves the field null, so the next
            // call fetches the data again.
            if (data == null) return;
            mBenefitsDialog = new CommonWheelDialog(mContext);
            mBenefitsDialog.setOnItemOnClickListener(this);
            // A single-level list fills only the first wheel; the second and third levels are
            // passed as null.
            mBenefitsDialog.setData(data, null, null);
            mBenefitsDialog.setSelectItem(curChoiceItem, null, null);
        }
        mBenefitsDialog.show();
    }


    /**
     * 显示工作地点选择框
     */
    public void showJobPlaceDialog() {
        showJobPlaceDialog(null, null, null);
    }

    /**
     * 显示工作地点选择框
     *
     * @param curFirstChoiceItem 需要选择的名称
     */
    @Override
    public void showJobPlaceDialog(String curFirstChoiceItem, String curSecondChoiceItem, String curThirdChoiceItem) {
        if (mJobPlaceDialog == null) {

            ResumeThreeLevelEntity data = mGetDataHelper.getPlaceData();
            if (data == null) return;

            mJobPlaceDialog = new CommonWheelDialog(mContext);
            mJobPlaceDialog.setOnItemOnClickListener(this);
            mJobPlaceDialog.setFormat("@");
            mJobPlaceDialog.setData(data.getLevel1(), data.getLevel2(), data.getLevel3());
            // One preselected name per wheel, applied only on first build, the same as the
            // single-level dialogs.
            mJobPlaceDialog.setSelectItem(curFirstChoiceItem, curSecondChoiceItem, curThirdChoiceItem);
        }
        mJobPlaceDialog.show();
    }

    /**
     * 显示学历选择框
     */
    public void showDegreeDialog() {
        showDegreeDialog(null);
    }

    /**
     * 显示学历选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showDegreeDialog(String curChoiceItem) {
        if (mDegreeDialog == null) {
            List<String> data = mGetDataHelper.getDegreeList();
            if (data == null) return;
            mDegreeDialog = new CommonWheelDialog(mContext);
            // Registering this helper as the listener is what lets onClickOk map a confirmation
            // from this dialog to SelectType.DEGREE.
            mDegreeDialog.setOnItemOnClickListener(this);
            mDegreeDialog.setData(data, null, null);
            mDegreeDialog.setSelectItem(curChoiceItem, null, null);
        }
        mDegreeDialog.show();
    }


    /**
     * 显示工作经验选择框
     */
    public void showWorkExperienceDialog() {
        showWorkExperienceDialog(null);
    }

    /**
     * 显示工作经验选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showWorkExperienceDialog(String curChoiceItem) {
        if (mWorkExperienceDialog == null) {
            List<String> data = mGetDataHelper.getWorkExperienceList();
            // When the getter returns null the call returns silently and no dialog appears;
            // nothing tells the caller.
            if (data == null) return;
            mWorkExperienceDialog = new CommonWheelDialog(mContext);
            mWorkExperienceDialog.setOnItemOnClickListener(this);
            mWorkExperienceDialog.setData(data, null, null);
            mWorkExperienceDialog.setSelectItem(curChoiceItem, null, null);
        }
        mWorkExperienceDialog.show();
    }


    /**
     * 显示英语水平选择框
     */
    public void showEnglishLevelDialog() {
        showEnglishLevelDialog(null);
    }

    /**
     * 显示英语水平选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showEnglishLevelDialog(String curChoiceItem) {
        if (mEnglishLevelDialog == null) {
            List<String> data = mGetDataHelper.getEnglishLevelList();
            if (data == null) return;
            mEnglishLevelDialog = new CommonWheelDialog(mContext);
            mEnglishLevelDialog.setOnItemOnClickListener(this);
            mEnglishLevelDialog.setData(data, null, null);
            mEnglishLevelDialog.setSelectItem(curChoiceItem, null, null);
        }
        mEnglishLevelDialog.show();
    }


    /**
     * 显示薪资选择框
     */
    public void showSalaryDialog() {
        showSalaryDialog(null);
    }

    /**
     * 显示薪资选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showSalaryDialog(String curChoiceItem) {
        if (mSalaryDialog == null) {
            List<String> data = mGetDataHelper.getSalaryList();
            // Only null stops the build; an empty list still creates and shows a dialog.
            if (data == null) return;
            mSalaryDialog = new CommonWheelDialog(mContext);
            mSalaryDialog.setOnItemOnClickListener(this);
            mSalaryDialog.setData(data, null, null);
            mSalaryDialog.setSelectItem(curChoiceItem, null, null);
        }

        mSalaryDialog.show();

    }

    /**
     * 显示工作性质选择框
     */
    public void showJobNatureDialog() {
        showJobNatureDialog(null);
    }

    /**
     * 显示工作性质选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showJobNatureDialog(String curChoiceItem) {
        if (mJobNatureDialog == null) {
            List<String> data = mGetDataHelper.getJobNatureList();
            if (data == null) return;
            mJobNatureDialog = new CommonWheelDialog(mContext);
            mJobNatureDialog.setOnItemOnClickListener(this);
            mJobNatureDialog.setData(data, null, null);
            mJobNatureDialog.setSelectItem(curChoiceItem, null, null);
        }
        mJobNatureDialog.show();
    }

    /**
     * 显示职位类别选择框
     */
    public void showPositionClassDialog() {
        showPositionClassDialog(null, null, null);
    }

    /**
     * 显示职位类别选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showPositionClassDialog(final String curChoiceItem, String curChoiceItem1, String curChoiceItem2) {
        if (mPositionClassDialog == null) {

            ResumeThreeLevelEntity data = mGetDataHelper.getPositionClassData();
            if (data == null) return;

            mPositionClassDialog = new CommonWheelDialog(mContext);
            mPositionClassDialog.setOnItemOnClickListener(this);

            if (data.getLevel1() != null && !data.getLevel1().isEmpty()) {
                String levelItem1 = data.getLevel1().get(0);
            }

            mPositionClassDialog.setData(data.getLevel1(), data.getLevel2(), data.getLevel3());

            // All three caller-supplied names are applied here; the no-argument overload passes
            // three nulls.
            mPositionClassDialog.setSelectItem(curChoiceItem, curChoiceItem1, curChoiceItem2);

        }
        mPositionClassDialog.show();
    }

    /**
     * 显示专业类别选择框
     */
    public void showProfessionalClassDialog() {
        showProfessionalClassDialog(null, null);
    }

    /**
     * 显示专业类别选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showProfessionalClassDialog(String curChoiceItem, String curChoiceItem1) {
        if (mProfessionalClassDialog == null) {
            ResumeThreeLevelEntity data = mGetDataHelper.getProfessionalClassData();
            if (data == null) return;
            mProfessionalClassDialog = new CommonWheelDialog(mContext);
            mProfessionalClassDialog.setOnItemOnClickListener(this);
            mProfessionalClassDialog.setData(data.getLevel1(), data.getLevel2(), data.getLevel3());
            // The entity supplies three levels, but only two names can be preselected; the third
            // wheel always gets null.
            mProfessionalClassDialog.setSelectItem(curChoiceItem, curChoiceItem1, null);
        }
        mProfessionalClassDialog.show();
    }


    /**
     * 显示工作状态选择框
     */
    public void showJobStatusDialog() {
        showJobStatusDialog(null);
    }

    /**
     * 显示工作状态选择框
     *
     * @param curChoiceItem 需要选择的名称
     */
    @Override
    public void showJobStatusDialog(String curChoiceItem) {
        if (mJobStatusDialog == null) {
            List<String> data = mGetDataHelper.getJobStatusList();
            if (data == null) return;
            mJobStatusDialog = new CommonWheelDialog(mContext);
            mJobStatusDialog.setOnItemOnClickListener(this);
            mJobStatusDialog.setData(data, null, null);
            mJobStatusDialog.setSelectItem(curChoiceItem, null, null);
        }
        mJobStatusDialog.show();
    }

    @Override
    public void onClickOk(Dialog dialog, List<String> curValueList) {

        // When no listener is set the confirmation is dropped; nothing in this method dismisses
        // the dialog, unlike onClickCancel.
        if (getRecruitmentFilterSelectListener() != null) {
            SelectType type;
            // Matching is by reference to the cached fields, which works because each dialog is
            // built once and kept. For example, confirming in the salary dialog arrives with
            // dialog == mSalaryDialog and yields SelectType.SALARY.
            if (dialog == mDegreeDialog) {
                type = SelectType.DEGREE;
            } else if (dialog == mEnglishLevelDialog) {
                type = SelectType.ENGLISH_LEVEL;
            } else if (dialog == mJobNatureDialog) {
                type = SelectType.JOB_NATURE;
            } else if (dialog == mSalaryDialog) {
                type = SelectType.SALARY;
            } else if (dialog == mWorkExperienceDialog) {
                type = SelectType.WORK_EXPERIENCE;
            } else if (dialog == mPositionClassDialog) {
                type = SelectType.POSITION_CLASS;
            } else if (dialog == mJobStatusDialog) {
                type = SelectType.JOB_STATUS;
            } else if (dialog == mProfessionalClassDialog) {
                type = SelectType.PROFESSIONAL;
            } else if (dialog == mJobPlaceDialog) {
                type = SelectType.JOB_PLACE;
            } else {
                // The benefits dialog has no branch above, so its confirmations arrive at the
                // listener with type NONE.
                type = SelectType.NONE;
            }

            // curValueList is passed on unchanged together with the resolved type.
            getRecruitmentFilterSelectListener().onSelectFilter(curValueList, type);
        }
    }

    @Override
    public void onClickCancel(Dialog dialog) {
        // The listener is not notified on cancel; the cached instance stays in its field and the
        // next show call reuses it.
        dialog.dismiss();
    }
}
