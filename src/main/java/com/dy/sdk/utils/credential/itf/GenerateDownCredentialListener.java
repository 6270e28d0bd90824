/*
 * Callback pair receiving a generated download path and number, or an error message.
 */
package com.dy.sdk.utils.credential.itf;

public interface GenerateDownCredentialListener {
    void onSuccess(String path, long anno);

    void onError(String message);
}
