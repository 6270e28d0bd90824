package com.dy.rcp.bean;

import com.dy.rcp.view.fragment.main.MainClickAction;

/**
 * A subject (category) of the home page: its name, picture and top category; a tap goes where
 * target and url say (MainClickAction).
 */
public class Subjects extends MainClickAction {
    private String name;
    private String pic;
    private String top_title;
    private String target;
    private String url;
    private String desc;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTop_title(String top_title) {
        this.top_title = top_title;
    }

    public Subjects() {
    }

    /**
     * A placeholder entry ("加载中", "更多") shown until the subjects have loaded.
     */
    public Subjects(String name) {
        this.name = name;
    }

    @Override
    protected String getTarget() {
        return target;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getDesc() {
        return desc;
    }
}
