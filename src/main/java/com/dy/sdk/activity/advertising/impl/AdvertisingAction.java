/*
 * Fetches ad page data through a subclass-supplied HttpDataGet, saves it, and downloads the media
 * of every ad whose show window contains the current time. asynchronousUpdate registers the
 * ObsLoadPage observer and starts the request, and its callbacks then drive the rest. onBegin and
 * onComplete toggle the shared mIsRunUpdate flag. A successful response is saved and passed to
 * downloadFile. Each download result arrives at $downloadFile$, whose @Mark value is the same
 * string passed to D.download. The HandleMsg.bind call in the constructor is paired with unbind in
 * release, so release should be called once this object is no longer used.
 */
package com.dy.sdk.activity.advertising.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.sdk.activity.advertising.data.AdvertisingDataHelper;
import com.dy.sdk.bean.LoadPage;
import com.dy.sdk.utils.ObjectValueUtil;

import java.util.List;

/**
 * 广告页面逻辑处理
 */

public abstract class AdvertisingAction {
    private static final String TAG = "AdvertisingAction";

    private Context mContext;

    /**
     * True from the observer's onBegin until its onComplete; while true, asynchronousUpdate
     * refuses to start another request.
     */
    private boolean mIsRunUpdate;

    public AdvertisingAction(Context context) {
        mContext = context;
        HandleMsg.bind(this);
    }

    /**
     * Undoes the HandleMsg.bind done in the constructor.
     */
    public void release() {
        HandleMsg.unbind(this);
    }

    /**
     * Returns false without requesting anything while an update is running, and returns true once
     * a new request has been executed.
     */
    public boolean asynchronousUpdate() {
        if (mIsRunUpdate) return false;
        HttpDataGet<LoadPage> dataGet = getDataGet();
        dataGet.register(new ObsLoadPage());
        dataGet.execute();
        return true;
    }

    /**
     * Called on each update, so each run registers its own ObsLoadPage observer on the object
     * returned here.
     */
    protected abstract HttpDataGet<LoadPage> getDataGet();

    /**
     * Reads the saved ad list, not the response itself, so it runs only after onNext has saved the
     * new data.
     */
    private void downloadFile() {
        List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean> list = AdvertisingDataHelper
                .getAdvertisingList(mContext);
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean item = list.get(i);
            if (item == null) continue;
            long startTime = item.getShowBegin();
            long showEnd = item.getShowEnd();
            // Both bounds are inclusive: with a begin time of 1000, an end time of 2000 and a
            // current time of 2000, the item is still downloaded; at 2001 it is skipped.
            if (System.currentTimeMillis() < startTime
                    || System.currentTimeMillis() > showEnd) {
                continue;
            }
            List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show> sList = item.getShows();
            // The enter media is fetched only when getEnter() is positive and its URL is
            // non-empty, while each show URL in sList is fetched unconditionally.
            if (item.getEnter() > 0 && !TextUtils.isEmpty(item.getEnterShow())) {
                // The tag string must match the @Mark value on $downloadFile$ for that method to
                // be tied to this download.
                D.download(item.getEnterShow(), "downloadAdvising2017.12.28");
            }
            for (int sI = 0; sList != null && sI < sList.size(); sI++) {
                LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show sItem = sList.get(sI);
                D.download(sItem.getShowUrl(), "downloadAdvising2017.12.28");
            }

        }
    }

    /**
     * STATUS_SUCCESS records the remote-to-local path pair. STATUS_ERROR only logs, and any other
     * status is ignored.
     */
    @Mark("downloadAdvising2017.12.28")
    public void $downloadFile$(Info info) {
        switch (info.getStatus()) {
            case Info.STATUS_ERROR:
                String URL = info.getPath();
                Log.e(TAG, "download advertising file error URL:" + URL);
                Log.e(TAG, "download advertising file error INFO:" + info.getInfo());
                break;
            case Info.STATUS_SUCCESS:
                String path = info.getPath();
                String localPath = info.getLocalPath();
                // Stores the remote path against its local file so the saved ad data can be
                // matched to downloaded files.
                AdvertisingDataHelper.saveAdvertisingFile(mContext, path, localPath);
                Log.d(TAG, "download advertising file success:" + path);
                break;
        }
    }


    class ObsLoadPage extends ObserverAdapter<LoadPage> {
        @Override
        public void onCache(LoadPage loadPage) {
            super.onCache(loadPage);

        }

        @Override
        public void onNext(LoadPage loadPage) {
            super.onNext(loadPage);
            // The response is saved and downloads begin only when the nested p_booter data node is
            // present; a response without it leaves the stored data untouched.
            LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDataBean data = (LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDataBean) ObjectValueUtil
                    .getInstance().getValueObject(loadPage, "data/items/p_booter/data");
            if (data != null) {
                AdvertisingDataHelper.saveSpecData(mContext, loadPage);
                downloadFile();
            }
        }

        @Override
        public void onBegin() {
            super.onBegin();
            Log.i(TAG, "start update advertising data");
            // Set here, not in asynchronousUpdate, so the guard takes effect once the request
            // reports that it has begun.
            mIsRunUpdate = true;
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            Log.e(TAG, "update advertising data error");
            Log.e(TAG, msg == null ? "" : msg);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            Log.i(TAG, "end update advertising data");
            // Cleared only in onComplete; onError does not reset the flag itself.
            mIsRunUpdate = false;

        }
    }
}
