/*
 * Plain holders for a discussion response, filled field by field from JSON: a status code, then
 * data holding the user list, the discussions and a scope map. Each Discuss pairs a root post with
 * its replies, which share the Root shape.
 */
package com.dy.rcp.bean;

import java.util.HashMap;
import java.util.List;

public class CircleBean {
    public int code;
    public CircleData data;

    /**
     * The nested classes are inner, not static, so creating one directly needs an enclosing
     * CircleBean instance.
     */
    public class CircleData {
        public Usr usr;
        public List<Discuss> discuss;
        public HashMap<String, String> scope;
    }

    public class Discuss {
        public Root root;
        public List<String> scopes;
        public List<Root> replys;
        public List<String> tags;
    }

    public class Root {
        public String _id;
        public CircleFiles files;
        public boolean isFocused;
        public boolean isLiked;
        public long createTime;
        public long lastModifyTime;
        public String ownerId;
        public String ownerType;
        public String pOwnerType;
        public String pOwnerId;
        public String pid;
        public String title;
        public String content;
        public List<String> atUsers;
        public int coin;
        public String desc;
        /**
         * Maps string keys to integer counters; this code does not fix which keys appear.
         */
        public HashMap<String, Integer> count;
        public int level;
    }

    public class CircleFiles {
        List<String> VIDED;
        List<String> IMG;
        List<String> FILE;

    }

    public class Us {
        public Attrs attrs;
        public String id;
        public List<String> usr;
    }

    public class Attrs {
        public Basic basic;
    }

    public class Basic {
        public String phone;
        public String email;
    }

    public class Usr {
        public int total;
        public List<Us> us;
    }
}
