/*
 * Stand-in for the servers' HTTP front (part of the server stand-in, see StubServer).
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP/1.1 server on one loopback port: one request per connection (answers carry
 * "Connection: close"), bodies by Content-Length or chunked. It is used instead of the JDK's
 * com.sun.net.httpserver because that one refuses request lines with characters such as { } | ^
 * which the app's HTTP client leaves unencoded in queries (cmds={"live":...}).
 */
public class MiniHttp {

    /** one request as the handler sees it */
    public static class Exchange {
        public String method;
        /** the path, still percent-encoded */
        public String rawPath;
        /** the query, still percent-encoded, or null */
        public String rawQuery;
        /** header names in lower case */
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** the answer to one request */
    public static class Answer {
        final int status;
        final String type;
        final byte[] bytes;

        public Answer(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public interface Handler {
        Answer handle(Exchange ex);
    }

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private volatile boolean running = true;

    public MiniHttp(InetAddress addr, int port, final Handler handler) throws IOException {
        socket = new ServerSocket(port, 50, addr);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket s = socket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(s, handler);
                            }
                        });
                    } catch (IOException e) {
                        if (!running) {
                            return;
                        }
                    }
                }
            }
        }, "stub-http-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private void serve(Socket s, Handler handler) {
        try {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            Exchange ex = new Exchange();
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            String[] parts = line.split(" ");
            if (parts.length < 2) {
                return;
            }
            ex.method = parts[0];
            String target = parts[1];
            int q = target.indexOf('?');
            ex.rawPath = q < 0 ? target : target.substring(0, q);
            ex.rawQuery = q < 0 ? null : target.substring(q + 1);
            if (ex.rawPath.startsWith("http://")) {
                int slash = ex.rawPath.indexOf('/', 7);
                ex.rawPath = slash < 0 ? "/" : ex.rawPath.substring(slash);
            }
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int c = h.indexOf(':');
                if (c > 0) {
                    ex.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
            }
            OutputStream out = s.getOutputStream();
            if ("100-continue".equalsIgnoreCase(ex.header("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(Req.UTF8));
                out.flush();
            }
            ex.body = readBody(in, ex);
            Answer a = handler.handle(ex);
            StringBuilder head = new StringBuilder();
            // Any status other than 200 gets the reason phrase "Error" in this stub, where
            // HTTP/1.1 servers usually send the phrase that matches the code, such as "Not Found"
            // for 404.
            head.append("HTTP/1.1 ").append(a.status).append(a.status == 200 ? " OK" : " Error").append("\r\n");
            head.append("Content-Type: ").append(a.type).append("\r\n");
            head.append("Content-Length: ").append(a.bytes.length).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(Req.UTF8));
            if (!"HEAD".equals(ex.method)) {
                out.write(a.bytes);
            }
            out.flush();
        } catch (IOException ignored) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readBody(InputStream in, Exchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(ex.header("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    break;
                }
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    String t;
                    // Trailer fields after the last chunk are read past and dropped in this stub,
                    // not added to the request's headers.
                    while ((t = readLine(in)) != null && !t.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else if (ex.header("content-length") != null) {
            copy(in, body, Long.parseLong(ex.header("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("body ended early");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    /** a line ended by CRLF (or LF), as ISO-8859-1 bytes kept as chars; null at the end */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), Req.UTF8);
    }
}
