/*
 * Stand-in for the HTTP side of the instant message servers "imsd", "imhs", "count".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HTTP side of the instant message servers (keys "imsd", "imhs", "count" and
 * the contact endpoints of "course" and "sso"): chat history of the messages the socket stored,
 * recent chats, friends and friend requests, favourites, study groups, user search, customer
 * service and the teacher list.
 */
public class ImRoutes {

    static void register(final StubServer s) {
        final Data d = s.data;

        // history: messages between me and tid (or in group gid / course cid), paged by msg_id
        StubServer.Route history = r -> {
            String uid = r.uid();
            String other = r.any("tid", "tuid", "gid", "a");
            String types = r.str("t", "");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject m : d.all("messages")) {
                String from = Data.s(m, "s");
                JsonArray to = Data.arr(m, "r");
                boolean mine;
                if (other != null && d.byId("groups", other) != null) {
                    mine = Data.arrHas(to, other);
                } else if (other != null) {
                    mine = uid.equals(from) && Data.arrHas(to, other) || other.equals(from) && Data.arrHas(to, uid);
                } else {
                    mine = uid.equals(from) || Data.arrHas(to, uid) || inGroupOf(d, uid, to);
                }
                if (!mine || !types.isEmpty() && !("," + types + ",").contains("," + Data.i(m, "t") + ",")) {
                    continue;
                }
                if (r.str("cid") != null && !r.str("cid").isEmpty() && m.has("cid") && !r.str("cid").equals(Data.s(m, "cid"))) {
                    continue;
                }
                if (!Data.matches(m, r.any("keyword", "key"), "c")) {
                    continue;
                }
                list.add(m);
            }
            list = Data.sort(list, "time", false);
            String cursor = r.str("msg_id");
            if (cursor != null && !cursor.isEmpty()) {
                boolean before = cursor.startsWith("-");
                String id = before ? cursor.substring(1) : cursor;
                int at = -1;
                for (int k = 0; k < list.size(); k++) {
                    if (id.equals(Data.s(list.get(k), "i"))) {
                        at = k;
                    }
                }
                if (at >= 0) {
                    list = before ? new ArrayList<JsonObject>(list.subList(0, at)) : new ArrayList<JsonObject>(list.subList(at + 1, list.size()));
                }
            }
            int n = r.intp("pageSize", r.pageSize(30));
            if (list.size() > n) {
                list = cursor != null && !cursor.startsWith("-") ? list.subList(0, n) : list.subList(list.size() - n, list.size());
            }
            JsonObject usr = new JsonObject();
            for (JsonObject m : list) {
                usr.add(Data.s(m, "s"), SsoRoutes.brief(d, Data.s(m, "s")));
            }
            return Data.o("msgs", Data.toArray(list), "usr", usr, "total", list.size());
        };
        s.route("course/usr/api/listRecord", history);
        s.route("count/usr/api/getChatMsg", history);

        s.route(new String[]{"imsd", "imhs"}, "usr/api/listRecent", r -> {
            return Data.o("list", Data.toArray(Data.sort(d.where("recents", "uid", r.uid()), "time", true)));
        });
        s.route(new String[]{"imsd", "imhs"}, "usr/api/delRecent", r -> {
            String uid = r.uid();
            String other = r.any("tid", "rid", "id", "a");
            for (JsonObject rc : d.where("recents", "uid", uid)) {
                if (other == null || other.isEmpty() || other.equals(Data.s(rc, "a"))) {
                    d.remove("recents", rc);
                }
            }
            return null;
        });

