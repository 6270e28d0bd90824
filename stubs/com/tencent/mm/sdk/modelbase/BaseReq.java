// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Written from the app's callers only (SendAuth.Req, PayReq, IWXAPI.sendReq, onReq).
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app hands to WeChat through IWXAPI.sendReq (SendAuth.Req, PayReq).
 */
public abstract class BaseReq {
}
