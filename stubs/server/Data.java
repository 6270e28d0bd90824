/*
 * Stand-in for the servers' storage: the data file held in memory (part of the server stand-in, see StubServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the servers' storage: the data file loaded at start, held in memory as named
 * collections of JSON objects (users, courses, categories, orders...), with the helpers the routes
 * share (look up by field, filter, sort, page, new ids) and the sign-on sessions and SMS codes.
 * Every route runs while holding this object's lock.
 */
public class Data {

    /** the code the app reads as an expired log-in */
    public static final int CODE_LOGIN = 301;

    public final JsonObject root;
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** phone -> last code sent to it */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** picture check mark -> its text */
    final Map<String, String> pictureCodes = new HashMap<String, String>();
    /** download credential -> file id */
    final Map<String, String> credentials = new HashMap<String, String>();
    private long seq = 1000;

    /** the data file as loaded, for reset */
    private final String initial;

    public Data(String json) {
        initial = json == null || json.trim().isEmpty() ? "{}" : json;
        JsonElement e = new JsonParser().parse(initial);
        root = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** puts the data back as the data file has it and forgets sessions and codes */
    public synchronized void reset() {
        for (String key : new ArrayList<String>(root.keySet())) {
            root.remove(key);
        }
        JsonElement e = new JsonParser().parse(initial);
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                root.add(entry.getKey(), entry.getValue());
            }
        }
        tokens.clear();
        codes.clear();
        pictureCodes.clear();
        credentials.clear();
    }

    /** a collection, created empty when the data file has none */
    public JsonArray list(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            root.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** an object-valued section of the data file, created empty when missing */
    public JsonObject section(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            root.add(name, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    public List<JsonObject> all(String coll) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list(coll)) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    public JsonObject byId(String coll, String id) {
        return find(coll, "id", id);
    }

    public JsonObject find(String coll, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : all(coll)) {
            if (value.equals(s(o, field))) {
                return o;
            }
        }
        return null;
    }

    public List<JsonObject> where(String coll, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : all(coll)) {
            if (value != null && value.equals(s(o, field))) {
                out.add(o);
            }
        }
        return out;
    }

    /** adds obj to coll with a new id (when it has none) and the current time as "time" */
    public JsonObject insert(String coll, JsonObject obj) {
        if (!obj.has("id")) {
            obj.addProperty("id", newId(coll));
        }
        if (!obj.has("time")) {
            obj.addProperty("time", now());
        }
        list(coll).add(obj);
        return obj;
    }

    public boolean remove(String coll, JsonObject obj) {
        return list(coll).remove(obj);
    }

    public synchronized String newId(String prefix) {
        seq++;
        String p = prefix.length() > 3 ? prefix.substring(0, 3) : prefix;
        return p + seq;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- sessions

    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "id"));
        return token;
    }

    public void logout(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    public JsonObject userOfToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String uid = tokens.get(token);
        if (uid == null) {
            // tokens given in the data file (users[].token) stay valid
            return find("users", "token", token);
        }
        return byId("users", uid);
    }

    /** the id of the user whose session token this is, null when it is none */
    public String uidOfToken(String token) {
        JsonObject u = userOfToken(token);
        return u == null ? null : s(u, "id");
    }

    /** makes a six-digit code for a phone and keeps it until it is used */
    public String newCode(String phone) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        codes.put(phone, code);
        return code;
    }

    public String codeOf(String phone) {
        return codes.get(phone);
    }

    public boolean checkCode(String phone, String code) {
        String c = phone == null ? null : codes.get(phone);
        if (c != null && c.equals(code)) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    public static String s(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = path(o, field);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double d(JsonObject o, String field) {
        JsonElement e = o == null ? null : path(o, field);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    public static int i(JsonObject o, String field) {
        return (int) d(o, field);
    }

    /** a.b.c in nested objects */
    public static JsonElement path(JsonObject o, String dotted) {
        JsonElement cur = o;
        for (String part : dotted.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) {
                return null;
            }
            cur = cur.getAsJsonObject().get(part);
        }
        return cur;
    }

    /** the object under field, created when missing */
    public static JsonObject obj(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || !e.isJsonObject()) {
            JsonObject n = new JsonObject();
            o.add(field, n);
            return n;
        }
        return e.getAsJsonObject();
    }

    public static JsonArray arr(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || !e.isJsonArray()) {
            JsonArray n = new JsonArray();
            o.add(field, n);
            return n;
        }
        return e.getAsJsonArray();
    }

    public static boolean arrHas(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    public static void arrRemove(JsonArray a, String v) {
        for (int k = a.size() - 1; k >= 0; k--) {
            if (a.get(k).isJsonPrimitive() && a.get(k).getAsString().equals(v)) {
                a.remove(k);
            }
        }
    }

    /** does any of the fields contain the keyword (no keyword matches everything) */
    public static boolean matches(JsonObject o, String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String k = keyword.trim().toLowerCase();
        for (String f : fields) {
            String v = s(o, f);
            if (v != null && v.toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** sorts by a field; desc when sort is "-1" or starts with "-" */
    public static List<JsonObject> sort(List<JsonObject> in, final String field, boolean desc) {
        List<JsonObject> out = new ArrayList<JsonObject>(in);
        Comparator<JsonObject> c = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                JsonElement x = path(a, field);
                JsonElement y = path(b, field);
                if (x != null && y != null && x.isJsonPrimitive() && y.isJsonPrimitive()
                        && x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()) {
                    return Double.compare(x.getAsDouble(), y.getAsDouble());
                }
                String sx = x == null ? "" : x.isJsonPrimitive() ? x.getAsString() : x.toString();
                String sy = y == null ? "" : y.isJsonPrimitive() ? y.getAsString() : y.toString();
                return sx.compareTo(sy);
            }
        };
        Collections.sort(out, desc ? Collections.reverseOrder(c) : c);
        return out;
    }

    /** the page-th (1-based) slice of size n */
    public static List<JsonObject> page(List<JsonObject> in, int page, int n) {
        int from = Math.max(0, (page - 1) * n);
        if (from >= in.size()) {
            return new ArrayList<JsonObject>();
        }
        return new ArrayList<JsonObject>(in.subList(from, Math.min(in.size(), from + n)));
    }

    public static JsonArray toArray(List<JsonObject> in) {
        JsonArray a = new JsonArray();
        for (JsonObject o : in) {
            a.add(o);
        }
        return a;
    }

    /** copies the named fields (those present) */
    public static JsonObject pick(JsonObject o, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            JsonElement e = o.get(f);
            if (e != null) {
                out.add(f, e.deepCopy());
            }
        }
        return out;
    }

    /** sets every member of patch on target (objects merged one level down) */
    public static void merge(JsonObject target, JsonObject patch) {
        for (Map.Entry<String, JsonElement> en : patch.entrySet()) {
            JsonElement old = target.get(en.getKey());
            if (old != null && old.isJsonObject() && en.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), en.getValue().getAsJsonObject());
            } else {
                target.add(en.getKey(), en.getValue() == null ? JsonNull.INSTANCE : en.getValue().deepCopy());
            }
        }
    }

    /** builds an object from name, value pairs */
    public static JsonObject o(Object... kv) {
        JsonObject out = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            Object v = kv[k + 1];
            String name = String.valueOf(kv[k]);
            if (v == null) {
                out.add(name, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                out.add(name, (JsonElement) v);
            } else if (v instanceof Number) {
                out.addProperty(name, (Number) v);
            } else if (v instanceof Boolean) {
                out.addProperty(name, (Boolean) v);
            } else if (v instanceof List) {
                JsonArray a = new JsonArray();
                for (Object x : (List<?>) v) {
                    if (x instanceof JsonElement) {
                        a.add((JsonElement) x);
                    } else {
                        a.add(String.valueOf(x));
                    }
                }
                out.add(name, a);
            } else {
                out.addProperty(name, String.valueOf(v));
            }
        }
        return out;
    }
}
