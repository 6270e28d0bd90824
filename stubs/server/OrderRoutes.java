/*
 * Stand-in for the order and wallet server "order" (part of the server stand-in, see StubServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the order and wallet server (key "order", and the order endpoints of "course"):
 * course orders, recharge orders, wallet payments, cancel, confirm, delete, bills and the wallet.
 * WeChat (pay=8) and Alipay (pay=2) are outside billing services: orders for them are created and
 * stay unpaid (status 100). Paying with wallet coins checks the pay password and the balance and
 * takes the amount; the course is then joined. Order status: 100 unpaid, 200 cancelled, 300 paid,
 * 500 confirmed, 600 closed.
 */
public class OrderRoutes {

    static final int WAIT = 100;
    static final int CANCEL = 200;
    static final int PAID = 300;
    static final int CONFIRM = 500;

    static void register(final StubServer s) {
        final Data d = s.data;

        StubServer.Route createCourseOrder = r -> {
            JsonObject u = r.user();
            JsonObject c = CourseRoutes.course(d, r.need("cid"));
            JsonObject act = CourseRoutes.activity(c, r.str("actid"));
            if (act == null) {
                throw new Req.ApiError(13, "课程没有可报名的活动");
            }
            if (CourseRoutes.enrolment(d, Data.s(u, "id"), Data.s(c, "id")) != null) {
                throw new Req.ApiError(14, "已加入该课程");
            }
            JsonObject order = newCourseOrder(d, u, c, act, r.str("pay"));
            return payAnswer(order, r.str("pay"));
        };
        s.route("course/usr/api/createCourseOrder", createCourseOrder);

        // pay again for an unpaid order (WeChat / Alipay)
        s.route("order/usr/api/createPay", r -> {
            JsonObject order = ownOrder(d, r, r.need("ono"));
            if (Data.i(order, "status") != WAIT) {
                throw new Req.ApiError(15, "订单状态不可支付");
            }
            order.addProperty("pay_type", r.str("pay", ""));
            return payAnswer(order, r.str("pay"));
        });

        s.route("order/usr/api/walletPay", r -> {
            JsonObject u = r.user();
            JsonObject order = ownOrder(d, r, r.need("ono"));
            if (Data.i(order, "status") != WAIT) {
                throw new Req.ApiError(15, "订单状态不可支付");
            }
            if (!u.has("payPassword")) {
                throw new Req.ApiError(16, "请先设置支付密码");
            }
            if (!Data.s(u, "payPassword").equals(r.str("pwd"))) {
                throw new Req.ApiError(17, "支付密码错误");
            }
            JsonObject w = wallet(d, Data.s(u, "id"));
            double price = Data.d(order, "price");
            if (Data.d(w, "balance") < price) {
                throw new Req.ApiError(18, "余额不足");
            }
            w.addProperty("balance", Data.d(w, "balance") - price);
            order.addProperty("status", PAID);
            order.addProperty("pay_type", "3");
            order.addProperty("pay_time", Data.now());
            String seller = Data.s(order, "seller");
            if (seller != null) {
                JsonObject sw = wallet(d, seller);
                sw.addProperty("notSettled", Data.d(sw, "notSettled") + price);
            }
            for (JsonElement it : Data.arr(order, "items")) {
                JsonObject test = "renaren".equals(Data.s(order, "type")) ? d.byId("renaren", Data.s(it.getAsJsonObject(), "p_id")) : null;
                if (test != null) {
                    test.addProperty("payStatus", PAID);
                }
                JsonObject c = d.byId("courses", Data.s(it.getAsJsonObject(), "p_id"));
                if (c != null) {
                    JsonObject snap = d.byId("snapshots", Data.s(it.getAsJsonObject(), "snapshot"));
                    CourseRoutes.enrol(d, Data.s(u, "id"), c, snap == null ? null : Data.s(snap, "snapshot.id"), true);
                }
            }
            return Data.o("ono", Data.s(order, "ono"), "status", PAID);
        });

        StubServer.Route cancel = r -> {
            JsonObject order = ownOrder(d, r, r.need("ono"));
            if (Data.i(order, "status") != WAIT) {
                throw new Req.ApiError(15, "只能取消待支付的订单");
            }
            order.addProperty("status", CANCEL);
            return null;
        };
        s.route("order/usr/api/cancelOrder", cancel);

        s.route("order/usr/api/confirmOrder", r -> {
            JsonObject order = ownOrder(d, r, r.need("ono"));
            if (Data.i(order, "status") != PAID) {
                throw new Req.ApiError(15, "订单未支付");
            }
            order.addProperty("status", CONFIRM);
            String seller = Data.s(order, "seller");
            if (seller != null) {
                JsonObject sw = wallet(d, seller);
                double price = Data.d(order, "price");
                sw.addProperty("notSettled", Math.max(0, Data.d(sw, "notSettled") - price));
                sw.addProperty("balance", Data.d(sw, "balance") + price);
            }
            return null;
        });

        s.route("order/usr/api/deleteOrder", r -> {
            JsonObject order = ownOrder(d, r, r.need("ono"));
            int st = Data.i(order, "status");
            if (st == WAIT || st == PAID) {
                throw new Req.ApiError(15, "订单进行中，不能删除");
            }
            Data.arr(order, "deletedBy").add(r.uid());
            return null;
        });

        // my orders: status list, time range (beg, end), filter BUYER/SELLER/ALL, keyword
        s.route("course/usr/api/listOrder", r -> {
            String uid = r.uid();
            String filter = r.str("filter", "BUYER");
            String status = r.str("status", "");
            long beg = (long) r.num("beg", 0);
            long end = (long) r.num("end", Long.MAX_VALUE);
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject o : d.all("orders")) {
                if (!"course".equals(Data.s(o, "type")) || Data.arrHas(Data.arr(o, "deletedBy"), uid)) {
                    continue;
                }
                boolean buyer = uid.equals(Data.s(o, "uid"));
                boolean seller = uid.equals(Data.s(o, "seller"));
                if (filter.equals("BUYER") && !buyer || filter.equals("SELLER") && !seller || !buyer && !seller) {
                    continue;
                }
                if (!status.isEmpty() && !("," + status + ",").contains("," + Data.i(o, "status") + ",")) {
                    continue;
                }
                double t = Data.d(o, "create_time");
                if (t < beg || t > end || !Data.matches(o, r.str("keyword"), "title", "ono")) {
                    continue;
                }
                list.add(o);
            }
            list = Data.sort(list, "create_time", true);
            List<JsonObject> page = Data.page(list, r.page(), r.pageSize(30));
            return Data.o("orders", Data.toArray(page), "snapshot", snapshots(d, page), "users", users(d, page),
                    "total", list.size());
        });

