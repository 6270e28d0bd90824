package com.dy.rcp.bean;

import java.util.List;

/**
 * A group of the user's contact directory, told apart by gType ("GRP", "T-GRP"...); its users are
 * the chat and course groups in it.
 */
public class AddressGroup {
    private String gType;
    private List<AddressGroupItem> users;

    public String getgType() {
        return gType;
    }

    public List<AddressGroupItem> getUsers() {
        return users;
    }

    /**
     * An entry of a group: type "CHAT_GRP" or "COURSE_GRP", with its id and name.
     */
    public static class AddressGroupItem {
        private String id;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
