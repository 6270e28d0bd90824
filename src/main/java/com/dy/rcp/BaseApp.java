package com.dy.rcp;

import android.app.Application;

import com.aldeza.file.helper.D;
import com.dy.rcp.listener.HandleUrlListener;
import com.dy.sdk.view.CGridGalleryView;

import org.cny.awf.net.http.H;

/**
 * Base of the application. Its onCreate sets up the shared SDK before the subclass's onCreate
 * body runs: D (files, downloads and the SharedPreferences that KxDomainHelper.switchHost writes)
 * and H.CTX (the context of the HTTP layer, which RCPApp.setHost reads) are ready once
 * super.onCreate() returns. The gallery views of posts and questions share one url handler.
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    /**
     * Preview ("/small") and full-size addresses of the photos in galleries.
     */
    public static final CGridGalleryView.HandleUrl urlListener = new HandleUrlListener();

    public static BaseApp getInstance() {
        return instance;
    }

    public static CGridGalleryView.HandleUrl getUrlHandler() {
        return urlListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        D.init(this);
        H.CTX = this;
    }
}
