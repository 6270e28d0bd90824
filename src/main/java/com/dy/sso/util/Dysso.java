package com.dy.sso.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.sdk.fragment.ChoiceCityFragment;
import com.dy.sso.activity.BindAccountActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.config.Config;
import com.dy.sso.view.LogoutListener;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sign-on session of the app. The signed-in user and token are kept in the local database
 * (DataHelper) so they outlive a restart, and in memory once read. A new session is announced with
 * the local broadcast "SSO" (extras "token" and "uid") and to the listener of the pending login.
 */
public class Dysso {

    private static Logger L = LoggerFactory.getLogger(Dysso.class);

    /**
     * The local broadcast sent when a session starts.
     */
    public static final String ACTION_SSO = "SSO";

    /**
     * Set by the host app: it uses its own screens for password reset, phone binding and the
     * already-bound phone, named by class name.
     */
    public static boolean isFromRcp = false;
    public static String resetPwdActPKName;
    public static String updateBindActPkName;
    public static String bindingExistPhoneName;

    private static Context mContext;
    private static DataHelper mDataHelper;
    /**
     * The stored user once read; null while nobody is signed in.
     */
    private static UserInfo mUserInfo;
    private static boolean mLoaded = false;
    /**
     * The listener of the login in progress, told once and then dropped.
     */
    private static SSOListener mSsoListener;

    private Dysso() {
    }

    /**
     * Binds Dysso to the application context and reads the stored session on first use.
     */
    public synchronized static Dysso createInstance(Context context) {
        if (mContext == null || mDataHelper == null) {
            mContext = context.getApplicationContext();
            mDataHelper = DataHelper.getInstance(mContext);
            LoginActivity.context = mContext;
        }
        loadSession();
        return new Dysso();
    }

    private synchronized static void loadSession() {
        if (mDataHelper == null && H.CTX != null) {
            // Read before any createInstance: the application context of the http helper serves.
            mContext = H.CTX.getApplicationContext();
            mDataHelper = DataHelper.getInstance(mContext);
            LoginActivity.context = mContext;
        }
        if (!mLoaded && mDataHelper != null) {
            try {
                mUserInfo = mDataHelper.getUserInfo();
            } catch (Exception e) {
                L.error("load session failed", e);
                mUserInfo = null;
            }
            mLoaded = true;
        }
    }

    /**
     * Closes the database; the session is read again by the next createInstance.
     */
    public synchronized static void closeDb() {
        DataHelper.closeInstance();
        mDataHelper = null;
        mContext = null;
        mUserInfo = null;
        mLoaded = false;
    }

    ////////////////////////////// 会话 //////////////////////////////

    public static UserInfo getUserInfo() {
        loadSession();
        return mUserInfo;
    }

    /**
     * The token of the session, or "" when nobody is signed in.
     */
    public static String getToken() {
        UserInfo u = getUserInfo();
        return u == null || u.getToken() == null ? "" : u.getToken();
    }

    /**
     * The user id of the session, or "" when nobody is signed in.
     */
    public static String getUid() {
        UserInfo u = getUserInfo();
        return u == null || u.getUserId() == null ? "" : u.getUserId();
    }

    public static String getUserName() {
        UserInfo u = getUserInfo();
        return u == null ? "" : u.getUserName();
    }

    public static Attrs.Basic getBasicUserInfo() {
        UserInfo u = getUserInfo();
        return u == null ? null : u.getBasicUserInfo();
    }

    /**
     * A session exists when a token is stored.
     */
    public static boolean isSessionValid() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * A tourist is signed in on an account created without phone or password (origin not 0), until
     * it binds one (BindAccountActivity sets origin 0).
     */
    public static boolean isTourist() {
        UserInfo u = getUserInfo();
        return isSessionValid() && u != null && u.getOrigin() != 0;
    }

    /**
     * Whether the user teaches or manages in an organisation.
     */
    public static boolean getIsAKEOrgTeacher() {
        UserInfo u = getUserInfo();
        if (u == null) {
            return false;
        }
        Attrs attrs = u.getAttrsInfo();
        if (attrs == null || attrs.getRole() == null) {
            return false;
        }
        return attrs.getRole().getORG_TEACHER() > 0 || attrs.getRole().getORG_ADMIN() > 0;
    }

    /**
     * Sets the certification status of the session in memory.
     */
    public static void setStatusOfPass(int pass) {
        UserInfo u = getUserInfo();
        if (u != null) {
            u.setPass(pass);
        }
    }

    ////////////////////////////// 登录 //////////////////////////////

