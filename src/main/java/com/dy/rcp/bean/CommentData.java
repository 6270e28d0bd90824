package com.dy.rcp.bean;

import java.util.List;

/**
 * One page of the old course comments.
 */
public class CommentData {
    private List<CommentList> list;
    private int total;
    public int pageNo;
    public int pageSize;

    public List<CommentList> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
