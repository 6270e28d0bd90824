/*
 * Supplies the option data the filter dialogs display. Single-level filters (benefits, degree,
 * English level, job nature, job status, work experience, salary) get flat string lists. Position
 * class, professional class and place get ResumeThreeLevelEntity values.
 */
package com.dy.sdk.utils.recruitment.data.itf;

import com.dy.sdk.utils.recruitment.data.bean.ResumeThreeLevelEntity;

import java.util.List;

/**
 * 人才库接口
 */
public interface RecruitmentGetDataItf {

    /**
     * 获取福利信息
     */
    List<String> getBenefitsList();

    /**
     * 获取学历信息
     */
    List<String> getDegreeList();

    /**
     * 获取英语等级信息
     */
    List<String> getEnglishLevelList();

    /**
     * 获取工作性质信息
     */
    List<String> getJobNatureList();

    /**
     * 获取当前状态信息
     */
    List<String> getJobStatusList();

    /**
     * 获取职位类别信息
     */
    ResumeThreeLevelEntity getPositionClassData();

    /**
     * 获取专业类别信息
     */
    ResumeThreeLevelEntity getProfessionalClassData();

    /**
     * 获取地点信息
     */
    ResumeThreeLevelEntity getPlaceData();

    /**
     * 获取工作年限信息
     */
    List<String> getWorkExperienceList();

    /**
     * Salary options as a flat string list, the same shape as the other single-level filters.
     */
    List<String> getSalaryList();
}
