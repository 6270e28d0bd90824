/*
 * Stand-in for the exam endpoints of the course server "course" (part of the server stand-in).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the exam part of the course server: a paper (data "papers": id, title, cid, group
 * as the app reads it, keys: question id to its right answer, score per question) is started
 * (an exam record per user and paper, status 100 answering), answered (answers kept), submitted
 * (status 500, scored against the keys) and listed with the user's exam, answers and scores.
 * Teacher comments are the appraises of type "exam".
 */
public class ExamRoutes {

    static final int DOING = 100;
    static final int DONE = 500;

    static void register(final StubServer s) {
        final Data d = s.data;

        s.route("course/usr/api/startAnswer", r -> {
            String uid = r.uid();
            JsonObject paper = paper(d, r.need("aid"));
            JsonObject exam = examOf(d, uid, Data.s(paper, "id"));
            if (exam == null || Data.i(exam, "status") == DONE && paper.has("redo")) {
                exam = d.insert("exams", Data.o("uid", uid, "aid", Data.s(paper, "id"), "tid", r.str("tid", ""),
                        "status", DOING, "answers", new JsonObject(), "begin", Data.now()));
            }
            long limit = (long) Data.d(paper, "duration");
            long countdown = limit <= 0 ? -1 : Math.max(0, limit - (Data.now() - (long) Data.d(exam, "begin")));
            return Data.o("exam", examView(exam), "countdown", countdown);
        });

        s.route("course/pub/api/listGroup", r -> {
            JsonObject paper = paper(d, r.need("aid"));
            JsonObject me = r.userOrNull();
            JsonObject out = paper.has("group") ? paper.getAsJsonObject("group").deepCopy() : new JsonObject();
            JsonObject exams = new JsonObject();
            if (me != null) {
                JsonObject exam = examOf(d, Data.s(me, "id"), Data.s(paper, "id"));
                if (exam != null) {
                    int[] counts = counts(paper, exam);
                    exams.add(Data.s(me, "id"), Data.o("exam", examView(exam), "notc", counts[0], "notp", counts[1]));
                    if ("1".equals(r.str("ret_answers"))) {
                        out.add("answers", exam.get("answers").deepCopy());
                    }
                    if ("1".equals(r.str("ret_score")) && exam.has("scores")) {
                        out.add("scores", exam.get("scores").deepCopy());
                    }
                }
            }
            out.add("exams", exams);
            return out;
        });

        // answers: a JSON object of question id to answer, in "answers" or the body
        s.route("course/usr/api/answer", r -> {
            String uid = r.uid();
            JsonObject exam = d.byId("exams", r.str("eid"));
            if (exam == null) {
                exam = examOf(d, uid, r.need("aid"));
            }
            if (exam == null || !uid.equals(Data.s(exam, "uid"))) {
                throw new Req.ApiError(404, "请先开始答题");
            }
            if (Data.i(exam, "status") == DONE) {
                throw new Req.ApiError(23, "试卷已提交");
            }
            JsonElement given = r.str("answers") != null ? new JsonParser().parse(r.str("answers")) : r.json;
            if (given != null && given.isJsonObject()) {
                Data.merge(Data.obj(exam, "answers"), given.getAsJsonObject());
            } else if (given != null && given.isJsonArray()) {
                for (JsonElement e : given.getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    String qid = Data.s(a, "qid") != null ? Data.s(a, "qid") : Data.s(a, "i");
                    if (qid != null) {
                        Data.obj(exam, "answers").add(qid, a.deepCopy());
                    }
                }
            }
            return examView(exam);
        });

        s.route("course/usr/api/doneAnswer", r -> {
            String uid = r.uid();
            JsonObject exam = d.byId("exams", r.need("eid"));
            if (exam == null || !uid.equals(Data.s(exam, "uid"))) {
                throw new Req.ApiError(404, "考试不存在");
            }
            JsonObject paper = paper(d, Data.s(exam, "aid"));
            JsonObject keys = paper.has("keys") ? paper.getAsJsonObject("keys") : new JsonObject();
            JsonObject points = paper.has("points") ? paper.getAsJsonObject("points") : new JsonObject();
            JsonObject scores = new JsonObject();
            double total = 0;
            for (Map.Entry<String, JsonElement> k : keys.entrySet()) {
                JsonElement a = Data.obj(exam, "answers").get(k.getKey());
                String given = a == null ? null : a.isJsonPrimitive() ? a.getAsString()
                        : a.isJsonObject() && a.getAsJsonObject().has("a") ? a.getAsJsonObject().get("a").toString().replace("\"", "") : a.toString();
                double p = points.has(k.getKey()) ? points.get(k.getKey()).getAsDouble() : 1;
                double got = given != null && given.equals(k.getValue().getAsString()) ? p : 0;
                scores.add(k.getKey(), Data.o("score", got, "full", p));
                total += got;
            }
            exam.add("scores", scores);
            exam.addProperty("score", total);
            exam.addProperty("status", DONE);
            exam.addProperty("end", Data.now());
            return examView(exam);
        });

        // teacher comments on my exam (type=exam), otherwise the appraisals I wrote
        s.route("course/usr/api/listMyAppraise", r -> {
            String uid = r.uid();
            if (!"exam".equals(r.str("type"))) {
                List<JsonObject> mine = Data.sort(d.where("appraises", "uid", uid), "time", true);
                return SsoRoutes.pageOf(mine, r, 20);
            }
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject a : d.all("appraises")) {
                if ("exam".equals(Data.s(a, "type")) && (r.str("eid") == null || r.str("eid").equals(Data.s(a, "eid")))) {
                    JsonObject exam = d.byId("exams", Data.s(a, "eid"));
                    if (exam != null && uid.equals(Data.s(exam, "uid")) || uid.equals(Data.s(a, "uid"))) {
                        list.add(a);
                    }
                }
            }
            list = Data.sort(list, "time", true);
            return Data.o("appraise", Data.toArray(Data.page(list, r.page(), r.pageSize(20))), "total", list.size(),
                    "usr", SocialRoutes.users(d, list));
        });

