package com.dy.rcp.view.handler;

/**
 * pager of numbered pages, as {@link com.dy.imsa.util.handler.NumberPager}, with 10 rows a page;
 * the next page is the first one until a load is handled.
 */
public class NumberPager extends com.dy.imsa.util.handler.NumberPager {

    public NumberPager() {
        this(1, 10);
    }

    public NumberPager(int firstPage, int pageSize) {
        super(firstPage, pageSize, firstPage - 1);
    }
}
