/*
 * Stand-in for org.cny.jwf.netw.bean.Conn of the outside library "jwf" (org.cny.jwf), which no
 * package registry serves. Written from this app's callers only.
 */
package org.cny.jwf.netw.bean;

/**
 * The session of a connection as the server reports it: the token it is logged in with.
 */
public class Conn {
    public String token;

    @Override
    public String toString() {
        return "Conn{token set: " + (token != null) + "}";
    }

    /**
     * The answer to a request sent over Netw: code 0 for success, err describing a failure, and
     * res the session after a log-in or log-out (see the wire format in Netw).
     */
    public static class Res {
        public int code;
        public String err;
        public Conn res;

        @Override
        public String toString() {
            return "Res{code=" + code + ", err=" + err + ", res=" + res + "}";
        }
    }
}