    /**
     * Opens the log-in screen. listener is told the result once; a later login replaces it.
     */
    public void login(Context context, SSOListener listener) {
        mSsoListener = listener;
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setSsoListenerNull() {
        mSsoListener = null;
    }

    /**
     * A session was stored (by a log-in or a refresh of the user info): it becomes the current one
     * and the listener of the pending login is told.
     */
    public static void handleListener(SSOHTTP http) {
        if (http != null && http.getUserInfo() != null) {
            synchronized (Dysso.class) {
                mUserInfo = http.getUserInfo();
                if (http.getToken() != null) {
                    mUserInfo.setToken(http.getToken());
                }
                mLoaded = true;
            }
        }
        SSOListener listener = mSsoListener;
        mSsoListener = null;
        if (listener != null) {
            listener.onComplete(http);
        }
    }

    /**
     * The log-in screen was left without a session: the listener of the pending login is told.
     */
    public static void handleCancel() {
        SSOListener listener = mSsoListener;
        mSsoListener = null;
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Stores the session of a log-in answer (the user info response: code, data.token, data.usr),
     * announces it with the "SSO" broadcast and tells the pending login. Returns null when the answer
     * holds no session.
     */
    public static SSOHTTP saveSession(Context context, String json) {
        NewUserData newUserData = new Gson().fromJson(json, NewUserData.class);
        if (newUserData == null || newUserData.getCode() != 0 || newUserData.getData() == null
                || newUserData.getData().getUsr() == null || TextUtils.isEmpty(newUserData.getData().getToken())) {
            return null;
        }
        createInstance(context);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(newUserData.getData().getUsr().getId());
        userInfo.setToken(newUserData.getData().getToken());
        userInfo.setAttrs(json);
        Attrs attrs = newUserData.getData().getUsr().getAttrs();
        if (attrs != null) {
            Attrs.Basic basic = attrs.getBasic();
            Certification certification = attrs.getCertification();
            Extra extra = attrs.getExtra();
            userInfo.setBasicUserInfo(basic);
            userInfo.setCertification(certification);
            userInfo.setExtraInfo(extra);
            if (basic != null) {
                userInfo.setUserName(basic.getNickName());
                userInfo.setGender(basic.getGender());
                userInfo.setSign(basic.getDesc());
                userInfo.setHeadurl(basic.getAvatar());
            }
            if (extra != null) {
                ChoiceCityFragment.setSplit("-");
                userInfo.setLocation(extra.getProvince() + ChoiceCityFragment.getSplit() + extra.getCity()
                        + ChoiceCityFragment.getSplit() + extra.getDistrict());
            }
            userInfo.setPass(certification == null ? 0 : certification.getStatus());
            if (attrs.getPrivated() != null) {
                userInfo.setOrigin(attrs.getPrivated().getOrigin());
                userInfo.setPhone(attrs.getPrivated().getPhone());
            } else {
                userInfo.setPhone("");
            }
        } else {
            userInfo.setPass(0);
            userInfo.setPhone("");
        }
        mDataHelper.SaveUserInfo(userInfo);

        SSOHTTP http = new SSOHTTP();
        http.setToken(userInfo.getToken());
        http.setUserInfo(userInfo);

        Intent intent = new Intent(ACTION_SSO);
        intent.putExtra("token", userInfo.getToken());
        intent.putExtra("uid", userInfo.getUserId());
        intent.putExtra("userData", json);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        handleListener(http);
        return http;
    }

    ////////////////////////////// 退出 //////////////////////////////

    /**
     * Clears the stored session at once, then tells the sign-on server; listener gets the server's
     * answer (null when it could not be reached).
     */
    public void logout(final LogoutListener listener) {
        String token = getToken();
        deleteToken();
        if (TextUtils.isEmpty(token)) {
            if (listener != null) {
                listener.onLogout(null);
            }
            return;
        }
        H.doGet(Config.getLogoutUrl(token), new HCallback.HCacheCallback() {
            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                L.warn("logout request failed", throwable);
                if (listener != null) {
                    listener.onLogout(null);
                }
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                if (listener != null) {
                    listener.onLogout(s);
                }
            }
        });
    }

    /**
     * Forgets the session on this device only.
     */
    public synchronized void deleteToken() {
        if (mDataHelper != null) {
            mDataHelper.deleteUserInfo();
        }
        mUserInfo = null;
        mLoaded = true;
        mSsoListener = null;
    }

    ////////////////////////////// 账号 //////////////////////////////

    /**
     * A tourist binds a phone and password to the account.
     */
    public static void startToBindAccount(Activity activity) {
        activity.startActivityForResult(BindAccountActivity.getStartIntent(activity), BindAccountActivity.REQUESTCODE);
    }

    /**
     * Like startToBindAccount(Activity). buttonText is the caller's name for the submit step;
     * BindAccountActivity shows it on its submit button.
     */
    public static void startToBindAccount(Activity activity, String buttonText) {
        activity.startActivityForResult(BindAccountActivity.getStartIntent(activity).putExtra("buttonText", buttonText), BindAccountActivity.REQUESTCODE);
    }

    /**
     * Opens the phone binding screen named by updateBindActPkName, with type "bind" (no phone
     * yet) or "modifyBind" (change the bound phone).
     */
    public void startUpdateBindActivity(Activity activity, String type) {
        if (TextUtils.isEmpty(updateBindActPkName)) {
            L.warn("no phone binding screen set");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, updateBindActPkName);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
