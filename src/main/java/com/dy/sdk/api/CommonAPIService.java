/*
 * Hands out one lazily built CommonAPI shared by all callers, built from a ConstructionImpl
 * builder that KxDomainHelper configures, and reads single host entries from KxDomainHelper's
 * domain map.
 */
package com.dy.sdk.api;

import com.aldeza.obs.retrofit.helper.ConstructionImpl;
import com.aldeza.obs.retrofit.itf.Construction;
import com.dy.kxmodule.help.KxDomainHelper;

public class CommonAPIService {

    private static volatile CommonAPI mApi;

    public static CommonAPI getApi() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops a second build when two threads
        // race.
        if (mApi == null) {
            synchronized (CommonAPIService.class) {
                if (mApi == null) {
                    ConstructionImpl.Build build = new ConstructionImpl.Build();
                    KxDomainHelper.initBuild(build);
                    Construction con = build.build();
                    mApi = con.create(CommonAPI.class);
                }
            }
        }
        return mApi;
    }

    public static String getAddressDomain(String key) {
        return KxDomainHelper.getHostDomainData().get(key);
    }
}
