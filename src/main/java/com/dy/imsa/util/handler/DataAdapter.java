/*
 * Declares a generic list-data contract: insert single items or lists at the end or an index,
 * replace everything, remove by item or index, and read back.
 */
package com.dy.imsa.util.handler;

import java.util.List;

public interface DataAdapter<T> {

    public void add(T a);

    public void add(int index, T a);

    public void addAll(List<T> list);

    public void addAll(int index, List<T> list);

    public void refresh(List<T> list);

    public T remove(T a);

    public T remove(int index);

    public List<T> getData();

    public boolean isEmpty();

}
