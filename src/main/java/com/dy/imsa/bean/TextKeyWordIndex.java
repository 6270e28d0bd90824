/*
 * A keyword's position in a text for highlighting, as a half-open range.
 */
package com.dy.imsa.bean;

/**
 * 关键字在文字中的位置 [start, end)
 */
public class TextKeyWordIndex {
    private final int start;
    private final int end;

    /**
     * Example: "ll" in "hello" gives start 2 and end 4; its length is end - start.
     */
    public TextKeyWordIndex(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
