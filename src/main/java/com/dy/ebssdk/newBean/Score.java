/*
 * Serializable score summary with counts, score and total, plus a per-group breakdown in
 * GroupScore objects that repeat the same counters, with status and beg added.
 */
package com.dy.ebssdk.newBean;

import java.io.Serializable;
import java.util.List;

public class Score implements Serializable {
    public int answered;
    public int corrected;
    public int notc;
    public int notp;
    public int count;
    public List<GroupScore> groups;
    public double score;
    public double total;

    public class GroupScore implements Serializable {
        public int count;
        public int answered;
        public int notc;
        public int notp;
        public int corrected;
        public Object beg;
        public double total;
        public double score;//成绩
        public int status;
    }

}
