package com.dy.imsa.bean;

import org.cny.awf.net.http.cres.CRes;

public class IMCRes {
    /**
     * Extends CRes with an ext block carrying a server time. Extra is an inner class, so each
     * instance belongs to an IMUserRes instance.
     */
    public static class IMUserRes<T> extends CRes<T> {
        public IMUserRes<T>.Extra ext;

        public IMUserRes<T>.Extra getExt() {
            return ext;
        }

        public void setExt(IMUserRes<T>.Extra ext) {
            this.ext = ext;
        }

        public class Extra {
            public long serverTime;

            public long getServerTime() {
                return serverTime;
            }

            public void setServerTime(long serverTime) {
                this.serverTime = serverTime;
            }
        }
    }
}
