package com.dy.sdk.bean;

import java.util.List;

/**
 * One choice of a layered picker: its name, an optional key sent for it, whether it is selected,
 * and the choices of the next layer.
 */
public class BeanSelectKeyValue<T> {

    private String name;
    private String key;
    private boolean select;
    private List<T> subList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<T> getSubList() {
        return subList;
    }

    public void setSubList(List<T> subList) {
        this.subList = subList;
    }
}
