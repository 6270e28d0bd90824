/*
 * Stand-in for org.cny.awf.pool.UrlKey of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.pool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The key of a decoded image in BitmapPool: the url, its arguments, the corner radius and the
 * size it was decoded to (0 for the natural size).
 */
public class UrlKey {
    public final String url;
    public final List<String> args;
    public final int roundCorner;
    public final int width;
    public final int height;

    protected UrlKey(String url, List<String> args, int roundCorner, int width, int height) {
        this.url = url;
        this.args = args;
        this.roundCorner = roundCorner;
        this.width = width;
        this.height = height;
    }

    public static UrlKey create(String url, List<? extends NameValuePair> args, int roundCorner,
                                int width, int height) {
        List<String> a = new ArrayList<String>();
        if (args != null) {
            for (NameValuePair p : args) {
                a.add(p.getName() + "=" + p.getValue());
            }
        }
        return new UrlKey(url, a, roundCorner, width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UrlKey)) {
            return false;
        }
        UrlKey k = (UrlKey) o;
        return roundCorner == k.roundCorner && width == k.width && height == k.height
                && (url == null ? k.url == null : url.equals(k.url)) && args.equals(k.args);
    }

    @Override
    public int hashCode() {
        int h = url == null ? 0 : url.hashCode();
        h = 31 * h + args.hashCode();
        h = 31 * h + roundCorner;
        h = 31 * h + width;
        return 31 * h + height;
    }

    @Override
    public String toString() {
        return url + args + "/r" + roundCorner + "/" + width + "x" + height;
    }
}
