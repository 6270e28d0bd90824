/*
 * Mutable record pairing a message with a timestamp and a sent flag.
 */
package com.dy.imsa.service.util;

import org.cny.jwf.im.Msg;

public class MsgBcStatus {
    public long time;
    public boolean sended;
    public Msg msg;

    public MsgBcStatus(long time, boolean sended) {
        this.time = time;
        this.sended = sended;
    }
}
