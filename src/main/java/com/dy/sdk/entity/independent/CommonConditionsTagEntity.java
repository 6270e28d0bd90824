package com.dy.sdk.entity.independent;

import java.util.List;

/**
 * One node of the recruit conditions tree (positions): its name and its child nodes.
 */
public class CommonConditionsTagEntity {

    private String id;
    private String name;
    private List<CommonConditionsTagEntity> childs;

    public String getName() {
        return name;
    }

    public List<CommonConditionsTagEntity> getChilds() {
        return childs;
    }
}
