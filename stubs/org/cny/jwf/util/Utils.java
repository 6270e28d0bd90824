/*
 * Stand-in for org.cny.jwf.util.Utils of the outside library "jwf" (org.cny.jwf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.jwf.util;

public class Utils {

    /**
     * The values joined by ','; "" for null or none.
     */
    public static String join(String[] vals) {
        StringBuilder b = new StringBuilder();
        if (vals != null) {
            for (int i = 0; i < vals.length; i++) {
                if (i > 0) {
                    b.append(',');
                }
                b.append(vals[i]);
            }
        }
        return b.toString();
    }
}
