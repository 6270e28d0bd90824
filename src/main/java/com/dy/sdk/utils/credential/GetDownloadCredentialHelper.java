/*
 * Lazily creates and hands out one shared DefaultGetCredentialMultipleType as the download
 * credential generator.
 */
package com.dy.sdk.utils.credential;

import com.dy.sdk.utils.credential.imtf.DefaultGetCredentialMultipleType;
import com.dy.sdk.utils.credential.itf.CredentialMultipleTypeItf;

/**
 * 获取下载凭证辅助类
 */

public class GetDownloadCredentialHelper {

    private static CredentialMultipleTypeItf mInstance;

    public static CredentialMultipleTypeItf getInstance() {
        // Creation happens under the class lock, so concurrent first calls still build only one
        // instance; later calls return the same object.
        synchronized (GetDownloadCredentialHelper.class) {
            if (mInstance == null) {
                synchronized (GetDownloadCredentialHelper.class) {
                    mInstance = new DefaultGetCredentialMultipleType();
                }
            }
        }
        return mInstance;
    }
}
