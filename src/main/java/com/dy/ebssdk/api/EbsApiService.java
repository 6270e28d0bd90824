/*
 * Lazily creates one shared EbsApi from a ConstructionImpl builder that KxDomainHelper configures
 * first. Double-checked locking makes concurrent first callers build it only once.
 */
package com.dy.ebssdk.api;

import com.aldeza.obs.retrofit.helper.ConstructionImpl;
import com.aldeza.obs.retrofit.itf.Construction;
import com.dy.kxmodule.help.KxDomainHelper;

public class EbsApiService {

    /**
     * Volatile, so a thread that skips the lock sees the instance fully assigned.
     */
    private static volatile EbsApi mApi;

    public static EbsApi getApi() {
        if (mApi == null) {
            // Locks on the EbsApi interface's class object, so any other code locking it also
            // blocks this.
            synchronized (EbsApi.class) {
                if (mApi == null) {
                    ConstructionImpl.Build buildcbb = new ConstructionImpl.Build();
                    KxDomainHelper.initBuild(buildcbb);
                    Construction con = buildcbb.build();
                    mApi = con.create(EbsApi.class);
                }
            }
        }
        return mApi;
    }

}
