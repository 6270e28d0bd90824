/*
 * Stand-in for org.cny.awf.net.http.dlm.DlmC of the outside library "awf" (org.cny.awf), which
 * no package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http.dlm;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.util.CodeException;

/**
 * One download of url to the local file path, started with start(callback). It runs on H's pool
 * through H's okhttp client, writes to path + ".part" and renames that to path when complete;
 * the callback runs on the main thread.
 */
public class DlmC {

    public interface DlmCallback {
        /** Bytes received so far and the total (-1 when the server gives none). */
        void onProcess(DlmC c, float current, float total);

        void onSuccess(String id, String url, String path, DlmC c, HResp res);

        void onError(DlmC c, String url, Throwable e);
    }

    private final String id;
    private final String url;
    private final String path;

    public DlmC(String id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void start(final DlmCallback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        H.pool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HResp res = download(main, cb);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(id, url, path, DlmC.this, res);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(DlmC.this, url, e);
                        }
                    });
                }
            }
        });
    }

    private HResp download(Handler main, final DlmCallback cb) throws Exception {
        Response resp = H.client().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!resp.isSuccessful()) {
                throw new CodeException(resp.code(), "HTTP " + resp.code() + " for " + url);
            }
            ResponseBody body = resp.body();
            final long total = body.contentLength();
            File to = new File(path);
            File parent = to.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            File part = new File(path + ".part");
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                long lastReport = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 200 || done == total) {
                        lastReport = now;
                        final long current = done;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onProcess(DlmC.this, current, total);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (to.exists() && !to.delete() || !part.renameTo(to)) {
                throw new IOException("cannot move " + part + " to " + to);
            }
            return new HResp();
        } finally {
            resp.close();
        }
    }
}
