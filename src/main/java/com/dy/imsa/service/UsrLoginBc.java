/*
 * Receives a login broadcast with token, uid and user data, and starts the service's login only
 * when the token differs from the stored one.
 */
package com.dy.imsa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.AppUserData;

import org.cny.awf.util.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsrLoginBc extends BroadcastReceiver {
    
    private static Logger L = LoggerFactory.getLogger(UsrLoginBc.class);

    protected UserIMService im;
    
    public UsrLoginBc(UserIMService im) {
        this.im = im;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String token = intent.getStringExtra("token");
            String uid = intent.getStringExtra("uid");
            // An empty token is ignored.
            if (Util.isNullOrEmpty(token)) {
                L.warn("login broadcast receive token is empty");
            } else {
                // When the token matches the stored one, no relogin is triggered.
                if(token.equals(ImDbI.loadUsrToken_(im))){
                    L.warn("not need relogin");
                }else{
                    if(!Util.isNullOrEmpty(uid)){
                        // The uid is stored as the mine id before login begins.
                        ImDbI.storeMineId(context,uid);
                    }
                    String userData = intent.getStringExtra(UserIMService.USER_DATA);
                    AppUserData.setUserData(userData);
                    AppUserData.setToken(token);
                    // Resetting the count and setting the retry token lets the callback of
                    // doUsrLi(token) retry failed logins up to the maximum.
                    im.resetRetryLoginCount();
                    im.setRetryLoginToken(token);
                    // Queues the login on the service's task handler, and its outcome arrives as
                    // an "ON_ULI" broadcast.
                    this.im.doUsrLi(token);
                }
            }
        } catch (Exception e) {
            L.warn("user login err:", e);
        }
    }
}
