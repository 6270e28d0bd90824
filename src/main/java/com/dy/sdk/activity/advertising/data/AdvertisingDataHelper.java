/*
 * Keeps the ad configuration (a LoadPage serialized to JSON) in a private SharedPreferences file,
 * and in the same file maps each remote ad URL to the local path of its downloaded copy.
 * getWithTimeAdvertisingDetail reads the stored config, pulls out the booter detail list, keeps
 * the entries whose show window contains the given time, and returns the first one whose files are
 * all present on disk. isPlayAdvertising runs that check for the current moment. A detail can only
 * be returned after the config has been saved and each of its files recorded through
 * saveAdvertisingFile.
 */
package com.dy.sdk.activity.advertising.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.aldeza.util.GsonUtil;
import com.dy.sdk.bean.LoadPage;
import com.dy.sdk.utils.ObjectValueUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdvertisingDataHelper {

    private static final String SHARED_NAME = "AdvertisingDataName";
    private static final String SHARED_DATA_VALUE = "AdvertisingData";
    private static final String TAG = "AdvertisingGetHelper";

    public static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String spData) {
        Log.d(TAG, "update advertising data");
        // commit() writes synchronously, so the new value is on disk before this method returns.
        getShared(context).edit().putString(SHARED_DATA_VALUE, spData).commit();
    }

    /**
     * A serialization failure is only printed, so the previously cached config stays in place.
     */
    public static void saveSpecData(Context context, LoadPage bean) {
        try {
            String spData = GsonUtil.toJson(bean);
            saveData(context, spData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getData(Context context) {
        // Returns an empty string when no config has been saved yet.
        return getShared(context).getString(SHARED_DATA_VALUE, "");
    }

    /**
     * Returns null when nothing is cached or when the cached JSON cannot be parsed.
     */
    public static LoadPage getSpecData(Context context) {
        String cacheJson = getData(context);
        LoadPage loadPage = null;
        if (TextUtils.isEmpty(cacheJson)) {
            return null;
        }
        try {
            loadPage = GsonUtil.fromJson(cacheJson, LoadPage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadPage;
    }

    public static String getAdvertisingFile(Context context, String url) {
        // The remote URL itself is the key; an empty string means no local copy has been recorded.
        return getShared(context).getString(url, "");
    }

    public static void saveAdvertisingFile(Context context, String url, String filePath) {
         // URL keys share the preferences file with the config entry stored under
         // SHARED_DATA_VALUE.
         getShared(context).edit().putString(url,filePath).commit();
    }

    /**
     * Returns the first detail in list order that is active at the given time and fully
     * downloaded, or null if there is none or anything throws.
     */
    public static LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean getWithTimeAdvertisingDetail(Context context, long time) {
        LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean detailBean = null;
        try {
            List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean> booterDetail = getAdvertisingList(context);
            if (booterDetail == null || booterDetail.isEmpty()) {
                return null;
            }
            List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean> detailBeens = new ArrayList<>();
            int index = 0;
            while (index < booterDetail.size()) {
                LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean bean = booterDetail.get(index);
                long begin = bean.getShowBegin();
                long end = bean.getShowEnd();
                // Both bounds are inclusive: with begin 1000 and end 2000, times 1000 and 2000
                // both match and 2001 does not.
                if (time <= end & time >= begin) {
                    detailBeens.add(bean);
                }
                index++;
            }
            for (int i = 0; i < detailBeens.size(); i++) {
                // detailBean is overwritten for each candidate, but it is only returned from
                // inside the show loop; every other path ends in null.
                detailBean = detailBeens.get(i);
                List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show> shows = detailBean.getShows();
                // The enter-button image is required only when enter is positive and enterShow is
                // set; otherwise the candidate is judged on its shows alone.
                if (detailBean.getEnter() > 0 && !TextUtils.isEmpty(detailBean.getEnterShow())) {
                    String filePath = getAdvertisingFile(context, detailBean.getEnterShow());
                    File file = new File(filePath);
                    if (TextUtils.isEmpty(filePath) || !file.exists()) {
                        continue;
                    }
                }
                // A detail with no shows is never returned, even when its enter image exists.
                if (shows == null || shows.isEmpty()) {
                    continue;
                }
                // The bean is usable only when every show file has been downloaded locally
                int j;
                for (j = 0; j < shows.size(); j++) {
                    LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean.Show show = shows.get(j);
                    String url = show.getShowUrl();
                    String filePath = getAdvertisingFile(context, url);
                    File file = new File(filePath);
                    if (TextUtils.isEmpty(filePath) || !file.exists()) {
                        // The first missing file abandons this candidate. For example, with three
                        // shows where only the third is missing, the loop breaks at j = 2 and
                        // moves on to the next detail.
                        break;
                    }
                    // Reaching the last index means every earlier show passed its file check.
                    if (j == shows.size() - 1) {
                        return detailBean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Never returns null: a missing config or a missing path yields an empty list.
     */
    public static List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean> getAdvertisingList(Context context) {
        LoadPage loadPage = getSpecData(context);
        List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean> booterDetail =
                (List<LoadPage.DataBeanXX.ItemsBeanXX.PBooterBean.BooterDetailBean>) ObjectValueUtil.getInstance().getValueObject(loadPage, "data/items/p_booter/data/booterDetail");
        if (booterDetail == null) {
            booterDetail = new ArrayList<>();
        }
        return booterDetail;
    }


    /**
     * True only when an ad is active right now and its files are all on disk.
     */
    public static boolean isPlayAdvertising(Context context) {
        return getWithTimeAdvertisingDetail(context,System.currentTimeMillis()) != null;
    }

}
