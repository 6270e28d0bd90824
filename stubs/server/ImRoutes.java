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

        // history: messages between me (or student sid) and tid (or in group gid / course cid),
        // paged by msg_id (-id: the ones before) or sid and sort
        StubServer.Route history = r -> {
            String uid = r.uid();
            if (r.str("sid") != null && d.byId("users", r.str("sid")) != null) {
                // communication records: the chats of student sid (with teacher tid)
                uid = r.str("sid");
            }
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
                if (!Data.matches(m, r.any("keyword", "key", "filter"), "c")) {
                    continue;
                }
                list.add(m);
            }
            list = Data.sort(list, "time", false);
            // ret_rids: whom these messages were with (newest first), as CommunicationInfo (id,
            // alias, type), paged; tids those of them teaching course cid
            JsonArray rids = new JsonArray();
            JsonArray tids = new JsonArray();
            List<String> withIds = new ArrayList<String>();
            for (int k = list.size() - 1; k >= 0; k--) {
                JsonArray to = Data.arr(list.get(k), "r");
                List<String> with = new ArrayList<String>();
                for (JsonElement t : to) {
                    if (uid.equals(Data.s(list.get(k), "s")) || d.byId("groups", t.getAsString()) != null) {
                        with.add(t.getAsString());
                    }
                }
                if (with.isEmpty()) {
                    with.add(Data.s(list.get(k), "s"));
                }
                for (String w : with) {
                    if (!w.equals(uid) && !withIds.contains(w) && rinfo(d, w) != null) {
                        withIds.add(w);
                    }
                }
            }
            int ridsPage = r.intp("pageSize", 30);
            for (String with : withIds.subList(Math.min(withIds.size(), (r.page() - 1) * ridsPage), Math.min(withIds.size(), r.page() * ridsPage))) {
                JsonObject info = rinfo(d, with);
                rids.add(Data.o("id", with, "alias", Data.s(info, "alias"), "type", Data.i(info, "role")));
                if (r.str("cid") != null && teaches(d, with, r.str("cid"))) {
                    tids.add(with);
                }
            }
            String cursor = r.str("msg_id");
            if ((cursor == null || cursor.isEmpty()) && r.str("sid") != null && d.byId("groups", r.str("sid")) == null
                    && d.byId("users", r.str("sid")) == null) {
                // sid: the message to page from, sort -1 the ones before it, else the ones after
                cursor = ("-1".equals(r.str("sort")) ? "-" : "") + r.str("sid");
            }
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
            JsonObject out = Data.o("msgs", Data.toArray(list), "usr", usr, "total", list.size(), "count", list.size());
            if ("1".equals(r.str("ret_rids"))) {
                for (JsonElement with : rids) {
                    usr.add(Data.s(with.getAsJsonObject(), "id"), SsoRoutes.brief(d, Data.s(with.getAsJsonObject(), "id")));
                }
                out.add("rids", rids);
                out.add("tids", tids);
            }
            return out;
        };
        s.route("course/usr/api/listRecord", history);
        s.route("count/usr/api/getChatMsg", history);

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

        // users by keyword (nick name, account, phone) as the app's SearchFriendBean: users,
        // usr_status (NONE, PENDING, COMFIRM, REJECT: my friendship with each), total; pages pn
        // (from 0) of ps
        s.route(new String[]{"imsd", "imhs"}, "usr/api/search", r -> {
            String me = r.uid();
            String kw = r.any("key", "keyword", "name");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject u : d.all("users")) {
                if (!me.equals(Data.s(u, "id")) && kw != null && !kw.trim().isEmpty()
                        && Data.matches(u, kw, "attrs.basic.nickName", "account", "attrs.privated.phone")) {
                    found.add(u);
                }
            }
            JsonArray users = new JsonArray();
            JsonObject status = new JsonObject();
            for (JsonObject u : Data.page(found, r.intp("pn", 0) + 1, r.intp("ps", 20))) {
                users.add(SsoRoutes.view(u, r.str("selector", "basic")));
                JsonObject f = friendship(d, me, Data.s(u, "id"));
                int st = f == null ? -1 : Data.i(f, "status");
                status.addProperty(Data.s(u, "id"), st == 1 ? "COMFIRM" : st == 0 ? "PENDING" : st == 2 ? "REJECT" : "NONE");
            }
            return Data.o("users", users, "usr_status", status, "total", found.size());
        });

        // my relationship with tuid as the app's FriendshipBean, keyed by tuid: relationship
        // (NORMAL friends, UNKNOWN not) and, with ret_usr, usr (the selector's parts of attrs)
        s.route(new String[]{"imsd", "imhs"}, "usr/api/checkFriend", r -> {
            String me = r.uid();
            String t = r.need("tuid");
            JsonObject out = Data.o("relationship", Data.o(t, friendStatus(d, me, t) == 1 ? "NORMAL" : "UNKNOWN"));
            JsonObject u = d.byId("users", t);
            if ("1".equals(r.str("ret_usr")) && u != null) {
                out.add("usr", Data.o(t, SsoRoutes.view(u, r.str("selector", "basic"))));
            }
            return out;
        });

        // friend requests (friends: from asks to, status 0 asked, 1 accepted, 2 refused): status
        // ADD asks to_uid (style 2 when already friends), COMFIRM / REJECT answer to_uid's request,
        // DELETE ends the friendship; the other side gets a friend notice (type 122) from the
        // system account
        s.route(new String[]{"imsd", "imhs"}, "usr/api/updateFriendStatus", r -> {
            String me = r.uid();
            String t = r.need("to_uid");
            String status = r.need("status");
            if (d.byId("users", t) == null) {
                throw new Req.ApiError(404, "用户不存在");
            }
            JsonObject f = friendship(d, me, t);
            if ("ADD".equals(status)) {
                if (f != null && Data.i(f, "status") == 1) {
                    return Data.o("style", 2, "status", "COMFIRM");
                }
                if (f != null) {
                    d.remove("friends", f);
                }
                f = d.insert("friends", Data.o("from", me, "to", t, "status", 0, "msg", r.str("msg", "")));
            } else if ("COMFIRM".equals(status) || "REJECT".equals(status)) {
                if (f == null || !me.equals(Data.s(f, "to")) || Data.i(f, "status") != 0) {
                    throw new Req.ApiError(21, "没有待处理的好友请求");
                }
                f.addProperty("status", "COMFIRM".equals(status) ? 1 : 2);
            } else if ("DELETE".equals(status)) {
                if (f != null) {
                    d.remove("friends", f);
                }
                return Data.o("style", 0, "status", status);
            } else {
                throw new Req.ApiError(1, "status 不对");
            }
            JsonObject notice = Data.o("con_id", Data.s(f, "id"), "msg", Data.s(f, "msg"), "status", status, "uid", me,
                    "usr", Data.o(me, imUser(d.byId("users", me))));
            if ("REJECT".equals(status)) {
                notice.addProperty("msg_refuse", r.str("msg", ""));
            }
            s.socket.notice(t, 122, notice.toString());
            return Data.o("style", 0, "status", status, "con_id", Data.s(f, "id"));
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
        // my favourites as a list of the app's Favorite: uid, name, avatar, desc, gender, time
        s.route("sso/usr/api/listFavorites", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : Data.arr(r.user(), "favorites")) {
                JsonObject u = d.byId("users", e.getAsString());
                if (u != null) {
                    out.add(Data.o("uid", Data.s(u, "id"), "name", Data.s(u, "attrs.basic.nickName"),
                            "avatar", Data.s(u, "attrs.basic.avatar"), "desc", Data.s(u, "attrs.basic.desc"),
                            "gender", Data.i(u, "attrs.basic.gender"), "time", (long) Data.d(u, "time")));
                }
            }
            return out;
        });

        // the address book as the app's AddressList: with gid one group (groupUser, its members in
        // usr); else my groups of groupTypes (ask, group, chat, class), friends (ret_friend), the
        // teachers of my courses (ret_teacher), all my groups (ret_mix_group)
        s.route(new String[]{"imsd", "imhs"}, "usr/api/listImGroup", r -> {
            String me = r.uid();
            JsonObject usr = new JsonObject();
            JsonObject out = Data.o("usr", usr);
            String kw = r.str("keyword");
            String gid = r.str("gid");
            if (gid != null && !gid.isEmpty()) {
                JsonObject g = d.byId("groups", gid);
                if (g == null) {
                    throw new Req.ApiError(404, "群组不存在");
                }
                boolean teachersOnly = r.str("targetQuery", "").contains("teacher");
                List<JsonObject> members = new ArrayList<JsonObject>();
                for (JsonElement m : Data.arr(g, "members")) {
                    JsonObject u = d.byId("users", m.getAsString());
                    if (u != null && Data.matches(u, kw, "attrs.basic.nickName", "account")
                            && (!teachersOnly || "teacher".equals(character(d, g, m.getAsString())))) {
                        members.add(u);
                    }
                }
                List<JsonObject> page = Data.page(members, r.intp("upage", 1), r.intp("upageCount", 40));
                out.add("groupUser", studyGroup(d, g, page));
                for (JsonObject u : page) {
                    usr.add(Data.s(u, "id"), imUser(u));
                }
                out.addProperty("group_total", 1);
                return out;
            }
            List<String> types = ids(r.str("groupTypes", ""));
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject g : d.all("groups")) {
                if (Data.arrHas(Data.arr(g, "members"), me) && Data.matches(g, kw, "name")) {
                    all.add(g);
                }
            }
            boolean withUsers = "1".equals(r.str("ret_group_usr"));
            for (String type : types) {
                List<JsonObject> groups = new ArrayList<JsonObject>();
                for (JsonObject g : all) {
                    if (type.equals(category(g))) {
                        groups.add(g);
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject g : Data.page(groups, r.intp("page", 1), r.intp("pageCount", 20))) {
                    list.add(studyGroup(d, g, withUsers ? members(d, g, usr) : null));
                }
                out.add(type, list);
                out.addProperty(type + "_total", groups.size());
            }
            if ("1".equals(r.str("ret_mix_group"))) {
                JsonArray list = new JsonArray();
                for (JsonObject g : all) {
                    list.add(studyGroup(d, g, withUsers ? members(d, g, usr) : null));
                }
                out.add("mix_group", list);
            }
            if ("1".equals(r.str("ret_friend"))) {
                List<JsonObject> friends = new ArrayList<JsonObject>();
                for (JsonObject f : d.all("friends")) {
                    if (Data.i(f, "status") == 1 && (me.equals(Data.s(f, "from")) || me.equals(Data.s(f, "to")))) {
                        JsonObject u = d.byId("users", me.equals(Data.s(f, "from")) ? Data.s(f, "to") : Data.s(f, "from"));
                        if (u != null && Data.matches(u, kw, "attrs.basic.nickName", "account")) {
                            friends.add(u);
                        }
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject u : Data.page(friends, r.intp("upage", 1), r.intp("upageCount", 20))) {
                    list.add(Data.o("uid", Data.s(u, "id")));
                    usr.add(Data.s(u, "id"), imUser(u));
                }
                out.add("friend", list);
                out.addProperty("friend_total", friends.size());
            }
            if ("1".equals(r.str("ret_teacher"))) {
                List<String> teachers = new ArrayList<String>();
                for (JsonObject e : d.where("enrolments", "uid", me)) {
                    JsonObject c = d.byId("courses", Data.s(e, "cid"));
                    String t = c == null ? null : Data.s(c, "uid");
                    JsonObject u = t == null ? null : d.byId("users", t);
                    if (u != null && !teachers.contains(t) && Data.matches(u, kw, "attrs.basic.nickName", "account")) {
                        teachers.add(t);
                        usr.add(t, imUser(u));
                    }
                }
                out.add("teacherIds", Data.o("x", teachers).get("x"));
                out.addProperty("teacher_total", teachers.size());
            }
            return out;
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
            JsonObject g = d.insert("groups", Data.o("id", d.newId("grp"), "name", r.str("name", "群聊"), "owner", me, "members", members,
                    "gType", "GRP", "allowInvite", r.str("attrs", "").replace(" ", "").contains("\"public\":1") ? 1 : 0));
            return groupView(d, g);
        });
        s.route(new String[]{"imsd", "imhs"}, "usr/api/addGroupUser", r -> {
            JsonObject g = myGroup(d, r);
            if (!r.uid().equals(Data.s(g, "owner")) && Data.i(g, "allowInvite") != 1) {
                throw new Req.ApiError(403, "群主没有开放邀请");
            }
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
            if (r.str("attrs") != null) {
                g.addProperty("allowInvite", r.str("attrs").replace(" ", "").contains("\"public\":1") ? 1 : 0);
            }
            return groupView(d, g);
        });

        // customer service accounts as the app's WaiterNS: service (uid, name, avatar), serverTime
        s.route(new String[]{"imsd", "imhs"}, "pub/api/vlistCustomService", r -> {
            JsonArray service = new JsonArray();
            for (JsonObject u : d.all("users")) {
                if (Data.arrHas(Data.arr(u, "roles"), "CUSTOM_SERVICE")) {
                    service.add(Data.o("uid", Data.s(u, "id"), "name", Data.s(u, "attrs.basic.nickName"), "avatar", Data.s(u, "attrs.basic.avatar")));
                }
            }
            return Data.o("service", service, "serverTime", Data.now());
        });
        // asking a course's teacher: the ask group (gType ASK) of me and the teacher of course
        // cid, made on the first ask; as the app's Teacher: group (_id, name)
        s.route(new String[]{"imsd", "imhs"}, "usr/api/findTeacher", r -> {
            String me = r.uid();
            JsonObject c = d.byId("courses", r.need("cid"));
            if (c == null || Data.s(c, "uid") == null) {
                throw new Req.ApiError(404, "课程不存在");
            }
            String teacher = Data.s(c, "uid");
            if (teacher.equals(me)) {
                throw new Req.ApiError(403, "不能向自己提问");
            }
            JsonObject ask = null;
            for (JsonObject g : d.where("groups", "gType", "ASK")) {
                if (Data.s(c, "id").equals(Data.s(g, "cid")) && Data.arrHas(Data.arr(g, "members"), me)) {
                    ask = g;
                }
            }
            if (ask == null) {
                JsonArray members = new JsonArray();
                members.add(me);
                members.add(teacher);
                ask = d.insert("groups", Data.o("id", d.newId("gask"), "name", Data.s(c, "title"), "owner", me,
                        "members", members, "gType", "ASK", "cid", Data.s(c, "id")));
            }
            return Data.o("group", Data.o("_id", Data.s(ask, "id"), "name", Data.s(ask, "name")));
        });
        // courses of a user as the app's CourseGroup: mode 3 the ones tuid teaches, 4 the ones
        // tuid teaches or learns, 1 the ones both tuid and I belong to
        s.route("course/usr/api/findRelatedCourse", r -> {
            String tuid = r.str("tuid", r.uid());
            int mode = r.intp("mode", 4);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject c : d.all("courses")) {
                String cid = Data.s(c, "id");
                boolean teaches = tuid.equals(Data.s(c, "uid"));
                boolean related = teaches || enrolled(d, tuid, cid);
                boolean keep = mode == 3 ? teaches
                        : mode == 1 ? related && (r.uid().equals(Data.s(c, "uid")) || enrolled(d, r.uid(), cid)) : related;
                if (keep) {
                    JsonArray students = new JsonArray();
                    for (JsonObject e : d.where("enrolments", "cid", cid)) {
                        students.add(Data.s(e, "uid"));
                    }
                    JsonArray teachers = new JsonArray();
                    teachers.add(Data.s(c, "uid"));
                    out.add(Data.o("_id", cid, "title", Data.s(c, "title"), "imgs", Data.arr(c, "imgs"),
                            "count", students.size() + 1, "studentCount", students.size(), "teachers", teachers, "students", students));
                }
            }
            int n = r.intp("pageCount", 20);
            return Data.o("course", Data.toArray(Data.page(out, r.intp("page", 1), n)), "total", out.size());
        });

        // user (or group) infos as URinfo: the ones asked for (tuid/uids), else with m=C my
        // contacts (friends, recent chats, groups); self=1 adds me and my basic info
        s.route("course/usr/api/vlistUinfo", r -> {
            String me = r.uid();
            List<String> ids = ids(r.any("tuid", "uids", "ids"));
            if (ids.isEmpty() && "C".equals(r.str("m"))) {
                for (JsonObject f : d.all("friends")) {
                    if (Data.i(f, "status") == 1 && (me.equals(Data.s(f, "from")) || me.equals(Data.s(f, "to")))) {
                        ids.add(me.equals(Data.s(f, "from")) ? Data.s(f, "to") : Data.s(f, "from"));
                    }
                }
                for (JsonObject rc : d.where("recents", "uid", me)) {
                    ids.add(Data.s(rc, "a"));
                }
                for (JsonObject g : d.all("groups")) {
                    if (Data.arrHas(Data.arr(g, "members"), me)) {
                        ids.add(Data.s(g, "id"));
                    }
                }
            }
            if ("1".equals(r.str("self"))) {
                ids.add(0, me);
            }
            JsonArray infos = new JsonArray();
            List<String> done = new ArrayList<String>();
            for (String id : ids) {
                JsonObject info = rinfo(d, id);
                if (info != null && !done.contains(id)) {
                    done.add(id);
                    infos.add(info);
                }
            }
            JsonObject mine = d.byId("users", me);
            return Data.o("infos", infos, "serverTime", Data.now(),
                    "self", Data.o("basic", Data.o("nickName", Data.s(mine, "attrs.basic.nickName"), "avatar", Data.s(mine, "attrs.basic.avatar"))));
        });
    }

    /** a user or group as the app's Rinfo: id, alias, img, role (300 customer service), ext.cids (its courses) */
    static JsonObject rinfo(Data d, String id) {
        JsonObject g = d.byId("groups", id);
        if (g != null) {
            return Data.o("id", id, "alias", Data.s(g, "name"), "img", "", "role", role(g), "ext", Data.o("cids", new JsonArray()));
        }
        JsonObject u = d.byId("users", id);
        if (u == null) {
            return null;
        }
        JsonArray cids = new JsonArray();
        for (JsonObject e : d.where("enrolments", "uid", id)) {
            cids.add(Data.s(e, "cid"));
        }
        for (JsonObject c : d.where("courses", "uid", id)) {
            cids.add(Data.s(c, "id"));
        }
        int role = Data.arrHas(Data.arr(u, "roles"), "CUSTOM_SERVICE") ? 300 : 0;
        return Data.o("id", id, "alias", Data.s(u, "attrs.basic.nickName"), "img", Data.s(u, "attrs.basic.avatar"), "role", role, "ext", Data.o("cids", cids));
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

    /** whether uid teaches course cid: its author or a teacher of one of its classes */
    static boolean teaches(Data d, String uid, String cid) {
        JsonObject c = d.byId("courses", cid);
        if (c != null && uid.equals(Data.s(c, "uid"))) {
            return true;
        }
        for (JsonObject cl : d.where("classes", "cid", cid)) {
            if (Data.arrHas(Data.arr(cl, "teachers"), uid)) {
                return true;
            }
        }
        return false;
    }

    static boolean enrolled(Data d, String uid, String cid) {
        for (JsonObject e : d.where("enrolments", "uid", uid)) {
            if (cid.equals(Data.s(e, "cid"))) {
                return true;
            }
        }
        return false;
    }

    /** the address book's kind of a group: "chat" (discussion groups made by users), "ask" (asking a course's teacher), "group" (course groups) */
    static String category(JsonObject g) {
        String type = Data.s(g, "gType");
        return "GRP".equals(type) ? "chat" : "ASK".equals(type) ? "ask" : "group";
    }

    /** teacher (the owner of a course group) or student */
    static String character(Data d, JsonObject g, String uid) {
        return uid.equals(Data.s(g, "owner")) && !"chat".equals(category(g)) ? "teacher" : "student";
    }

    /** the app's type of a group: 10 discussion group, 300 ask group, 100 course group */
    static int role(JsonObject g) {
        String c = category(g);
        return "chat".equals(c) ? 10 : "ask".equals(c) ? 300 : 100;
    }

    /** a group as the app's StudyGroup (type: see role) */
    static JsonObject studyGroup(Data d, JsonObject g, List<JsonObject> members) {
        JsonObject v = Data.o("_id", Data.s(g, "id"), "name", Data.s(g, "name"), "img", "",
                "type", role(g), "count", Data.arr(g, "members").size(),
                "oid", Data.s(g, "owner"), "master", Data.s(g, "owner"), "allowInvite", Data.i(g, "allowInvite") == 1);
        if (g.has("cid")) {
            JsonObject c = d.byId("courses", Data.s(g, "cid"));
            v.addProperty("pid", Data.s(g, "cid"));
            v.addProperty("courseName", c == null ? "" : Data.s(c, "title"));
            v.add("attrs", Data.o("basic", Data.o("course_title", c == null ? "" : Data.s(c, "title"))));
        }
        if (members != null) {
            JsonArray us = new JsonArray();
            for (JsonObject u : members) {
                us.add(Data.o("uid", Data.s(u, "id"), "attrs", Data.o("role", Data.o("character", character(d, g, Data.s(u, "id"))))));
            }
            v.add("us", us);
        }
        return v;
    }

    static List<JsonObject> members(Data d, JsonObject g, JsonObject usr) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement m : Data.arr(g, "members")) {
            JsonObject u = d.byId("users", m.getAsString());
            if (u != null) {
                out.add(u);
                usr.add(m.getAsString(), imUser(u));
            }
        }
        return out;
    }

    /** a user as the app's User: id, name, avatar, attrs (basic, extra) */
    static JsonObject imUser(JsonObject u) {
        return Data.o("id", Data.s(u, "id"), "name", Data.s(u, "attrs.basic.nickName"), "avatar", Data.s(u, "attrs.basic.avatar"),
                "attrs", SsoRoutes.view(u, "basic,extra").get("attrs"));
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
        v.addProperty("_id", Data.s(g, "id"));
        v.addProperty("img", "");
        v.addProperty("type", role(g));
        JsonObject usr = new JsonObject();
        for (JsonElement m : Data.arr(g, "members")) {
            usr.add(m.getAsString(), SsoRoutes.brief(d, m.getAsString()));
        }
        v.add("usr", usr);
        return v;
    }
}
