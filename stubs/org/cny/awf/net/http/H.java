/*
 * Stand-in for org.cny.awf.net.http.H of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only; requests go through okhttp.
 */
package org.cny.awf.net.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.cny.awf.util.Util;

/**
 * HTTP requests with callbacks.
 * <p>
 * Threads: every do* method returns at once. The request runs on a background pool; the callback
 * runs on the main thread, in order (cache first, then progress, then the answer). The *NH
 * ("no handler") methods run the request on the given executor, or on the pool, and call the
 * callback on that same background thread.
 * <p>
 * Arguments: GET arguments go in the query string. POST arguments go in a form body, or as form
 * parts of a multipart body when streams (PIS) are posted, or in the query string when a raw body
 * (doPostData) is posted.
 * <p>
 * Cache, chosen per request by the argument "_hc_" (as an argument or in the url's query; it is
 * not sent to the server). Only GET answers are kept, keyed by the url and arguments.
 * <ul>
 * <li>no "_hc_": each 2xx body is kept as text (in memory and under the cache dir of the
 * context); an HCacheCallback gets the kept body in onCache before the network answer, and in
 * onError when the request fails.</li>
 * <li>"_hc_=NO": nothing is read from or written to the cache.</li>
 * <li>"_hc_=I": the body is a file that never changes at its url (images, voice, files). It is
 * kept as a file under the cache dir and the callback gets that file's path as its data; a later
 * request for the url answers from the file without the network. findCache(url) gives the path.
 * </li>
 * </ul>
 */
public class H {
    /** The application context, set by the app at start. */
    public static Context CTX;

    private static final String TEXT_DIR = "awf_h";
    private static final String FILE_DIR = "awf_f";
    private static final int MEM_ENTRIES = 64;

