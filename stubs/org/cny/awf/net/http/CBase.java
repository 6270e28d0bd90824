/*
 * Stand-in for org.cny.awf.net.http.CBase of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cny.awf.util.CodeException;

/**
 * One HTTP request and its callback. H builds and runs these; see H for the cache modes that the
 * "_hc_" argument selects. The "_hc_" argument itself never goes to the server.
 */
public class CBase {
    private static final String TAG = "CBase";
    static final String HC = "_hc_";

    protected final Context ctx;
    protected final String url;
    protected String method = "GET";
    protected final List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
    protected final List<BasicNameValuePair> heads = new ArrayList<BasicNameValuePair>();
    protected final List<PIS> pis = new ArrayList<PIS>();
    protected HttpEntity entity;
    protected final HCallback cb;
    /** Where callbacks run: a Handler's thread, or the request's own thread when null. */
    protected Handler handler;

    public CBase(Context ctx, String url, HCallback cb) {
        this.ctx = ctx;
        this.url = url;
        this.cb = cb;
    }

    public List<BasicNameValuePair> getArgs() {
        return args;
    }

    /**
     * The streams posted by this request.
     */
    public List<PIS> getPis() {
        return pis;
    }

    public void setMethod(String method) {
        this.method = method.toUpperCase();
    }

    /**
     * A raw body; the arguments then go in the query string.
     */
    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    void addArgs(List<? extends NameValuePair> list) {
        if (list != null) {
            for (NameValuePair p : list) {
                args.add(new BasicNameValuePair(p.getName(), p.getValue()));
            }
        }
    }

    void addHeads(List<? extends NameValuePair> list) {
        if (list != null) {
            for (NameValuePair p : list) {
                heads.add(new BasicNameValuePair(p.getName(), p.getValue()));
            }
        }
    }

    /**
     * The url without any "_hc_" query argument, which is how cache entries of a url are keyed.
     */
    public static String parseUrl(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder b = new StringBuilder(url.substring(0, q));
        char sep = '?';
        for (String part : url.substring(q + 1).split("&")) {
            if (part.isEmpty() || part.equals(HC) || part.startsWith(HC + "=")) {
                continue;
            }
            b.append(sep).append(part);
            sep = '&';
        }
        return b.toString();
    }

    /**
     * The cache mode: "NO", "I" or "" (the default), from the "_hc_" argument or query value.
     */
    String cacheMode() {
        for (BasicNameValuePair a : args) {
            if (HC.equals(a.getName())) {
                return a.getValue() == null ? "" : a.getValue().toUpperCase();
            }
        }
        int q = url == null ? -1 : url.indexOf('?');
        if (q >= 0) {
            for (String part : url.substring(q + 1).split("&")) {
                if (part.startsWith(HC + "=")) {
                    return part.substring(HC.length() + 1).toUpperCase();
                }
            }
        }
        return "";
    }

    boolean cacheable() {
        return "GET".equals(method) && !"NO".equals(cacheMode());
    }

    /**
     * The url (without "_hc_") followed by the other arguments in their order.
     */
    String cacheKey() {
        StringBuilder b = new StringBuilder(parseUrl(url));
        char sep = b.indexOf("?") < 0 ? '?' : '&';
        for (BasicNameValuePair a : args) {
            if (HC.equals(a.getName())) {
                continue;
            }
            b.append(sep).append(a.getName()).append('=').append(a.getValue());
            sep = '&';
        }
        return b.toString();
    }

    /**
     * The cached body of this request: the text of a cache entry res, or else what the cache
     * keeps for this request (null when nothing is kept or caching is off).
     */
    public String readCahce(HResp res) {
        if (res != null && res.text != null) {
            return res.text;
        }
        if (!cacheable() || "I".equals(cacheMode())) {
            return null;
        }
        return H.cacheGet(ctx, cacheKey());
    }

    interface Step {
        void run() throws Exception;
    }

