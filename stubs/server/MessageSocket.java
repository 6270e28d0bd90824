/*
 * Stand-in for the instant message server's socket (wire format of stubs/org/cny/jwf/netw/r/Netw.java).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the instant message server: the long-lived socket that the org.cny.jwf stand-in
 * connects to (wire format in the comment at the top of org/cny/jwf/netw/r/Netw.java: frames of a
 * 4-byte big-endian length and one JSON object). A connection logs in with a user token ("li"),
 * then each message it sends ("m") is stored in the data's "messages" (read back by the history
 * endpoints of {@link ImRoutes}) and relayed to the receivers that are connected: users directly,
 * groups (data "groups", members) to every member but the sender.
 */
public class MessageSocket {

    private final StubServer server;
    private final ServerSocket socket;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private volatile boolean running = true;

    MessageSocket(StubServer server, InetAddress addr, int port) throws IOException {
        this.server = server;
        this.socket = new ServerSocket(port, 50, addr);
    }

    int port() {
        return socket.getLocalPort();
    }

    void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Socket s = socket.accept();
                        Client c = new Client(s);
                        clients.add(c);
                        Thread ct = new Thread(c, "stub-im-client");
                        ct.setDaemon(true);
                        ct.start();
                    } catch (IOException e) {
                        if (!running) {
                            return;
                        }
                    }
                }
            }
        }, "stub-im-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            c.close();
        }
    }

    /**
     * Stores a message from uid and relays it; used by the socket and by HTTP senders (customer
     * service answers, notices). Returns the stored message.
     */
    JsonObject send(String uid, JsonObject m, Client from) {
        Data d = server.data;
        JsonObject stored;
        List<Object[]> deliveries = new ArrayList<Object[]>();
        synchronized (d) {
            stored = new JsonObject();
            stored.addProperty("i", d.newId("msg"));
            stored.addProperty("s", uid);
            JsonArray r = m.has("r") && m.get("r").isJsonArray() ? m.getAsJsonArray("r").deepCopy() : new JsonArray();
            stored.add("r", r);
            stored.addProperty("t", m.has("t") ? m.get("t").getAsInt() : 0);
            stored.add("c", m.has("c") ? m.get("c") : JsonNull.INSTANCE);
            stored.addProperty("time", Data.now());
            if (m.has("i")) {
                stored.add("ci", m.get("i"));
            }
            JsonObject rec = stored.deepCopy();
            rec.addProperty("id", Data.s(stored, "i"));
            rec.addProperty("_id", Data.s(stored, "i"));
            d.list("messages").add(rec);
            for (JsonElement e : r) {
                String to = e.getAsString();
                JsonObject g = d.byId("groups", to);
                if (g != null) {
                    for (JsonElement mem : Data.arr(g, "members")) {
                        deliveries.add(new Object[]{mem.getAsString(), to});
                    }
                } else {
                    deliveries.add(new Object[]{to, uid});
                    // the sender's other connections see it in the conversation with the receiver
                    deliveries.add(new Object[]{uid, to});
                }
                if (!NOTICE_SENDER.equals(uid)) {
                    // notices are no chat: the system account is not among the receiver's contacts
                    ImRoutes.touchRecent(d, uid, to, stored);
                }
            }
        }
        for (Object[] dv : deliveries) {
            JsonObject out = stored.deepCopy();
            out.remove("ci");
            out.addProperty("a", (String) dv[1]);
            JsonObject f = new JsonObject();
            f.addProperty("k", "m");
            f.add("m", out);
            for (Client c : clients) {
                if (dv[0].equals(c.uid) && c != from) {
                    c.write(f);
                }
            }
        }
        return stored;
    }

    /** the system account whose messages the app shows as notices */
    static final String NOTICE_SENDER = "u0";

    /** sends a notice of type t (content c) from the system account to a user */
    JsonObject notice(String to, int t, String c) {
        JsonObject m = new JsonObject();
        JsonArray r = new JsonArray();
        r.add(to);
        m.add("r", r);
        m.addProperty("t", t);
        m.addProperty("c", c);
        return send(NOTICE_SENDER, m, null);
    }

    class Client implements Runnable {
        final Socket s;
        final DataInputStream in;
        final DataOutputStream out;
        volatile String uid;
        volatile String token;

        Client(Socket s) throws IOException {
            this.s = s;
            this.in = new DataInputStream(s.getInputStream());
            this.out = new DataOutputStream(s.getOutputStream());
        }

        @Override
        public void run() {
            try {
                while (running) {
                    int n = in.readInt();
                    if (n < 1 || n > (16 << 20)) {
                        break;
                    }
                    byte[] b = new byte[n];
                    in.readFully(b);
                    JsonElement e = new JsonParser().parse(new String(b, Req.UTF8));
                    if (e.isJsonObject()) {
                        handle(e.getAsJsonObject());
                    }
                }
            } catch (Exception ignored) {
                // the connection ended
            } finally {
                close();
            }
        }

        private void handle(JsonObject f) {
            String k = f.has("k") ? f.get("k").getAsString() : "";
            JsonElement seq = f.get("seq");
            if (k.equals("hb")) {
                JsonObject hb = new JsonObject();
                hb.addProperty("k", "hb");
                write(hb);
            } else if (k.equals("li")) {
                JsonObject args = f.has("args") && f.get("args").isJsonObject() ? f.getAsJsonObject("args") : new JsonObject();
                String tok = Data.s(args, "token");
                String id;
                synchronized (server.data) {
                    id = server.data.uidOfToken(tok);
                }
                if (id == null) {
                    res(seq, 301, "token refused", null);
                } else {
                    uid = id;
                    token = tok;
                    res(seq, 0, null, Data.o("token", tok, "uid", id));
                }
            } else if (k.equals("lo")) {
                uid = null;
                token = null;
                res(seq, 0, null, Data.o("token", ""));
            } else if (k.equals("m")) {
                if (uid == null) {
                    res(seq, 301, "not logged in", null);
                    return;
                }
                JsonObject m = f.has("m") && f.get("m").isJsonObject() ? f.getAsJsonObject("m") : new JsonObject();
                JsonObject stored = send(uid, m, this);
                res(seq, 0, null, Data.o("i", Data.s(stored, "i"), "time", (long) Data.d(stored, "time")));
            }
        }

        private void res(JsonElement seq, int code, String err, JsonObject res) {
            JsonObject f = new JsonObject();
            f.addProperty("k", "res");
            f.add("seq", seq == null ? JsonNull.INSTANCE : seq);
            f.addProperty("code", code);
            f.addProperty("err", err);
            if (res != null) {
                f.add("res", res);
            }
            write(f);
        }

        void write(JsonObject f) {
            try {
                byte[] b = f.toString().getBytes(Req.UTF8);
                synchronized (out) {
                    out.writeInt(b.length);
                    out.write(b);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
