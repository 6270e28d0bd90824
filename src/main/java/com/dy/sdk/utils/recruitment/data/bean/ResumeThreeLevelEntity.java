package com.dy.sdk.utils.recruitment.data.bean;

import java.util.List;
import java.util.Map;

/**
 * Data of a three-wheel picker: the first level, the second keyed by the first, the third keyed
 * by the second. Deeper levels may be null.
 */
public class ResumeThreeLevelEntity {

    private List<String> level1;
    private Map<String, List<String>> level2;
    private Map<String, List<String>> level3;

    public ResumeThreeLevelEntity(List<String> level1, Map<String, List<String>> level2, Map<String, List<String>> level3) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
    }

    public List<String> getLevel1() {
        return level1;
    }

    public Map<String, List<String>> getLevel2() {
        return level2;
    }

    public Map<String, List<String>> getLevel3() {
        return level3;
    }
}
