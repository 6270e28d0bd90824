package com.dy.imsa.util.handler;

/**
 * Pages counted by number from firstPage. handlePage records a page that has loaded, so
 * getNextPage is the one after the last loaded page.
 */
public class NumberPager extends Pager {

    public static final int DEFAULT_FIRST_PAGE = 1;
    public static final int DEFAULT_PAGE_SIZE = 20;

    private final int firstPage;
    private final int pageSize;
    private int currentPage;

    public NumberPager() {
        this(DEFAULT_FIRST_PAGE, DEFAULT_PAGE_SIZE);
    }

    public NumberPager(int firstPage, int pageSize) {
        this(firstPage, pageSize, firstPage);
    }

    /**
     * currentPage: the page taken as loaded before any load is handled.
     */
    protected NumberPager(int firstPage, int pageSize, int currentPage) {
        this.firstPage = firstPage;
        this.pageSize = pageSize;
        this.currentPage = currentPage;
    }

    @Override
    public Integer getFirstPage() {
        return firstPage;
    }

    @Override
    public Integer getNextPage() {
        return currentPage + 1;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * first: the first page loaded, so paging starts again; otherwise the next page loaded.
     */
    @Override
    public void handlePage(boolean first) {
        if (first) {
            currentPage = firstPage;
        } else {
            currentPage++;
        }
    }
}
