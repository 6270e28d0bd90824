/*
 * Stand-in for the recruitment server "recruit" (part of the server stand-in, see StubServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the recruitment server (key "recruit"): job search with filters, companies and
 * their evaluations, applications and invitations, and the user's resume (its parts and the list
 * entries of education, work, training, internship, specialty, production and certificates).
 */
public class RecruitRoutes {

    static final String[] LIST_PARTS = {"education", "train", "internship", "work", "specialty", "production", "certificate"};

    static void register(final StubServer s) {
        final Data d = s.data;

        // positions by keyword (keys / name) and filters (ext: {"field":"value"})
        s.route("recruit/pub/api/search", r -> {
            String kw = r.any("keys", "key", "keyword");
            List<JsonObject> found = new ArrayList<JsonObject>();
            JsonObject ext = null;
            String e = r.str("ext");
            if (e != null && e.trim().startsWith("{")) {
                ext = new JsonParser().parse(e).getAsJsonObject();
            }
            for (JsonObject p : d.all("positions")) {
                JsonObject c = d.byId("companies", Data.s(p, "companyId"));
                if (!Data.matches(p, kw, "title", "name", "desc") && !(c != null && Data.matches(c, kw, "name"))) {
                    continue;
                }
                boolean ok = true;
                if (ext != null) {
                    for (Map.Entry<String, JsonElement> f : ext.entrySet()) {
                        String v = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : null;
                        if (v != null && !v.isEmpty() && !v.equals("不限") && !v.equals(Data.s(p, f.getKey()))
                                && !Data.arrHas(Data.arr(p, "tags"), v)) {
                            ok = false;
                        }
                    }
                }
                if (ok) {
                    found.add(p);
                }
            }
            String sort = r.str("sort", "-time");
            found = Data.sort(found, sort.replace("-", ""), sort.startsWith("-"));
            List<JsonObject> page = Data.page(found, r.page(), r.pageSize(20));
            // companies whose name has the keyword come with the first page
            JsonArray companies = new JsonArray();
            if (kw != null && !kw.isEmpty() && r.page() == 1) {
                for (JsonObject c : d.all("companies")) {
                    if (Data.matches(c, kw, "name")) {
                        companies.add(companyView(c));
                    }
                }
            }
            JsonObject org = new JsonObject();
            for (JsonObject p : page) {
                JsonObject c = d.byId("companies", Data.s(p, "companyId"));
                if (c != null) {
                    org.add(Data.s(c, "id"), Data.o("id", Data.s(c, "id"), "name", Data.s(c, "name"),
                            "photoUrl", Data.s(c, "logo"), "attrs", Data.o("orgInfo", companyView(c))));
                }
            }
            return Data.o("recruit", positions(page), "company", companies, "org", org, "total", found.size());
        });

        s.route("recruit/pub/api/loadCompany", r -> {
            JsonObject c = d.byId("companies", r.any("companyId", "id"));
            if (c == null) {
                throw new Req.ApiError(404, "公司不存在");
            }
            return Data.o("company", companyView(c),
                    "recruits", positions(d.where("positions", "companyId", Data.s(c, "id"))));
        });

        s.route("recruit/pub/api/loadComment", r -> {
            String target = r.any("targetId", "company");
            List<JsonObject> list = Data.sort(d.where("companyComments", "targetId", target), "time",
                    "-1".equals(r.str("sort", "-1")));
            return Data.o("apps", Data.toArray(Data.page(list, r.page(), r.pageSize(20))), "total", list.size(),
                    "usr", SocialRoutes.users(d, list));
        });
        s.route("recruit/usr/api/publishComment", r -> {
            JsonObject u = r.user();
            JsonObject body = r.body().deepCopy();
            body.addProperty("uid", Data.s(u, "id"));
            if (!body.has("targetId")) {
                body.addProperty("targetId", r.need("targetId"));
            }
            return d.insert("companyComments", body);
        });

        s.route("recruit/pub/api/loadSearchTags", r -> d.section("recruitTags").deepCopy());

        // apply for a position
        s.route("recruit/usr/api/apply", r -> {
            JsonObject u = r.user();
            JsonObject p = d.byId("positions", r.any("pid", "positionId", "id"));
            if (p == null) {
                throw new Req.ApiError(404, "职位不存在");
            }
            return d.insert("deliveries", Data.o("uid", Data.s(u, "id"), "pid", Data.s(p, "id"),
                    "companyId", Data.s(p, "companyId"), "type", "apply", "status", 10));
        });

        // my applications (type apply) and invitations (type invite)
        s.route("recruit/usr/api/listDelivery", r -> {
            String uid = r.uid();
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject x : d.where("deliveries", "uid", uid)) {
                if (r.str("type") != null && !r.str("type").isEmpty() && !r.str("type").equals(Data.s(x, "type"))) {
                    continue;
                }
                if (r.str("status") != null && !r.str("status").isEmpty()
                        && !("," + r.str("status") + ",").contains("," + Data.s(x, "status") + ",")) {
                    continue;
                }
                list.add(x);
            }
            list = Data.sort(list, "time", true);
            List<JsonObject> page = Data.page(list, r.page(), r.pageSize(20));
            JsonObject recruit = new JsonObject();
            for (JsonObject x : page) {
                JsonObject p = d.byId("positions", Data.s(x, "pid"));
                if (p != null) {
                    List<JsonObject> one = new ArrayList<JsonObject>();
                    one.add(p);
                    recruit.add(Data.s(p, "id"), positions(one).get(0));
                }
            }
            return Data.o("deliverys", Data.toArray(page), "recruit", recruit, "total", list.size());
        });

