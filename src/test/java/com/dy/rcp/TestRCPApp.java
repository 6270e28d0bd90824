package com.dy.rcp;

import android.content.SharedPreferences;

import com.aldeza.file.helper.D;
import com.dy.kxmodule.help.KxDomainHelper;

import server.StubServer;

/**
 * RCPApp pointed at the server stand-in: before RCPApp starts, its address settings (the
 * "dy_config" preferences that CConfigUtil reads before the manifest, and KxDomainHelper's address
 * map) name the stand-in that runs on this machine. One stand-in serves all the tests of a run.
 */
public class TestRCPApp extends RCPApp {

    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start("stubs/server/sample-data.json", 0, 0);
            } catch (Exception e) {
                throw new IllegalStateException("the server stand-in did not start", e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        StubServer s = server();
        SharedPreferences.Editor config = getSharedPreferences("dy_config", MODE_PRIVATE).edit();
        for (String key : StubServer.KEYS) {
            config.putString(key, s.address(key) + "/");
        }
        config.commit();
        // A device always has a native library folder; Fresco's SoLoader reads it at start.
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        D.init(this);
        KxDomainHelper.getHostDomainData().putAll(s.domainMap());
        super.onCreate();
    }
}
