/*
 * Abstract source of pages: getPage returns the first page when clear is true and otherwise the
 * next page, while subclasses supply pages, page size and handling.
 */
package com.dy.imsa.util.handler;

public abstract class Pager {

    public Object getPage(boolean clear) {
        return clear ? getFirstPage() : getNextPage();
    }

    public abstract Object getFirstPage();

    public abstract Object getNextPage();

    public abstract int getPageSize();

    public abstract void handlePage(boolean first);

}
