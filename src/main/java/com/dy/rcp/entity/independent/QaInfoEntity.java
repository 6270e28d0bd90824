package com.dy.rcp.entity.independent;

/**
 * Counts of a course's Q&A.
 */
public class QaInfoEntity {
    private int total;

    public int getTotal() {
        return total;
    }
}
