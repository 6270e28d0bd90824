/*
 * Stand-in for the learning situation endpoints of the course server "course" (part of the server stand-in).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the teacher's learning situation: the courses a user teaches (owner: the course's
 * uid; assistant: in its "assistants"; class teacher or assistant: "teachers" / "assistants" of one
 * of its classes), the classes of a course (data "classes": gid, cid, name, students with uid,
 * status NORMAL or QUIT and validTime, the end of the study time, 0 without one) and the students
 * of a class or, with clsid "none", the course's learners in no class (its enrolments).
 */
public class SituationRoutes {

    static void register(final StubServer s) {
        final Data d = s.data;

        // the classes of a course (within_cids_g), by name (keywords_g), paged with pageNo_g/pageSize_g
        s.route("course/usr/api/loadRelationId", r -> {
            String uid = r.uid();
            String cid = r.need("within_cids_g");
            JsonObject c = d.byId("courses", cid);
            if (c == null || role(d, c, uid) == null) {
                throw new Req.ApiError(403, "没有查看该课程学情的权限");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject g : d.where("classes", "cid", cid)) {
                if (Data.matches(g, r.str("keywords_g"), "name")) {
                    found.add(g);
                }
            }
            found = Data.sort(found, "time", true);
            List<JsonObject> page = Data.page(found, r.intp("pageNo_g", 1), r.intp("pageSize_g", 30));
            JsonArray gs = new JsonArray();
            for (JsonObject g : page) {
                gs.add(Data.o("cid", cid, "gid", Data.s(g, "gid"), "name", Data.s(g, "name")));
            }
            JsonObject out = Data.o("gs", gs, "total", found.size());
            if ("1".equals(r.str("ret_none_count"))) {
                out.add("none_count", Data.o(cid, unclassed(d, cid).size()));
            }
            return out;
        });

        // the students of a class (clsid a gid, or "none" for those in no class), by name or account
        s.route("course/usr/api/listClassUser", r -> {
            String uid = r.uid();
            String cid = r.need("cid");
            JsonObject c = d.byId("courses", cid);
            if (c == null || role(d, c, uid) == null) {
                throw new Req.ApiError(403, "没有查看该课程学情的权限");
            }
            List<JsonObject> records;
            if ("none".equals(r.str("clsid"))) {
                records = unclassed(d, cid);
            } else {
                records = new ArrayList<JsonObject>();
                JsonObject g = d.find("classes", "gid", r.need("clsid"));
                if (g != null && cid.equals(Data.s(g, "cid"))) {
                    for (JsonElement e : Data.arr(g, "students")) {
                        records.add(e.getAsJsonObject());
                    }
                }
            }
            List<JsonObject> users = new ArrayList<JsonObject>();
            JsonObject info = new JsonObject();
            for (JsonObject rec : records) {
                JsonObject u = d.byId("users", Data.s(rec, "uid"));
                if (u != null && Data.matches(u, r.str("keyword"), "account", "attrs.basic.nickName")) {
                    users.add(Data.pick(rec, "uid", "status", "validTime"));
                    info.add(Data.s(u, "id"), SsoRoutes.view(u, "basic"));
                }
            }
            int size = r.intp("pageCount", 30);
            return Data.o("users", Data.toArray(Data.page(users, r.page(), size)), "total", users.size(),
                    "userInfo", info, "serverTime", Data.now());
        });
    }

    /** mode 110 of findCourseByUsr: the courses the user teaches, with the user's roles in each */
    static JsonObject taughtCourses(Data d, Req r, String uid) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        JsonObject roles = new JsonObject();
        for (JsonObject c : d.all("courses")) {
            JsonObject role = role(d, c, uid);
            if (role != null && Data.matches(c, r.str("keyword"), "title")) {
                JsonObject v = Data.pick(c, "id", "title", "imgs", "time");
                v.addProperty("status", Data.i(c, "status"));
                v.addProperty("joined", d.where("enrolments", "cid", Data.s(c, "id")).size());
                mine.add(v);
                roles.add(Data.s(c, "id"), role);
            }
        }
        mine = Data.sort(mine, "time", "-1".equals(r.str("sort")));
        return Data.o("courses", Data.toArray(Data.page(mine, r.page(), r.pageSize(30))), "total", mine.size(),
                "courseRole", roles);
    }

    /** the user's roles in a course (100 for each held), or null when the user teaches none of it */
    static JsonObject role(Data d, JsonObject c, String uid) {
        int owner = uid.equals(Data.s(c, "uid")) ? 100 : 0;
        int assistant = in(c, "assistants", uid) ? 100 : 0;
        int classTeacher = 0;
        int classAssistant = 0;
        for (JsonObject g : d.where("classes", "cid", Data.s(c, "id"))) {
            classTeacher = in(g, "teachers", uid) ? 100 : classTeacher;
            classAssistant = in(g, "assistants", uid) ? 100 : classAssistant;
        }
        if (owner + assistant + classTeacher + classAssistant == 0) {
            return null;
        }
        return Data.o("owner", owner, "assistant", assistant, "classTeacher", Data.o("name", classTeacher),
                "classAssistant", Data.o("name", classAssistant));
    }

    static boolean in(JsonObject o, String field, String uid) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() && Data.arrHas(e.getAsJsonArray(), uid);
    }

    /** the course's learners (enrolments) in none of its classes, as class records */
    static List<JsonObject> unclassed(Data d, String cid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject e : d.where("enrolments", "cid", cid)) {
            String uid = Data.s(e, "uid");
            boolean inClass = false;
            for (JsonObject g : d.where("classes", "cid", cid)) {
                for (JsonElement st : Data.arr(g, "students")) {
                    inClass = inClass || uid.equals(Data.s(st.getAsJsonObject(), "uid"));
                }
            }
            if (!inClass) {
                out.add(Data.o("uid", uid, "status", "NORMAL", "validTime", (long) Data.d(e, "validTime")));
            }
        }
        return out;
    }
}
