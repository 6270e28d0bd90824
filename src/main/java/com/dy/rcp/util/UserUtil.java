package com.dy.rcp.util;

import android.content.Context;

import com.dy.rcp.im.IMService;
import com.dy.sso.util.Dysso;

/**
 * The signed-in user of the app as Dysso keeps it.
 */
public class UserUtil {

    /**
     * The current login's token; null when no one is logged in.
     */
    public static String getUserToken() {
        return Dysso.getToken();
    }

    /**
     * Ends the app side of a session that Dysso has logged out: the IM service is logged out
     * and restarted, and the user data kept for it is cleared.
     */
    public static void logout(Context context) {
        logout(context, false);
    }

    /**
     * @param isChangeConfig true also clears the anonymous IM identity (for a change of server)
     */
    public static void logout(Context context, boolean isChangeConfig) {
        IMService.logout(context, isChangeConfig);
    }
}
