/*
 * One collapsible section of a selection list. The constructor keeps the full children in all and
 * the shown children in obj. Collapsing empties obj and expanding refills it from all, so the
 * section always starts expanded with every child shown.
 */
package com.dy.imsa.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择列表中的一组(班级、小组、课程): 展开时显示全部子项, 收起时不显示.
 * type 1 班级, 2 小组, 3 课程.
 */
public class SelectBean {
    private final int type;
    private final String name;
    /**
     * Copied once at construction; later changes to the caller's list are not reflected.
     */
    private final List<Object> all = new ArrayList<>();
    private final List<Object> obj = new ArrayList<>();
    private boolean expand = true;

    public SelectBean(int type, String name, List<?> list) {
        this.type = type;
        this.name = name;
        if (list != null) {
            all.addAll(list);
        }
        obj.addAll(all);
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * 显示的子项
     */
    public List<Object> getObj() {
        // Returns the live list, so collapse and expand change what an adapter holding it sees.
        return obj;
    }

    public boolean isExpand() {
        return expand;
    }

    /**
     * 收起
     */
    public void separateListData() {
        // Example: with 3 children, obj has 0 items after collapsing and 3 again after expanding.
        expand = false;
        obj.clear();
    }

    /**
     * 展开
     */
    public void mergeListData() {
        expand = true;
        obj.clear();
        obj.addAll(all);
    }
}
