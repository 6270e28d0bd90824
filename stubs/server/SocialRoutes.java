/*
 * Stand-in for the discussion, extra, count and learning record servers "dms", "extra", "count", "ars".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the discussion server (key "dms": learning circle posts, replies, likes), the
 * extra server (key "extra": reports and complaints), the warning and count server (key "count")
 * and the learning record server (key "ars": learning data). Posts, replies and likes are one
 * collection "discusses" told apart by type: 10 post, 20 reply, 30 like.
 */
public class SocialRoutes {

    static void register(final StubServer s) {
        final Data d = s.data;

        s.route("dms/usr/api/createDiscuss", r -> {
            JsonObject u = r.user();
            JsonObject body = r.body().deepCopy();
            String type = Data.s(body, "type") == null ? "10" : Data.s(body, "type");
            body.addProperty("type", type);
            body.addProperty("ownerId", Data.s(u, "id"));
            body.addProperty("createTime", Data.now());
            body.addProperty("lastModifyTime", Data.now());
            // ids as the app tells them apart: D a post, R a reply, L a like
            String id = d.newId(type.equals("10") ? "D" : type.equals("20") ? "R" : "L");
            body.addProperty("id", id);
            body.addProperty("_id", id);
            if (!type.equals("10")) {
                JsonObject parent = d.byId("discusses", Data.s(body, "pid"));
                if (parent == null) {
                    throw new Req.ApiError(404, "帖子不存在");
                }
                if (type.equals("30")) {
                    for (JsonObject l : likesOf(d, Data.s(parent, "id"))) {
                        if (Data.s(u, "id").equals(Data.s(l, "ownerId"))) {
                            throw new Req.ApiError(3007, "已经点过赞");
                        }
                    }
                }
                body.addProperty("pOwnerId", Data.s(parent, "ownerId"));
                parent.addProperty("lastModifyTime", Data.now());
            }
            d.insert("discusses", body);
            if (type.equals("10")) {
                List<JsonObject> one = new ArrayList<JsonObject>();
                one.add(body);
                JsonObject out = page(d, one, Data.s(u, "id"));
                out.addProperty("_id", id);
                return out;
            }
            if (type.equals("20")) {
                // a reply answers as CardBean with the post it ends at and the new reply as its
                // only reply (data.discuss[0].replys[0])
                JsonObject root = d.byId("discusses", Data.s(body, "pid"));
                while (root != null && !"10".equals(Data.s(root, "type")) && Data.s(root, "pid") != null) {
                    root = d.byId("discusses", Data.s(root, "pid"));
                }
                List<JsonObject> one = new ArrayList<JsonObject>();
                one.add(root == null ? body : root);
                one.add(body);
                JsonObject out = page(d, one.subList(0, 1), Data.s(u, "id"));
                out.getAsJsonArray("discuss").get(0).getAsJsonObject().add("replys", Data.toArray(one.subList(1, 2)));
                out.add("usr", users(d, one));
                out.addProperty("_id", id);
                return out;
            }
            return Data.o("_id", id, "serverTime", Data.now());
        });

        // type 10 deletes a post (discussId), 20 a reply, 30 takes back a like (parentId)
        s.route("dms/usr/api/delDiscuss", r -> {
            String uid = r.uid();
            String type = r.str("type", "10");
            if (type.equals("30")) {
                String pid = r.any("parentId", "discussId");
                for (JsonObject l : likesOf(d, pid)) {
                    if (uid.equals(Data.s(l, "ownerId"))) {
                        d.remove("discusses", l);
                    }
                }
                return null;
            }
            JsonObject x = d.byId("discusses", r.need("discussId"));
            if (x == null) {
                throw new Req.ApiError(3004, "帖子不存在");
            }
            if (!uid.equals(Data.s(x, "ownerId"))) {
                throw new Req.ApiError(3013, "只能删除自己的内容");
            }
            for (JsonObject c : d.where("discusses", "pid", Data.s(x, "id"))) {
                d.remove("discusses", c);
            }
            d.remove("discusses", x);
            return null;
        });

        // lists of posts: by owner (personDiscuss), by scope (searchV, scopeIds), by keyword
        StubServer.Route list = r -> {
            JsonObject me = r.userOrNull();
            String owner = r.any("uid", "ownerId");
            if (r.path.endsWith("personDiscuss") && owner == null) {
                owner = me == null ? "" : Data.s(me, "id");
            }
            String scope = r.any("scopeIds", "courseId", "cid", "scopeId");
            // a course's circle names its course in owners (body), my posts in it in owner (query)
            JsonElement owners = r.body().has("owners") ? r.body().get("owners")
                    : r.str("owner") == null ? null : new JsonParser().parse(r.str("owner"));
            if (scope == null && owners != null && owners.isJsonArray()) {
                List<String> ids = new ArrayList<String>();
                for (JsonElement o : owners.getAsJsonArray()) {
                    ids.add(Data.s(o.getAsJsonObject(), o.getAsJsonObject().has("OwnerId") ? "OwnerId" : "ownerId"));
                }
                scope = String.join(",", ids);
            }
            String kw = r.any("key", "keyword", "content");
            if (r.path.endsWith("suggestPage")) {
                kw = null;
            }
            List<JsonObject> posts = new ArrayList<JsonObject>();
            for (JsonObject p : d.where("discusses", "type", "10")) {
                if (owner != null && !owner.isEmpty() && !owner.equals(Data.s(p, "ownerId"))) {
                    continue;
                }
                if (scope != null && !scope.isEmpty() && !inScope(p, scope)) {
                    continue;
                }
                if (!Data.matches(p, kw, "content")) {
                    continue;
                }
                posts.add(p);
            }
            posts = Data.sort(posts, "createTime", true);
            return page(d, Data.page(posts, r.page(), r.pageSize(10)), me == null ? null : Data.s(me, "id"));
        };
        for (String p : new String[]{"pub/api/personDiscuss", "pub/api/searchV", "pub/api/searchDiscuss",
                "pub/api/suggestPage"}) {
            s.route("dms/" + p, list);
        }

        s.route("dms/pub/api/getCDetail", r -> {
            JsonObject me = r.userOrNull();
            JsonObject p = d.byId("discusses", r.need("discussId"));
            if (p == null) {
                throw new Req.ApiError(3004, "帖子不存在");
            }
            List<JsonObject> one = new ArrayList<JsonObject>();
            one.add(p);
            // as DiscussDetaillBean reads it: data.discuss is the one post {root, replys}
            JsonObject out = page(d, one, me == null ? null : Data.s(me, "id"));
            out.add("discuss", out.getAsJsonArray("discuss").get(0));
            return out;
        });

        // my replies, and replies and likes to my posts
        s.route("dms/pub/api/personReply", r -> {
            JsonObject me = r.userOrNull();
            String uid = r.str("uid", me == null ? "" : Data.s(me, "id"));
            List<JsonObject> out = Data.sort(replies(d, uid, true), "createTime", true);
            return invitationPage(d, Data.page(out, r.page(), r.pageSize(10)));
        });
        s.route("dms/usr/api/personMsg", r -> {
            String uid = r.uid();
            r.user().addProperty("discussReadAt", Data.now());
            List<JsonObject> out = Data.sort(replies(d, uid, false), "createTime", true);
            return invitationPage(d, Data.page(out, r.page(), r.pageSize(10)));
        });
        s.route("dms/usr/api/getFocus", r -> {
            JsonObject me = r.user();
            List<JsonObject> posts = new ArrayList<JsonObject>();
            JsonArray favs = Data.arr(me, "favorites");
            for (JsonObject p : d.where("discusses", "type", "10")) {
                if (Data.arrHas(favs, Data.s(p, "ownerId"))) {
                    posts.add(p);
                }
            }
            posts = Data.sort(posts, "createTime", true);
            return page(d, Data.page(posts, r.page(), r.pageSize(10)), Data.s(me, "id"));
        });

        // ------------------------------------------------------------ reports, complaints
        s.route("extra/usr/api/reportInfo", r -> {
            JsonObject u = r.user();
            String text = r.str("text", "");
            // a complaint may carry its words in ext.other alone
            String other = Data.s(ext(r.str("ext")), "other");
            if (text.trim().isEmpty() && (other == null || other.trim().isEmpty())) {
                throw new Req.ApiError(1, "内容不能为空");
            }
            // one report per user and target: a second one is answered 1001 (already reported)
            for (JsonObject x : d.where("reports", "uid", Data.s(u, "id"))) {
                if (r.str("type", "report").equals(Data.s(x, "type")) && String.valueOf(r.str("tid")).equals(Data.s(x, "tid"))) {
                    throw new Req.ApiError(1001, "已经举报过了");
                }
            }
            return d.insert("reports", Data.o("uid", Data.s(u, "id"), "type", r.str("type", "report"),
                    "tid", r.str("tid"), "ext", r.str("ext"), "text", text, "status", 0));
        });
        s.route("extra/usr/api/listInfo", r -> {
            String uid = r.uid();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject x : d.where("reports", "uid", uid)) {
                if (r.str("type") == null || r.str("type").equals(Data.s(x, "type"))) {
                    mine.add(x);
                }
            }
            mine = Data.sort(mine, "time", "-1".equals(r.str("sort", "-1")));
            // as the complaint lists read it: data (ext as an object, ctime) and info with the
            // courses (ext.cid) and the users (tid) named
            JsonArray rows = new JsonArray();
            JsonObject course = new JsonObject();
            JsonObject user = new JsonObject();
            for (JsonObject x : Data.page(mine, r.page(), r.pageSize(20))) {
                JsonObject row = x.deepCopy();
                JsonObject ext = ext(Data.s(x, "ext"));
                row.add("ext", ext);
                row.addProperty("ctime", (long) Data.d(x, "time"));
                rows.add(row);
                JsonObject c = d.byId("courses", Data.s(ext, "cid"));
                if (c != null) {
                    course.add(Data.s(c, "id"), Data.o("_id", Data.s(c, "id"), "id", Data.s(c, "id"),
                            "uid", Data.s(c, "uid"), "title", Data.s(c, "title")));
                }
                JsonObject t = d.byId("users", Data.s(x, "tid"));
                if (t != null) {
                    user.add(Data.s(t, "id"), SsoRoutes.view(t, "basic"));
                }
            }
            return Data.o("data", rows, "info", Data.o("course", course, "user", user), "total", mine.size());
        });
        // the person centre: unread replies and likes on my posts since I last read my messages
        s.route("extra/usr/api/loadPersonage", r -> {
            JsonObject u = r.user();
            double readAt = Data.d(u, "discussReadAt");
            int unread = 0;
            for (JsonObject x : replies(d, Data.s(u, "id"), false)) {
                if (Data.d(x, "createTime") > readAt) {
                    unread++;
                }
            }
            return Data.o("discuss", Data.o("unread", unread), "usr", SsoRoutes.view(u, SsoRoutes.ALL_PARTS));
        });

