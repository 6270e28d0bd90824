// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Written from the app's callers only (BindWX, BindingThirdAccountActivity, wxapi.WXEntryActivity).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Log-in through WeChat: the app sends a Req with the scope and state it wants, and gets a Resp
 * whose code it trades for an access token on the server.
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** Authorisation code, set only when errCode is ERR_OK. */
        public String code;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
