/*
 * Concrete IM service that keeps its latest instance in SRV for getInstance, starts and stops
 * itself through the class in CLS, and returns an IMServiceBinder when bound. logout stops the
 * service, clears stored login data and starts it again.
 */
package com.dy.imsa.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dy.imsa.db.ImDbI;
import com.dy.imsa.service.util.IMServiceBinder;
import com.dy.imsa.util.AppUserData;

/**
 * 
 * 处理更多需要用到的方法.
 */
public class CommonIMService extends ChatIMService {
	
	protected static CommonIMService SRV = null;

	/**
	 * start and stop launch whatever class this holds, so setting it to a subclass changes which
	 * service runs.
	 */
	public static Class<? extends CommonIMService> CLS = CommonIMService.class;

	public static CommonIMService getInstance() {
	    return SRV;
	}
	
	public CommonIMService(){
		super();
		// getInstance returns null until an instance is constructed, and after that it returns the
		// latest one.
		SRV = this;
	}
	
	public static void start(Context ctx) {
        ctx.startService(new Intent(ctx, CLS));	
	}

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, CLS));
    }
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		super.onBind(intent);
		return new IMServiceBinder(this);
	}

	public static void logout(Context ctx){
        logout(ctx, false);
    }

    /**
    *
    * @param ctx
    * 注销并重启服务, isChangeConfig 为 true 时同时清除匿名信息
    */
    public static void logout(Context ctx, boolean isChangeConfig){
        // The service is stopped before the token, mine id and user data are reset, and it is only
        // started again afterwards, so the restarted service reads the cleared values.
        clearIMNotify(ctx);
        stop(ctx);
        ImDbI.resetToken(ctx);
        ImDbI.resetMineId(ctx);
        AppUserData.clear();
        if (isChangeConfig) {
            ImDbI.resetAnoymousInfo(ctx);
        }
        start(ctx);
    }
	
}
