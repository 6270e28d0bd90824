/*
 * Stores and resolves server base addresses and other settings. Values live in the private
 * preferences file dy_config with one key per service name, and every setter writes synchronously
 * through commit. getAddress and the SRREL and RCP lookups fall back to the app's manifest
 * meta-data when a key is unset, and the RCP and SRREL results are also held in static fields.
 * getRcpHost strips the scheme and trailing slash from the RCP address for use as a host
 * parameter. The URL builders append fixed paths straight onto a base address, so a stored address
 * needs a trailing slash for the path to join.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.cny.awf.net.http.H;

/**
 * 配置信息
 */
public class CConfigUtil {

    /**
     * These names are the dy_config keys and also the meta-data names getAddress reads. Each
     * service's base address is stored under its name.
     */
    public static final String NAME_SSO = "sso";
    public static final String NAME_RCP = "rcp";
    public static final String NAME_ORDER = "order";
    public static final String NAME_IMHS = "imhs";
    public static final String NAME_FS = "fs";
    public static final String NAME_EXTRA = "extra";
    public static final String NAME_COURSE = "course";
    public static final String NAME_APPRAISE = "appraise";
    public static final String NAME_DMS = "dms";
    public static final String NAME_SRREL = "srrel";
    public static final String NAME_PES = "pes";
    public static final String NAME_PES2 = "pes2";
    public static final String NAME_ARS = "ars";
    public static final String NAME_HOST = "host";
    public static final String NAME_BBS = "bbs";
    public static final String NAME_COUNT = "count";
    public static final String NAME_MOBILE = "mobile";
    public static final String NAME_SRSRV = "SRSRV";
    public static final String NAME_IMSD = "imsd";
    public static final String NAME_RECRUIT="recruit";

    /**
     * Process-wide caches filled lazily by getRcpHost, getSRRELAddr and getRCP. A value of length
     * one or less counts as unset, so an empty string triggers a fresh lookup on the next call.
     */
    public static String RCP_HOST = "";
    public static String SrrelValue = "";
    public static String RCP = "";

    /**
     * Query fragment that several URL builders append last; it already begins with an ampersand.
     */
    public static String getSource() {
        return "&source=ANDROID";
    }

    /**
     * Builds the report URL on the extra base address and inserts each value as given, with no
     * encoding. The host parameter comes from getRcpHost.
     */
    public static String getReportUrl(String token, String type, String tID, String listId, String str) {
        String url = CConfigUtil.getAddress(NAME_EXTRA) + "usr/api/reportInfo?token=" + token + "&type=" + type + "&tid=" + tID + "&text=" + str
                +"&host="+getRcpHost();
        // ext is added only for a non-empty listId; for example, listId "7" appends "&ext=7" after
        // host.
        if (listId != null && !listId.equals("")) {
            url += "&ext=" + listId;
        }
        return url;
    }

    /**
     * 判断 srrel 地址是否包含 aikexue
     */
    public static boolean isSrrelAikeXue() {
        // True when the resolved SRREL address contains the substring anywhere. An empty result
        // gives false.
        if (CConfigUtil.getSRRELAddr() != null) {
            return CConfigUtil.getSRRELAddr().contains("aikexue");
        }

        return false;
    }

