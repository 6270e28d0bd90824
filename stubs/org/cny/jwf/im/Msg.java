/*
 * Stand-in for org.cny.jwf.im.Msg of the outside library "jwf" (org.cny.jwf), which no package
 * registry serves. Written from this app's callers only.
 */
package org.cny.jwf.im;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * One instant message, as stored in the table _IM_M_ (columns I, S, R, A, T, C, TIME, STATUS)
 * and as carried by Netw (see the wire format there).
 */
public class Msg implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Message id. */
    public String i;
    /** Sender's user id. */
    public String s;
    /** Receivers: user or group ids. */
    public String[] r;
    /** The conversation the message belongs to (the other user's id, or the group id). */
    public String a;
    /** Type: 0 text, 2 image, 3 file, 4 voice, 10 and above notices. */
    public int t;
    /** Content: text, or JSON describing a file or notice, in UTF-8. */
    public byte[] c;
    /** Time in ms. */
    public long time;
    /** Local sending state. */
    public int status;
    /** Upload progress of a file message, 0 to 1. */
    public float rate;

    public Msg() {
    }

    public Msg(String r, String s, int t, byte[] c, int status) {
        this.r = new String[]{r};
        this.s = s;
        this.t = t;
        this.c = c;
        this.status = status;
    }

    /**
     * Sets the content from text.
     */
    public void setCs(String cs) {
        try {
            this.c = cs == null ? null : cs.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
