/*
 * Stand-in for the recruitment server "recruit" (part of the server stand-in, see StubServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the recruitment server (key "recruit"): job search with filters, companies and
 * their evaluations, applications and invitations, and the user's resume (its parts and the list
 * entries of education, work, training, internship, specialty, production and certificates).
 */
public class RecruitRoutes {

    static final Pattern PAY_RANGE = Pattern.compile("(\\d+)k-(\\d+)k");
    static final String[] LIST_PARTS = {"education", "train", "internship", "work", "specialty", "production", "certificate"};

    static void register(final StubServer s) {
        final Data d = s.data;

        // positions by the searched name (title, or the company's name), the chosen position
        // tags (keys, joined by "、") and the filters (ext: {"field": value or [values]}); the
        // positions found by their company's name come apart as "company", with the first page
        s.route("recruit/pub/api/search", r -> {
            String name = r.str("name", "");
            String keys = r.any("keys", "key", "keyword");
            List<JsonObject> byTitle = new ArrayList<JsonObject>();
            List<JsonObject> byCompany = new ArrayList<JsonObject>();
            JsonObject ext = null;
            String e = r.str("ext");
            if (e != null && e.trim().startsWith("{")) {
                ext = new JsonParser().parse(e).getAsJsonObject();
            }
            for (JsonObject p : d.all("positions")) {
                boolean ok = keys == null;
                if (keys != null) {
                    for (String k : keys.split("、")) {
                        if (k.contains("不限") || Data.matches(p, k, "title") || Data.arrHas(Data.arr(p, "tags"), k)) {
                            ok = true;
                        }
                    }
                }
                if (ext != null) {
                    for (Map.Entry<String, JsonElement> f : ext.entrySet()) {
                        // a value, or a list of values of which one must match ("不限" matches all):
                        // the field's value or one of its values, a tag, or for "pay" a range
                        // ("15k-20k") that the position's pay overlaps
                        JsonElement have = p.get(f.getKey());
                        JsonArray vs = f.getValue().isJsonArray() ? f.getValue().getAsJsonArray() : new JsonArray();
                        if (f.getValue().isJsonPrimitive()) {
                            vs.add(f.getValue());
                        }
                        boolean any = vs.size() == 0;
                        for (JsonElement ve : vs) {
                            String v = ve.isJsonPrimitive() ? ve.getAsString() : "";
                            if (v.isEmpty() || v.contains("不限") || v.equals(Data.s(p, f.getKey()))
                                    || Data.arrHas(Data.arr(p, "tags"), v)
                                    || have != null && have.isJsonArray() && Data.arrHas(have.getAsJsonArray(), v)
                                    || "pay".equals(f.getKey()) && paid(p, v)) {
                                any = true;
                            }
                        }
                        if (!any) {
                            ok = false;
                        }
                    }
                }
                JsonObject c = d.byId("companies", Data.s(p, "companyId"));
                if (!ok) {
                    continue;
                }
                if (Data.matches(p, name, "title", "desc")) {
                    byTitle.add(p);
                } else if (c != null && Data.matches(c, name, "name")) {
                    byCompany.add(p);
                }
            }
            String sort = r.str("sort", "-time");
            byTitle = Data.sort(byTitle, sort.replace("-", ""), sort.startsWith("-"));
            List<JsonObject> page = Data.page(byTitle, r.page(), r.pageSize(20));
            List<JsonObject> companyPage = r.page() == 1 ? byCompany : new ArrayList<JsonObject>();
            JsonObject org = new JsonObject();
            List<JsonObject> shown = new ArrayList<JsonObject>(page);
            shown.addAll(companyPage);
            for (JsonObject p : shown) {
                JsonObject c = d.byId("companies", Data.s(p, "companyId"));
                if (c != null) {
                    org.add(Data.s(c, "id"), companyUser(c));
                }
            }
            return Data.o("recruit", positions(page), "company", positions(companyPage), "org", org,
                    "total", byTitle.size(), "rTotal", byTitle.size(), "cTotal", byCompany.size());
        });

        // a company (as an organisation user) and its positions, paged by recruitPage
        s.route("recruit/pub/api/loadCompany", r -> {
            JsonObject c = d.byId("companies", r.any("companyId", "id"));
            if (c == null) {
                throw new Req.ApiError(404, "公司不存在");
            }
            List<JsonObject> all = d.where("positions", "companyId", Data.s(c, "id"));
            List<JsonObject> page = Data.page(all, Math.max(1, r.intp("recruitPage", 1)), r.pageSize(30));
            return Data.o("usr", Data.o(Data.s(c, "id"), companyUser(c)), "recruits", positions(page),
                    "rct_total", all.size(), "company", companyView(c));
        });

        // evaluations of a company (targetId or company), with their positions and authors
        s.route("recruit/pub/api/loadComment", r -> {
            String target = r.any("targetId", "company");
            List<JsonObject> list = Data.sort(d.where("companyComments", "targetId", target), "time",
                    "-1".equals(r.str("sort", "-1")));
            List<JsonObject> page = Data.page(list, r.page(), r.pageSize(20));
            JsonObject recruit = new JsonObject();
            JsonObject resumeInfo = new JsonObject();
            for (JsonObject x : page) {
                JsonObject p = d.byId("positions", Data.s(Data.obj(x, "ext"), "recruit"));
                if (p != null) {
                    recruit.add(Data.s(p, "id"), Data.o("title", Data.s(p, "title")));
                }
                JsonObject res = d.find("resumes", "uid", Data.s(x, "uid"));
                if (res != null) {
                    resumeInfo.add(Data.s(x, "uid"), Data.o("ownerInfo", Data.obj(res, "ownerInfo").deepCopy()));
                }
            }
            return Data.o("apps", Data.toArray(page), "total", list.size(), "recruit", recruit,
                    "resumeInfo", resumeInfo, "usr", SocialRoutes.users(d, list));
        });

        // evaluate an interview: the invitation (iid) names the company and position
        s.route("recruit/usr/api/appraiseInterview", r -> {
            String uid = r.uid();
            JsonObject x = d.byId("deliveries", r.any("iid", "id", "did"));
            if (x == null || !uid.equals(Data.s(x, "uid"))) {
                throw new Req.ApiError(404, "面试不存在");
            }
            int score = r.intp("score", 0);
            String content = r.str("content");
            if (score < 1 || score > 5 || content == null || content.trim().isEmpty()) {
                throw new Req.ApiError(1, "请填写评分和评价内容");
            }
            long now = System.currentTimeMillis();
            return d.insert("companyComments", Data.o("uid", uid, "targetId", Data.s(x, "companyId"),
                    "type", "recruit", "score", score, "time", now, "ext", Data.o("recruit", Data.s(x, "pid")),
                    "contents", Data.toArray(Collections.singletonList(Data.o("text", content, "time", now)))));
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

        // my deliveries (type delivery) and invitations (type invite), by status (none: all)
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
            JsonArray deliverys = new JsonArray();
            JsonObject recruit = new JsonObject();
            JsonObject usr = new JsonObject();
            for (JsonObject x : page) {
                deliverys.add(delivery(x));
                JsonObject p = d.byId("positions", Data.s(x, "pid"));
                if (p != null) {
                    List<JsonObject> one = new ArrayList<JsonObject>();
                    one.add(p);
                    recruit.add(Data.s(p, "id"), positions(one).get(0));
                }
                JsonObject c = d.byId("companies", Data.s(x, "companyId"));
                if (c != null) {
                    usr.add(Data.s(c, "id"), companyUser(c));
                }
            }
            // no position of the sample has a written test, so there is no exam state to report
            return Data.o("deliverys", deliverys, "recruit", recruit, "usr", usr, "examInfo", new JsonObject(),
                    "total", list.size());
        });

        // accept ("agree") or refuse ("refuse") an invitation, with the reason
        s.route("recruit/usr/api/changeInvite", r -> {
            JsonObject x = d.byId("deliveries", r.need("iid"));
            if (x == null || !r.uid().equals(Data.s(x, "uid")) || !"invite".equals(Data.s(x, "type"))) {
                throw new Req.ApiError(404, "邀请不存在");
            }
            if (!"waiting".equals(Data.s(x, "status"))) {
                throw new Req.ApiError(1, "该邀请已处理");
            }
            x.addProperty("status", r.need("status"));
            if (r.str("reason") != null) {
                x.addProperty("reason", r.str("reason"));
            }
            return delivery(x);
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
            // the owner's account, keyed by uid as the app looks it up
            return Data.o("resume", v, "usr", Data.o(Data.s(u, "id"), SsoRoutes.view(u, SsoRoutes.ALL_PARTS)));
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
                        } else {
                            for (int k = list.size() - 1; k >= 0; k--) {
                                JsonObject old = list.get(k).getAsJsonObject();
                                if (id != null && id.equals(Data.s(old, "_id"))) {
                                    if (type.equals("remove")) {
                                        list.remove(k);
                                    } else {
                                        Data.merge(old, item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // the resume after the changes, its parts as lists as the app's resume beans read them
            return res.deepCopy();
        };
        s.route("recruit/usr/api/addResumeElement", element);
        s.route("recruit/usr/api/updateResumeElement", element);
        s.route("recruit/usr/api/deleteResumeElement", element);
    }

    /** whether a position's pay (minPay-maxPay, in k) overlaps a range such as "15k-20k" */
    static boolean paid(JsonObject p, String range) {
        Matcher m = PAY_RANGE.matcher(range);
        return m.matches() && Data.d(p, "minPay") < Double.parseDouble(m.group(2))
                && Data.d(p, "maxPay") > Double.parseDouble(m.group(1));
    }

    /** a delivery or invitation as the app reads it */
    static JsonObject delivery(JsonObject x) {
        JsonObject v = x.deepCopy();
        v.addProperty("_id", Data.s(x, "id"));
        v.addProperty("rctId", Data.s(x, "pid"));
        v.addProperty("rctOwnerId", Data.s(x, "companyId"));
        v.add("createTime", x.get("time"));
        v.add("attrs", Data.o("change", Data.o("reason", Data.s(x, "reason"))));
        return v;
    }

    /** a company as an organisation user (name and logo under attrs.orgInfo) */
    static JsonObject companyUser(JsonObject c) {
        return Data.o("id", Data.s(c, "id"), "_id", Data.s(c, "id"), "name", Data.s(c, "name"),
                "attrs", Data.o("orgInfo", companyView(c)));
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
            v.addProperty("ownerId", Data.s(p, "companyId"));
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