        // the tests of a course
        s.route("course/pub/api/listTest", r -> {
            List<JsonObject> list = d.where("papers", "cid", r.need("cid"));
            JsonObject me = r.userOrNull();
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject p : list) {
                JsonObject v = p.deepCopy();
                v.remove("keys");
                v.remove("group");
                JsonObject exam = me == null ? null : examOf(d, Data.s(me, "id"), Data.s(p, "id"));
                if (exam != null) {
                    v.add("exam", examView(exam));
                }
                out.add(v);
            }
            return Data.o("list", Data.toArray(out), "total", out.size());
        });
    }

    static JsonObject paper(Data d, String aid) {
        JsonObject p = d.byId("papers", aid);
        if (p == null) {
            throw new Req.ApiError(404, "试卷不存在");
        }
        return p;
    }

    static JsonObject examOf(Data d, String uid, String aid) {
        JsonObject last = null;
        for (JsonObject e : d.where("exams", "uid", uid)) {
            if (aid.equals(Data.s(e, "aid"))) {
                last = e;
            }
        }
        return last;
    }

    static JsonObject examView(JsonObject e) {
        return Data.o("id", Data.s(e, "id"), "tid", Data.s(e, "tid"), "aid", Data.s(e, "aid"),
                "status", Data.i(e, "status"), "score", Data.d(e, "score"));
    }

    /** [questions not answered, questions answered wrong] */
    static int[] counts(JsonObject paper, JsonObject exam) {
        JsonObject keys = paper.has("keys") ? paper.getAsJsonObject("keys") : new JsonObject();
        int notAnswered = 0;
        int wrong = 0;
        for (Map.Entry<String, JsonElement> k : keys.entrySet()) {
            if (!Data.obj(exam, "answers").has(k.getKey())) {
                notAnswered++;
            } else if (exam.has("scores") && Data.d(exam.getAsJsonObject("scores"), k.getKey() + ".score") == 0) {
                wrong++;
            }
        }
        return new int[]{notAnswered, wrong};
    }
}
