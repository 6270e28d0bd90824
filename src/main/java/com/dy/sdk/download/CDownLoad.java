/*
 * Starts file downloads through DlmC and keeps one JSON record per url in the "c_download"
 * preferences, so the status survives restarts. downLoad marks the url as running in a static set
 * and saves a DOWNLOADING record. On success or error it removes the url from the set, saves the
 * final status and relays the event to every registered callback. Progress is only relayed and
 * kept in the in-memory record, not saved. The static query methods read the saved records
 * directly and need no instance.
 */
package com.dy.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

/**
 * 文件下载管理：把 url 下载到指定的本地路径，每个 url 的下载记录（DownLoadInfo）保存在 "c_download" 里。
 * The registered DownCallBacks are shared by every instance and hear about every download, so each
 * one checks the url it cares about. A url already downloading is not started again.
 */
public class CDownLoad {

    private static final String SP_NAME = "c_download";

    /**
     * Shared instance. The constructor is also public, but the callbacks and the running set are
     * static, so all instances share them.
     */
    private static CDownLoad instance;
    /**
     * Not synchronized. Each notification walks a copy, so a callback may unregister itself while
     * it is being notified.
     */
    private static final List<DownCallBack> sCallBacks = new ArrayList<>();
    /** Urls being downloaded by this process. */
    private static final Set<String> sRunning = new HashSet<>();
    private static final Gson sGson = new Gson();

    private final Context mContext;

    public CDownLoad(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized CDownLoad getInstance(Context context) {
        if (instance == null) {
            instance = new CDownLoad(context);
        }
        return instance;
    }

    public void registerDownCallBack(DownCallBack callBack) {
        if (callBack != null && !sCallBacks.contains(callBack)) {
            sCallBacks.add(callBack);
        }
    }

    public void removeDownCallBack(DownCallBack callBack) {
        sCallBacks.remove(callBack);
    }

    public void downLoad(String url, String localPath) {
        // Uses the url's hashCode as the id and no tag. A null url gives the id "0", but the other
        // overload then rejects the empty url.
        downLoad(String.valueOf(url == null ? 0 : url.hashCode()), url, localPath, null);
    }

    /**
     * @param id  下载任务 id，回调 onSuccess 时带回
     * @param tag 记录里保存的标记
     */
    public void downLoad(String id, String url, String localPath, String tag) {
        // An empty url or path is ignored, and no callback is made.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            return;
        }
        // A url that is already running is ignored, so this call's id gets no callbacks of its
        // own; the caller still hears the first download through the shared callbacks.
        if (isDownloading(url)) {
            return;
        }
        sRunning.add(url);
        // Creates any missing parent folders of the target file before downloading.
        File dir = new File(localPath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Records are keyed by url, so this new record replaces any older one for the same url and
        // its sizes start again at 0.
        final DownLoadInfo info = new DownLoadInfo(id, url, localPath, tag);
        info.setStatus(DownLoadInfo.STATUS_DOWNLOADING);
        save(mContext, info);
        new DlmC(id, url, localPath).start(new DlmC.DlmCallback() {
            @Override
            public void onProcess(DlmC c, float current, float total) {
                // Progress only updates this in-memory record; it reaches storage with the save on
                // success or error.
                info.setSize((long) current, (long) total);
                for (DownCallBack cb : new ArrayList<>(sCallBacks)) {
                    cb.onProcess(c, current, total);
                }
            }

            @Override
            public void onSuccess(String id, String url, String path, DlmC c, HResp res) {
                // The running mark is cleared before callbacks are notified, so a callback can
                // restart the same url at once.
                sRunning.remove(url);
                info.setStatus(DownLoadInfo.STATUS_COMPLETE);
                save(mContext, info);
                for (DownCallBack cb : new ArrayList<>(sCallBacks)) {
                    cb.onSuccess(id, url, path, c, res);
                }
            }

            @Override
            public void onError(DlmC c, String url, Throwable e) {
                // Uses the record's url, which is the one added to the running set.
                sRunning.remove(info.getUrl());
                info.setStatus(DownLoadInfo.STATUS_ERROR);
                save(mContext, info);
                for (DownCallBack cb : new ArrayList<>(sCallBacks)) {
                    cb.onError(c, url, e);
                }
            }
        });
    }

    /**
     * 这个 url 是否正在下载
     */
    public static boolean isDownloading(String url) {
        // Covers only downloads started in this process. A record saved as DOWNLOADING before the
        // process died is not counted, so that url can be started again.
        return sRunning.contains(url);
    }

    /**
     * url 的下载记录；没有下载过时为 null
     */
    public static DownLoadInfo getDownLoadInfo(Context context, String url) {
        // Records are keyed by url; a record that fails to parse is treated as missing.
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(url, null);
        if (json == null) {
            return null;
        }
        try {
            return sGson.fromJson(json, DownLoadInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 全部下载记录
     */
    public static List<DownLoadInfo> getAllDownLoadInfo(Context context) {
        List<DownLoadInfo> list = new ArrayList<>();
        // Every stored value is parsed. Entries that fail are logged and skipped, and the list
        // order follows the preferences map, not the order of download.
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            try {
                DownLoadInfo info = sGson.fromJson(String.valueOf(entry.getValue()), DownLoadInfo.class);
                if (info != null) {
                    list.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 找文件名为 fileName、状态为 status 且文件还在的下载记录，返回它的本地路径；没有时为 null。
     */
    public static String isHasDownFile(Context context, String fileName, int status) {
        // Matches by file name only. If two records end in "a.pdf" in different folders, the first
        // one found in map order whose file still exists wins.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        for (DownLoadInfo info : getAllDownLoadInfo(context)) {
            if (info.getStatus() != status || info.getLocalPath() == null) {
                continue;
            }
            File file = new File(info.getLocalPath());
            if (fileName.equals(file.getName()) && file.exists()) {
                return info.getLocalPath();
            }
        }
        return null;
    }

    private static void save(Context context, DownLoadInfo info) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        sp.edit().putString(info.getUrl(), sGson.toJson(info)).apply();
    }

    /**
     * 下载过程的回调（在主线程）
     */
    public interface DownCallBack extends DlmC.DlmCallback {
    }
}
