/*
 * Holds one position as read from a reply, with getters only; ResumeEntity maps it by id under
 * recruit. The pay range runs from minPay to maxPay. writingPart, when present, gives the style of
 * the written part, and it is null otherwise.
 */
package com.dy.rcp.entity.independent;

import java.util.List;

/**
 * A position offered by a company (ownerId): title, pay range, experience and education asked,
 * place; jobDown when withdrawn.
 */
public class FindJobPositionEntity {
    private String _id;
    private String ownerId;
    private String title;
    private String expe;
    private String requireEdu;
    private List<String> property;
    /**
     * Both pay bounds are floats read as given; a reply that omits them leaves 0, so a range of 0
     * to 0 shows that no pay was given.
     */
    private float minPay;
    private float maxPay;
    private String province;
    private String city;
    private long createTime;
    /**
     * This is a primitive, so an omitted value reads as false and the position counts as still
     * open.
     */
    private boolean jobDown;
    private WritingPartBean writingPart;

    public String get_id() {
        return _id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getTitle() {
        return title;
    }

    public String getExpe() {
        return expe;
    }

    public String getRequireEdu() {
        return requireEdu;
    }

    public List<String> getProperty() {
        return property;
    }

    public float getMinPay() {
        return minPay;
    }

    public float getMaxPay() {
        return maxPay;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isJobDown() {
        return jobDown;
    }

    public WritingPartBean getWritingPart() {
        return writingPart;
    }

    public static class WritingPartBean {
        private String style;

        public String getStyle() {
            return style;
        }
    }
}