        // one order or trade, by ono, tid or tradeId
        StubServer.Route find = r -> {
            String id = r.any("ono", "tid", "tradeId");
            JsonObject order = ownOrder(d, r, id);
            List<JsonObject> one = new ArrayList<JsonObject>();
            one.add(order);
            return Data.o("order", order, "trade", trade(order, r.uid()), "snapshot", snapshots(d, one), "users", users(d, one));
        };
        s.route(new String[]{"course", "order"}, "usr/api/findOrder", find);

        // bills: every order of the user as trades, by trade type codes ("100,200", see trade) and keyword
        s.route("order/usr/api/listTrade", r -> {
            String uid = r.uid();
            String types = "," + r.str("type", "") + ",";
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject o : d.all("orders")) {
                if (!uid.equals(Data.s(o, "uid")) && !uid.equals(Data.s(o, "seller"))) {
                    continue;
                }
                JsonObject t = trade(o, uid);
                if (!types.equals(",,") && !types.contains("," + Data.i(t, "type") + ",")) {
                    continue;
                }
                if (Data.matches(o, r.str("key"), "title", "ono")) {
                    list.add(t);
                }
            }
            list = Data.sort(list, "create_time", true);
            List<JsonObject> page = Data.page(list, r.page(), r.pageSize(20));
            return Data.o("trades", Data.toArray(page), "users", users(d, page), "total", list.size());
        });

        s.route("order/usr/api/loadWallet", r -> {
            String uid = r.uid();
            JsonObject w = wallet(d, uid);
            double balance = Data.d(w, "balance");
            double notSettled = Data.d(w, "notSettled");
            JsonObject wallet = Data.o("ownerId", uid, "balanceMoney", balance, "viableMoney", balance,
                    "allMoney", balance + notSettled, "notSettleMoney", notSettled, "noSettlementMoney", notSettled,
                    "settlementMoney", balance, "noConfirmedMoney", notSettled, "ruleUpdate", Data.i(w, "ruleUpdate"),
                    "divide", Data.d(w, "divide"), "cashFlag", 1, "status", 0, "time", Data.now());
            int times = 0;
            double amount = 0;
            for (JsonObject o : d.where("orders", "uid", uid)) {
                if ("withdraw".equals(Data.s(o, "type"))) {
                    times++;
                    amount += Data.d(o, "price");
                }
            }
            JsonObject conf = d.section("walletConf");
            JsonObject user = d.byId("users", uid);
            // conf: the limits (transfersTimes is the number of withdrawals allowed), transfers: what was used
            int allowed = conf.has("times") ? Data.i(conf, "times") : 3;
            return Data.o("wallet", wallet, "bind", Data.path(user, "attrs.privated.weixin") != null ? 1 : 0, "status", 0,
                    "rete", Data.o("rmb", 1, "kb", conf.has("rate") ? Data.d(conf, "rate") : 1),
                    "transfers", Data.o("amount", amount, "times", times),
                    "conf", Data.o("amountLimit", conf.has("amountLimit") ? Data.d(conf, "amountLimit") : 2000,
                            "times", allowed, "transfersTimes", allowed,
                            "settleDuration", 7L * 24 * 3600 * 1000));
        });

        // the wallet rules were read
        s.route("order/usr/api/markWallet", r -> {
            wallet(d, r.uid()).addProperty("ruleUpdate", 0);
            return null;
        });

        // recharge: WeChat or Alipay only, so the order is created and stays unpaid
        s.route("order/usr/api/createRechargeOrder", r -> {
            JsonObject u = r.user();
            double money = r.num("money", 0);
            if (money <= 0) {
                throw new Req.ApiError(19, "金额错误");
            }
            JsonObject order = d.insert("orders", Data.o("type", "recharge", "uid", Data.s(u, "id"),
                    "title", "钱包充值", "price", money, "realPrice", money, "status", WAIT, "pay_type", r.str("pay", ""),
                    "create_time", Data.now(), "items", new JsonArray()));
            fillNumbers(d, order);
            return payAnswer(order, r.str("pay"));
        });

        // withdraw to WeChat: the amount is taken from the balance and the request kept waiting for the outside service
        s.route("order/usr/api/transfers", r -> {
            JsonObject u = r.user();
            if (!u.has("payPassword") || !Data.s(u, "payPassword").equals(r.str("pwd"))) {
                throw new Req.ApiError(17, "支付密码错误");
            }
            if (Data.path(u, "attrs.privated.weixin") == null) {
                throw new Req.ApiError(20, "未绑定微信");
            }
            double money = r.num("money", 0);
            JsonObject w = wallet(d, Data.s(u, "id"));
            if (money <= 0 || money > Data.d(w, "balance")) {
                throw new Req.ApiError(18, "余额不足");
            }
            w.addProperty("balance", Data.d(w, "balance") - money);
            JsonObject order = d.insert("orders", Data.o("type", "withdraw", "uid", Data.s(u, "id"), "title", "提现",
                    "price", money, "status", WAIT, "create_time", Data.now(), "items", new JsonArray()));
            fillNumbers(d, order);
            return Data.o("ono", Data.s(order, "ono"), "status", WAIT);
        });

        // talent test: the full report of one of the user's tests (id), bought with a channel or coins (32);
        // a test is DOING or DONE, its payStatus 300 once the full report is paid
        s.route("course/usr/api/createRenarenOrder", r -> {
            JsonObject u = r.user();
            JsonObject test = ownTest(d, r, r.need("id"));
            if (!"DONE".equals(Data.s(test, "status"))) {
                throw new Req.ApiError(21, "测试尚未完成");
            }
            if (Data.i(test, "payStatus") == PAID) {
                throw new Req.ApiError(14, "已购买完整报告");
            }
            JsonObject product = renarenProduct(d);
            JsonArray items = new JsonArray();
            items.add(Data.o("p_id", Data.s(test, "id"), "p_name", Data.s(product, "title"), "p_img", "", "price", Data.d(product, "price")));
            JsonObject order = d.insert("orders", Data.o("type", "renaren", "uid", Data.s(u, "id"), "buyer", Data.s(u, "id"),
                    "title", Data.s(product, "title"), "price", Data.d(product, "price"), "status", WAIT,
                    "pay_type", r.str("pay", ""), "create_time", Data.now(), "items", items));
            fillNumbers(d, order);
            return payAnswer(order, r.str("pay"));
        });

        // the user's talent tests, the price of a full report and the coins in the wallet
        s.route("course/usr/api/listRenarenTest", r -> {
            List<JsonObject> list = Data.sort(d.where("renaren", "uid", r.uid()), "time", true);
            return Data.o("list", Data.toArray(list), "price", Data.d(renarenProduct(d), "price"),
                    "wallet", Data.o("viableMoney", Data.d(wallet(d, r.uid()), "balance")));
        });

        // starts a new test (id "": the one in progress, or a new one) or takes a test again (id)
        s.route("course/usr/api/startRenarenTest", r -> {
            String uid = r.uid();
            String id = r.str("id", "");
            JsonObject test = null;
            if (!id.isEmpty()) {
                test = ownTest(d, r, id);
                test.addProperty("status", "DOING");
            } else {
                for (JsonObject t : d.where("renaren", "uid", uid)) {
                    if ("DOING".equals(Data.s(t, "status"))) {
                        test = t;
                    }
                }
                if (test == null) {
                    test = d.insert("renaren", Data.o("uid", uid, "status", "DOING", "payStatus", 0, "time", Data.now()));
                    test.addProperty("_id", Data.s(test, "id"));
                }
            }
            return Data.o("url", s.address("course") + "/pub/api/renarenTest?id=" + Data.s(test, "id"),
                    "list", Data.toArray(d.where("renaren", "uid", uid)));
        });

        // the test page: answering it (finishRenarenTest) makes the reports
        s.route("course/pub/api/renarenTest", r -> {
            JsonObject test = d.byId("renaren", r.need("id"));
            if (test == null) {
                return new StubServer.Raw(404, "text/plain; charset=utf-8", "测试不存在".getBytes(Req.UTF8));
            }
            String page = "<html><body><h3>" + Data.s(renarenProduct(d), "title") + "</h3><form action=\"finishRenarenTest\">"
                    + "<input type=\"hidden\" name=\"id\" value=\"" + Data.s(test, "id") + "\"/>"
                    + "<p>1. 你更喜欢：<input type=\"radio\" name=\"a1\" value=\"A\"/>与人合作 <input type=\"radio\" name=\"a1\" value=\"B\"/>独立钻研</p>"
                    + "<p>2. 遇到难题时：<input type=\"radio\" name=\"a2\" value=\"A\"/>先动手 <input type=\"radio\" name=\"a2\" value=\"B\"/>先计划</p>"
                    + "<input type=\"submit\" value=\"提交\"/></form></body></html>";
            return new StubServer.Raw(200, "text/html; charset=utf-8", page.getBytes(Req.UTF8));
        });
        s.route("course/pub/api/finishRenarenTest", r -> {
            JsonObject test = d.byId("renaren", r.need("id"));
            if (test == null) {
                throw new Req.ApiError(404, "测试不存在");
            }
            String code = r.str("a1", "A") + r.str("a2", "A");
            String report = s.address("course") + "/pub/api/renarenReport?id=" + Data.s(test, "id");
            test.addProperty("status", "DONE");
            test.addProperty("finishTime", Data.now());
            test.addProperty("code", code);
            test.addProperty("referential", code.startsWith("A") ? "协作型" : "钻研型");
            test.addProperty("simpleReportUrl", report + "&full=0");
            test.addProperty("fullReportUrl", report + "&full=1");
            return Data.o("id", Data.s(test, "id"), "status", "DONE");
        });
        // a report: the full one only once it is bought
        s.route("course/pub/api/renarenReport", r -> {
            JsonObject test = d.byId("renaren", r.need("id"));
            if (test == null || !"DONE".equals(Data.s(test, "status"))) {
                return new StubServer.Raw(404, "text/plain; charset=utf-8", "报告不存在".getBytes(Req.UTF8));
            }
            boolean full = "1".equals(r.str("full"));
            if (full && Data.i(test, "payStatus") != PAID) {
                return new StubServer.Raw(403, "text/plain; charset=utf-8", "请先购买完整报告".getBytes(Req.UTF8));
            }
            String page = "<html><body><h3>" + (full ? "完整报告" : "简要报告") + "</h3><p>类型：" + Data.s(test, "referential")
                    + "（" + Data.s(test, "code") + "）</p></body></html>";
            return new StubServer.Raw(200, "text/html; charset=utf-8", page.getBytes(Req.UTF8));
        });
    }

    /** the talent test product (its title and the price of a full report) */
    static JsonObject renarenProduct(Data d) {
        List<JsonObject> tests = d.all("tests");
        if (tests.isEmpty()) {
            throw new Req.ApiError(404, "测试不存在");
        }
        return tests.get(0);
    }

    /** one of the user's talent tests */
    static JsonObject ownTest(Data d, Req r, String id) {
        JsonObject t = d.byId("renaren", id);
        if (t == null || !r.uid().equals(Data.s(t, "uid"))) {
            throw new Req.ApiError(404, "测试不存在");
        }
        return t;
    }

    static JsonObject wallet(Data d, String uid) {
        JsonObject w = d.find("wallets", "uid", uid);
        if (w == null) {
            w = d.insert("wallets", Data.o("uid", uid, "balance", 0, "notSettled", 0));
        }
        return w;
    }

    static JsonObject newCourseOrder(Data d, JsonObject u, JsonObject c, JsonObject act, String pay) {
        JsonObject snap = d.insert("snapshots", Data.o("cid", Data.s(c, "id"), "snapshot", act.deepCopy()));
        Data.obj(snap, "snapshot").addProperty("cid", Data.s(c, "id"));
        if (!Data.obj(snap, "snapshot").has("id")) {
            Data.obj(snap, "snapshot").addProperty("id", Data.s(act, "_id"));
        }
        JsonArray imgs = Data.arr(c, "imgs");
        double price = Data.d(act, "price");
        JsonArray items = new JsonArray();
        items.add(Data.o("p_id", Data.s(c, "id"), "p_name", Data.s(c, "title"),
                "p_img", imgs.size() > 0 ? imgs.get(0).getAsString() : "", "price", price, "snapshot", Data.s(snap, "id")));
        JsonObject order = d.insert("orders", Data.o("type", "course", "uid", Data.s(u, "id"), "buyer", Data.s(u, "id"), "seller", Data.s(c, "uid"),
                "title", Data.s(c, "title"), "price", price, "realPrice", price, "status", WAIT,
                "pay_type", pay == null ? "" : pay, "create_time", Data.now(), "items", items));
        fillNumbers(d, order);
        return order;
    }

    static void fillNumbers(Data d, JsonObject order) {
        String ono = "NO" + Data.s(order, "id").replaceAll("\\D", "") + (Data.now() % 100000);
        order.addProperty("ono", ono);
        order.addProperty("tid", Data.s(order, "id"));
    }

    /**
     * {order, alipay_a, weixin_a}: the channel strings describe the order for the outside billing
     * app; nothing here ever marks the order paid.
     */
    static JsonObject payAnswer(JsonObject order, String pay) {
        JsonObject out = Data.o("order", order);
        String ono = Data.s(order, "ono");
        if ("2".equals(pay)) {
            // The Alipay order string holds only the trade number, amount and subject, with no app
            // id or signature, which the Alipay SDK needs before it opens a payment; a client
            // cannot start a real Alipay payment from it.
            out.addProperty("alipay_a", "out_trade_no=" + ono + "&total_amount=" + Data.d(order, "price")
                    + "&subject=" + Data.s(order, "title"));
        } else if ("8".equals(pay)) {
            // The WeChat fields appid, partnerid and sign are empty strings, so these parameters
            // carry no signature that WeChat Pay would accept; a client cannot start a real WeChat
            // payment from this answer.
            out.add("weixin_a", Data.o("appid", "", "partnerid", "", "prepayid", ono, "package", "Sign=WXPay",
                    "noncestr", ono, "timestamp", String.valueOf(Data.now() / 1000), "sign", ""));
        }
        return out;
    }

    /** an order of the user (buyer or seller) by ono or id */
    static JsonObject ownOrder(Data d, Req r, String id) {
        String uid = r.uid();
        JsonObject o = d.find("orders", "ono", id);
        if (o == null) {
            o = d.byId("orders", id);
        }
        if (o == null || !uid.equals(Data.s(o, "uid")) && !uid.equals(Data.s(o, "seller"))) {
            throw new Req.ApiError(404, "订单不存在");
        }
        return o;
    }

    /**
     * An order as a trade of the user who looks at it: type 100 recharge, 200 paid out (the buyer
     * of a course or test), 300 income (its seller), 500 withdrawal; the status is the order's.
     */
    static JsonObject trade(JsonObject order, String uid) {
        JsonObject t = order.deepCopy();
        String type = Data.s(order, "type");
        int code = "recharge".equals(type) ? 100 : "withdraw".equals(type) ? 500
                : uid.equals(Data.s(order, "seller")) ? 300 : 200;
        t.addProperty("type", code);
        t.addProperty("orderONO", Data.s(order, "ono"));
        t.addProperty("realPrice", Data.d(order, "price"));
        t.addProperty("id", Data.s(order, "tid"));
        t.addProperty("createTime", Data.d(order, "create_time"));
        t.addProperty("desc", Data.s(order, "title"));
        return t;
    }

    static JsonObject snapshots(Data d, List<JsonObject> orders) {
        JsonObject m = new JsonObject();
        for (JsonObject o : orders) {
            for (JsonElement it : Data.arr(o, "items")) {
                String ssid = Data.s(it.getAsJsonObject(), "snapshot");
                JsonObject snap = ssid == null ? null : d.byId("snapshots", ssid);
                if (snap != null) {
                    m.add(ssid, snap.deepCopy());
                }
            }
        }
        return m;
    }

    static JsonObject users(Data d, List<JsonObject> orders) {
        JsonObject m = new JsonObject();
        for (JsonObject o : orders) {
            for (String f : new String[]{"uid", "seller"}) {
                String uid = Data.s(o, f);
                JsonObject u = uid == null ? null : d.byId("users", uid);
                if (u != null) {
                    m.add(uid, SsoRoutes.view(u, "basic"));
                }
            }
        }
        return m;
    }
}