    void deliver(final Step step) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    step.run();
                } catch (Throwable e) {
                    Log.w(TAG, "callback failed for " + CBase.this, e);
                }
            }
        };
        if (handler == null) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * Runs the request on the calling thread and hands the outcome to the callback.
     */
    void exec() {
        final String mode = cacheMode();
        final boolean cacheable = cacheable();
        final String key = cacheable ? cacheKey() : null;
        if (cacheable && "I".equals(mode)) {
            File f = H.cacheFile(ctx, key);
            if (f != null && f.isFile() && f.length() > 0) {
                final HResp res = new HResp();
                res.path = f.getPath();
                deliver(new Step() {
                    @Override
                    public void run() throws Exception {
                        cb.onProcEnd(CBase.this, res, null);
                    }
                });
                return;
            }
        } else if (cacheable && cb instanceof HCallback.HCacheCallback) {
            String cache = H.cacheGet(ctx, key);
            if (cache != null) {
                final HResp res = new HResp();
                res.text = cache;
                deliver(new Step() {
                    @Override
                    public void run() throws Exception {
                        ((HCallback.HCacheCallback) cb).onCache(CBase.this, res);
                    }
                });
            }
        }
        Response resp = null;
        try {
            resp = H.client().newCall(request()).execute();
            final HResp res = new HResp();
            if (!resp.isSuccessful()) {
                throw new CodeException(resp.code(), "HTTP " + resp.code() + " "
                        + resp.message() + " for " + url);
            }
            ResponseBody body = resp.body();
            MediaType type = body.contentType();
            if (type != null && type.charset() != null) {
                res.charset = type.charset().name();
            }
            final OutputStream out;
            File tmp = null;
            if (cacheable && "I".equals(mode)) {
                tmp = H.cacheFile(ctx, key + ".part");
                out = new FileOutputStream(tmp);
            } else {
                out = new ByteArrayOutputStream();
            }
            try {
                copy(body.byteStream(), out, body.contentLength(), null);
            } finally {
                out.close();
            }
            if (tmp != null) {
                File f = H.cacheFile(ctx, key);
                if (!tmp.renameTo(f)) {
                    throw new IOException("cannot keep " + url + " as " + f);
                }
                res.path = f.getPath();
            } else if (cacheable) {
                H.cachePut(ctx, key, res.text(out));
            }
            deliver(new Step() {
                @Override
                public void run() throws Exception {
                    cb.onProcEnd(CBase.this, res, out);
                }
            });
        } catch (final Throwable e) {
            deliver(new Step() {
                @Override
                public void run() {
                    cb.onExecErr(CBase.this, e);
                }
            });
        } finally {
            if (resp != null) {
                resp.close();
            }
        }
    }

    /**
     * Copies in to out, reporting progress to the callback when the total is known. A full
     * percent must pass between two reports.
     */
    void copy(InputStream in, OutputStream out, long total, final PIS p) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        float last = -1f;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            if (total > 0) {
                final float rate = Math.min(1f, done / (float) total);
                if (rate - last >= 0.01f || rate >= 1f && last < 1f) {
                    last = rate;
                    deliver(new Step() {
                        @Override
                        public void run() {
                            cb.onProcess(CBase.this, p, rate);
                        }
                    });
                }
            }
        }
    }

    Request request() throws IOException {
        HttpUrl base = url == null ? null : HttpUrl.parse(url);
        if (base == null) {
            throw new IOException("not an http(s) url: " + url);
        }
        boolean get = "GET".equals(method);
        HttpUrl.Builder ub = base.newBuilder();
        RequestBody body = null;
        if (get || entity != null) {
            for (BasicNameValuePair a : args) {
                if (!HC.equals(a.getName())) {
                    ub.addQueryParameter(a.getName(), a.getValue());
                }
            }
        }
        if (!get) {
            if (entity != null) {
                Header ct = entity.getContentType();
                body = RequestBody.create(ct == null ? null : MediaType.parse(ct.getValue()),
                        EntityUtils.toByteArray(entity));
            } else if (!pis.isEmpty()) {
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (BasicNameValuePair a : args) {
                    if (!HC.equals(a.getName())) {
                        mb.addFormDataPart(a.getName(), a.getValue() == null ? "" : a.getValue());
                    }
                }
                for (PIS p : pis) {
                    mb.addFormDataPart(p.name, p.filename, new PisBody(p));
                }
                body = mb.build();
            } else {
                FormBody.Builder fb = new FormBody.Builder();
                for (BasicNameValuePair a : args) {
                    if (!HC.equals(a.getName())) {
                        fb.add(a.getName(), a.getValue() == null ? "" : a.getValue());
                    }
                }
                body = fb.build();
            }
        }
        Request.Builder rb = new Request.Builder().url(ub.build());
        for (BasicNameValuePair h : heads) {
            rb.addHeader(h.getName(), h.getValue());
        }
        return rb.method(method, body).build();
    }

    /**
     * One posted stream of a multipart body, reporting upload progress.
     */
    private class PisBody extends RequestBody {
        private final PIS p;

        PisBody(PIS p) {
            this.p = p;
        }

        @Override
        public MediaType contentType() {
            return p.ct == null ? null : MediaType.parse(p.ct.toString());
        }

        @Override
        public long contentLength() {
            return p.getLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            InputStream in = p.open();
            try {
                copy(in, sink.outputStream(), p.getLength(), p);
            } finally {
                in.close();
            }
        }
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
