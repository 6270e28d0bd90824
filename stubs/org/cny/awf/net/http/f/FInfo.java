/*
 * Stand-in for org.cny.awf.net.http.f.FInfo of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http.f;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The description of a file sent in a message, kept as JSON in the message content: name, local
 * path, SHA-1, size in bytes, MIME type and, once uploaded, its url.
 */
public class FInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Gson GSON = new Gson();

    public String name;
    public String path;
    public String sha;
    public long size;
    public String type;
    public String url;

    public static FInfo fromJson(String json) {
        return GSON.fromJson(json, FInfo.class);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
