package com.dy.rcp.util;

import android.view.View;

import com.dy.rcp.view.NetRecoverListener;

/**
 * Joins the "no network" view of a screen to its reload: a tap on the view asks the listener to
 * load again.
 */
public class NetTools {

    public static NetTools createInstance() {
        return new NetTools();
    }

    public void onReload(final NetRecoverListener listener, View noInternetView) {
        if (noInternetView == null || listener == null) {
            return;
        }
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReload();
            }
        });
    }
}
