// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Written from the app's callers only (wxapi.WXEntryActivity).
package com.tencent.mm.sdk.constants;

/**
 * Command types that a WeChat response reports through BaseResp.getType(). The values are the
 * ones the app's second WXEntryActivity compares against as literals (1 log-in, 2 share).
 */
public final class ConstantsAPI {
    /** Answer to a SendAuth request (log-in / bind). */
    public static final int COMMAND_SENDAUTH = 1;
    /** Answer to a message shared to WeChat. */
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
