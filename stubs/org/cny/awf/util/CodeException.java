/*
 * Stand-in for org.cny.awf.util.CodeException of the outside library "awf" (org.cny.awf), which
 * no package registry serves. Written from this app's callers only.
 */
package org.cny.awf.util;

/**
 * An error that carries a numeric code: a server result code, or the HTTP status of a failed
 * request.
 */
public class CodeException extends Exception {
    private static final long serialVersionUID = 1L;

    public final int code;

    public CodeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