        // users by keyword (nick name, account, phone)
        s.route(new String[]{"imsd", "imhs"}, "usr/api/search", r -> {
            String me = r.uid();
            String kw = r.any("keyword", "key", "name");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject u : d.all("users")) {
                if (!me.equals(Data.s(u, "id")) && kw != null
                        && Data.matches(u, kw, "attrs.basic.nickName", "account", "attrs.privated.phone")) {
                    found.add(SsoRoutes.view(u, "basic,extra"));
                }
            }
            return SsoRoutes.pageOf(found, r, 20);
        });

        s.route(new String[]{"imsd", "imhs"}, "usr/api/checkFriend", r -> {
            String me = r.uid();
            String t = r.need("tuid");
            JsonObject out = Data.o("friend", friendStatus(d, me, t));
            if ("1".equals(r.str("ret_usr"))) {
                JsonObject u = d.byId("users", t);
                out.add("usr", u == null ? null : SsoRoutes.view(u, r.str("selector", "basic")));
            }
            return out;
        });

        // friend request: status 0 asked, 1 accepted, 2 refused, -1 removed
        s.route(new String[]{"imsd", "imhs"}, "usr/api/updateFriendStatus", r -> {
            String me = r.uid();
            String t = r.need(r.str("tuid") != null ? "tuid" : "fid");
            int status = r.intp("status", 0);
            JsonObject f = friendship(d, me, t);
            if (f == null) {
                if (status != 0) {
                    throw new Req.ApiError(21, "没有好友请求");
                }
                f = d.insert("friends", Data.o("from", me, "to", t, "status", 0));
            } else {
                if ((status == 1 || status == 2) && !me.equals(Data.s(f, "to"))) {
                    throw new Req.ApiError(22, "只能处理发给自己的请求");
                }
                f.addProperty("status", status);
            }
            if (status == -1) {
                d.remove("friends", f);
            }
            return f;
        });

        s.route(new String[]{"imsd", "imhs"}, "usr/api/searchContact", r -> {
            String me = r.uid();
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject f : d.all("friends")) {
                if (Data.i(f, "status") == 1 && (me.equals(Data.s(f, "from")) || me.equals(Data.s(f, "to")))) {
                    String other = me.equals(Data.s(f, "from")) ? Data.s(f, "to") : Data.s(f, "from");
                    JsonObject u = d.byId("users", other);
                    if (u != null && Data.matches(u, r.str("keyword"), "attrs.basic.nickName", "account")) {
                        out.add(SsoRoutes.view(u, "basic"));
                    }
                }
            }
            return SsoRoutes.pageOf(out, r, 50);
        });

        // favourites (followed users)
        s.route("sso/usr/api/addFavorite", r -> {
            JsonObject u = r.user();
            String t = r.any("tid", "fid", "uid", "target");
            if (t == null || d.byId("users", t) == null) {
                throw new Req.ApiError(404, "用户不存在");
            }
            JsonArray favs = Data.arr(u, "favorites");
            if (!Data.arrHas(favs, t)) {
                favs.add(t);
            }
            return null;
        });
        s.route("sso/usr/api/cancelFavorite", r -> {
            Data.arrRemove(Data.arr(r.user(), "favorites"), r.any("tid", "fid", "uid", "target"));
            return null;
        });
        s.route("sso/usr/api/listFavorites", r -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonElement e : Data.arr(r.user(), "favorites")) {
                JsonObject u = d.byId("users", e.getAsString());
                if (u != null) {
                    out.add(SsoRoutes.view(u, "basic"));
                }
            }
            return SsoRoutes.pageOf(out, r, 100);
        });

        // groups
        s.route(new String[]{"imsd", "imhs"}, "usr/api/listImGroup", r -> {
            String me = r.uid();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject g : d.all("groups")) {
                if (Data.arrHas(Data.arr(g, "members"), me)) {
                    mine.add(groupView(d, g));
                }
            }
            return SsoRoutes.pageOf(mine, r, 50);
        });
        s.route(new String[]{"imsd", "imhs"}, "usr/api/createGroup", r -> {
            String me = r.uid();
            JsonArray members = new JsonArray();
            members.add(me);
            for (String id : ids(r.any("uids", "members", "ids"))) {
                if (!Data.arrHas(members, id) && d.byId("users", id) != null) {
                    members.add(id);
                }
            }
            JsonObject g = d.insert("groups", Data.o("name", r.str("name", "群聊"), "owner", me, "members", members, "gType", "GRP"));
            return groupView(d, g);
        });
        s.route(new String[]{"imsd", "imhs"}, "usr/api/addGroupUser", r -> {
            JsonObject g = myGroup(d, r);
            for (String id : ids(r.any("uids", "members", "ids"))) {
                if (!Data.arrHas(Data.arr(g, "members"), id) && d.byId("users", id) != null) {
                    Data.arr(g, "members").add(id);
                }
            }
            return groupView(d, g);
        });
        s.route(new String[]{"imsd", "imhs"}, "usr/api/changeUser", r -> {
            JsonObject g = myGroup(d, r);
            if (!r.uid().equals(Data.s(g, "owner"))) {
                throw new Req.ApiError(403, "只有群主可以移除成员");
            }
            for (String id : ids(r.any("uids", "members", "ids"))) {
                Data.arrRemove(Data.arr(g, "members"), id);
            }
            return groupView(d, g);
        });
        s.route(new String[]{"imsd", "imhs"}, "usr/api/quitGroup", r -> {
            JsonObject g = myGroup(d, r);
            Data.arrRemove(Data.arr(g, "members"), r.uid());
            return null;
        });
        s.route(new String[]{"imsd", "imhs"}, "usr/api/updateGroup", r -> {
            JsonObject g = myGroup(d, r);
            if (r.str("name") != null) {
                g.addProperty("name", r.str("name"));
            }
            return groupView(d, g);
        });

        // customer service accounts and the teachers of my courses
        s.route(new String[]{"imsd", "imhs"}, "pub/api/vlistCustomService", r -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject u : d.all("users")) {
                if (Data.arrHas(Data.arr(u, "roles"), "CUSTOM_SERVICE")) {
                    out.add(SsoRoutes.view(u, "basic"));
                }
            }
            return Data.toArray(out);
        });
        s.route(new String[]{"imsd", "imhs"}, "usr/api/findTeacher", r -> {
            String me = r.uid();
            JsonObject out = new JsonObject();
            for (JsonObject e : d.where("enrolments", "uid", me)) {
                JsonObject c = d.byId("courses", Data.s(e, "cid"));
                if (c != null && Data.s(c, "uid") != null) {
                    out.add(Data.s(c, "uid"), SsoRoutes.brief(d, Data.s(c, "uid")));
                }
            }
            return out;
        });
        s.route("course/usr/api/vlistUinfo", r -> SsoRoutes.usersByIds(d, r.any("uids", "ids", "uid")));
    }

    static void touchRecent(Data d, String uid, String other, JsonObject m) {
        for (String[] pair : new String[][]{{uid, other}, {other, uid}}) {
            JsonObject rc = null;
            for (JsonObject x : d.where("recents", "uid", pair[0])) {
                if (pair[1].equals(Data.s(x, "a"))) {
                    rc = x;
                }
            }
            if (rc == null) {
                rc = d.insert("recents", Data.o("uid", pair[0], "a", pair[1]));
            }
            rc.add("last", m.deepCopy());
            rc.addProperty("time", Data.now());
            if (d.byId("groups", other) != null) {
                break;
            }
        }
    }

    static boolean inGroupOf(Data d, String uid, JsonArray to) {
        for (JsonElement e : to) {
            JsonObject g = d.byId("groups", e.getAsString());
            if (g != null && Data.arrHas(Data.arr(g, "members"), uid)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject friendship(Data d, String a, String b) {
        for (JsonObject f : d.all("friends")) {
            if (a.equals(Data.s(f, "from")) && b.equals(Data.s(f, "to")) || b.equals(Data.s(f, "from")) && a.equals(Data.s(f, "to"))) {
                return f;
            }
        }
        return null;
    }

    static int friendStatus(Data d, String a, String b) {
        JsonObject f = friendship(d, a, b);
        return f == null ? -1 : Data.i(f, "status");
    }

    static List<String> ids(String s) {
        List<String> out = new ArrayList<String>();
        if (s != null) {
            for (String x : s.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }

    static JsonObject myGroup(Data d, Req r) {
        JsonObject g = d.byId("groups", r.any("gid", "id", "groupId"));
        if (g == null || !Data.arrHas(Data.arr(g, "members"), r.uid())) {
            throw new Req.ApiError(404, "群组不存在");
        }
        return g;
    }

    static JsonObject groupView(Data d, JsonObject g) {
        JsonObject v = g.deepCopy();
        JsonObject usr = new JsonObject();
        for (JsonElement m : Data.arr(g, "members")) {
            usr.add(m.getAsString(), SsoRoutes.brief(d, m.getAsString()));
        }
        v.add("usr", usr);
        return v;
    }
}
