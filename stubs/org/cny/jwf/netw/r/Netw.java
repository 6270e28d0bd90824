/*
 * Stand-in for org.cny.jwf.netw.r.Netw of the outside library "jwf" (org.cny.jwf), which no
 * package registry serves. Written from this app's callers only.
 *
 * WIRE FORMAT (one TCP connection per client; the client connects to the IM host and port):
 *
 * Frame: a 4-byte big-endian unsigned length N (1 to 16 MiB), then N bytes of UTF-8 JSON, one
 * object per frame. Every object has "k", the kind of frame. Both sides read frames until the
 * connection closes. Unknown kinds and unknown fields are ignored.
 *
 * Client to server:
 *   {"k":"li","seq":1,"args":{"ctype":200,"token":"<token>","appkey":"<app key>"}}
 *       log in the connection with a user token (ctype 200 = user, 10 = device).
 *   {"k":"lo","seq":2,"args":{"ctype":200,"token":"<token>","appkey":"<app key>"}}
 *       log the token out of the connection.
 *   {"k":"m","seq":3,"m":<message>}
 *       send a message; the server delivers it to the receivers in "r".
 *   {"k":"hb"}
 *       heartbeat; the server answers {"k":"hb"}.
 *
 * Server to client:
 *   {"k":"res","seq":1,"code":0,"err":null,"res":{"token":"<token>"}}
 *       the answer to the request with the same seq. code 0 = done; otherwise err says why
 *       (code 301 = token refused at log-in). "res" is the connection's session after li/lo
 *       (token: the token it is now logged in with) and may be left out for "m".
 *   {"k":"m","m":<message>}
 *       a message for this client: from another user, or the client's own message sent from
 *       another connection (then "s" is the client's own user id).
 *   {"k":"hb"}
 *       heartbeat answer.
 *
 * <message>: {"i":"<message id>","s":"<sender user id>","r":["<receiver user or group id>"],
 *   "a":"<conversation id>","t":<type>,"c":"<content>","time":<ms since 1970>}
 *   t: 0 text, 2 image, 3 file, 4 voice, 10 and above notices. c: the content as text (plain
 *   text, or JSON describing a file {"name","path","sha","size","type","url"} or a notice).
 *   On messages the server sends, "a" is the conversation as the receiver sees it: the sender's
 *   user id for one-to-one messages, the group id for group messages; "i" and "time" are set by
 *   the server. On messages the client sends, "i" is the client's own id for the message.
 */
package org.cny.jwf.netw.r;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.cny.jwf.im.Msg;
import org.cny.jwf.netw.bean.Conn;

/**
 * Reads and writes the frames of one connection (see the wire format above). One thread reads
 * (NetwRunnable); any thread may write, and li, lo and writeM wait for the server's answer,
 * which the reading thread hands over. So they must not be called from the reading thread.
 */
public class Netw {
    public static final int MAX_FRAME = 16 << 20;
    /** How long li, lo and writeM wait for the answer. */
    public static final long TIMEOUT_MS = 15000;

    private static final Gson GSON = new Gson();

    private final DataInputStream in;
    private final DataOutputStream out;
    private final Map<Integer, Object[]> pending = new HashMap<Integer, Object[]>();
    private int seq;
    private volatile boolean closed;

    public Netw(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = new DataOutputStream(out);
    }

    // region frames

