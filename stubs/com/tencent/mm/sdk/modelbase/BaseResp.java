// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Written from the app's callers only (wxapi.WXEntryActivity).
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request, handed to IWXAPIEventHandler.onResp. errCode is one of ErrCode.
 */
public abstract class BaseResp {

    /** Result codes of a response. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** The ConstantsAPI command this response answers. */
    public abstract int getType();
}
