/*
 * Stand-in for org.cny.awf.net.http.PIS of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http;

import org.apache.http.entity.ContentType;

import java.io.IOException;
import java.io.InputStream;

/**
 * A posted input stream: one file part of a multipart request, sent under the form field name
 * with the given file name and content type.
 */
public abstract class PIS {
    protected final String name;
    protected String filename;
    protected ContentType ct;

    protected PIS(String name, String filename, ContentType ct) {
        this.name = name;
        this.filename = filename;
        this.ct = ct;
    }

    public String getFilename() {
        return filename;
    }

    public ContentType getCt() {
        return ct;
    }

    public void setCt(ContentType ct) {
        this.ct = ct;
    }

    /**
     * The number of bytes open() gives, or -1 when unknown.
     */
    public abstract long getLength();

    /**
     * A new stream over the data to post; each call starts from the beginning.
     */
    public abstract InputStream open() throws IOException;
}