    private static OkHttpClient client;

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "H #" + count.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    });

    private static final Map<String, String> MEM = new LinkedHashMap<String, String>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MEM_ENTRIES;
        }
    };

    /**
     * The okhttp client all requests share.
     */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * The background pool requests run on.
     */
    public static ExecutorService pool() {
        return POOL;
    }

    // region requests

    public static void doGet(String url, HCallback cb) {
        doGet(CTX, url, cb);
    }

    public static void doGet(Context ctx, String url, HCallback cb) {
        async(build(ctx, "GET", url, null, null, null, cb));
    }

    public static void doGet(String url, List<? extends NameValuePair> args, HCallback cb) {
        async(build(CTX, "GET", url, args, null, null, cb));
    }

    public static void doGetNH(Context ctx, java.util.concurrent.Executor executor, String url,
                               List<? extends NameValuePair> args,
                               List<? extends NameValuePair> heads, HCallback cb) {
        run(executor, build(ctx, "GET", url, args, heads, null, cb));
    }

    public static void doPost(String url, HCallback cb) {
        async(build(CTX, "POST", url, null, null, null, cb));
    }

    public static void doPost(String url, List<? extends NameValuePair> args, HCallback cb) {
        async(build(CTX, "POST", url, args, null, null, cb));
    }

    /**
     * Posts one stream as a multipart body.
     */
    public static void doPost(String url, PIS pis, HCallback cb) {
        async(build(CTX, "POST", url, null, null, Arrays.asList(pis), cb));
    }

    /**
     * Posts a bitmap as a JPEG file part under the given form field name.
     */
    public static void doPost(String url, String name, Bitmap bm, HCallback cb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        final byte[] data = out.toByteArray();
        PIS pis = new PIS(name, name + ".jpg", ContentType.IMAGE_JPEG) {
            @Override
            public long getLength() {
                return data.length;
            }

            @Override
            public InputStream open() {
                return new ByteArrayInputStream(data);
            }
        };
        async(build(CTX, "POST", url, null, null, Arrays.asList(pis), cb));
    }

    public static void doPost(String url, List<? extends NameValuePair> args,
                              List<? extends NameValuePair> heads, List<? extends PIS> pis,
                              HCallback cb) {
        doPost(CTX, url, args, heads, pis, cb);
    }

    public static void doPost(Context ctx, String url, List<? extends NameValuePair> args,
                              List<? extends NameValuePair> heads, List<? extends PIS> pis,
                              HCallback cb) {
        async(build(ctx, "POST", url, args, heads, pis, cb));
    }

    /**
     * Posts data as the raw body: JSON when it starts with '{' or '[', plain text otherwise,
     * UTF-8 either way.
     */
    public static void doPostData(String url, String data, HCallback cb)
            throws UnsupportedEncodingException {
        doPostData(CTX, url, null, data, cb);
    }

    public static void doPostData(String url, List<? extends NameValuePair> args, String data,
                                  HCallback cb) throws UnsupportedEncodingException {
        doPostData(CTX, url, args, data, cb);
    }

    public static void doPostData(Context ctx, String url, List<? extends NameValuePair> args,
                                  String data, HCallback cb) throws UnsupportedEncodingException {
        async(postData(ctx, url, args, data, cb));
    }

    public static void doPostDataNH(Context ctx, String url, List<? extends NameValuePair> args,
                                    String data, HCallback cb) throws UnsupportedEncodingException {
        run(null, postData(ctx, url, args, data, cb));
    }

    private static CBase postData(Context ctx, String url, List<? extends NameValuePair> args,
                                  String data, HCallback cb) throws UnsupportedEncodingException {
        CBase c = build(ctx, "POST", url, args, null, null, cb);
        String text = data == null ? "" : data;
        String trimmed = text.trim();
        boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
        c.setEntity(new ByteArrayEntity(text.getBytes("UTF-8"),
                ContentType.create(json ? "application/json" : "text/plain", StandardCharsets.UTF_8)));
        return c;
    }

    private static CBase build(Context ctx, String method, String url,
                               List<? extends NameValuePair> args,
                               List<? extends NameValuePair> heads, List<? extends PIS> pis,
                               HCallback cb) {
        CBase c = new CBase(ctx == null ? CTX : ctx, url, cb);
        c.setMethod(method);
        c.addArgs(args);
        c.addHeads(heads);
        if (pis != null) {
            for (PIS p : pis) {
                if (p != null) {
                    c.pis.add(p);
                }
            }
        }
        return c;
    }

    /**
     * Runs c on the pool with its callbacks on the main thread.
     */
    static void async(final CBase c) {
        c.handler = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                c.exec();
            }
        });
    }

    /**
     * Runs c on the executor (the pool when null) with its callbacks on that thread.
     */
    private static void run(java.util.concurrent.Executor executor, final CBase c) {
        c.handler = null;
        (executor == null ? POOL : executor).execute(new Runnable() {
            @Override
            public void run() {
                c.exec();
            }
        });
    }

    // endregion

    // region cache

    /**
     * The local file that a "_hc_=I" GET of url keeps, or null when none is kept.
     */
    public static String findCache(String url) {
        if (Util.isNullOrEmpty(url)) {
            return null;
        }
        File f = cacheFile(CTX, CBase.parseUrl(url));
        return f.isFile() ? f.getPath() : null;
    }

    static File cacheFile(Context ctx, String key) {
        return new File(cacheDir(ctx, FILE_DIR), sha1(key));
    }

    static String cacheGet(Context ctx, String key) {
        synchronized (MEM) {
            String text = MEM.get(key);
            if (text != null) {
                return text;
            }
        }
        File f = new File(cacheDir(ctx, TEXT_DIR), sha1(key));
        if (!f.isFile()) {
            return null;
        }
        try {
            String text = Util.readAll(new FileInputStream(f));
            synchronized (MEM) {
                MEM.put(key, text);
            }
            return text;
        } catch (IOException e) {
            return null;
        }
    }

    static void cachePut(Context ctx, String key, String text) throws IOException {
        if (text == null) {
            return;
        }
        synchronized (MEM) {
            MEM.put(key, text);
        }
        File f = new File(cacheDir(ctx, TEXT_DIR), sha1(key));
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Copies a local file into the "_hc_=I" cache of url on the pool, so that findCache(url) finds
     * it; used for uploaded files.
     */
    public static void cacheFileOf(final String url, final File src) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                File to = cacheFile(CTX, CBase.parseUrl(url));
                File part = new File(to.getPath() + ".part");
                try {
                    InputStream in = new FileInputStream(src);
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    if (!part.renameTo(to)) {
                        part.delete();
                    }
                } catch (IOException e) {
                    part.delete();
                }
            }
        });
    }

    /**
     * A folder under the cache dir of ctx (or of CTX); the system temp dir serves when no context
     * is set.
     */
    static File cacheDir(Context ctx, String name) {
        Context c = ctx != null ? ctx : CTX;
        File root = c != null ? c.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(root, name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    static String sha1(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] d = md.digest(key.getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
