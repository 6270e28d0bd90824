/*
 * Builds one shared RcpApi on first use, from a builder that KxDomainHelper configures, and reads
 * entries of that helper's host domain table by key.
 */
package com.dy.rcp.api;

import com.aldeza.obs.retrofit.helper.ConstructionImpl;
import com.aldeza.obs.retrofit.itf.Construction;
import com.dy.kxmodule.help.KxDomainHelper;

public class RcpApiService {
    private static volatile RcpApi mApi = null;

    public static RcpApi getApi() {
        // Double-checked locking on a volatile field: the second null check under the lock stops
        // two racing threads from each building an instance.
        if (mApi == null) {
            synchronized (RcpApiService.class) {
                if (mApi == null) {
                    ConstructionImpl.Build build = new ConstructionImpl.Build();
                    KxDomainHelper.initBuild(build);
                    Construction construction = build.build();
                    mApi = construction.create(RcpApi.class);
                }
            }
        }
        return mApi;
    }

    /**
     * Looks up one entry of the host domain table by key.
     */
    public static String getAddressDomain(String domain) {
        return KxDomainHelper.getHostDomainData().get(domain);
    }
}
