/*
 * Stand-in for the servers' request handling (part of the server stand-in, see StubServer).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers' request handling: one HTTP request to the stub server with its
 * arguments gathered from the query string, a form body or the parts of a multipart body (those of
 * the body alone are also kept apart, for the secrets that a server takes only from a POST body),
 * its JSON body when it has one, and the user its token stands for.
 */
public class Req {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * An uploaded part of a multipart body.
     */
    public static class Part {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    /** server key: sso, rcp, course... */
    public final String key;
    /** the path after the key, without leading slash: usr/api/login */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** the arguments of a form body or of a multipart body's form parts, without the query's */
    public final Map<String, String> formParams = new LinkedHashMap<String, String>();
    public final List<Part> files = new ArrayList<Part>();
    public final Data data;
    public final StubServer server;
    public JsonElement json;
    public String body = "";
    private JsonObject user;
    private boolean userLooked;

    Req(StubServer server, Data data, MiniHttp.Exchange ex, String key, String path) throws IOException {
        this.server = server;
        this.data = data;
        this.method = ex.method;
        this.key = key;
        this.path = path;
        parseQuery(ex.rawQuery);
        byte[] raw = ex.body;
        String type = ex.header("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, type);
        } else if (raw.length > 0) {
            body = new String(raw, UTF8);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(body, formParams);
            } else {
                try {
                    json = new JsonParser().parse(body);
                } catch (RuntimeException e) {
                    if (body.contains("=")) {
                        parseQuery(body);
                    }
                }
            }
        }
        // the body's arguments stand beside the query's, and win over them
        params.putAll(formParams);
        String headerToken = ex.header("token");
        if (headerToken != null && !params.containsKey("token")) {
            params.put("token", headerToken);
        }
    }

    private void parseQuery(String q) {
        parseQuery(q, params);
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] raw, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(UTF8), start);
            if (headEnd < 0) {
                break;
            }
            String heads = new String(raw, start, headEnd - start, UTF8);
            int next = indexOf(raw, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the delimiter
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(raw, headEnd + 4, content, 0, content.length);
            String field = headValue(heads, "name");
            String fileName = headValue(heads, "filename");
            String ctype = null;
            for (String line : heads.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (fileName != null) {
                files.add(new Part(field, fileName, ctype, content));
            } else if (field != null) {
                formParams.put(field, new String(content, UTF8));
            }
            pos = next;
        }
    }

    private static String headValue(String heads, String name) {
        String low = heads;
        int i = low.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = low.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + name.length() + 3;
        int e = low.indexOf('"', s);
        return e < 0 ? null : low.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** an argument, or null */
    public String str(String name) {
        String v = params.get(name);
        if (v == null && json != null && json.isJsonObject()) {
            JsonElement e = json.getAsJsonObject().get(name);
            if (e != null && e.isJsonPrimitive()) {
                v = e.getAsString();
            }
        }
        return v;
    }

    /** an argument, or def when missing or empty */
    public String str(String name, String def) {
        String v = str(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** an argument of the body alone (see formParams), or def when missing or empty */
    public String form(String name, String def) {
        String v = formParams.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** a required argument of the body alone (see formParams): a missing one answers code 1 */
    public String needForm(String name) {
        return required(name, formParams.get(name));
    }

    public int intp(String name, int def) {
        String v = str(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double num(String name, double def) {
        String v = str(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** the first present of several argument names */
    public String any(String... names) {
        for (String n : names) {
            String v = str(n);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    /** a required argument: a missing one answers code 1 */
    public String need(String name) {
        return required(name, str(name));
    }

    /** v, or code 1 when it is missing or empty */
    private static String required(String name, String v) {
        if (v == null || v.isEmpty()) {
            throw new ApiError(1, "缺少参数 " + name);
        }
        return v;
    }

    /** the JSON body as an object (an empty one when there is none) */
    public JsonObject body() {
        if (json != null && json.isJsonObject()) {
            return json.getAsJsonObject();
        }
        return new JsonObject();
    }

    /** the user of the token, or null */
    public JsonObject userOrNull() {
        if (!userLooked) {
            userLooked = true;
            user = data.userOfToken(str("token"));
        }
        return user;
    }

    /** the user of the token; a missing or unknown token answers 301 (log-in expired) */
    public JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) {
            throw new ApiError(Data.CODE_LOGIN, "登录已失效，请重新登录");
        }
        return u;
    }

    public String uid() {
        return Data.s(user(), "id");
    }

    /** 1-based page number (page, pageNo, p) */
    public int page() {
        return Math.max(1, intp("page", intp("pageNo", intp("p", 1))));
    }

    /** page size (pageCount, limit, pageSize, count, ps) */
    public int pageSize(int def) {
        int n = intp("pageCount", intp("limit", intp("pageSize", intp("ps", def))));
        return n <= 0 ? def : n;
    }

    /**
     * An error answer: the handler stops and the server replies {code, msg}.
     */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
