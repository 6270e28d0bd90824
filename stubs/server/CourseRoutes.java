/*
 * Stand-in for the page and course servers "pes2", "pes", "course", "ars", "appraise" (part of the server stand-in).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the page and course servers (keys "pes2", "pes", "course", "ars", "appraise"): the
 * home page (carousel, categories, course sections), the category tree, course search by
 * category, tags and keyword, hot words and search history, course details, free enrolment and
 * quitting, my courses, course Q&A and appraisals. Everything is computed from the courses,
 * categories, enrolments, qas and appraises of the data.
 */
public class CourseRoutes {

    static void register(final StubServer s) {
        final Data d = s.data;

        // ------------------------------------------------------------ pages
        s.route(new String[]{"pes2", "pes"}, "pub/api/loadPage", r -> {
            String keys = r.str("keys", "p_course,p_carousel,p_classifi");
            JsonObject items = new JsonObject();
            for (String k : keys.split(",")) {
                k = k.trim();
                if (k.equals("p_carousel")) {
                    items.add(k, Data.o("key", k, "data", Data.o("items", carousel(d))));
                } else if (k.equals("p_classifi")) {
                    items.add(k, Data.o("key", k, "data", Data.o("root", Data.o("name", "root", "childs", categoryTree(d)))));
                } else if (k.equals("p_course")) {
                    items.add(k, Data.o("key", k, "data", Data.o("courses", homeSections(d))));
                } else if (d.section("pages").has(k)) {
                    // other blocks (p_booter: start adverts, p_resume: resume conditions) as the data gives them
                    items.add(k, Data.o("key", k, "data", d.section("pages").get(k).deepCopy()));
                }
            }
            // format=1 gives data.items, the plain form data.page.items
            if ("1".equals(r.str("format"))) {
                return Data.o("items", items);
            }
            return Data.o("page", Data.o("items", items));
        });

        // search by category (name), sub tags (ext: {"tab":"tag"}), keyword (key) and sort
        s.route(new String[]{"pes2", "pes"}, "pub/api/searchTags", r -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            List<String> tags = new ArrayList<String>();
            String name = r.str("name");
            if (name != null && !name.isEmpty() && !name.equals("全部")) {
                tags.add(name);
            }
            String ext = r.str("ext");
            if (ext != null && ext.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(ext).getAsJsonObject().entrySet()) {
                    String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null;
                    if (v != null && !v.isEmpty() && !v.equals("全部")) {
                        tags.add(v);
                    }
                }
            }
            for (JsonObject c : d.all("courses")) {
                if (!Data.matches(c, r.str("key"), "title", "summary")) {
                    continue;
                }
                boolean all = true;
                for (String t : tags) {
                    all &= hasTag(c, t);
                }
                if (all) {
                    found.add(c);
                }
            }
            found = sortCourses(found, r.str("sort"));
            List<JsonObject> page = Data.page(found, r.page(), r.pageSize(30));
            JsonArray list = new JsonArray();
            for (JsonObject c : page) {
                list.add(courseView(d, c));
            }
            return Data.o("course", list, "count", found.size(), "activity", activityMap(d, page),
                    "usr", userMap(d, page));
        });

        // suggestions while typing
        s.route(new String[]{"pes2", "pes"}, "pub/api/intelSearch", r -> {
            String key = r.str("key", "");
            JsonArray list = new JsonArray();
            for (JsonObject c : d.all("courses")) {
                if (!key.isEmpty() && Data.matches(c, key, "title")) {
                    list.add(courseView(d, c));
                }
            }
            return Data.o("courses", list);
        });

        // the most searched words
        s.route("ars/pub/api/hotSearch", r -> {
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (JsonObject h : d.all("searches")) {
                String w = Data.s(h, "keyword");
                if (w != null) {
                    counts.put(w, counts.containsKey(w) ? counts.get(w) + 1 : 1);
                }
            }
            List<JsonObject> words = new ArrayList<JsonObject>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                words.add(Data.o("id", e.getKey(), "count", e.getValue()));
            }
            words = Data.sort(words, "count", true);
            return Data.o("result", Data.toArray(Data.page(words, 1, r.pageSize(5))));
        });

        // search history of a user (token) or a device (mark)
        s.route("ars/pub/api/listSearch", r -> {
            String who = who(r);
            List<JsonObject> mine = Data.sort(d.where("searches", "who", who), "time", true);
            return Data.o("result", Data.toArray(Data.page(mine, r.page(), r.pageSize(10))),
                    "list", Data.toArray(Data.page(mine, r.page(), r.pageSize(10))), "total", mine.size());
        });
        s.route("ars/pub/api/addSearch", r -> {
            String kw = r.any("keyWord", "keyword", "key", "name");
            if (kw == null) {
                throw new Req.ApiError(1, "缺少参数 keyWord");
            }
            return d.insert("searches", Data.o("keyword", kw, "keyWord", kw, "who", who(r)));
        });
        s.route("ars/pub/api/delSearch", r -> {
            String who = who(r);
            String id = r.str("id");
            for (JsonObject h : d.where("searches", "who", who)) {
                if (id == null || id.isEmpty() || id.equals(Data.s(h, "id"))) {
                    d.remove("searches", h);
                }
            }
            return null;
        });

        // ------------------------------------------------------------ course
        s.route("course/pub/api/loadCourse", r -> {
            JsonObject c = course(d, r.any("cid", "id"));
            JsonObject me = r.userOrNull();
            JsonObject out = new JsonObject();
            out.add("crs", courseView(d, c));
            out.add("activity", Data.arr(c, "activities").deepCopy());
            out.addProperty("joinMode", joinMode(d, c, me));
            out.addProperty("serverTime", Data.now());
            // the parts the course shows (NewlyCourseDetailBean.Visiable), from its data
            out.add("visiable", Data.o("text", Data.arr(c, "chapters").size() > 0, "live", false,
                    "paper", !d.where("papers", "cid", Data.s(c, "id")).isEmpty(), "service", false,
                    "summary", Data.s(c, "summary") != null));
            List<JsonObject> one = new ArrayList<JsonObject>();
            one.add(c);
            out.add("usr", userMap(d, one));
            out.add("ext", Data.o("viableMoney", me == null ? 0 : OrderRoutes.wallet(d, Data.s(me, "id")).get("balance"),
                    "point", countPoints(c.has("points") ? c.getAsJsonArray("points") : new JsonArray())));
            if (c.has("form")) {
                out.add("form", c.get("form").deepCopy());
            }
            if (c.has("validates")) {
                out.add("validates", c.get("validates").deepCopy());
            }
            JsonObject items = new JsonObject();
            items.add("appraise", Data.o("list", appraiseList(d, Data.s(c, "id"), null, r)));
            // the directory as NewlyCourseDetailBean reads it: idx.items, chapters (T1) each followed by its sections (T2)
            JsonArray dir = new JsonArray();
            for (JsonElement ch : Data.arr(c, "chapters")) {
                dir.add(Data.o("t", "T1", "i", Data.s(ch.getAsJsonObject(), "id"), "c", Data.o("title", Data.s(ch.getAsJsonObject(), "title"))));
                for (JsonElement it : Data.arr(ch.getAsJsonObject(), "items")) {
                    dir.add(Data.o("t", "T2", "i", Data.s(it.getAsJsonObject(), "id"), "c", Data.o("title", Data.s(it.getAsJsonObject(), "title"))));
                }
            }
            items.add("text", Data.o("idx", Data.o("items", dir)));
            out.add("items", items);
            return out;
        });

        // the directory of a course's content (aid: the course's "aid", or its id)
        s.route("course/art/api/load", r -> {
            String aid = r.need("aid");
            JsonObject c = d.find("courses", "aid", aid);
            if (c == null) {
                c = course(d, aid);
            }
            // flat list as CourseDirectoryData reads it: a chapter (t "T1") followed by its items (t "T2")
            JsonArray items = new JsonArray();
            for (JsonElement ch : Data.arr(c, "chapters")) {
                JsonObject chapter = ch.getAsJsonObject();
                items.add(Data.o("t", "T1", "i", Data.s(chapter, "id"), "c", Data.o("title", Data.s(chapter, "title"))));
                for (JsonElement it : Data.arr(chapter, "items")) {
                    JsonObject item = it.getAsJsonObject();
                    items.add(Data.o("t", "T2", "i", Data.s(item, "id"), "c", Data.o("title", Data.s(item, "title"),
                            "type", Data.s(item, "type"), "fid", Data.s(item, "fid"))));
                }
            }
            return Data.o("items", items, "cid", Data.s(c, "id"));
        });

        // the directory of a course as its old detail page reads it (courseId): each chapter with
        // its sections (childItems), hasPurchased for those who study or teach it
        s.route("rcp/get-section", r -> {
            JsonObject c = course(d, r.need("courseId"));
            boolean mine = joinMode(d, c, r.userOrNull()) >= 10;
            JsonArray items = new JsonArray();
            for (JsonElement ch : Data.arr(c, "chapters")) {
                JsonArray childs = new JsonArray();
                for (JsonElement it : Data.arr(ch.getAsJsonObject(), "items")) {
                    childs.add(Data.o("id", Data.s(it.getAsJsonObject(), "id"), "title", Data.s(it.getAsJsonObject(), "title"),
                            "hasPurchased", mine));
                }
                items.add(Data.o("id", Data.s(ch.getAsJsonObject(), "id"), "title", Data.s(ch.getAsJsonObject(), "title"),
                        "hasPurchased", mine, "childItems", childs));
            }
            return Data.o("items", items);
        });

        // the knowledge map of a course's content (aid as for the directory): its points, each
        // with the points under it (the course's "points")
        s.route("course/pub/api/listKlPoints", r -> {
            String aid = r.need("aid");
            JsonObject c = d.find("courses", "aid", aid);
            if (c == null) {
                c = course(d, aid);
            }
            return Data.o("arts", Data.arr(c, "points").deepCopy());
        });

        // a live stream of a course by its id, with the address it plays from (url: under the
        // stand-in's own address, where nothing is streamed)
        s.route("course/pub/api/loadLive", r -> {
            JsonObject live = d.byId("lives", r.need("id"));
            if (live == null) {
                throw new Req.ApiError(404, "直播不存在");
            }
            JsonObject out = live.deepCopy();
            out.addProperty("url", s.address("course") + "/live/" + Data.s(live, "id"));
            return out;
        });

        // the newest app version (data section "apk": version, versionCode, targetVersionCode, url)
        s.route("rcp/ApkVer", r -> d.section("apk").deepCopy());

        s.route("course/pub/api/incReadCount", r -> {
            String id = r.need("id");
            JsonObject target = d.byId("qas", id);
            if (target != null) {
                JsonObject q = Data.obj(Data.obj(target, "attrs"), "question");
                q.addProperty("readcount", Data.i(q, "readcount") + 1);
                return null;
            }
            target = course(d, id);
            target.addProperty("readCount", Data.i(target, "readCount") + 1);
            return null;
        });

        // free enrolment (a paid activity needs an order)
        s.route("course/usr/api/joinCourse", r -> {
            JsonObject u = r.user();
            JsonObject c = course(d, r.need("cid"));
            JsonObject act = activity(c, r.str("actid"));
            if (act != null && Data.d(act, "price") > 0) {
                throw new Req.ApiError(10, "该活动需要购买");
            }
            if (Data.i(c, "attrs.open.pauseJoin") == 1) {
                throw new Req.ApiError(11, "课程已暂停报名");
            }
            enrol(d, Data.s(u, "id"), c, act == null ? null : Data.s(act, "_id"), false);
            return Data.o("joinMode", 10);
        });

        s.route("course/usr/api/quitCourse", r -> {
            JsonObject e = enrolment(d, r.uid(), r.need("cid"));
            if (e == null) {
                throw new Req.ApiError(12, "未加入该课程");
            }
            d.remove("enrolments", e);
            return null;
        });

        // application form of a course that checks its students (joinMode 9)
        s.route("course/usr/api/upsertForm", r -> {
            JsonObject u = r.user();
            String cid = r.any("cid", "id");
            if (cid == null) {
                cid = Data.s(r.body(), "cid");
            }
            JsonObject c = course(d, cid);
            JsonObject form = d.insert("forms", Data.o("uid", Data.s(u, "id"), "cid", Data.s(c, "id"),
                    "values", r.json == null ? Data.o() : r.json.deepCopy(), "status", "WAITING"));
            // the course's owner is told of it (notice 116, opened as the application to review)
            s.socket.notice(Data.s(c, "uid"), 116, courseMsg(c, null, Data.s(u, "id"), "WAITING", form).toString());
            return form;
        });
        // the applications (forms) to a course, newest first, of the users in tuids when given,
        // each with what was filled in (msg.basic) and a refusal's reason (attrs.ext.reason);
        // crs the course's figures
        s.route("course/usr/api/listCourseForm", r -> {
            JsonObject c = course(d, r.need("cid"));
            String tuids = r.str("tuids", "");
            List<JsonObject> forms = new ArrayList<JsonObject>();
            for (JsonObject f : Data.sort(d.where("forms", "cid", Data.s(c, "id")), "time", true)) {
                if (tuids.isEmpty() || java.util.Arrays.asList(tuids.split(",")).contains(Data.s(f, "uid"))) {
                    JsonObject out = f.deepCopy();
                    out.add("msg", formMsg(f));
                    out.add("attrs", Data.o("ext", Data.o("reason", Data.s(f, "reason"))));
                    forms.add(out);
                }
            }
            JsonObject crs = courseMsg(c, null, Data.s(c, "uid"), null, null);
            return Data.o("forms", Data.toArray(forms), "crs", crs, "total", forms.size());
        });
        // the course's owner decides on the waiting application of tuid: pass 1 enrols the
        // applicant, 0 refuses it (with reason); the applicant is told (notice 116)
        s.route("course/usr/api/verifyForm", r -> {
            JsonObject c = course(d, r.need("cid"));
            if (!r.uid().equals(Data.s(c, "uid"))) {
                throw new Req.ApiError(403, "只有课程的创建者可以审核");
            }
            JsonObject form = null;
            for (JsonObject f : d.where("forms", "uid", r.need("tuid"))) {
                if (Data.s(c, "id").equals(Data.s(f, "cid")) && "WAITING".equals(Data.s(f, "status"))) {
                    form = f;
                }
            }
            if (form == null) {
                throw new Req.ApiError(404, "没有待审核的申请");
            }
            boolean pass = "1".equals(r.str("pass"));
            form.addProperty("status", pass ? "AGREED" : "REFUSED");
            if (pass) {
                enrol(d, Data.s(form, "uid"), c, null, false);
            } else if (r.str("reason") != null) {
                form.addProperty("reason", r.str("reason"));
            }
            JsonObject told = courseMsg(c, null, Data.s(form, "uid"), Data.s(form, "status"), form);
            told.addProperty("reason", Data.s(form, "reason"));
            s.socket.notice(Data.s(form, "uid"), 116, told.toString());
            return Data.o("status", Data.s(form, "status"));
        });

        // ------------------------------------------------------------ team invitations (notice 114)
        // records "invites": cid, uid who invites, tuid who is invited, role (assistant: the
        // course's assistant; classTeacher / classAssistant: {gids} of its classes), remark,
        // status INVATE until answered, then AGREED or REFUSED (refuseRemark, opuid)
        s.route("course/usr/api/listInvateRecord", r -> {
            JsonObject inv = invite(d, r.need("rid"), r.str("cid"));
            JsonObject c = course(d, Data.s(inv, "cid"));
            JsonObject role = inv.has("role") ? inv.getAsJsonObject("role") : new JsonObject();
            List<String> gids = new ArrayList<String>();
            for (String k : new String[]{"classTeacher", "classAssistant"}) {
                if (role.has(k)) {
                    for (JsonElement g : Data.arr(role.getAsJsonObject(k), "gids")) {
                        if (!gids.contains(g.getAsString())) {
                            gids.add(g.getAsString());
                        }
                    }
                }
            }
            List<JsonObject> gs = new ArrayList<JsonObject>();
            for (String gid : gids) {
                JsonObject g = d.find("classes", "gid", gid);
                if (g != null) {
                    gs.add(Data.o("gid", gid, "cid", Data.s(g, "cid"), "name", Data.s(g, "name"), "status", Data.s(g, "status"),
                            "auth", Data.o("classTeacher", SituationRoutes.in(g, "teachers", Data.s(inv, "tuid")) ? 100 : 0,
                                    "classAssistant", SituationRoutes.in(g, "assistants", Data.s(inv, "tuid")) ? 100 : 0)));
                }
            }
            JsonObject usr = new JsonObject();
            for (String id : new String[]{Data.s(c, "uid"), Data.s(inv, "uid"), Data.s(inv, "tuid"), Data.s(inv, "opuid")}) {
                JsonObject u = id == null ? null : d.byId("users", id);
                if (u != null) {
                    usr.add(id, SsoRoutes.view(u, "basic"));
                }
            }
            JsonObject crs = courseMsg(c, null, Data.s(c, "uid"), null, null);
            crs.addProperty("_id", Data.s(c, "id"));
            return Data.o("crs", crs, "usr", usr, "opstatus", Data.s(inv, "status"), "opuid", Data.s(inv, "opuid"),
                    "role", role.deepCopy(), "ext", Data.o("remark", Data.s(inv, "remark"), "refuseRemark", Data.s(inv, "refuseRemark")),
                    "gs", Data.toArray(Data.page(gs, r.intp("pageNo", 1), r.intp("pageSize", 20))), "gs_count", gs.size(),
                    "current_time", Data.now());
        });
        // the invited user answers: mode 1 takes the roles, -1 refuses (remark the reason)
        s.route("course/usr/api/submitAdmin", r -> {
            String me = r.uid();
            JsonObject inv = invite(d, r.need("rid"), r.str("cid"));
            if (!me.equals(Data.s(inv, "tuid"))) {
                throw new Req.ApiError(403, "不是发给你的邀请");
            }
            if (!"INVATE".equals(Data.s(inv, "status"))) {
                throw new Req.ApiError(409, "邀请已处理");
            }
            boolean agree = "1".equals(r.str("mode"));
            inv.addProperty("status", agree ? "AGREED" : "REFUSED");
            inv.addProperty("opuid", me);
            if (agree) {
                JsonObject c = course(d, Data.s(inv, "cid"));
                JsonObject role = inv.has("role") ? inv.getAsJsonObject("role") : new JsonObject();
                if (role.has("assistant")) {
                    addTo(c, "assistants", me);
                }
                for (String[] k : new String[][]{{"classTeacher", "teachers"}, {"classAssistant", "assistants"}}) {
                    if (role.has(k[0])) {
                        for (JsonElement g : Data.arr(role.getAsJsonObject(k[0]), "gids")) {
                            JsonObject cl = d.find("classes", "gid", g.getAsString());
                            if (cl != null) {
                                addTo(cl, k[1], me);
                            }
                        }
                    }
                }
            } else {
                inv.addProperty("refuseRemark", r.str("remark", ""));
            }
            return Data.o("status", Data.s(inv, "status"));
        });

        // ------------------------------------------------------------ course transfers (notice 115)
        // records "transfers": cid, fuid the owner giving it, tuid the receiver, status WAITING
        // until answered, then AGREED (the receiver owns the course; mode 1 keeps its team,
        // -1 lets the team go) or REFUSED
        s.route("course/usr/api/loadTransferDetail", r -> {
            JsonObject t = d.byId("transfers", r.need("tid"));
            if (t == null) {
                throw new Req.ApiError(404, "转让不存在");
            }
            JsonObject c = course(d, Data.s(t, "cid"));
            JsonObject out = courseMsg(c, null, Data.s(c, "uid"), Data.s(t, "status"), null);
            out.addProperty("_id", Data.s(t, "id"));
            out.addProperty("fuid", Data.s(t, "fuid"));
            out.addProperty("tuid", Data.s(t, "tuid"));
            out.addProperty("mode", Data.i(t, "mode"));
            JsonArray team = new JsonArray();
            JsonObject access = new JsonObject();
            JsonObject usr = new JsonObject();
            for (String k : new String[]{"teachers", "assistants"}) {
                for (JsonElement e : Data.arr(c, k)) {
                    if (!Data.arrHas(team, e.getAsString()) && !e.getAsString().equals(Data.s(c, "uid"))) {
                        team.add(e.getAsString());
                        access.addProperty(e.getAsString(), k);
                    }
                }
            }
            List<String> ids = new ArrayList<String>();
            ids.add(Data.s(t, "fuid"));
            ids.add(Data.s(t, "tuid"));
            for (JsonElement e : team) {
                ids.add(e.getAsString());
            }
            for (String id : ids) {
                if (d.byId("users", id) != null) {
                    usr.add(id, SsoRoutes.brief(d, id));
                }
            }
            out.add("teamIds", team);
            out.add("access", access);
            out.add("usr", usr);
            out.add("activity", Data.arr(c, "activities").deepCopy());
            return out;
        });
        StubServer.Route answerTransfer = r -> {
            JsonObject t = null;
            for (JsonObject x : d.where("transfers", "cid", r.need("cid"))) {
                if (r.uid().equals(Data.s(x, "tuid")) && "WAITING".equals(Data.s(x, "status"))) {
                    t = x;
                }
            }
            if (t == null) {
                throw new Req.ApiError(404, "没有待接收的转让");
            }
            boolean agree = r.path.endsWith("agreeTransfer");
            t.addProperty("status", agree ? "AGREED" : "REFUSED");
            t.addProperty("mode", "1".equals(r.str("mode")) ? 1 : -1);
            if (agree) {
                JsonObject c = course(d, Data.s(t, "cid"));
                c.addProperty("uid", Data.s(t, "tuid"));
                if (Data.i(t, "mode") != 1) {
                    c.add("teachers", new JsonArray());
                    c.add("assistants", new JsonArray());
                }
            }
            return Data.o("status", Data.s(t, "status"));
        };
        s.route("course/usr/api/agreeTransfer", answerTransfer);
        s.route("course/usr/api/refuseTransfer", answerTransfer);

        // my courses: mode 10 learning, 11 bought, 12 finished
        s.route("course/usr/api/findCourseByUsr", r -> {
            String uid = r.uid();
            String mode = r.str("mode", "10");
            if (mode.equals("110")) {
                return SituationRoutes.taughtCourses(d, r, uid);
            }
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject e : d.where("enrolments", "uid", uid)) {
                boolean finished = e.has("finished") && e.get("finished").getAsBoolean();
                boolean paid = e.has("paid") && e.get("paid").getAsBoolean();
                if ((mode.equals("12") && !finished) || (mode.equals("11") && !paid)
                        || (mode.equals("10") && finished)) {
                    continue;
                }
                JsonObject c = d.byId("courses", Data.s(e, "cid"));
                if (c != null && Data.matches(c, r.str("keyword"), "title")) {
                    JsonObject v = courseView(d, c);
                    v.addProperty("joinTime", Data.d(e, "time"));
                    mine.add(v);
                }
            }
            mine = Data.sort(mine, "joinTime", !"1".equals(r.str("sort")));
            List<JsonObject> page = Data.page(mine, r.page(), r.pageSize(30));
            JsonObject appraise = new JsonObject();
            for (JsonObject c : page) {
                for (JsonObject a : d.where("appraises", "cid", Data.s(c, "id"))) {
                    if (uid.equals(Data.s(a, "uid"))) {
                        appraise.add(Data.s(c, "id"), a.deepCopy());
                    }
                }
            }
            List<JsonObject> raw = new ArrayList<JsonObject>();
            for (JsonObject c : page) {
                raw.add(d.byId("courses", Data.s(c, "id")));
            }
            return Data.o("courses", Data.toArray(page), "total", mine.size(), "activity", activityMap(d, raw),
                    "usr", userMap(d, raw), "items", Data.o("appraise", Data.o("list", appraise)));
        });

        // courses of the user that have Q&A, by title key, with the Q&A counts of each (courseQA)
        s.route("course/usr/api/listUsrCourse", r -> {
            String uid = r.uid();
            JsonArray list = new JsonArray();
            JsonObject counts = new JsonObject();
            for (JsonObject c : d.all("courses")) {
                if ((enrolment(d, uid, Data.s(c, "id")) != null || uid.equals(Data.s(c, "uid")))
                        && Data.matches(c, r.str("titleKey"), "title")) {
                    JsonObject v = courseView(d, c);
                    JsonArray imgs = Data.arr(c, "imgs");
                    v.addProperty("firstImg", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
                    list.add(v);
                    int answered = 0;
                    List<JsonObject> qas = d.where("qas", "cid", Data.s(c, "id"));
                    for (JsonObject q : qas) {
                        JsonElement answer = Data.path(q, "attrs.question.answer");
                        answered += answer == null || answer.isJsonNull() ? 0 : 1;
                    }
                    counts.add(Data.s(c, "id"), Data.o("cid", Data.s(c, "id"), "total", qas.size(), "answeredTotal", answered));
                }
            }
            return Data.o("courseInfo", list, "total", list.size(), "courseQA", counts);
        });

        // the study groups (not plain chat groups) of the user: mode 1 those they are in as a
        // student, 2 those they lead; keyword on the name, paged by gPage and gPageCount
        s.route("course/usr/api/listGroup", r -> {
            String uid = r.uid();
            boolean teacher = "2".equals(r.str("mode"));
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject g : d.all("groups")) {
                if ("chat".equals(ImRoutes.category(g)) || !Data.arrHas(Data.arr(g, "members"), uid)
                        || teacher != uid.equals(Data.s(g, "owner"))) {
                    continue;
                }
                if (Data.matches(g, r.str("keyword"), "name")) {
                    mine.add(g);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject g : Data.page(mine, r.intp("gPage", 1), r.intp("gPageCount", 20))) {
                list.add(ImRoutes.studyGroup(d, g, null));
            }
            return Data.o("group", list, "total", mine.size());
        });

        // the user's courses with their teachers (owner and "teachers", at most teacherCount of
        // them when it is above 0): mode 1 those they learn (enrolments), 2 those they teach;
        // keyword on the title, paged by cPage and cPageCount; usr gives those teachers by id
        s.route("course/usr/api/findContact", r -> {
            String uid = r.uid();
            boolean teacher = "2".equals(r.str("mode"));
            int teacherCount = r.intp("teacherCount", -1);
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject c : d.all("courses")) {
                boolean in = teacher ? SituationRoutes.role(d, c, uid) != null : enrolment(d, uid, Data.s(c, "id")) != null;
                if (in && Data.matches(c, r.str("keyword"), "title")) {
                    mine.add(c);
                }
            }
            JsonArray contact = new JsonArray();
            JsonObject usr = new JsonObject();
            for (JsonObject c : Data.page(mine, r.intp("cPage", 1), r.intp("cPageCount", 20))) {
                JsonArray teachers = new JsonArray();
                List<String> ids = new ArrayList<String>();
                ids.add(Data.s(c, "uid"));
                for (JsonElement t : Data.arr(c, "teachers")) {
                    if (!ids.contains(t.getAsString())) {
                        ids.add(t.getAsString());
                    }
                }
                for (String t : ids) {
                    JsonObject u = t == null ? null : d.byId("users", t);
                    if (u != null && (teacherCount <= 0 || teachers.size() < teacherCount)) {
                        teachers.add(t);
                        usr.add(t, SsoRoutes.view(u, "basic"));
                    }
                }
                contact.add(Data.o("_id", Data.s(c, "id"), "id", Data.s(c, "id"), "title", Data.s(c, "title"),
                        "uid", Data.s(c, "uid"), "teachers", teachers));
            }
            return Data.o("contact", contact, "usr", usr, "total", mine.size());
        });

        // ------------------------------------------------------------ Q&A
        s.route("course/usr/api/listCourseQA", r -> {
            r.user();
            String cid = r.str("cid");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject q : d.all("qas")) {
                if (cid != null && !cid.isEmpty() && !cid.equals(Data.s(q, "cid"))) {
                    continue;
                }
                boolean answered = Data.path(q, "attrs.question.answer") != null
                        && !Data.path(q, "attrs.question.answer").isJsonNull();
                if ("1".equals(r.str("isunanswered")) && answered) {
                    continue;
                }
                if (!Data.matches(q, r.str("content"), "attrs.question.content.text")
                        || !Data.matches(q, r.str("answer"), "attrs.question.answer.text")) {
                    continue;
                }
                list.add(q);
            }
            String sort = r.str("sortname", "-last");
            boolean desc = sort.startsWith("-");
            String field = desc ? sort.substring(1) : sort;
            list = Data.sort(list, field.equals("time") ? "time" : "attrs.question." + field, desc);
            List<JsonObject> page = Data.page(list, r.page(), r.pageSize(30));
            JsonObject usr = new JsonObject();
            for (JsonObject q : page) {
                usr.add(Data.s(q, "uid"), SsoRoutes.brief(d, Data.s(q, "uid")));
            }
            // each as QaEntity reads it: _id and oid the question, tid its course, likeMap uid -> 1
            JsonArray favs = new JsonArray();
            for (JsonObject q : page) {
                JsonObject v = q.deepCopy();
                v.addProperty("_id", Data.s(q, "id"));
                v.addProperty("oid", Data.s(q, "id"));
                v.addProperty("tid", Data.s(q, "cid"));
                JsonObject likeMap = new JsonObject();
                for (JsonElement l : q.has("likes") ? q.getAsJsonArray("likes") : new JsonArray()) {
                    likeMap.addProperty(l.getAsString(), 1);
                }
                Data.obj(Data.obj(v, "attrs"), "question").add("likeMap", likeMap);
                favs.add(v);
            }
            return Data.o("favs", favs, "total", list.size(), "usr", usr);
        });

        s.route("course/usr/api/addCourseQA", r -> {
            JsonObject u = r.user();
            JsonObject body = r.body();
            JsonObject question = new JsonObject();
            question.add("content", body.has("content") ? body.get("content").deepCopy() : Data.o("text", r.str("content", "")));
            question.addProperty("num", 0);
            question.addProperty("likeCount", 0);
            question.addProperty("readcount", 0);
            question.addProperty("last", Data.now());
            JsonObject qa = Data.o("cid", r.need("cid"), "uid", Data.s(u, "id"), "attrs", Data.o("question", question));
            return d.insert("qas", qa);
        });

        s.route("course/usr/api/updateCourseQA", r -> {
            JsonObject u = r.user();
            JsonObject body = r.body();
            JsonObject qa = d.byId("qas", r.str("id") != null ? r.str("id") : Data.s(body, "id"));
            if (qa == null) {
                throw new Req.ApiError(404, "问答不存在");
            }
            JsonObject q = Data.obj(Data.obj(qa, "attrs"), "question");
            JsonElement answer = body.has("answer") ? body.get("answer") : r.str("answer") == null ? null : Data.o("text", r.str("answer"));
            JsonElement content = body.has("content") ? body.get("content") : r.str("content") == null ? null : Data.o("text", r.str("content"));
            if (content != null && !content.isJsonNull()) {
                if (!Data.s(u, "id").equals(Data.s(qa, "uid"))) {
                    throw new Req.ApiError(403, "只能修改自己的提问");
                }
                q.add("content", content.deepCopy());
            }
            if (answer != null && !answer.isJsonNull()) {
                JsonObject a = answer.getAsJsonObject().deepCopy();
                a.addProperty("uid", Data.s(u, "id"));
                q.add("answer", a);
                q.addProperty("num", Data.i(q, "num") + 1);
            }
            q.addProperty("last", Data.now());
            return qa;
        });

        s.route("course/usr/api/likeQA", r -> {
            String uid = r.uid();
            JsonObject qa = d.byId("qas", r.need("oid"));
            if (qa == null) {
                throw new Req.ApiError(404, "问答不存在");
            }
            JsonArray likes = Data.arr(qa, "likes");
            boolean like = !"0".equals(r.str("like")) && !"-1".equals(r.str("like"));
            if (like && !Data.arrHas(likes, uid)) {
                likes.add(uid);
            } else if (!like) {
                Data.arrRemove(likes, uid);
            }
            Data.obj(Data.obj(qa, "attrs"), "question").addProperty("likeCount", likes.size());
            return null;
        });

        // ------------------------------------------------------------ appraisals
        StubServer.Route publish = r -> {
            JsonObject u = r.user();
            JsonObject body = r.body().deepCopy();
            String cid = r.any("cid", "targetId");
            for (String f : new String[]{"cid", "courseId", "targetId", "target", "oid"}) {
                if (cid == null && body.has(f) && body.get(f).isJsonPrimitive()) {
                    cid = body.get(f).getAsString();
                }
            }
            body.addProperty("uid", Data.s(u, "id"));
            // a teacher's appraisal (type "teacher") targets the teacher; its course is ext.cid
            if ("teacher".equals(Data.s(body, "type"))) {
                body.addProperty("tid", Data.s(body, "target"));
                cid = Data.s(body, "ext.cid");
            }
            if (cid != null) {
                body.addProperty("cid", cid);
            }
            if (r.str("appType") != null) {
                body.addProperty("appType", r.str("appType"));
            }
            if (body.has("id") && d.byId("appraises", Data.s(body, "id")) != null) {
                JsonObject old = d.byId("appraises", Data.s(body, "id"));
                Data.merge(old, body);
                return old;
            }
            body.remove("id");
            return d.insert("appraises", body);
        };
        s.route("course/usr/api/publishComment", publish);
        s.route("appraise/usr/api/publishComment", publish);
        s.route("appraise/usr/api/updateComment", publish);
        s.route("course/usr/api/addAppraise", publish);

        StubServer.Route listAppraise = r -> {
            String cid = r.any("cid", "targetId", "courseId");
            return appraiseList(d, cid, r.str("tid"), r);
        };
        s.route("course/pub/api/loadComment", listAppraise);
        s.route("appraise/pub/api/loadComment", listAppraise);
        s.route("course/usr/api/searchComment", listAppraise);
        s.route("appraise/usr/api/searchComment", listAppraise);
        s.route("course/pub/api/getAppraiseByTeacher", listAppraise);

        // the teachers of a course (user), the user's appraisals of each (apps: teacher id -> list)
        // and the votes all students gave each (rate: teacher id -> vote -> count)
        s.route("course/usr/api/getTeacherAndAppraise", r -> {
            String uid = r.uid();
            JsonObject c = course(d, r.need("cid"));
            List<String> tids = new ArrayList<String>();
            tids.add(Data.s(c, "uid"));
            for (JsonElement t : Data.arr(c, "teachers")) {
                if (!tids.contains(t.getAsString())) {
                    tids.add(t.getAsString());
                }
            }
            JsonArray users = new JsonArray();
            JsonObject apps = new JsonObject();
            JsonObject rate = new JsonObject();
            for (String tid : tids) {
                users.add(SsoRoutes.brief(d, tid));
                JsonArray mine = new JsonArray();
                JsonObject votes = new JsonObject();
                for (JsonObject a : d.where("appraises", "cid", Data.s(c, "id"))) {
                    if (!tid.equals(Data.s(a, "tid"))) {
                        continue;
                    }
                    if (uid.equals(Data.s(a, "uid"))) {
                        mine.add(a.deepCopy());
                    }
                    String vote = String.valueOf(Data.i(a, "scores.vote"));
                    votes.addProperty(vote, (votes.has(vote) ? votes.get(vote).getAsInt() : 0) + 1);
                }
                apps.add(tid, mine);
                rate.add(tid, votes);
            }
            return Data.o("user", users, "apps", apps, "rate", rate);
        });

        s.route("course/pub/api/groupCrsAppraise", r -> {
            JsonObject out = new JsonObject();
            for (String cid : r.str("cids", "").split(",")) {
                List<JsonObject> as = d.where("appraises", "cid", cid.trim());
                double sum = 0;
                for (JsonObject a : as) {
                    sum += Data.d(a, "scores.total");
                }
                out.add(cid.trim(), Data.o("count", as.size(), "avg", as.isEmpty() ? 0 : sum / as.size()));
            }
            return out;
        });
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The content of a course notice (113-116) as the app reads it (CourseMsg): the course's
     * figures, the relation's id rid, the user uid it comes from or is about, its status, and
     * what an application form filled in (msg).
     */
    static JsonObject courseMsg(JsonObject c, String rid, String uid, String status, JsonObject form) {
        JsonObject act = activity(c, null);
        return Data.o("cid", Data.s(c, "id"), "rid", rid, "uid", uid, "title", Data.s(c, "title"),
                "imgs", Data.arr(c, "imgs").deepCopy(), "credit", Data.i(c, "credit"), "period", Data.i(c, "period"),
                "start_time", act == null ? 0 : (long) Data.d(act, "startTime"), "end_time", act == null ? 0 : (long) Data.d(act, "endTime"),
                "joined", Data.i(c, "joined"), "status", status, "msg", form == null ? null : formMsg(form));
    }

    /** what an application form filled in: {basic: {label: value}} */
    static JsonObject formMsg(JsonObject form) {
        JsonObject values = form.has("values") && form.get("values").isJsonObject() ? form.getAsJsonObject("values") : new JsonObject();
        return values.has("msg") && values.get("msg").isJsonObject() ? values.getAsJsonObject("msg").deepCopy() : Data.o("basic", Data.o());
    }

    static JsonObject invite(Data d, String rid, String cid) {
        JsonObject inv = d.byId("invites", rid);
        if (inv == null || (cid != null && !cid.isEmpty() && !cid.equals(Data.s(inv, "cid")))) {
            throw new Req.ApiError(404, "邀请不存在");
        }
        return inv;
    }

    static void addTo(JsonObject o, String field, String uid) {
        if (!o.has(field) || !o.get(field).isJsonArray()) {
            o.add(field, new JsonArray());
        }
        if (!Data.arrHas(o.getAsJsonArray(field), uid)) {
            o.getAsJsonArray(field).add(uid);
        }
    }

    /**
     * A course's owner (from) invites a user (to) into its team with the roles given (as the web
     * console does; the app only answers invitations): the record is kept and the user is told
     * (notice 114). Returns the record.
     */
    public static JsonObject inviteToTeam(StubServer s, String from, String cid, String to, JsonObject role, String remark) {
        synchronized (s.data) {
            JsonObject c = course(s.data, cid);
            JsonObject inv = s.data.insert("invites", Data.o("cid", cid, "uid", from, "tuid", to, "role", role,
                    "remark", remark, "status", "INVATE"));
            s.socket.notice(to, 114, courseMsg(c, Data.s(inv, "id"), from, "INVATE", null).toString());
            return inv;
        }
    }

    /**
     * A course's owner offers the course to another user (as the web console does): the record
     * is kept and the receiver is told (notice 115). Returns the record.
     */
    public static JsonObject offerCourse(StubServer s, String cid, String to) {
        synchronized (s.data) {
            JsonObject c = course(s.data, cid);
            JsonObject t = s.data.insert("transfers", Data.o("cid", cid, "fuid", Data.s(c, "uid"), "tuid", to,
                    "status", "WAITING", "mode", 1));
            JsonObject msg = courseMsg(c, null, Data.s(c, "uid"), "INVATE", null);
            msg.addProperty("tid", Data.s(t, "id"));
            s.socket.notice(to, 115, msg.toString());
            return t;
        }
    }

    static String who(Req r) {
        JsonObject u = r.userOrNull();
        return u != null ? Data.s(u, "id") : "mark:" + r.str("mark", "");
    }

    static JsonObject course(Data d, String id) {
        JsonObject c = d.byId("courses", id);
        if (c == null) {
            throw new Req.ApiError(404, "课程不存在");
        }
        return c;
    }

    static JsonObject activity(JsonObject c, String actid) {
        JsonArray acts = Data.arr(c, "activities");
        for (JsonElement e : acts) {
            if (actid != null && actid.equals(Data.s(e.getAsJsonObject(), "_id"))) {
                return e.getAsJsonObject();
            }
        }
        return acts.size() > 0 && (actid == null || actid.isEmpty()) ? acts.get(0).getAsJsonObject() : null;
    }

    static JsonObject enrolment(Data d, String uid, String cid) {
        for (JsonObject e : d.where("enrolments", "uid", uid)) {
            if (cid.equals(Data.s(e, "cid"))) {
                return e;
            }
        }
        return null;
    }

    static JsonObject enrol(Data d, String uid, JsonObject c, String actid, boolean paid) {
        JsonObject e = enrolment(d, uid, Data.s(c, "id"));
        if (e == null) {
            e = d.insert("enrolments", Data.o("uid", uid, "cid", Data.s(c, "id"), "actid", actid,
                    "paid", paid, "finished", false));
            c.addProperty("joined", Data.i(c, "joined") + 1);
        } else if (paid) {
            e.addProperty("paid", true);
        }
        return e;
    }

    /**
     * 10 enrolled, 100 the course's own teacher, 5 an application waiting, otherwise the course's
     * joinMode from the data (0 open: free join or buy; 9 an application form first).
     */
    static int joinMode(Data d, JsonObject c, JsonObject me) {
        if (me != null) {
            String uid = Data.s(me, "id");
            if (uid.equals(Data.s(c, "uid")) || Data.arrHas(Data.arr(c, "teachers"), uid)) {
                return 100;
            }
            if (enrolment(d, uid, Data.s(c, "id")) != null) {
                return 10;
            }
            for (JsonObject f : d.where("forms", "uid", uid)) {
                if (Data.s(c, "id").equals(Data.s(f, "cid")) && "WAITING".equals(Data.s(f, "status"))) {
                    return 5;
                }
            }
        }
        return Data.i(c, "joinMode");
    }

    /** the number of knowledge points in a tree of points (each with its children) */
    static int countPoints(JsonArray points) {
        int n = 0;
        for (JsonElement p : points) {
            JsonObject point = p.getAsJsonObject();
            n += 1 + countPoints(point.has("children") ? point.getAsJsonArray("children") : new JsonArray());
        }
        return n;
    }

    static boolean hasTag(JsonObject c, String tag) {
        if (tag.equals(Data.s(c, "category"))) {
            return true;
        }
        return Data.arrHas(Data.arr(c, "tags"), tag);
    }

    static double maxPrice(JsonObject c) {
        double max = 0;
        for (JsonElement a : Data.arr(c, "activities")) {
            max = Math.max(max, Data.d(a.getAsJsonObject(), "price"));
        }
        return max;
    }

    /** a course as lists and details give it: the stored fields with _id, maxPrice, counts and iids */
    static JsonObject courseView(Data d, JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("activities");
        v.addProperty("_id", Data.s(c, "id"));
        v.addProperty("maxPrice", maxPrice(c));
        v.addProperty("joined", d.where("enrolments", "cid", Data.s(c, "id")).size());
        Data.arr(v, "imgs");
        // its content (iids.text.aid: the directory's and knowledge map's aid, its "aid" or its id)
        if (!v.has("iids")) {
            v.add("iids", Data.o("text", Data.o("aid", c.has("aid") ? Data.s(c, "aid") : Data.s(c, "id"))));
        }
        return v;
    }

    static List<JsonObject> sortCourses(List<JsonObject> in, String sort) {
        List<JsonObject> out = in;
        if (sort == null || sort.isEmpty()) {
            return out;
        }
        String[] keys = sort.split(",");
        for (int k = keys.length - 1; k >= 0; k--) {
            String key = keys[k].trim();
            if (key.isEmpty()) {
                continue;
            }
            boolean desc = key.startsWith("-");
            String f = desc ? key.substring(1) : key;
            if (f.equals("price")) {
                List<JsonObject> withPrice = new ArrayList<JsonObject>();
                for (JsonObject c : out) {
                    JsonObject x = c.deepCopy();
                    x.addProperty("maxPrice", maxPrice(c));
                    withPrice.add(x);
                }
                List<JsonObject> sorted = Data.sort(withPrice, "maxPrice", desc);
                List<JsonObject> back = new ArrayList<JsonObject>();
                Map<String, JsonObject> byId = new HashMap<String, JsonObject>();
                for (JsonObject c : out) {
                    byId.put(Data.s(c, "id"), c);
                }
                for (JsonObject x : sorted) {
                    back.add(byId.get(Data.s(x, "id")));
                }
                out = back;
            } else {
                out = Data.sort(out, f, desc);
            }
        }
        return out;
    }

    /** course id -> its activities */
    static JsonObject activityMap(Data d, List<JsonObject> courses) {
        JsonObject m = new JsonObject();
        for (JsonObject c : courses) {
            if (c != null) {
                m.add(Data.s(c, "id"), Data.arr(c, "activities").deepCopy());
            }
        }
        return m;
    }

    /** teacher id -> user, for the teachers of the courses */
    static JsonObject userMap(Data d, List<JsonObject> courses) {
        JsonObject m = new JsonObject();
        for (JsonObject c : courses) {
            String uid = c == null ? null : Data.s(c, "uid");
            JsonObject u = uid == null ? null : d.byId("users", uid);
            if (u != null) {
                m.add(uid, SsoRoutes.view(u, "basic"));
            }
        }
        return m;
    }

    static JsonArray carousel(Data d) {
        JsonArray out = new JsonArray();
        JsonElement items = d.section("pages").get("carousel");
        if (items != null && items.isJsonArray()) {
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject it = e.getAsJsonObject().deepCopy();
                String cid = Data.s(it, "cid");
                if (cid != null) {
                    JsonObject c = d.byId("courses", cid);
                    if (c != null && !it.has("img") && Data.arr(c, "imgs").size() > 0) {
                        it.addProperty("img", Data.arr(c, "imgs").get(0).getAsString());
                    }
                    // a course's picture opens the course its url names (HomeActionUtil)
                    it.addProperty("target", "course");
                    it.addProperty("url", cid);
                }
                out.add(it);
            }
        }
        return out;
    }

    /** the category tree with the course count of each node */
    static JsonArray categoryTree(Data d) {
        JsonArray out = new JsonArray();
        for (JsonObject n : d.all("categories")) {
            JsonObject v = categoryNode(d, n);
            // the home page opens a top category's courses by its name (attrs.top)
            if (!n.has("attrs")) {
                v.add("attrs", Data.o("type", "top"));
            }
            out.add(v);
        }
        return out;
    }

    private static JsonObject categoryNode(Data d, JsonObject n) {
        JsonObject v = n.deepCopy();
        String name = Data.s(n, "name");
        int count = 0;
        for (JsonObject c : d.all("courses")) {
            if (name != null && hasTag(c, name)) {
                count++;
            }
        }
        v.addProperty("count", count);
        if (!v.has("attrs")) {
            v.add("attrs", Data.o("type", "tags"));
        }
        if (n.has("childs")) {
            JsonArray childs = new JsonArray();
            for (JsonElement e : n.getAsJsonArray("childs")) {
                childs.add(categoryNode(d, e.getAsJsonObject()));
            }
            v.add("childs", childs);
        }
        return v;
    }

    /**
     * The course sections of the home page: each section of pages.sections names its courses
     * (cids) or a tag whose courses it shows (newest first, up to limit).
     */
    static JsonArray homeSections(Data d) {
        JsonArray out = new JsonArray();
        JsonElement sections = d.section("pages").get("sections");
        if (sections == null || !sections.isJsonArray()) {
            return out;
        }
        for (JsonElement e : sections.getAsJsonArray()) {
            JsonObject sec = e.getAsJsonObject();
            String type = Data.s(sec, "type") == null ? "course" : Data.s(sec, "type");
            JsonObject v = new JsonObject();
            v.addProperty("type", type);
            v.addProperty("name", Data.s(sec, "name"));
            if (sec.has("imgs")) {
                v.add("imgs", sec.get("imgs").deepCopy());
            }
            JsonObject attrs = sec.has("attrs") ? sec.getAsJsonObject("attrs").deepCopy() : new JsonObject();
            if (sec.has("style")) {
                attrs.addProperty("style", Data.s(sec, "style"));
            }
            if (sec.has("tag") && !attrs.has("more")) {
                attrs.add("more", Data.o("top", Data.s(sec, "tag")));
            }
            v.add("attrs", attrs);
            if (type.equals("course")) {
                List<JsonObject> cs = new ArrayList<JsonObject>();
                if (sec.has("cids")) {
                    for (JsonElement id : sec.getAsJsonArray("cids")) {
                        JsonObject c = d.byId("courses", id.getAsString());
                        if (c != null) {
                            cs.add(c);
                        }
                    }
                } else {
                    for (JsonObject c : d.all("courses")) {
                        if (sec.has("tag") && hasTag(c, Data.s(sec, "tag"))) {
                            cs.add(c);
                        }
                    }
                    cs = Data.page(Data.sort(cs, "time", true), 1, sec.has("limit") ? Data.i(sec, "limit") : 4);
                }
                JsonArray items = new JsonArray();
                for (JsonObject c : cs) {
                    JsonObject cinfo = courseView(d, c);
                    String uid = Data.s(c, "uid");
                    JsonObject u = uid == null ? null : d.byId("users", uid);
                    JsonObject info = Data.o("cinfo", cinfo, "uinfo", u == null ? null : SsoRoutes.view(u, "basic"),
                            "activity", Data.arr(c, "activities").deepCopy());
                    items.add(Data.o("cid", Data.s(c, "id"), "info", info));
                }
                v.add("items", items);
            }
            out.add(v);
        }
        return out;
    }

    /** appraisals of a course (and teacher), paged, with statistics per vote and their users */
    static JsonObject appraiseList(Data d, String cid, String tid, Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : d.all("appraises")) {
            if (cid != null && !cid.equals(Data.s(a, "cid"))) {
                continue;
            }
            if (tid != null && !tid.isEmpty() && !tid.equals(Data.s(a, "tid"))) {
                continue;
            }
            list.add(a);
        }
        Map<String, Integer> votes = new LinkedHashMap<String, Integer>();
        for (JsonObject a : list) {
            String v = Data.s(a, "scores.vote");
            if (v != null) {
                votes.put(v, votes.containsKey(v) ? votes.get(v) + 1 : 1);
            }
        }
        JsonArray stats = new JsonArray();
        for (Map.Entry<String, Integer> e : votes.entrySet()) {
            stats.add(Data.o("vote", Integer.parseInt(e.getKey().replaceAll("\\..*", "")), "count", e.getValue()));
        }
        list = Data.sort(list, "time", !"1".equals(r.str("sort")));
        List<JsonObject> page = Data.page(list, r.page(), r.pageSize(10));
        JsonObject users = new JsonObject();
        for (JsonObject a : page) {
            users.add(Data.s(a, "uid"), SsoRoutes.brief(d, Data.s(a, "uid")));
        }
        return Data.o("apps", Data.toArray(page), "statistics", stats, "user", users, "total", list.size());
    }
}
