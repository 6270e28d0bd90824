/*
 * Stand-in for org.cny.awf.net.http.Args of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.awf.net.http;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Request arguments as a chainable list of name/value pairs:
 * {@code Args.A("token", t).A("_hc_", "NO")}. A V is a List of BasicNameValuePair, so it goes
 * wherever the H methods take argument lists.
 */
public class Args {

    public static V A(String name, String value) {
        return new V().A(name, value);
    }

    public static class V extends ArrayList<BasicNameValuePair> {
        private static final long serialVersionUID = 1L;

        /**
         * Adds one pair and returns this list, so calls can be chained.
         */
        public V A(String name, String value) {
            add(new BasicNameValuePair(name, value));
            return this;
        }
    }
}
