package com.dy.sso.view;

import com.dy.sso.bean.SSOHTTP;

/**
 * Told the end of a log-in started with Dysso.login: onComplete with the new session, or onCancel
 * when the log-in screen was left without logging in.
 */
public interface SSOListener {

    void onComplete(SSOHTTP data);

    void onCancel();
}
