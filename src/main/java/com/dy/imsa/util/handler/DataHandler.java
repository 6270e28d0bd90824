/*
 * Declares one callback that receives a page of list data and returns an int.
 */
package com.dy.imsa.util.handler;

import java.util.List;

public interface DataHandler<T> {

        public int handleData(int pageNo, boolean refresh, List<T> list);

}
