/*
 * Holds one shared string constant used as a mark key.
 */
package com.dy.sdk.mark;

/**
 * 公共标记
 */

public class CommonMarkList {
    public static final String MARK_DOWNLOAD_ADVERTISING = "downloadAdvising2017.12.28";//下载广告计数值
}