    public void writeF(JsonObject frame) throws IOException {
        byte[] data = frame.toString().getBytes("UTF-8");
        synchronized (out) {
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    /**
     * Blocks for the next frame; throws at the end of the stream.
     */
    public JsonObject readF() throws IOException {
        int n = in.readInt();
        if (n < 1 || n > MAX_FRAME) {
            throw new IOException("bad frame length " + n);
        }
        byte[] data = new byte[n];
        in.readFully(data);
        JsonElement e = new JsonParser().parse(new String(data, "UTF-8"));
        if (!e.isJsonObject()) {
            throw new IOException("frame is no JSON object");
        }
        return e.getAsJsonObject();
    }

    /**
     * Handles a frame read by the reading thread: an answer goes to the request waiting for it, a
     * message is returned; null for anything else.
     */
    public Msg dispatch(JsonObject f) {
        String k = f.has("k") ? f.get("k").getAsString() : "";
        if ("res".equals(k)) {
            int s = f.has("seq") ? f.get("seq").getAsInt() : -1;
            Conn.Res res = new Conn.Res();
            res.code = f.has("code") ? f.get("code").getAsInt() : -1;
            res.err = f.has("err") && !f.get("err").isJsonNull() ? f.get("err").getAsString() : null;
            if (f.has("res") && f.get("res").isJsonObject()) {
                res.res = GSON.fromJson(f.get("res"), Conn.class);
            }
            synchronized (pending) {
                Object[] slot = pending.get(s);
                if (slot != null) {
                    slot[0] = res;
                    pending.notifyAll();
                }
            }
        } else if ("m".equals(k) && f.has("m") && f.get("m").isJsonObject()) {
            return toMsg(f.getAsJsonObject("m"));
        }
        return null;
    }

    // endregion

    // region requests

    public Conn.Res li(Map<String, Object> args) throws Exception {
        return request("li", "args", GSON.toJsonTree(args));
    }

    public Conn.Res lo(Map<String, Object> args) throws Exception {
        return request("lo", "args", GSON.toJsonTree(args));
    }

    /**
     * Sends a message and waits for the server to take it.
     */
    public Conn.Res writeM(Msg m) throws Exception {
        return request("m", "m", toJson(m));
    }

    public void heartbeat() throws IOException {
        JsonObject f = new JsonObject();
        f.addProperty("k", "hb");
        writeF(f);
    }

    private Conn.Res request(String kind, String name, JsonElement body) throws Exception {
        Object[] slot = new Object[1];
        int s;
        synchronized (pending) {
            if (closed) {
                throw new IOException("connection closed");
            }
            s = ++seq;
            pending.put(s, slot);
        }
        try {
            JsonObject f = new JsonObject();
            f.addProperty("k", kind);
            f.addProperty("seq", s);
            f.add(name, body);
            writeF(f);
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            synchronized (pending) {
                while (slot[0] == null && !closed) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        throw new IOException("no answer to " + kind + " in " + TIMEOUT_MS + " ms");
                    }
                    pending.wait(left);
                }
                if (slot[0] == null) {
                    throw new IOException("connection closed");
                }
                return (Conn.Res) slot[0];
            }
        } finally {
            synchronized (pending) {
                pending.remove(s);
            }
        }
    }

    /**
     * Ends the connection's streams; waiting requests fail.
     */
    public void close() {
        synchronized (pending) {
            closed = true;
            pending.notifyAll();
        }
        try {
            in.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            out.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // endregion

    // region messages

    public static JsonObject toJson(Msg m) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("i", m.i);
        o.addProperty("s", m.s);
        JsonArray r = new JsonArray();
        if (m.r != null) {
            for (String x : m.r) {
                r.add(x);
            }
        }
        o.add("r", r);
        o.addProperty("a", m.a);
        o.addProperty("t", m.t);
        o.addProperty("c", m.c == null ? null : new String(m.c, "UTF-8"));
        o.addProperty("time", m.time);
        return o;
    }

    public static Msg toMsg(JsonObject o) {
        Msg m = new Msg();
        m.i = str(o, "i");
        m.s = str(o, "s");
        if (o.has("r") && o.get("r").isJsonArray()) {
            JsonArray r = o.getAsJsonArray("r");
            m.r = new String[r.size()];
            for (int x = 0; x < r.size(); x++) {
                m.r[x] = r.get(x).getAsString();
            }
        }
        m.a = str(o, "a");
        m.t = o.has("t") ? o.get("t").getAsInt() : 0;
        m.setCs(str(o, "c"));
        m.time = o.has("time") ? o.get("time").getAsLong() : System.currentTimeMillis();
        return m;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    // endregion
}
