package com.dy.sdk.entity.independent;

import java.util.List;

/**
 * One node of the recruit conditions tree (positions): its name and its child nodes.
 */
public class CommonConditionsTagEntity {

    private String id;
    private String name;
    private List<CommonConditionsTagEntity> childs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CommonConditionsTagEntity> getChilds() {
        return childs;
    }

    public void setChilds(List<CommonConditionsTagEntity> childs) {
        this.childs = childs;
    }
}