    /**
     * Looks in the static cache first, then dy_config under NAME_SRREL, then the manifest
     * meta-data key sr-rel. Only a value found in preferences is stored in SrrelValue; a meta-data
     * value is returned without being cached.
     */
    public static String getSRRELAddr() {
        if (CConfigUtil.SrrelValue.length() > 1) {
            return CConfigUtil.SrrelValue;
        } else {
            String msg = CConfigUtil.getSrrel(H.CTX);
            if (!msg.equals("")) {
                SrrelValue = msg;
            } else {
                try {
                    ApplicationInfo appInfo = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    // If the manifest has no meta-data, the exception is caught and printed, and
                    // msg keeps the empty string read from preferences.
                    msg = appInfo.metaData.getString("sr-rel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When neither source has a value, CToastUtil.toastShort is called with a prompt
                // and an empty string is returned, so callers get "" rather than null.
                if (msg == null || "".equals(msg)) {
                    CToastUtil.toastShort(H.CTX, "请配置文件服务器地址");
                    msg = "";
                }
            }
            return msg;
        }
    }

    /**
     * 获取rcp的host
     */
    public static String getRcpHost() {
        if (CConfigUtil.RCP_HOST.length() > 1) {
            return CConfigUtil.RCP_HOST;
        } else {
            String tempHost = null;
            try {
                tempHost = getRCP();
                if (tempHost != null) {
                    //去http://
                    if (tempHost.startsWith("http://")) {
                        tempHost = tempHost.substring("http://".length());
                    }
                    //去https://
                    if (tempHost.startsWith("https://")) {
                        tempHost = tempHost.substring("https://".length());
                    }

                    if (tempHost.endsWith("/")) {
                        tempHost = tempHost.substring(0, tempHost.length() - 1);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // A failed or empty lookup caches "". Because the length check treats that as unset,
            // the next call tries again.
            tempHost = tempHost == null ? "" : tempHost;
            RCP_HOST = tempHost;
            return RCP_HOST;
        }
    }

    /**
     * Follows the same order as the SRREL lookup, with meta-data key rcp. Both a preferences value
     * and a non-empty meta-data value are cached in RCP, and no toast is shown when both are
     * missing.
     */
    public static String getRCP() {
        if (CConfigUtil.RCP.length() > 1) {
            return CConfigUtil.RCP;
        } else {
            String msg = CConfigUtil.getRcp(H.CTX);
            if (!msg.equals("")) {
                RCP = msg;
            } else {
                try {
                    ApplicationInfo appInfo = H.CTX.getPackageManager()
                            .getApplicationInfo(H.CTX.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    msg = appInfo.metaData.getString("rcp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msg != null && !"".equals(msg)) {
                    RCP = msg;
                } else {
                    msg = "";
                }
            }
            return msg;
        }
    }

    /**
     * Each setter in this class writes one key of dy_config with commit, which blocks until the
     * write finishes. The matching getter returns "" for a missing key.
     */
    public static void setSrrel(Context context, String url) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_SRREL, url);
        editor.commit();
    }

    public static String getSrrel(Context context) {
        // The context getters read dy_config directly and ignore the static caches. A value set
        // after a cache holds more than one character is therefore not seen by getSRRELAddr,
        // getRCP or getRcpHost.
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_SRREL, "");
    }

    public static String getCount(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_COUNT, "");
    }

    public static void setCount(Context context, String count) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        memberPreferences.edit().putString(NAME_COUNT, count).commit();
    }

    public static void setSso(Context context, String ebs) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_SSO, ebs);
        editor.commit();
    }

