/*
 * Keeps an unpacked local copy of the exam web page. judgeDown starts a version check only when
 * the unpacked HTML is missing or empty. The version reply, from cache or network, goes to
 * judgeVersion, which downloads the zip when the server version is higher than the one stored in
 * SharedPreferences. On download success updateLocalZip unzips into the web folder, saves the new
 * version and deletes the zip. getLocalWebPath returns the unpacked page if present, else the copy
 * bundled in assets. reqResultVersion carries the server version from judgeVersion to
 * updateLocalZip, so both run on the same instance.
 */
package com.dy.ebssdk.newBean;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.util.FileTools;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CFileTool;
import com.dy.sso.util.Tools;

import java.io.File;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;
import org.json.JSONException;
import org.json.JSONObject;

public class DownWebPage implements CDownLoad.DownCallBack {
    private static final String webZipName = "mobile-exam.zip";
    /**
     * Path of the entry page inside the unpacked folder, also used for the bundled asset fallback.
     */
    private static final String fileName = "mobile-exam/mobile-exam.html";

    DownWebPage() {
    }

    static void judgeDown() {
        String path = getReqPath(H.CTX, fileName);
        File file = new File(path);
        // A non-empty local page skips the network entirely, even if the server has a newer
        // version.
        if (!file.exists() || file.length() < 1) {
            DownWebPage webPage = new DownWebPage();
            webPage.reqWebpageVerison();
        }
    }

    private WebZipVersionCall versionCall;
    /**
     * Server version from the last parsed reply; stays 0 until one arrives.
     */
    private int reqResultVersion = 0;

    void reqWebpageVerison() {
        if (versionCall == null) {
            versionCall = new WebZipVersionCall();
        }
        String url = ConfigForQP.getWebZipVersionUrl();
        H.doGet(url, versionCall);
    }

    private void reqDownWebPage(Context context) {
        String url = ConfigForQP.getDownWebZipUrl();
        reqDownWebPage(context, url);
    }

    private void reqDownWebPage(Context context, String url) {
        CDownLoad cDownLoad = CDownLoad.getInstance(context);
        String filePath = getReqPath(context, webZipName);
        // Registers this instance so its onSuccess unzips the file when the download completes.
        cDownLoad.registerDownCallBack(this);
        cDownLoad.downLoad(url, filePath);
    }

    public static String getLocalWebPath(Context context) {
        String path = getReqPath(context, fileName);
        File file = new File(path);
        // The bundled asset URI is the fallback; it is replaced by a file URI only when the
        // downloaded page exists and is not empty.
        String webPathUri = "file:///android_asset/html/" + fileName;
        if (file.exists() && file.length() > 0) {
            webPathUri = Uri.fromFile(file).toString();
        }
        return webPathUri;
    }

    private static String getReqPath(Context context, String fileName) {
        // The zip, the unpacked page and the unzip target all sit under the external files child
        // "ebs/web".
        String webChild = "ebs/web";
        String webFilePath = FileTools.getExternalFilePath(context, webChild, fileName);
        return webFilePath;
    }

    public static void updateCurWebPageVersion(Context context, int version) {
        SharedPreferences mSP = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSP.edit();
        edit.putInt("webVersion", version);
        edit.apply();
    }

    public static int getCurWebPageVersion(Context context) {
        SharedPreferences mSP = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        // Returns 0 when no version has been stored yet.
        return mSP.getInt("webVersion", 0);
    }

    // resets the stored web version to 0 and re-checks whether the web page must be downloaded
    public static void updateWebPageVersionZero(Context context) {
        int curVersion = getCurWebPageVersion(context);
        // Nothing happens when the version is already 0; after a reset, judgeDown still downloads
        // only if the local page is missing or empty.
        if (curVersion != 0) {
            updateCurWebPageVersion(context, 0);
            judgeDown();
        }
    }

    private void judgeVersion(String strJson) {
        try {
            if (!Tools.isStringNull(strJson)) {
                JSONObject jsonObject = new JSONObject(strJson);
                // optInt gives 0 when "version" is missing, which never exceeds the default local
                // version of 0. Example: server 3, local 2 starts a download; server 2, local 2
                // does nothing.
                reqResultVersion = jsonObject.optInt("version");
                int localVersion = getCurWebPageVersion(H.CTX);

                if (reqResultVersion > localVersion) {
                    reqDownWebPage(H.CTX);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //download web zip callback
    @Override
    public void onSuccess(String id, String url, String localPath, DlmC dlmC, HResp hResp) {
        updateLocalZip(localPath);
    }

    @Override
    public void onProcess(DlmC dlmC, float v, float v1) {

    }

    @Override
    public void onError(DlmC dlmC, String s, Throwable throwable) {

    }

    private class WebZipVersionCall extends HCallback.HCacheCallback {
        @Override
        public void onCache(CBase req, HResp resp, String data) throws Exception {
            super.onCache(req, resp, data);
            // The cache callback and onSuccess both call judgeVersion, so a cached reply and a
            // fresh reply can each start a download check.
            judgeVersion(data);
        }

        @Override
        public void onSuccess(CBase req, HResp resp, String data) throws Exception {
            judgeVersion(data);
        }

        @Override
        public void onError(CBase req, String msg, Throwable error) throws Exception {
            Log.e("WebZipVersionCall", "onError");
        }
    }

    private void updateLocalZip(String localPath) {
        // The null file name gives the web folder itself, used as the unzip target.
        String folder = getReqPath(H.CTX, null);
        File file = new File(localPath);
        // An empty download is deleted and the stored version stays unchanged, so a later check
        // tries again.
        if (file.length() <= 0) {
            CFileTool.deleteFile(localPath);
        } else {
            try {
                CFileTool.upZipFile(file, folder);
                // The version is saved only after unzipping succeeds; if upZipFile throws, the old
                // version and the zip file are both kept.
                updateCurWebPageVersion(H.CTX, reqResultVersion);
                CFileTool.deleteFile(localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
