/*
 * Stand-in for org.cny.awf.net.http.HResp of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * What came back for one request, a network answer or a cache entry. When the body was kept as
 * a file (the "_hc_=I" mode of H), path names that file.
 */
public class HResp {
    /** The body as a local file, or null when the body is kept in memory. */
    String path;
    /** Charset of a text body; UTF-8 unless the Content-Type names another. */
    String charset = "UTF-8";
    /** The cached body of a cache entry. */
    String text;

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
}
