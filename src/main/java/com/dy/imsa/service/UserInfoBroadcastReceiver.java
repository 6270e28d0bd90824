/*
 * Applies the name and avatar carried by an intent to the local record of the given uid.
 */
package com.dy.imsa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dy.imsa.db.ImDbI;
import com.dy.sdk.utils.L;

public class UserInfoBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    try {
	        ImDbI db = ImDbI.loadDb_(context);
			String uid = intent.getStringExtra("uid");
			String name = intent.getStringExtra("name");
			String avatar = intent.getStringExtra("avatar");
	        // Without a uid nothing changes. Name and avatar are each updated only when present.
	        if (uid != null) {
				if (name != null) {
					db.updateMsgGAlias(uid, name);
				}
				if (avatar != null) {
					db.updateMsgGImg(uid, avatar);
				}
                L.debug("update user info , uid : {}, name : {}, avatar : {}", uid, name, avatar);
            }
	    } catch (Exception e) {
	    	// Database errors are printed and logged, never rethrown.
	    	e.printStackTrace();
	        L.debug("update user info error");
	    }
	}

}
