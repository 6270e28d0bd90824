/*
 * Supplies AdvertisingAction with the request that loads the booter advertising page, and keeps
 * one shared instance that is created on first use.
 */
package com.dy.sdk.activity.advertising.achieve;

import android.content.Context;

import com.aldeza.obs.data.HttpDataGet;
import com.dy.sdk.activity.advertising.impl.AdvertisingAction;
import com.dy.sdk.api.CommonAPIService;
import com.dy.sdk.bean.LoadPage;
import com.dy.sdk.utils.CConfigUtil;

public class AdvertisingGetHelper extends AdvertisingAction {

    private static volatile AdvertisingAction mInstance;

    /**
     * Uses double-checked locking on the volatile field. Only the context from the first call is
     * used, and contexts passed later are ignored.
     */
    public static AdvertisingAction getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AdvertisingGetHelper.class) {
                if (mInstance == null) {
                    mInstance = new AdvertisingGetHelper(context);
                }
            }
        }
        return mInstance;
    }

    public AdvertisingGetHelper(Context context) {
        super(context);
    }


    @Override
    protected HttpDataGet<LoadPage> getDataGet() {
        // The URL is the configured "pes2" address followed by the loadPage path. The remaining
        // arguments are passed as written.
        return CommonAPIService.getApi().loadPage(CConfigUtil.getAddress("pes2") + "pub/api/loadPage", CConfigUtil.getRcpHost(), "p_booter", "1", "ANDROID");
    }


}
