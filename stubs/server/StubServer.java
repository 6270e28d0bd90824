/*
 * Stand-in for the app's servers: the program that serves every server key over HTTP and the message socket.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers (sign-on, courses, orders, files, recruitment, messages...): one
 * program on 127.0.0.1 with one HTTP port, each server key under its own path prefix
 * (http://127.0.0.1:PORT/sso/, /rcp/, /course/, /pes2/ ...; see {@link MiniHttp}), and one socket port for instant
 * messages. Its answers are computed from a JSON data file loaded at start and kept in memory.
 * <p>
 * Run: {@code java -cp <classes>:gson.jar server.StubServer DATA.json HTTP_PORT SOCKET_PORT}
 * (port 0 takes any free port). Tests start it in-process with {@link #start(String, int, int)}.
 */
public class StubServer {

    /** the server keys, each the first path segment of its addresses */
    public static final List<String> KEYS = Arrays.asList("sso", "rcp", "course", "appraise", "dms", "fs",
            "order", "pes2", "pes", "ars", "extra", "count", "recruit", "mobile", "bbs", "imhs", "imsd", "SRSRV");

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * One endpoint: computes its answer from the request and the data. The answer is wrapped as
     * {code:0, msg:"", data:answer} unless it is a {@link Whole} or a {@link Raw}.
     */
    public interface Route {
        Object handle(Req r) throws Exception;
    }

    /** an answer sent as it is, without the envelope */
    public static class Whole {
        final JsonElement json;

        public Whole(JsonElement json) {
            this.json = json;
        }
    }

    /** a non-JSON answer (files, pages) */
    public static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Map<String, Route> routes = new HashMap<String, Route>();
    final Data data;
    final File uploadDir;
    private MiniHttp http;
    MessageSocket socket;

    private StubServer(Data data) throws IOException {
        this.data = data;
        this.uploadDir = Files.createTempDirectory("stub-fs").toFile();
        SsoRoutes.register(this);
        CourseRoutes.register(this);
        OrderRoutes.register(this);
        FsRoutes.register(this);
        SocialRoutes.register(this);
        RecruitRoutes.register(this);
        ImRoutes.register(this);
        ExamRoutes.register(this);
        SituationRoutes.register(this);
        // each server answers at its own address, the sign-on server also at its page "sso": the
        // app's server check (ConfigSettingActivity) takes a 200 there as "reachable"
        Route landing = r -> new Raw(200, "text/plain", (r.key + " server").getBytes(Req.UTF8));
        route("*/", landing);
        route("sso/sso", landing);
    }

    /** starts the server with the data (a JSON text, or a path to a JSON file) */
    public static StubServer start(String dataJsonOrPath, int httpPort, int socketPort) throws IOException {
        String json = dataJsonOrPath;
        if (json != null && !json.trim().startsWith("{")) {
            json = new String(Files.readAllBytes(new File(json).toPath()), Req.UTF8);
        }
        return start0(new Data(json), httpPort, socketPort);
    }

    public static StubServer start(File dataFile, int httpPort, int socketPort) throws IOException {
        return start0(new Data(new String(Files.readAllBytes(dataFile.toPath()), Req.UTF8)), httpPort, socketPort);
    }

    private static StubServer start0(Data data, int httpPort, int socketPort) throws IOException {
        final StubServer s = new StubServer(data);
        // stopped, with its uploads removed, when the JVM ends (tests never stop it themselves)
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        s.http = new MiniHttp(lo, httpPort, new MiniHttp.Handler() {
            @Override
            public MiniHttp.Answer handle(MiniHttp.Exchange ex) {
                return s.dispatch(ex);
            }
        });
        s.socket = new MessageSocket(s, lo, socketPort);
        s.socket.start();
        return s;
    }

    public int httpPort() {
        return http.port();
    }

    public int socketPort() {
        return socket.port();
    }

    /** the address of a server key, http://127.0.0.1:PORT/key (append paths with or without "/") */
    public String address(String key) {
        return "http://127.0.0.1:" + httpPort() + "/" + key;
    }

    public Data data() {
        return data;
    }

