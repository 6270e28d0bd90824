package com.dy.sdk.utils.ali;

import android.text.TextUtils;

import com.dy.sdk.utils.CConfigUtil;

/**
 * Gives the address a video file (fid) is played from: the fs server's load address of the
 * file, which streams it.
 */
public class ALiUrlHelper {

    private ALiUrlHelper() {
    }

    public static void getUrl(String token, String fid, OnCallUrl call) {
        if (call == null)
            return;
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(fid)) {
            call.onError();
            return;
        }
        call.onSuccess(CConfigUtil.getFileLoadUrl(token, fid));
    }

    public interface OnCallUrl {
        void onError();

        void onSuccess(String url);
    }
}
