/*
 * Stand-in for org.cny.awf.net.http.HResp of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * What came back for one request: the HTTP status and headers of a network answer, or a cache
 * entry (statusCode 200, cached true). When the body was kept as a file (the "_hc_=I" mode of
 * H), path names that file.
 */
public class HResp {
    public final String url;
    public final int statusCode;
    public final String message;
    public final Map<String, List<String>> headers;
    /** True when this answer is a cache entry and not a network reply. */
    public final boolean cached;
    /** The body as a local file, or null when the body is kept in memory. */
    String path;
    /** Charset of a text body; UTF-8 unless the Content-Type names another. */
    String charset = "UTF-8";
    /** The cached body of a cache entry. */
    String text;

    public HResp(String url, int statusCode, String message, Map<String, List<String>> headers,
          boolean cached) {
        this.url = url;
        this.statusCode = statusCode;
        this.message = message;
        this.headers = headers;
        this.cached = cached;
    }

    public String getPath() {
        return path;
    }

    /**
     * The body as the callbacks receive it: the file path for a body kept as a file, the text of
     * a cache entry, or the bytes written to out decoded with the reply's charset.
     */
    String text(OutputStream out) throws UnsupportedEncodingException {
        if (path != null) {
            return path;
        }
        if (text != null) {
            return text;
        }
        if (out instanceof ByteArrayOutputStream) {
            return ((ByteArrayOutputStream) out).toString(charset);
        }
        return null;
    }

    @Override
    public String toString() {
        return "HResp{" + statusCode + " " + message + ", url=" + url
                + (cached ? ", cached" : "") + (path != null ? ", path=" + path : "") + "}";
    }
}
