// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Written from the app's callers only (the two wxapi.WXEntryActivity classes).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Receives what IWXAPI.handleIntent finds in an intent from WeChat. */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