        // ------------------------------------------------------------ learning data
        s.route("ars/pub/api/record", r -> {
            JsonObject u = r.userOrNull();
            JsonElement body = r.json != null ? r.json.deepCopy() : StubServer.GSON.toJsonTree(r.params);
            return d.insert("records", Data.o("uid", u == null ? null : Data.s(u, "id"), "data", body));
        });

        // ------------------------------------------------------------ warnings (teachers)
        // warnings (data "warnings": id, uid the student, cid, status 10 new, 20 handled by tid,
        // 30 done, level, extent, createTime) of the courses the user teaches
        StubServer.Route warnings = r -> {
            String uid = r.uid();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject w : d.all("warnings")) {
                JsonObject c = d.byId("courses", Data.s(w, "cid"));
                if (c != null && SituationRoutes.role(d, c, uid) != null) {
                    mine.add(w);
                }
            }
            List<JsonObject> out = new ArrayList<JsonObject>();
            String statuses = r.str("status", "");
            for (JsonObject w : mine) {
                if (!statuses.isEmpty() && !Arrays.asList(statuses.split(",")).contains(Data.s(w, "status"))) {
                    continue;
                }
                if (r.str("tid") != null && !r.str("tid").isEmpty() && !r.str("tid").equals(Data.s(w, "tid"))) {
                    continue;
                }
                if (r.str("extent") != null && !r.str("extent").isEmpty() && !Data.arrHas(Data.arr(w, "extent"), r.str("extent"))) {
                    continue;
                }
                JsonObject student = d.byId("users", Data.s(w, "uid"));
                JsonObject c = d.byId("courses", Data.s(w, "cid"));
                String key = r.str("key");
                if (key == null || key.isEmpty() || Data.matches(student, key, "account", "attrs.basic.nickName")
                        || Data.matches(c, key, "title")) {
                    out.add(w);
                }
            }
            out = Data.sort(out, "createTime", true);
            JsonArray rows = new JsonArray();
            JsonObject crs = new JsonObject();
            List<JsonObject> people = new ArrayList<JsonObject>();
            for (JsonObject w : Data.page(out, r.page(), r.pageSize(20))) {
                rows.add(warningView(w));
                people.add(w);
                if (Data.s(w, "tid") != null && !Data.s(w, "tid").isEmpty()) {
                    people.add(Data.o("uid", Data.s(w, "tid")));
                }
            }
            int unhand = 0;
            int handing = 0;
            int handed = 0;
            JsonObject latest = null;
            for (JsonObject w : Data.sort(mine, "createTime", true)) {
                JsonObject c = d.byId("courses", Data.s(w, "cid"));
                crs.add(Data.s(c, "id"), Data.o("_id", Data.s(c, "id"), "uid", Data.s(c, "uid"), "title", Data.s(c, "title"),
                        "imgs", Data.arr(c, "imgs").deepCopy(), "joined", d.where("enrolments", "cid", Data.s(c, "id")).size(),
                        "recent", recentClass(d, Data.s(c, "id"))));
                int st = Data.i(w, "status");
                unhand += st == 10 ? 1 : 0;
                handing += st == 20 ? 1 : 0;
                handed += st == 30 ? 1 : 0;
                if (st == 10 && latest == null) {
                    latest = w;
                    people.add(w);
                }
            }
            JsonObject unhandInfo = Data.o("num", unhand);
            if (latest != null) {
                unhandInfo.add("warning", warningView(latest));
            }
            return Data.o("list", rows, "total", out.size(), "usr", users(d, people), "crs", crs,
                    "count", Data.o("unhand", unhand, "handing", handing, "handed", handed), "unhand", unhandInfo);
        };
        s.route("count/usr/api/listWarning", warnings);
        s.route("count/usr/api/searchWarning", warnings);
        s.route("count/usr/api/warningUnhand", r -> {
            String uid = r.uid();
            int n = 0;
            for (JsonObject w : d.all("warnings")) {
                JsonObject c = d.byId("courses", Data.s(w, "cid"));
                if (c != null && SituationRoutes.role(d, c, uid) != null && Data.i(w, "status") == 10) {
                    n++;
                }
            }
            return Data.o("count", n);
        });
        // {obtain:1, wid}: claim (a warning handled by another teacher answers 202 with that
        // teacher); {wid, level}: mark it (level 30 ignores it: done)
        StubServer.Route updateWarning = r -> {
            String uid = r.uid();
            JsonObject given = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
            String wid = Data.s(given, "wid") != null ? Data.s(given, "wid") : r.any("wid", "id");
            JsonObject w = d.byId("warnings", wid);
            JsonObject c = w == null ? null : d.byId("courses", Data.s(w, "cid"));
            if (w == null || c == null || SituationRoutes.role(d, c, uid) == null) {
                throw new Req.ApiError(404, "预警不存在");
            }
            String tid = Data.s(w, "tid");
            if (tid != null && !tid.isEmpty() && !tid.equals(uid)) {
                JsonObject other = d.byId("users", tid);
                return new StubServer.Whole(Data.o("code", 202, "msg", "预警已被其他老师处理",
                        "data", Data.o("usr", Data.o(tid, SsoRoutes.view(other, "basic")), "warning", warningView(w))));
            }
            if (given.has("obtain") || "1".equals(r.str("obtain"))) {
                w.addProperty("tid", uid);
                w.addProperty("obtainTime", Data.now());
                w.addProperty("status", 20);
            } else {
                int level = given.has("level") ? Data.i(given, "level") : r.intp("level", 0);
                if (level == 0) {
                    throw new Req.ApiError(1, "请选择标记");
                }
                w.addProperty("tid", uid);
                w.addProperty("level", level);
                w.addProperty("status", level == 30 ? 30 : 20);
            }
            return Data.o("warning", warningView(w));
        };
        s.route("count/usr/api/updateWarning", updateWarning);
        s.route("count/usr/api/markWarning", updateWarning);
    }

    /** a warning as the app reads it (AlertListBean.AlterBean) */
    /** a report's ext (a JSON object as text) as an object; empty when there is none */
    static JsonObject ext(String text) {
        try {
            JsonElement e = text == null ? null : new JsonParser().parse(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException notJson) {
            return new JsonObject();
        }
    }

    static JsonObject warningView(JsonObject w) {
        JsonObject v = w.deepCopy();
        v.addProperty("_id", Data.s(w, "id"));
        if (!v.has("tid")) {
            v.addProperty("tid", "");
        }
        return v;
    }

    /** the gid of the course's newest class, "" without one */
    static String recentClass(Data d, String cid) {
        List<JsonObject> classes = Data.sort(d.where("classes", "cid", cid), "time", true);
        return classes.isEmpty() ? "" : Data.s(classes.get(0), "gid");
    }

    static boolean inScope(JsonObject p, String scope) {
        for (String sc : ImRoutes.ids(scope)) {
            for (JsonElement e : Data.arr(p, "scopes")) {
                if (e.isJsonObject() && sc.equals(Data.s(e.getAsJsonObject(), "ownerId"))) {
                    return true;
                }
            }
            if (Data.arrHas(Data.arr(p, "scopeIds"), sc)) {
                return true;
            }
        }
        return false;
    }

    static List<JsonObject> likesOf(Data d, String pid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject x : d.where("discusses", "pid", pid)) {
            if ("30".equals(Data.s(x, "type"))) {
                out.add(x);
            }
        }
        return out;
    }

    /** replies by uid (mine) or replies and likes on uid's posts */
    static List<JsonObject> replies(Data d, String uid, boolean mine) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject x : d.all("discusses")) {
            if ("10".equals(Data.s(x, "type"))) {
                continue;
            }
            if (mine ? uid.equals(Data.s(x, "ownerId")) && "20".equals(Data.s(x, "type"))
                    : uid.equals(Data.s(x, "pOwnerId")) && !uid.equals(Data.s(x, "ownerId"))) {
                out.add(x);
            }
        }
        return out;
    }

    /**
     * replies and likes as DiscussInvitationReplyBean reads them: {discuss:[{rootId, details}],
     * usr, parent: root post id -> {status}, serverTime}; rootId is the post a reply chain ends at
     */
    static JsonObject invitationPage(Data d, List<JsonObject> items) {
        JsonArray discuss = new JsonArray();
        JsonObject parent = new JsonObject();
        for (JsonObject x : items) {
            String rootId = Data.s(x, "pid");
            JsonObject root = d.byId("discusses", rootId);
            while (root != null && !"10".equals(Data.s(root, "type")) && Data.s(root, "pid") != null) {
                rootId = Data.s(root, "pid");
                root = d.byId("discusses", rootId);
            }
            JsonObject details = x.deepCopy();
            details.addProperty("_id", Data.s(x, "id"));
            if (!details.has("content")) {
                details.addProperty("content", "");
            }
            discuss.add(Data.o("rootId", rootId, "details", details));
            parent.add(rootId, Data.o("status", root == null ? "DELETED" : "NORMAL"));
        }
        return Data.o("discuss", discuss, "usr", users(d, items), "parent", parent, "serverTime", Data.now());
    }

    /** posts as CardBean reads them: {discuss:[{root, replys, scopes}], usr, serverTime} */
    static JsonObject page(Data d, List<JsonObject> posts, String me) {
        JsonArray discuss = new JsonArray();
        List<JsonObject> people = new ArrayList<JsonObject>();
        for (JsonObject p : posts) {
            JsonObject root = p.deepCopy();
            root.addProperty("_id", Data.s(p, "id"));
            List<JsonObject> likes = likesOf(d, Data.s(p, "id"));
            JsonArray likeUsr = new JsonArray();
            boolean liked = false;
            for (JsonObject l : likes) {
                likeUsr.add(Data.s(l, "ownerId"));
                liked |= Data.s(l, "ownerId").equals(me);
                people.add(l);
            }
            List<JsonObject> reps = new ArrayList<JsonObject>();
            for (JsonObject x : d.where("discusses", "pid", Data.s(p, "id"))) {
                if ("20".equals(Data.s(x, "type"))) {
                    JsonObject rv = x.deepCopy();
                    rv.addProperty("_id", Data.s(x, "id"));
                    reps.add(rv);
                }
            }
            reps = Data.sort(reps, "createTime", false);
            root.add("likeUsr", likeUsr);
            root.addProperty("isLiked", liked);
            root.add("count", Data.o("likeCount", likes.size(), "commentCount", reps.size()));
            JsonArray scopes = new JsonArray();
            for (JsonElement e : Data.arr(p, "scopes")) {
                if (e.isJsonObject() && Data.s(e.getAsJsonObject(), "ownerId") != null) {
                    scopes.add(Data.s(e.getAsJsonObject(), "ownerId"));
                }
            }
            discuss.add(Data.o("root", root, "replys", Data.toArray(reps), "scopes", scopes));
            people.add(p);
            people.addAll(reps);
        }
        return Data.o("discuss", discuss, "usr", users(d, people), "serverTime", Data.now());
    }

    static JsonObject users(Data d, List<JsonObject> items) {
        JsonObject m = new JsonObject();
        for (JsonObject x : items) {
            for (String f : new String[]{"ownerId", "pOwnerId", "uid", "sid"}) {
                String uid = Data.s(x, f);
                JsonObject u = uid == null ? null : d.byId("users", uid);
                if (u != null) {
                    m.add(uid, SsoRoutes.view(u, "basic"));
                }
            }
        }
        return m;
    }
}
