package com.dy.rcp.view.handler;

/**
 * pager of numbered pages: the first page number and the page size are fixed, and the page
 * last loaded moves on as each load is handled.
 */
public class NumberPager extends Pager {

    public static final int DEFAULT_FIRST_PAGE = 1;
    public static final int DEFAULT_PAGE_SIZE = 10;

    private final int firstPage;
    private final int pageSize;
    /**
     * The page last loaded; one before the first page until a load is handled.
     */
    private int currentPage;

    public NumberPager() {
        this(DEFAULT_FIRST_PAGE, DEFAULT_PAGE_SIZE);
    }

    public NumberPager(int firstPage, int pageSize) {
        this.firstPage = firstPage;
        this.pageSize = pageSize;
        this.currentPage = firstPage - 1;
    }

    @Override
    public Integer getFirstPage() {
        return firstPage;
    }

    /**
     * The page after the one last loaded.
     */
    @Override
    public Integer getNextPage() {
        return currentPage + 1;
    }

    /**
     * Called when a page has loaded: the first page starts the count again, any other page moves
     * it on by one.
     */
    @Override
    public void handlePage(boolean isFirstPage) {
        if (isFirstPage) {
            currentPage = firstPage;
        } else {
            currentPage++;
        }
    }

    public int getPageSize() {
        return pageSize;
    }
}
