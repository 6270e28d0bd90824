/*
 * Stand-in for org.cny.awf.net.http.f.F of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers and the methods its subclasses
 * override.
 */
package org.cny.awf.net.http.f;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.util.CodeException;

/**
 * File uploads. An FPis made here is posted with H.doPost(url, pis, callback); with an
 * FStrCallback the server's answer {"code":0,"data":"<url of the stored file>"} comes to
 * onFSuccess.
 */
public class F {

    public static FPis create(String name, File file) {
        return FPis.create(name, file);
    }

    /**
     * A stream to upload as filename; with sha the SHA-1 of its data is worked out.
     */
    public static FPis create(String name, String filename, ContentType ct, boolean sha,
                              InputStream is) throws IOException {
        return new FPis(H.CTX, name, filename, ct, sha, -1, is);
    }

    /**
     * Parses the upload answer as a CRes of the stored file's url. On success an FPis that is
     * cached is also kept as the local copy of that url (see H.findCache).
     */
    public abstract static class FStrCallback extends HCallback {
        private static final Gson GSON = new Gson();

        @Override
        public void onProcEnd(CBase c, HResp res, OutputStream out) throws Exception {
            String text = ((ByteArrayOutputStream) out).toString("UTF-8");
            CRes<String> r = GSON.fromJson(text, new TypeToken<CRes<String>>() {
            }.getType());
            if (r == null || r.code != 0 || r.data == null) {
                onError(c, r, new CodeException(r == null ? -1 : r.code,
                        "upload failed: " + (r == null ? text : r.dmsg)));
                return;
            }
            FPis img = null;
            for (PIS p : c.getPis()) {
                if (p instanceof FPis) {
                    img = (FPis) p;
                    break;
                }
            }
            if (img != null && img.cached) {
                H.cacheFileOf(r.data, img.src);
            }
            onFSuccess(c, res, img, r.data);
        }

        @Override
        public void onError(CBase c, Throwable err) throws Exception {
            onError(c, null, err);
        }

        public abstract void onFSuccess(CBase c, HResp res, FPis img, String url);

        /**
         * res is the server's answer, or null when the request itself failed.
         */
        public abstract void onError(CBase c, CRes<String> res, Throwable err) throws Exception;
    }
}
