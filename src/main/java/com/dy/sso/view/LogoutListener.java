package com.dy.sso.view;

/**
 * Told the end of Dysso.logout, with the sign-on server's answer (null when it could not be
 * reached; the local session is cleared either way).
 */
public interface LogoutListener {

    void onLogout(String result);
}
