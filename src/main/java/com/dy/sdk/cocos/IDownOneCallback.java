package com.dy.sdk.cocos;

/**
 * Reports on getting one experiment's resources ready (see AbsCocosDownOne).
 */
public interface IDownOneCallback {

    /**
     * @param code one of AbsCocosDownOne's CODE_ values
     */
    void onError(String expId, int code, String msg);

    /**
     * @param progress 0~100
     * @param speed    current download speed, e.g. "120kb"
     */
    void onProgress(String expId, int progress, String speed);

    /**
     * On the main thread, once the resources are ready.
     */
    void onSuccess(String expId);

    /**
     * On the worker thread that finished the resources, before onSuccess.
     */
    void onSubThreadSuccess(String expId);
}
