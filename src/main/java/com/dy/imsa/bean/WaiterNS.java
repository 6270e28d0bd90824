package com.dy.imsa.bean;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

/**
 * 客服接口的返回: 可用的客服列表, 第一个为分配的客服.
 */
public class WaiterNS {
    public List<Service> service;
    public long serverTime;

    public static class Service {
        public String uid;
        public String name;
        public String avatar;
    }

    /**
     * 转成一个客服的形式; 没有客服时 data 为空.
     */
    public static CRes<Waiter> translateToOld(CRes<WaiterNS> res) {
        if (res == null) {
            return null;
        }
        CRes<Waiter> old = new CRes<>();
        old.code = res.code;
        old.dmsg = res.dmsg;
        if (res.data != null && res.data.service != null && !res.data.service.isEmpty()) {
            Service s = res.data.service.get(0);
            Waiter w = new Waiter();
            w.uuid = s.uid;
            w.alias = s.name;
            w.img = s.avatar;
            w.serverTime = res.data.serverTime;
            old.data = w;
        }
        return old;
    }
}
