/*
 * Holds one address book group in final fields, with its rows in a list that is never null.
 */
package com.dy.imsa.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录的一个分组: 标题, 总数, 以及已加载的行.
 */
public class AddressGroup {
    private final String gid;
    private final String title;
    /**
     * Total given at construction and kept apart from the list, so it need not equal the number of
     * rows loaded so far.
     */
    private final int count;
    private final List<AddressChild> addressChildList;

    public AddressGroup(String gid, String title, int count, List<AddressChild> addressChildList) {
        this.gid = gid;
        this.title = title;
        this.count = count;
        // A null list becomes an empty one. A non-null list is stored as given, so the caller and
        // this group share it and rows added through either show in both.
        this.addressChildList = addressChildList == null ? new ArrayList<AddressChild>() : addressChildList;
    }

    public String getGid() {
        return gid;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public List<AddressChild> getAddressChildList() {
        return addressChildList;
    }
}
