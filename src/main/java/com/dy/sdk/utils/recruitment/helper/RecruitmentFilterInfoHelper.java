/*
 * Acts as a facade over the recruitment filter dialogs. It builds a RecruitmentFilterDialogHelper
 * that reads its options from a RecruitmentGetDataHelper, then forwards show calls and the
 * selection listener to it. No-argument overloads pass null for each idName, so callers need not
 * supply ids. The listener is stored on the inner helper rather than on this object's inherited
 * field, so getRecruitmentFilterSelectListener on this object returns null.
 */
package com.dy.sdk.utils.recruitment.helper;

import android.content.Context;

import com.dy.sdk.utils.recruitment.data.RecruitmentFilterDialogHelper;
import com.dy.sdk.utils.recruitment.data.RecruitmentGetDataHelper;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentFilterItf;

/**
 * 人才库筛选信息
 */
public class RecruitmentFilterInfoHelper extends RecruitmentFilterItf {

    /**
     * The delegate that actually shows the dialogs; it is assigned once in the constructor and
     * never replaced.
     */
    private RecruitmentFilterItf mFilter;
    private Context mContext;

    /**
     * The same context feeds both the dialog helper and the data helper that supplies its options.
     */
    public RecruitmentFilterInfoHelper(Context context) {
        this.mContext = context;
        mFilter = new RecruitmentFilterDialogHelper(context, new RecruitmentGetDataHelper(context));
    }

    /**
     * Passes null as the idName through the overriding method, which forwards it to mFilter.
     */
    public void showDegreeDialog() {
        showDegreeDialog(null);
    }

    @Override
    public void showDegreeDialog(String idName) {
        mFilter.showDegreeDialog(idName);
    }

    public void showWorkExperienceDialog() {
        showWorkExperienceDialog(null);
    }

    @Override
    public void showWorkExperienceDialog(String idName) {
        mFilter.showWorkExperienceDialog(idName);
    }

    public void showEnglishLevelDialog() {
        showEnglishLevelDialog(null);
    }

    @Override
    public void showEnglishLevelDialog(String idName) {
        mFilter.showEnglishLevelDialog(idName);
    }

    /**
     * Unlike most no-argument overloads, this one calls mFilter directly; the result is the same
     * because the overload taking an idName only forwards.
     */
    public void showSalaryDialog() {
        mFilter.showSalaryDialog(null);
    }

    @Override
    public void showSalaryDialog(String idName) {
        mFilter.showSalaryDialog(idName);
    }

    public void showJobNatureDialog() {
        mFilter.showJobNatureDialog(null);
    }

    @Override
    public void showJobNatureDialog(String idName) {
        mFilter.showJobNatureDialog(idName);
    }

    /**
     * Passes null for all three idNames.
     */
    public void showPositionClassDialog() {
        showPositionClassDialog(null, null, null);
    }

    @Override
    public void showPositionClassDialog(String idName1, String idName2, String idName3) {
        mFilter.showPositionClassDialog(idName1, idName2, idName3);
    }

    public void showProfessionalClassDialog() {
        showProfessionalClassDialog(null, null);
    }

    @Override
    public void showProfessionalClassDialog(String idName1, String idName2) {
        mFilter.showProfessionalClassDialog(idName1, idName2);
    }

    public void showJobStatusDialog() {
        showJobStatusDialog(null);
    }

    @Override
    public void showJobStatusDialog(String idName) {
        mFilter.showJobStatusDialog(idName);
    }

    /**
     * Overridden to hand the listener to mFilter so that selections made in its dialogs reach the
     * caller; the inherited field on this object stays unset.
     */
    @Override
    public void setRecruitmentFilterSelectListener(OnRecruitmentFilterSelectListener onRecruitmentFilterSelectListener) {
        mFilter.setRecruitmentFilterSelectListener(onRecruitmentFilterSelectListener);
    }

    @Override
    public void showBenefitsDialog(String idName) {

    }

    /**
     * Passes null for all three idNames, like showPositionClassDialog.
     */
    public void showJobPlaceDialog() {
        showJobPlaceDialog(null, null, null);
    }

    @Override
    public void showJobPlaceDialog(String idName1, String idName2, String idName3) {
        mFilter.showJobPlaceDialog(idName1, idName2, idName3);
    }
}