    public static String getSso(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_SSO, "");
    }

    /**
     * setRcp writes only dy_config; RCP and RCP_HOST keep any value already cached.
     */
    public static void setRcp(Context context, String ebs) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_RCP, ebs);
        editor.commit();
    }

    public static String getRcp(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_RCP, "");
    }

    /**
     * ebs and port have no NAME_ constant and use literal keys.
     */
    public static void setEbs(Context context, String ebs) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString("ebs", ebs);
        editor.commit();
    }

    public static String getEbs(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString("ebs", "");
    }

    public static void setDms(Context context, String dms) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_DMS, dms);
        editor.commit();
    }

    public static String getDms(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_DMS, "");
    }

    public static void setFs(Context context, String url) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_FS, url);
        editor.commit();
    }

    public static String getFs(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_FS, "");
    }

    public static void setOrder(Context context, String url) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_ORDER, url);
        editor.commit();
    }

    public static String getOrder(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_ORDER, "");
    }

    public static void setImhs(Context context, String url) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_IMHS, url);
        editor.commit();
    }

    public static String getImhs(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_IMHS, "");
    }

    public static void setImsd(Context context, String url) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_IMSD, url);
        editor.commit();
    }

    public static String getMobile(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_MOBILE, "");
    }

    public static void setMobile(Context context, String url) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_MOBILE, url);
        editor.commit();
    }

    public static String getImsd(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_IMSD, "");
    }

    public static void setHost(Context context, String host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_HOST, host);
        editor.commit();
    }

    public static String getHost(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_HOST, "");
    }

    /**
     * The port is stored as an int, and getPort returns 0 when it was never set.
     */
    public static void setPort(Context context, int host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putInt("port", host);
        editor.commit();
    }

    public static int getPort(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getInt("port", 0);
    }

    public static void setCourse(Context context, String host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_COURSE, host);
        editor.commit();
    }

    public static String getCourse(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_COURSE, "");
    }

    public static void setAppraise(Context context, String host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_APPRAISE, host);
        editor.commit();
    }

    public static String getAppraise(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_APPRAISE, "");
    }

    public static String getExtra(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_EXTRA, "");
    }

    public static void setPes(Context context, String host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_PES, host);
        editor.commit();
    }

    public static String getPes(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_PES, "");
    }

    public static void setPes2(Context context, String host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_PES2, host);
        editor.commit();
    }

    public static String getPes2(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_PES2, "");
    }

    public static void setArs(Context context, String host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_ARS, host);
        editor.commit();
    }

    /**
     * This setExtra writes the NAME_EXTRA key, while setExtra(String, String) below writes
     * whatever key it is given.
     */
    public static void setExtra(Context context, String host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_EXTRA, host);
        editor.commit();
    }

    public static String getArs(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_ARS, "");
    }

    public static void setBBS(Context context, String host) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_BBS, host);
        editor.commit();
    }

    public static String getBBS(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_BBS, "");
    }

    /**
     * Gives key-based access through H.CTX to the same file the context methods use, so
     * getExtra(NAME_FS) reads the same value as getFs(context).
     */
    public static String getExtra(String serverInfoName) {
        return H.CTX.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(serverInfoName, "");
    }

    public static void setExtra(String serverInfoName, String host) {
        SharedPreferences memberPreferences = H.CTX.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(serverInfoName, host);
        editor.commit();
    }

    public static void setRecruit(Context context, String recruit) {
        SharedPreferences memberPreferences = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memberPreferences.edit();
        editor.putString(NAME_RECRUIT, recruit);
        editor.commit();
    }

    public static String getRecruit(Context context) {
        return context.getSharedPreferences("dy_config", Context.MODE_PRIVATE).getString(NAME_RECRUIT, "");
    }


    /**
     * Looks up a service base address by name, first in dy_config and then under the same name in
     * manifest meta-data. A non-empty meta-data value is copied into dy_config, so later calls
     * find it in preferences. When neither source has the key, the Bundle lookup returns null.
     */
    public static String getAddress(String serverInfoName) {
        String msg = CConfigUtil.getExtra(serverInfoName);
        if ((msg == null || msg.equals(""))){
            try {
                ApplicationInfo appInfo = H.CTX.getPackageManager()
                        .getApplicationInfo(H.CTX.getPackageName(),
                                PackageManager.GET_META_DATA);
                // Only NameNotFoundException is caught here, whereas the SRREL and RCP lookups
                // catch any exception.
                msg = appInfo.metaData.getString(serverInfoName);
                if (msg != null && !msg.equals("")) {
                    CConfigUtil.setExtra(serverInfoName, msg);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return msg;
        }
        return msg;

    }

    /**
     * Kept in its own preferences file, auto_download, under the key is, and defaults to true when
     * never set.
     */
    public static boolean getIsAutoDownloadApp() {
        return H.CTX.getSharedPreferences("auto_download", Context.MODE_PRIVATE).getBoolean("is", true);
    }

    public static void setIsAutoDownloadApp(boolean is) {
        SharedPreferences memberPreferences = H.CTX.getSharedPreferences("auto_download", Context.MODE_PRIVATE);
        memberPreferences.edit().putBoolean("is", is).commit();
    }

    /**
     * 创建形讨论
     */
    public static String getCreateDiscussUrl(String token) {
        // Builds on the dms base address. Like the other builders that add host, it calls
        // getRcpHost, so the first call may resolve and cache the RCP host.
        return CConfigUtil.getAddress(NAME_DMS) + "usr/api/createDiscuss?token=" + token
                +"&host="+getRcpHost();
    }

    /**
     * 获取文件相关的信息的url
     */
    public static String getFileInfoUrl() {
        // The info, upload and download builders all use the fs base address; a base "B/" gives
        // "B/pub/api/info".
        return CConfigUtil.getAddress(NAME_FS) + "pub/api/info";
    }

    /**
     * 获取文件下载链接
     */
    public static String getFileLoadUrl(String token,String fid){
        // The two download URLs differ only by the dl parameter, which is placed before host.
        return CConfigUtil.getAddress(NAME_FS) + "usr/api/dload?token="+token+"&fid="+fid
                +"&host="+getRcpHost()+getSource();
    }

    /**
     * 获取文件下载链接
     */
    public static String getFileDownLoadUrl(String token,String fid,int dl){
        return CConfigUtil.getAddress(NAME_FS) + "usr/api/dload?token="+token+"&fid="+fid
                +"&dl="+dl+"&host="+getRcpHost()+getSource();
    }

    /**
     * 获取视频的STS认证
     */
    public static String getVideoSTS(String fid, String token) {
        // Unlike the download URLs, this and the upload URLs add neither host nor source.
        return CConfigUtil.getAddress(NAME_FS) + "usr/api/getVideoSTS?fid=" + fid + "&token=" + token;
    }

    /**
     * 获取文件上传授权的url
     */
    public static String getUploadRole(String token, String filenames) {
        // Only the file name is URI-encoded, and it is wrapped as a one-element array: "a b.mp4"
        // gives fileNames=["a%20b.mp4"]. The token is inserted as given.
        return CConfigUtil.getAddress(NAME_FS) + "usr/api/getUploadRole?token=" + token + "&fileNames=[\"" + Uri.encode(filenames) + "\"]";
    }

    /**
     * 获取上报文件上传错误的url
     */
    public static String getUploadAliError() {
        return CConfigUtil.getAddress(NAME_FS) + "usr/api/storeError";
    }

    /**
     * Uses the recruit base address with a fixed map=1 query, followed by host and source.
     */
    public static String getCityUrl(){
        return CConfigUtil.getAddress(NAME_RECRUIT)+"pub/api/loadSearchTags?map=1"+
                "&host="+getRcpHost()+getSource();
    }
}
