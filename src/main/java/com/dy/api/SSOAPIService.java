/*
 * Lazily builds one shared SSOAPI implementation. KxDomainHelper configures the builder, and the
 * resulting Construction creates the proxy. Double-checked locking on the volatile field keeps
 * concurrent first calls from building it twice.
 */
package com.dy.api;

import com.aldeza.obs.retrofit.helper.ConstructionImpl;
import com.aldeza.obs.retrofit.itf.Construction;
import com.dy.kxmodule.help.KxDomainHelper;

/**
 * sso相关API
 */
public class SSOAPIService {

    private static volatile SSOAPI mApi;

    public static SSOAPI getApi() {
        if (mApi == null) {
            synchronized (SSOAPI.class) {
                if (mApi == null) {
                    ConstructionImpl.Build build = new ConstructionImpl.Build();
                    KxDomainHelper.initBuild(build);
                    Construction constructor = build.build();
                    mApi = constructor.create(SSOAPI.class);
                }
            }
        }
        return mApi;
    }

}
