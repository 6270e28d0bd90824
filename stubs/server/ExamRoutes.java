/*
 * Stand-in for the exam endpoints of the course server "course" and the review list of "rcp"
 * (part of the server stand-in).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the exam part of the course server: a paper (data "papers": id, title, cid, group
 * as the app reads it, keys: question id to its right option indexes or, for a fill-in, to the
 * texts each blank accepts, points per question, duration in ms, 0 without a time limit) is started
 * (an exam record per user and paper, status 100 answering; a practice's by its first answer),
 * answered (each question's {answer, type, time} kept), submitted (the keyed questions are marked;
 * status 400 published when every question could be marked, 200 submitted while some wait for the
 * teacher) and listed with the user's exam, answers and scores, keyed by user id as the app reads
 * them. Teacher comments are the appraises of type "exam".
 */
public class ExamRoutes {

    static final int DOING = 100;
    static final int SUBMITTED = 200;
    static final int PUBLISHED = 400;

    static void register(final StubServer s) {
        final Data d = s.data;

        // a new exam when there is none or the last one was submitted (redo)
        s.route("course/usr/api/startAnswer", r -> {
            String uid = r.uid();
            JsonObject paper = paper(d, r.need("aid"));
            JsonObject exam = open(d, uid, Data.s(paper, "id"), r.str("tid", ""));
            long limit = (long) Data.d(paper, "duration");
            long countdown = limit <= 0 ? -1 : Math.max(0, limit - (Data.now() - (long) Data.d(exam, "begin")));
            return Data.o("exam", examView(exam), "countdown", countdown);
        });

        // eid "C_ALL" (or none): the user's last exam of the paper, under the user's id in
        // "exams"; "" (a practice's, which has no exam id): that exam under ""; otherwise that
        // exam, under its own id
        s.route("course/pub/api/listGroup", r -> {
            JsonObject paper = paper(d, r.need("aid"));
            JsonObject me = r.userOrNull();
            JsonObject out = paper.has("group") ? paper.getAsJsonObject("group").deepCopy() : new JsonObject();
            JsonObject exams = new JsonObject();
            if (me != null) {
                String uid = Data.s(me, "id");
                JsonObject exam = d.byId("exams", r.str("eid"));
                String key = exam != null && uid.equals(Data.s(exam, "uid")) ? Data.s(exam, "id")
                        : "".equals(r.str("eid")) ? "" : uid;
                if (exam == null || !uid.equals(Data.s(exam, "uid"))) {
                    exam = examOf(d, uid, Data.s(paper, "id"));
                }
                if (exam != null) {
                    int[] counts = counts(paper, exam);
                    exams.add(key, Data.o("exam", examView(exam), "notc", counts[0], "notp", 0));
                    if ("1".equals(r.str("ret_answers"))) {
                        out.add("answers", Data.o(uid, answersView(exam)));
                    }
                    if ("1".equals(r.str("ret_score")) && exam.has("score")) {
                        out.add("scores", Data.o(uid, scoreView(paper, exam)));
                    }
                }
            }
            out.add("exams", exams);
            return out;
        });

        // answers: a JSON object of question id to {answer, type, time}, in "answers" or the body;
        // a practice starts no exam and sends no exam id: its answers go to its open exam
        s.route("course/usr/api/answer", r -> {
            String uid = r.uid();
            JsonObject exam = d.byId("exams", r.str("eid"));
            if (exam == null) {
                exam = open(d, uid, Data.s(paper(d, r.need("aid")), "id"), "");
            }
            if (!uid.equals(Data.s(exam, "uid"))) {
                throw new Req.ApiError(404, "请先开始答题");
            }
            if (Data.i(exam, "status") != DOING) {
                throw new Req.ApiError(23, "试卷已提交");
            }
            JsonElement given = r.str("answers") != null ? new JsonParser().parse(r.str("answers")) : r.json;
            if (given != null && given.isJsonObject()) {
                for (Map.Entry<String, JsonElement> a : given.getAsJsonObject().entrySet()) {
                    Data.obj(exam, "answers").add(a.getKey(), a.getValue().deepCopy());
                }
            }
            exam.addProperty("answered", Data.now());
            return examView(exam);
        });

        // a practice sends no exam id: its exam is the user's open one answered last
        s.route("course/usr/api/doneAnswer", r -> {
            String uid = r.uid();
            JsonObject exam = r.str("eid", "").isEmpty() ? lastAnswered(d, uid) : d.byId("exams", r.str("eid"));
            if (exam == null || !uid.equals(Data.s(exam, "uid"))) {
                throw new Req.ApiError(404, "考试不存在");
            }
            if (Data.i(exam, "status") != DOING) {
                throw new Req.ApiError(23, "试卷已提交");
            }
            JsonObject paper = paper(d, Data.s(exam, "aid"));
            JsonObject keys = paper.has("keys") ? paper.getAsJsonObject("keys") : new JsonObject();
            JsonObject scores = new JsonObject();
            double total = 0;
            for (Map.Entry<String, JsonElement> k : keys.entrySet()) {
                JsonElement a = Data.path(Data.obj(exam, "answers"), k.getKey() + ".answer");
                double got = a != null && (sameOptions(a, k.getValue()) || sameBlanks(a, k.getValue()))
                        ? points(paper, k.getKey()) : 0;
                scores.add(k.getKey(), Data.o("score", got, "full", points(paper, k.getKey())));
                total += got;
            }
            exam.add("scores", scores);
            exam.addProperty("score", total);
            exam.addProperty("status", counts(paper, exam)[0] == 0 ? PUBLISHED : SUBMITTED);
            exam.addProperty("end", Data.now());
            return Data.o("exam", examView(exam));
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

        // the review papers of a course (courseId) as its old detail page reads them: each with the
        // user's record of it (id the paper, a_status the last exam's status, 100 before any)
        s.route("rcp/get-tqe", r -> {
            JsonObject me = r.userOrNull();
            JsonArray items = new JsonArray();
            for (JsonObject p : d.where("papers", "cid", r.need("courseId"))) {
                JsonObject exam = me == null ? null : examOf(d, Data.s(me, "id"), Data.s(p, "id"));
                JsonObject record = Data.o("id", Data.s(p, "id"), "a_status", exam == null ? DOING : Data.i(exam, "status"),
                        "answerIds", "", "submitTime", exam == null || !exam.has("end") ? null : Data.s(exam, "end"));
                items.add(Data.o("timeGroup", new JsonArray(), "extra", Data.o("record", record)));
            }
            return Data.o("items", items);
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

    /** the user's open exam of the paper, or a new one when there is none or the last one was submitted (redo) */
    static JsonObject open(Data d, String uid, String aid, String tid) {
        JsonObject exam = examOf(d, uid, aid);
        if (exam == null || Data.i(exam, "status") != DOING) {
            exam = d.insert("exams", Data.o("uid", uid, "aid", aid, "tid", tid,
                    "status", DOING, "answers", new JsonObject(), "begin", Data.now()));
        }
        return exam;
    }

    /** the user's open exam that was answered last, or null */
    static JsonObject lastAnswered(Data d, String uid) {
        JsonObject last = null;
        for (JsonObject e : d.where("exams", "uid", uid)) {
            if (Data.i(e, "status") == DOING && e.has("answered")
                    && (last == null || Data.d(e, "answered") >= Data.d(last, "answered"))) {
                last = e;
            }
        }
        return last;
    }

    static JsonObject examView(JsonObject e) {
        return Data.o("id", Data.s(e, "id"), "tid", Data.s(e, "tid"), "aid", Data.s(e, "aid"),
                "status", Data.i(e, "status"), "score", Data.d(e, "score"),
                "time", (long) Data.d(e, "begin"), "done_time", (long) Data.d(e, "end"));
    }

    /** question id to the answer record the app reads (QuestionGroup.Answer) */
    static JsonObject answersView(JsonObject exam) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> a : Data.obj(exam, "answers").entrySet()) {
            JsonObject given = a.getValue().isJsonObject() ? a.getValue().getAsJsonObject().deepCopy() : Data.o("answer", a.getValue());
            if (exam.has("scores") && exam.getAsJsonObject("scores").has(a.getKey())) {
                given.addProperty("score", Data.d(exam.getAsJsonObject("scores"), a.getKey() + ".score"));
            }
            out.add(a.getKey(), Data.o("aid", Data.s(exam, "aid"), "eid", Data.s(exam, "id"), "iid", a.getKey(),
                    "uid", Data.s(exam, "uid"), "id", Data.s(exam, "id") + "-" + a.getKey(), "status", Data.i(exam, "status"),
                    "time", (long) Data.d(given, "time"), "answer", given));
        }
        return out;
    }

    /** the user's score as the app reads it (Score): totals and one entry per group */
    static JsonObject scoreView(JsonObject paper, JsonObject exam) {
        JsonObject scores = exam.has("scores") ? exam.getAsJsonObject("scores") : new JsonObject();
        JsonArray groups = new JsonArray();
        double total = 0;
        int count = 0;
        int answered = 0;
        for (JsonElement g : Data.arr(Data.obj(paper, "group"), "iteml")) {
            double got = 0;
            double full = 0;
            for (JsonElement q : Data.arr(g.getAsJsonObject(), "items")) {
                String qid = Data.s(q.getAsJsonObject(), "i");
                full += points(paper, qid);
                got += Data.d(scores, qid + ".score");
                count++;
                if (Data.obj(exam, "answers").has(qid)) {
                    answered++;
                }
            }
            total += full;
            groups.add(Data.o("score", got, "total", full));
        }
        int[] c = counts(paper, exam);
        return Data.o("answered", answered, "corrected", count - c[0], "notc", c[0], "notp", 0, "count", count,
                "groups", groups, "score", Data.d(exam, "score"), "total", total);
    }

    static double points(JsonObject paper, String qid) {
        return paper.has("points") && paper.getAsJsonObject("points").has(qid)
                ? paper.getAsJsonObject("points").get(qid).getAsDouble() : 1;
    }

    /** the same option indexes, whatever their order and number format */
    static boolean sameOptions(JsonElement given, JsonElement key) {
        if (!given.isJsonArray() || !key.isJsonArray() || given.getAsJsonArray().size() != key.getAsJsonArray().size()) {
            return false;
        }
        List<Double> a = new ArrayList<Double>();
        List<Double> b = new ArrayList<Double>();
        for (JsonElement e : given.getAsJsonArray()) {
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
                return false;
            }
            a.add(e.getAsDouble());
        }
        for (JsonElement e : key.getAsJsonArray()) {
            b.add(e.getAsDouble());
        }
        java.util.Collections.sort(a);
        java.util.Collections.sort(b);
        return a.equals(b);
    }

    /** each blank filled with one of the texts its key accepts (a fill-in's key: a list per blank) */
    static boolean sameBlanks(JsonElement given, JsonElement key) {
        if (!given.isJsonArray() || !key.isJsonArray() || given.getAsJsonArray().size() != key.getAsJsonArray().size()) {
            return false;
        }
        for (int k = 0; k < key.getAsJsonArray().size(); k++) {
            JsonElement blank = given.getAsJsonArray().get(k);
            JsonElement accepted = key.getAsJsonArray().get(k);
            if (!blank.isJsonPrimitive() || !accepted.isJsonArray()
                    || !accepted.getAsJsonArray().contains(new JsonPrimitive(blank.getAsString()))) {
                return false;
            }
        }
        return true;
    }

    /** [questions answered but not marked (without a key, e.g. short answers), questions not answered] */
    static int[] counts(JsonObject paper, JsonObject exam) {
        JsonObject keys = paper.has("keys") ? paper.getAsJsonObject("keys") : new JsonObject();
        JsonObject marked = exam.has("marks") ? exam.getAsJsonObject("marks") : new JsonObject();
        int notMarked = 0;
        int notAnswered = 0;
        for (JsonElement g : Data.arr(Data.obj(paper, "group"), "iteml")) {
            for (JsonElement q : Data.arr(g.getAsJsonObject(), "items")) {
                String qid = Data.s(q.getAsJsonObject(), "i");
                if (!Data.obj(exam, "answers").has(qid)) {
                    notAnswered++;
                } else if (!keys.has(qid) && !marked.has(qid)) {
                    notMarked++;
                }
            }
        }
        return new int[]{notMarked, notAnswered};
    }
}
