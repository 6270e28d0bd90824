/*
 * Adapts the shared IM service to this app. The static block stores this class in the inherited
 * CLS field before init calls start. onCreate registers the inherited ul_bc and u_info_bc
 * receivers for the "SSO" and "SSO_USER_INFO" actions, and onDestroy unregisters them. The
 * remaining overrides supply the login token from Dysso, the main activity a notification opens
 * (chosen by whether a teacher is logged in), and the icons and app name, which depend on the
 * Config flag.
 */
package com.dy.rcp.im;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dy.imsa.service.CommonIMService;
import com.dy.sdk.utils.L;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;

public class IMService extends CommonIMService {
    static {
        CLS = IMService.class;
    }

    public static void init(Context context) {
        start(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getBroadcastManager().registerReceiver(ul_bc, new IntentFilter("SSO"));
        getBroadcastManager().registerReceiver(u_info_bc, new IntentFilter("SSO_USER_INFO"));
    }

    @Override
    public void onDestroy() {
        L.debug("IMService onDestroy() invoke");
        super.onDestroy();
        getBroadcastManager().unregisterReceiver(ul_bc);
        getBroadcastManager().unregisterReceiver(u_info_bc);
        // Sent after the receivers are unregistered, so that IMRecoverReceiver calls init and
        // starts the service again.
        Intent intent = new Intent(IMRecoverReceiver.ACTION_RECOVER);
        sendBroadcast(intent);
    }

    @Override
    public String loadLoginUsrToken() {
        // Stays null if Dysso.getToken throws, so callers get null instead of the exception.
        String token = null;
        try {
            token = Dysso.getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    @Override
    protected Class<?> getHandleNotifyClass() {
        return SpUtil.isLoginByTeacher(this) ? TeacherMainActivity.class : StudentMainActivity.class;
    }

    @Override
    protected int notifySmallIcon() {
        return Config.isSrrelAikeXue() ? R.drawable.icon_aikexue_small : R.drawable.icon_book_small;
    }

    @Override
    protected int notifyLargeIcon() {
        return Config.isSrrelAikeXue() ? R.drawable.icon_aikexue_128 : R.drawable.icon_book_128;
    }

    @Override
    protected String getAppName() {
        return Config.isSrrelAikeXue() ? "爱科学" : "酷校";
    }
}
