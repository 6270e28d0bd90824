/*
 * A process-wide singleton that tracks in-flight message downloads by message id and reports their
 * progress and completion as local broadcasts. addDownloadToQueue registers a cache callback under
 * msg.i and starts an HTTP GET. The callback sends at most one progress broadcast per second. On
 * success or error it removes its queue entry and broadcasts the message on
 * IM_REQUEST_RESULT_ACTION. isExistDownloadQueue lets callers check whether a key already has a
 * download registered.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dy.imsa.db.ImDb;

import java.util.HashMap;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;

public class IMRequestManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile IMRequestManager mIMRequestManager;
    /**
     * Holds the context passed on first creation; later getInstance calls ignore their argument.
     */
    private Context context;
    /**
     * Plain HashMap with no locking; entries are added by callers and removed by the download
     * callbacks.
     */
    private HashMap<String, HCallback> mIMDownloadQueue;
    private LocalBroadcastManager mLBM;

    public static final String IM_REQUEST_PROCESS_ACTION = "im_download_process_action";
    public static final String IM_REQUEST_RESULT_ACTION = "im_download_result_action";
    public static final String IM_REQUEST_DATA = "im_download_data";

    public static IMRequestManager getInstance(Context context) {
        if (mIMRequestManager == null) {
            synchronized (IMRequestManager.class) {
                if (mIMRequestManager == null) {
                    mIMRequestManager = new IMRequestManager(context);
                }
            }
        }
        return mIMRequestManager;
    }

    private IMRequestManager(Context context) {
        this.context = context;
        mIMDownloadQueue = new HashMap<String, HCallback>();
        mLBM = LocalBroadcastManager.getInstance(context);
    }

    public boolean isExistDownloadQueue(String key) {
        return mIMDownloadQueue.containsKey(key);
    }

    public void addRequest(String key, HCallback callback) {
        mIMDownloadQueue.put(key, callback);
    }

    public void removeRequest(String key) {
        mIMDownloadQueue.remove(key);
    }

    public void addDownloadToQueue(final ImDb.MsgG msg, String url) {
        if (msg != null && !TextUtils.isEmpty(msg.i) && !TextUtils.isEmpty(url)) {
            HCallback callBack = new HCallback.HCacheCallback() {

                // Starts at creation time, so no progress broadcast goes out during the first
                // second of a download.
                long lastOnProcessTime = System.currentTimeMillis();

                @Override
                public void onProcess(CBase c, PIS pis, float rate) {
                    long now = System.currentTimeMillis();
                    if (now - lastOnProcessTime < 1000L) return;
                    lastOnProcessTime = now;
                    // Progress is stored on msg itself, which is then sent as the broadcast extra.
                    msg.rate = rate;
                    sendProcessBroadcast(msg);
                }

                @Override
                public void onSuccess(CBase c, HResp res, String data) throws Exception {
                    // The entry is removed before broadcasting, so a receiver that calls
                    // isExistDownloadQueue sees the download as finished.
                    mIMDownloadQueue.remove(msg.i);
                    sendResultBroadcast(msg);
                }

                @Override
                public void onError(CBase c, String cache, Throwable err) throws Exception {
                    // An error produces the same result broadcast as success; receivers must
                    // inspect the message or file state to tell the two apart.
                    mIMDownloadQueue.remove(msg.i);
                    sendResultBroadcast(msg);
                }
            };
            // A second call with the same msg.i replaces the stored callback while the earlier
            // request keeps running.
            mIMDownloadQueue.put(msg.i, callBack);
            H.doGet(url, Args.A("_hc_", "I"), callBack);
        }
    }

    public void addRequestFriendshipToQueue(ImDb.MsgG msg, int status) {

    }

    private void sendProcessBroadcast(ImDb.MsgG msg) {
        Intent intent = new Intent(IM_REQUEST_PROCESS_ACTION);
        intent.putExtra(IM_REQUEST_DATA, msg);
        mLBM.sendBroadcast(intent);
    }

    private void sendResultBroadcast(ImDb.MsgG msg) {
        Intent intent = new Intent(IM_REQUEST_RESULT_ACTION);
        intent.putExtra(IM_REQUEST_DATA, msg);
        mLBM.sendBroadcast(intent);
    }
}