        // accept or refuse an invitation
        s.route("recruit/usr/api/changeInvite", r -> {
            JsonObject x = d.byId("deliveries", r.need("iid"));
            if (x == null || !r.uid().equals(Data.s(x, "uid"))) {
                throw new Req.ApiError(404, "邀请不存在");
            }
            // "refuse" / "accept" as the app sends it
            x.addProperty("status", r.need("status"));
            if (r.str("reason") != null) {
                x.addProperty("reason", r.str("reason"));
            }
            return x;
        });

        // ------------------------------------------------------------ resume
        s.route("recruit/usr/api/loadResume", r -> {
            JsonObject u = r.user();
            JsonObject res = resumeOf(d, Data.s(u, "id"));
            JsonObject v = res.deepCopy();
            String filter = r.str("filter", "");
            for (String f : filter.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!f.trim().isEmpty() && !f.trim().equals("ownerInfo")) {
                    v.remove(f.trim());
                }
            }
            return Data.o("resume", v, "usr", SsoRoutes.view(u, SsoRoutes.ALL_PARTS));
        });

        s.route("recruit/usr/api/updateResume", r -> {
            JsonObject res = resumeOf(d, r.uid());
            JsonObject body = r.body();
            body.remove("_id");
            Data.merge(res, body);
            return res;
        });

        StubServer.Route element = r -> {
            JsonObject res = resumeOf(d, r.uid());
            JsonElement b = r.json;
            JsonArray ops = new JsonArray();
            if (b != null && b.isJsonArray()) {
                ops = b.getAsJsonArray();
            } else if (b != null && b.isJsonObject()) {
                ops.add(b);
            }
            String defType = r.path.endsWith("addResumeElement") ? "add"
                    : r.path.endsWith("deleteResumeElement") ? "remove" : "update";
            JsonObject changed = new JsonObject();
            for (JsonElement oe : ops) {
                JsonObject op = oe.getAsJsonObject();
                String type = Data.s(op, "type") == null ? defType : Data.s(op, "type");
                for (String part : LIST_PARTS) {
                    JsonElement items = op.get(part);
                    if (items == null || items.isJsonNull()) {
                        continue;
                    }
                    JsonArray list = Data.arr(res, part);
                    JsonArray given = items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
                    if (items.isJsonObject()) {
                        given.add(items);
                    }
                    for (JsonElement ie : given) {
                        JsonObject item = ie.getAsJsonObject();
                        String id = Data.s(item, "_id");
                        if (type.equals("add")) {
                            JsonObject n = item.deepCopy();
                            n.addProperty("_id", d.newId(part));
                            list.add(n);
                            changed.add(part, n);
                        } else {
                            for (int k = list.size() - 1; k >= 0; k--) {
                                JsonObject old = list.get(k).getAsJsonObject();
                                if (id != null && id.equals(Data.s(old, "_id"))) {
                                    if (type.equals("remove")) {
                                        list.remove(k);
                                    } else {
                                        Data.merge(old, item);
                                        changed.add(part, old);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            JsonObject out = res.deepCopy();
            Data.merge(out, changed);
            return out;
        };
        s.route("recruit/usr/api/addResumeElement", element);
        s.route("recruit/usr/api/updateResumeElement", element);
        s.route("recruit/usr/api/deleteResumeElement", element);
    }

    static JsonObject companyView(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.addProperty("_id", Data.s(c, "id"));
        return v;
    }

    /** positions with _id and their company's name */
    static JsonArray positions(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject p : list) {
            JsonObject v = p.deepCopy();
            v.addProperty("_id", Data.s(p, "id"));
            out.add(v);
        }
        return out;
    }

    static JsonObject resumeOf(Data d, String uid) {
        JsonObject res = d.find("resumes", "uid", uid);
        if (res == null) {
            res = d.insert("resumes", Data.o("uid", uid, "ownerInfo", Data.o(), "contact", Data.o(), "will", Data.o()));
        }
        if (!res.has("_id")) {
            res.addProperty("_id", Data.s(res, "id"));
        }
        return res;
    }
}
