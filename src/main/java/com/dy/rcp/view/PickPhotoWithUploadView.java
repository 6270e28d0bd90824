/*
 * Extends a photo picker so that each added photo is uploaded to a file server, with the outcome
 * tracked per photo. mUploadQueue maps each photo to an UploadStatus: updatePhotos and
 * updateUploadQueue add entries and start uploads, deletePhoto removes them, and the HTTP
 * callbacks record results through setUploadPhotoStatus. After each recorded result,
 * checkUploadQueueIsAllSuccess reports to the registered callback once nothing is still uploading.
 * handlePhotos retries failures before submitting, and the two URL getters turn the queue back
 * into a list in photo order.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dy.photopicker.model.Photo;
import com.dy.rcp.cofig.Config;
import com.dy.sdk.view.CPickPhotoView;
import com.dy.sso.util.Dysso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.f.FPis;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PickPhotoWithUploadView extends CPickPhotoView {

    private static final Logger L = LoggerFactory.getLogger(PickPhotoWithUploadView.class);

    public PickPhotoWithUploadView(Context context) {
        super(context);
    }

    public PickPhotoWithUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickPhotoWithUploadView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Defaults to true. When false, uploads start only when updateUploadQueue is called directly;
     * handlePhotos alone then returns true with no queue.
     */
    private boolean mAutoUpload = true;

    /**
     * 自动上传配置,
     * 当前True，代表用户一旦添加图片，立刻上传;
     * 当前False，代表添加图片时不自动上传;
     */
    public boolean isAutoUpload() {
        return mAutoUpload;
    }

    public void setAutoUpload(boolean autoUpload) {
        this.mAutoUpload = autoUpload;
    }

    @Override
    public void updatePhotos() {
        super.updatePhotos();
        // An empty selection drops the whole queue, so old statuses cannot reach later URL lists;
        // the getters treat a null queue as nothing uploaded.
        if (getPhotos() == null || getPhotos().size() == 0) {
            if (mUploadQueue != null)
                mUploadQueue.clear();
            mUploadQueue = null;
        } else {
            if (isAutoUpload()) {
                updateUploadQueue();
            }
        }
    }

    @Override
    protected void deletePhoto(Photo photo) {
        super.deletePhoto(photo);
        // Once the entry is removed, setUploadPhotoStatus ignores any result still in flight for
        // this photo.
        if (mUploadQueue != null)
            mUploadQueue.remove(photo);
    }

    /**
     * Keys rely on Photo equality. ConcurrentHashMap iterators tolerate the removals made while
     * walking the entries.
     */
    private ConcurrentHashMap<Photo, UploadStatus> mUploadQueue;

    /**
     * First drops entries whose photo is no longer selected, then queues and uploads each selected
     * photo not yet queued. Repeated calls therefore never re-upload a queued photo, whatever its
     * status.
     */
    public void updateUploadQueue() {
        if (mUploadQueue == null) {
            mUploadQueue = new ConcurrentHashMap<Photo, UploadStatus>();
        } else {
            Iterator<Map.Entry<Photo, UploadStatus>> uploadIterator = mUploadQueue
                    .entrySet().iterator();
            while (uploadIterator.hasNext()) {
                Map.Entry<Photo, UploadStatus> entry = uploadIterator.next();
                Photo p = entry.getKey();
                if (!getPhotos().contains(p))
                    uploadIterator.remove();
            }
        }
        for (Photo p : getPhotos()) {
            // Photos whose isNull() is true are never uploaded; the URL getters report their data
            // path directly instead.
            if (p.isNull() || mUploadQueue.containsKey(p))
                continue;

            UploadStatus us = new UploadStatus();
            // The photo is marked as uploading before the request starts, so handlePhotos will not
            // start a second upload of it.
            us.setUploading(true);
            mUploadQueue.put(p, us);
            uploadPhoto(p);
        }
    }

    /**
     * Posts the file under the form field "file" to the upload URL built with the current token. A
     * transport error counts as FAIL_BY_NET. A response whose code is not 0, or that cannot be
     * parsed, counts as FAIL_BY_SERVER. Code 0 takes the data string as the uploaded URL.
     */
    private void uploadPhoto(Photo p) {
        File file = new File(p.getDataPath());
        PIS pis = FPis.create("file", file);
        H.doPost(Config.getFileUploadPubURL(Dysso.getToken()), pis,
                new HCallback.HCacheCallback() {
                    @Override
                    public void onError(CBase request, String cacheStr,
                                        Throwable throwable) throws Exception {
                        L.debug("photo upload fail json : {}", cacheStr);
                        setUploadPhotoStatus(p, false,
                                UploadStatus.FAIL_BY_NET, null);
                    }

                    @Override
                    public void onSuccess(CBase request, HResp hResp, String json)
                            throws Exception {
                        try {
                            L.debug("photo upload success json : {}", json);
                            JSONObject ret = new JSONObject(json);
                            if (ret.getInt("code") == 0) {
                                String url = ret.getString("data");
                                L.debug("photo upload image path:"
                                        + ret.getString("data"));
                                setUploadPhotoStatus(p, true, 0, url);
                            } else {
                                L.debug("photo upload fail json : {}", json);
                                setUploadPhotoStatus(p, false,
                                        UploadStatus.FAIL_BY_SERVER, null);
                            }
                        } catch (Exception e) {
                            L.debug("photo upload fail json : {}", json);
                            setUploadPhotoStatus(p, false,
                                    UploadStatus.FAIL_BY_SERVER, null);
                        }
                    }
                });
    }

    /**
     * Results for photos no longer queued, because they were deleted or the queue was dropped, are
     * discarded without reaching the callback.
     */
    private void setUploadPhotoStatus(Photo p, boolean isSuccess,
            int failType, String url) {
        if (mUploadQueue == null)
            return;
        UploadStatus us = mUploadQueue.get(p);
        if (us == null)
            return;
        us.setUploading(false);
        if (isSuccess) {
            us.setUploadSuccess();
            us.setUrl(url);
        } else {
            us.setUploadFail();
            us.setFailType(failType);
        }

        checkUploadQueueIsAllSuccess();
    }

    /**
     * Returns true when nothing is left to upload. Example: with one photo succeeded, one failed
     * and one still uploading, the failed photo is restarted, the uploading one is left alone, and
     * false is returned; the callback reports once the last upload finishes.
     */
    public boolean handlePhotos() {
        boolean postDataNow = true;
        if (mUploadQueue != null && !mUploadQueue.isEmpty()) {
            for (Map.Entry<Photo, UploadStatus> entry : mUploadQueue.entrySet()) {
                UploadStatus us = entry.getValue();
                if (us.isSuccess())
                    continue;
                else {
                    postDataNow = false;
                    if (!us.isUploading()) {
                        us.setUploading(true);
                        uploadPhoto(entry.getKey());
                    }
                }
            }
        }
        return postDataNow;
    }

    /**
     * Returns null when the queue is null or empty. The order follows getPhotos, and queued photos
     * that failed or are still uploading are left out, so the list can be shorter than the
     * selection.
     */
    public List<String> getUploadQueueUrls() {
        List<String> temp = null;
        if (mUploadQueue != null && !mUploadQueue.isEmpty()) {
            temp = new ArrayList<String>();
            for (Photo p : getPhotos()) {
                UploadStatus us = mUploadQueue.get(p);
                if (us != null) {
                    if (us.isSuccess()) {
                        temp.add(us.getUrl());
                    }
                } else if (p.isNull() && !TextUtils.isEmpty(p.getDataPath())) {
                    temp.add(p.getDataPath());
                }
            }
        }
        return temp;
    }

    /**
     * Unlike getUploadQueueUrls, this works without a queue and returns null only when no photos
     * are selected. Photos that have no successful upload and for which isNull() is false are
     * skipped.
     */
    public List<String> getExistPhotoUrl() {
        List<String> temp = null;
        if (getPhotos() != null && !getPhotos().isEmpty()) {
            temp = new ArrayList<String>();
            for (Photo p : getPhotos()) {
                UploadStatus us = null;
                if (mUploadQueue != null && !mUploadQueue.isEmpty())
                    us = mUploadQueue.get(p);
                if (us != null && us.isSuccess()) {
                    temp.add(us.getUrl());
                } else if (p.isNull() && !TextUtils.isEmpty(p.getDataPath())) {
                    temp.add(p.getDataPath());
                }
            }
        }
        return temp;
    }

    /**
     * Does nothing without a callback, and a null or empty queue reports success with a null list.
     * Otherwise it waits until no entry is uploading, then calls onSuccess with the URLs if none
     * failed, or onFail if any did. Because it runs after every result, a retry round can cause
     * another report.
     */
    public void checkUploadQueueIsAllSuccess() {
        if (mCallBack != null) {
            if (mUploadQueue == null || mUploadQueue.isEmpty()) {
                mCallBack.onSuccess(null);
                return;
            }
            boolean allHasHandle = true;
            boolean hasFail = false;
            for (Map.Entry<Photo, UploadStatus> entry : mUploadQueue.entrySet()) {
                if (entry.getValue().isUploading()) {
                    allHasHandle = false;
                    continue;
                }
                if (!entry.getValue().isSuccess()) {
                    hasFail = true;
                }
            }
            if (allHasHandle) {
                if (!hasFail)
                    mCallBack.onSuccess(getUploadQueueUrls());
                else
                    mCallBack.onFail();
            }
        }

    }

    UploadPhotosCallBack mCallBack;

    public UploadPhotosCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(UploadPhotosCallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface UploadPhotosCallBack {
        public void onSuccess(List<String> urls);

        public void onFail();
    }

    /**
     * Upload state for one photo. setUploadSuccess and setUploadFail clear the uploading flag as
     * they set the outcome, and failType is set only on failure.
     */
    class UploadStatus {
        public static final int FAIL_BY_SERVER = 1;
        public static final int FAIL_BY_NET = 2;
        private String url;
        private boolean isUploading;
        private boolean isSuccess;
        private int failType;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isUploading() {
            return isUploading;
        }

        public void setUploading(boolean isUploading) {
            this.isUploading = isUploading;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public void setUploadFail() {
            setUploading(false);
            setSuccess(false);
        }

        public void setUploadSuccess() {
            setUploading(false);
            setSuccess(true);
        }

        public int getFailType() {
            return failType;
        }

        public void setFailType(int failType) {
            this.failType = failType;
        }
    }

}
