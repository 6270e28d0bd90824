/*
 * Pages a data source: getPage returns getFirstPage or getNextPage by its flag, and subclasses
 * supply both.
 */
package com.dy.rcp.view.handler;

/**
 * pager for page
 *
 */
public abstract class Pager {
    public abstract Object getFirstPage();

    public abstract void handlePage(boolean isFirstPage);

    public abstract Object getNextPage();

    public Object getPage(boolean isFristPage) {
        return isFristPage ? getFirstPage() : getNextPage();
    }
}
