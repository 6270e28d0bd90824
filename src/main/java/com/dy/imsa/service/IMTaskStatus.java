/*
 * Holds the IM service's connection, device and user login states and announces each change inside
 * the app. Each setter stores the value, logs its name and sends a local broadcast with action
 * SRVS_CHANGE, a type extra of CON, DEV or USR, and a status extra holding the new code. The three
 * groups use separate code ranges (10s, 20s and 30s), so state_s can name a code without knowing
 * which field it came from.
 */
package com.dy.imsa.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMTaskStatus {
    public static final int CON_N = 10;
    public static final int CON_I = 11;
    public static final int CON_D = 12;

    public static final int DEV_N = 20;
    public static final int DEV_LI = 21;

    public static final int USR_N = 30;
    public static final int USR_LI = 31;
    public static final int USR_LI_ERR = 32;
    public static final int USR_LI_EXPIRE = 33;

    public static final String SRVS_CHANGE = "SRVS_CHANGE";
    private static final Logger L = LoggerFactory.getLogger(IMTaskStatus.class);
    protected Context ctx;
    protected LocalBroadcastManager lbm;

    /**
     * All three states start in their N value.
     */
    protected int cons = CON_N;
    protected int devs = DEV_N;
    protected int usrs = USR_N;

    public IMTaskStatus(Context ctx) {
        this.ctx = ctx;
        lbm = LocalBroadcastManager.getInstance(ctx);
    }

    public int getCons() {
        return cons;
    }

    /**
     * Broadcasts on every call, even when the value does not change.
     */
    public void setCons(int cons) {
        this.cons = cons;
        L.debug("con status change to->{}", state_s(cons));
        broadcast("CON", cons);
    }

    public int getDevs() {
        return devs;
    }

    public void setDevs(int devs) {
        this.devs = devs;
        L.debug("dev status change to->{}", state_s(devs));
        broadcast("DEV", devs);
    }

    public int getUsrs() {
        return usrs;
    }

    public void setUsrs(int usrs) {
        this.usrs = usrs;
        L.debug("usr status change to->{}", state_s(usrs));
        broadcast("USR", usrs);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered within this app's process
     * get it.
     */
    protected void broadcast(String type, int v) {
        Intent it = new Intent(SRVS_CHANGE);
        it.putExtra("type", type);
        it.putExtra("status", v);
        lbm.sendBroadcast(it);
    }

    /**
     * Any code not listed returns UNKNOW.
     */
    public static String state_s(int cons) {
        switch (cons) {
            case CON_N:
                return "CON_N";
            case CON_I:
                return "CON_I";
            case CON_D:
                return "CON_D";

            case DEV_N:
                return "DEV_N";
            case DEV_LI:
                return "DEV_LI";

            case USR_N:
                return "USR_N";
            case USR_LI:
                return "USR_LI";
            case USR_LI_ERR:
                return "USR_LI_ERR";
        }
        return "UNKNOW";
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "CON(%s),DEV(%s),USR(%s)",
                state_s(cons), state_s(devs), state_s(usrs));
    }

    /**
     * Same test as isUsrLi_, but it logs the current state first; the underscore version is
     * silent.
     */
    public boolean isUsrLi() {
        L.debug("usr status is {}", state_s(usrs));
        return usrs == USR_LI;
    }

    public boolean isUsrLi_() {
        return usrs == USR_LI;
    }

    /**
     * True only for the expire code 33; a normal login (31) returns false.
     */
    public boolean isUsrLiExpire() {
        L.debug("usr status is {}", state_s(usrs));
        return usrs == USR_LI_EXPIRE;
    }
}
