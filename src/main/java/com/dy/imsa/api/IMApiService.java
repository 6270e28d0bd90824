package com.dy.imsa.api;

import com.aldeza.obs.retrofit.helper.ConstructionImpl;
import com.aldeza.obs.retrofit.itf.Construction;
import com.dy.kxmodule.help.KxDomainHelper;

/**
 * Lazily builds one shared instance from a builder configured by KxDomainHelper, creating it with
 * con.create(IMApiService.class).
 */
public class IMApiService {
    /**
     * volatile so that other threads see the fully built instance once it is published.
     */
    private static volatile IMApiService mApi;

    public static IMApiService getApi() {
        if (mApi == null) {
            synchronized (IMApiService.class) {
                // Second check under the lock stops two threads that both passed the first check
                // from building two instances.
                if (mApi == null) {
                    ConstructionImpl.Build build = new ConstructionImpl.Build();
                    KxDomainHelper.initBuild(build);
                    Construction con = build.build();
                    mApi = con.create(IMApiService.class);
                }
            }
        }
        return mApi;
    }

}
