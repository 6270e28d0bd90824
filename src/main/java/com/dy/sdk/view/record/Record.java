/*
 * Read-only record of one finished take: the recording's absolute file path and its length in
 * milliseconds, both fixed when it is built.
 */
package com.dy.sdk.view.record;

/**
 * 一段录音：文件路径和时长（毫秒）。
 */
public class Record {

    private final String recordPath;
    private final long duration;

    public Record(String recordPath, long duration) {
        this.recordPath = recordPath;
        this.duration = duration;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public long getDuration() {
        return duration;
    }
}