    /**
     * The app's address settings for this server: each server key to its address (without the
     * closing "/", as KxDomainHelper's map holds them), "host" to 127.0.0.1 and "port" to the
     * message socket's port.
     */
    public Map<String, String> domainMap() {
        Map<String, String> m = new java.util.LinkedHashMap<String, String>();
        for (String k : KEYS) {
            m.put(k, address(k));
        }
        m.put("host", "127.0.0.1");
        m.put("port", String.valueOf(socketPort()));
        return m;
    }

    /** the SMS code last made for a phone by the send-code endpoints (what a user would type) */
    public String smsCode(String phone) {
        return SsoRoutes.lastCode(this, phone);
    }

    public void stop() {
        if (socket != null) {
            socket.stop();
        }
        if (http != null) {
            http.stop();
        }
        deleteTree(uploadDir);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** registers a route for "key/path" (key "*" for every key) */
    void route(String keyAndPath, Route r) {
        routes.put(keyAndPath, r);
    }

    /** one route for several keys */
    void route(String[] keys, String path, Route r) {
        for (String k : keys) {
            routes.put(k + "/" + path, r);
        }
    }

    private MiniHttp.Answer dispatch(MiniHttp.Exchange ex) {
        String rawPath = Req.decode(ex.rawPath);
        // both "address/" + "usr/api/x" and "address" + "/usr/api/x" reach the same route
        String p = rawPath.replaceAll("/{2,}", "/");
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        int slash = p.indexOf('/');
        String first = slash < 0 ? p : p.substring(0, slash);
        String rest = slash < 0 ? "" : p.substring(slash + 1);
        String key = null;
        if (KEYS.contains(first)) {
            key = first;
        } else {
            // an address kept without its closing "/" followed by a path without a leading one
            for (String k : KEYS) {
                if (first.startsWith(k) && (key == null || k.length() > key.length())) {
                    key = k;
                }
            }
            if (key != null) {
                rest = p.substring(key.length());
            }
        }
        if (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        Object answer;
        try {
            if (key == null) {
                answer = new Raw(404, "text/plain", ("no server key in " + rawPath).getBytes(Req.UTF8));
            } else {
                Route route = routes.get(key + "/" + rest);
                if (route == null) {
                    route = routes.get("*/" + rest);
                }
                if (route == null && rest.startsWith("files/")) {
                    route = routes.get("*/files");
                }
                if (route == null) {
                    answer = new Raw(404, "application/json",
                            GSON.toJson(fail(404, "not found: " + key + "/" + rest)).getBytes(Req.UTF8));
                } else {
                    Req req = new Req(this, data, ex, key, rest);
                    synchronized (data) {
                        try {
                            answer = route.handle(req);
                        } catch (Req.ApiError e) {
                            answer = new Whole(fail(e.code, e.getMessage()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Whole(fail(500, String.valueOf(e)));
        }
        byte[] bytes;
        String type;
        int status = 200;
        if (answer instanceof Raw) {
            Raw raw = (Raw) answer;
            bytes = raw.bytes;
            type = raw.type;
            status = raw.status;
        } else {
            JsonElement json = answer instanceof Whole ? ((Whole) answer).json : ok(answer);
            bytes = GSON.toJson(json).getBytes(Req.UTF8);
            type = "application/json; charset=utf-8";
        }
        return new MiniHttp.Answer(status, type, bytes);
    }

    /** {code:0, msg:"", data} */
    static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data == null) {
            o.add("data", JsonNull.INSTANCE);
        } else if (data instanceof Number) {
            o.addProperty("data", (Number) data);
        } else if (data instanceof Boolean) {
            o.addProperty("data", (Boolean) data);
        } else {
            o.addProperty("data", String.valueOf(data));
        }
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /**
     * java server.StubServer DATA.json HTTP_PORT SOCKET_PORT
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: server.StubServer DATA.json HTTP_PORT SOCKET_PORT");
            System.exit(2);
        }
        final StubServer s = start(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("stub server: http://127.0.0.1:" + s.httpPort() + "/<key>/  socket 127.0.0.1:"
                + s.socketPort() + "  files in " + s.uploadDir);
        // the server's threads are daemons (so tests end without stopping it): keep this one
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
