/*
 * Status frame that follows an HttpDataGet request through an observer. It shows the loading page
 * when the request begins, the content one second after data arrives, and a load-error or
 * no-network page on failure. register must be called with the request and an optional
 * KxSwipeRefreshLayout before any of this happens. The retry action on the status page runs the
 * same request again. Once content is showing, later begin and error events leave the view alone,
 * so a refresh keeps the data on screen.
 */
package com.dy.kxmodule.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.AttributeSet;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;

public class KxDataCommonView extends KxCommonView implements KxStatusView.OnReloadListener {

    private HttpDataGet mDataGet;
    private KxSwipeRefreshLayout mRefreshLayout;

    public KxDataCommonView(Context context) {
        this(context, null);
    }

    public KxDataCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Creates the status view now so its retry action reports to onReload.
        getStatusView().setOnReloadListener(this);
    }

    public void register(HttpDataGet dataGet, KxSwipeRefreshLayout refreshLayout) {
        this.mDataGet = dataGet;
        this.mRefreshLayout = refreshLayout;
        init();
    }

    private void init() {
        mDataGet.register(new ViewObs());
    }

    @Override
    public void onReload() {
        // Before register is called, retry does nothing.
        if (mDataGet != null) {
            mDataGet.execute();
        }
    }

    public HttpDataGet getDataGet() {
        return mDataGet;
    }

    /**
     * Returns true when any network the ConnectivityManager lists is CONNECTED; returns false when
     * the service or the list is null.
     */
    public boolean isNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();
            if (net_info != null) {
                for (int i = 0; i < net_info.length; i++) {
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    class ViewObs extends ObserverAdapter {
        @Override
        public void onCache(Object respones) {
            super.onCache(respones);


        }

        @Override
        public void onNext(Object respones) {
            super.onNext(respones);
            // Switches to content after 1000 ms on a Handler bound to the calling thread's Looper;
            // pull-down refresh is then allowed and pull-up stays banned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setBanPullUp(true);
                        mRefreshLayout.setBanDropDown(false);
                    }

                }
            }, 1000);


        }

        @Override
        public void onBegin() {
            super.onBegin();
            // Only a first load or a retry shows the loading page and bans both pull directions; a
            // refresh over existing content is left as it is.
            if (getStatusStyle() != STATUS_CONTENT) {
                showLoading();
                if (mRefreshLayout != null) {
                    mRefreshLayout.setBanPullUp(true);
                    mRefreshLayout.setBanDropDown(true);
                }

            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            super.onError(errorCode, msg);
            if (getStatusStyle() != STATUS_CONTENT) {
                // The error page depends on connectivity: any connected network means a load
                // error, and none means no network.
                if (isNetwork()) {
                    showLoadError();
                } else {
                    showNoNet();
                }
            }
        }
    }


}
