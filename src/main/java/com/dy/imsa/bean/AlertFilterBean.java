package com.dy.imsa.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter holding a cid and a gid whose id list is held in a field named $in, so serialized forms
 * nest the ids under that key.
 */
public class AlertFilterBean {
    private String cid;

    private Gid gid;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setGid(Gid gid) {
        this.gid = gid;
    }

    public Gid getGid() {
        return gid;
    }

    public String getCid() {
        return cid;
    }

    /**
     * Creates the Gid and its list on first use; duplicates are not filtered. A Gid supplied
     * through setGid with a null list makes the add throw.
     */
    public void addGid(String g) {
        if (gid == null) {
            gid = new Gid();
            gid.$in = new ArrayList<>();
        }
        gid.$in.add(g);
    }

    public static class Gid {
        private List<String> $in;

        public void set$in(List<String> $in) {
            this.$in = $in;
        }

        public List<String> get$in() {
            return $in;
        }
    }

}
