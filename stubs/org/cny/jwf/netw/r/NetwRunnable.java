/*
 * Stand-in for org.cny.jwf.netw.r.NetwRunnable of the outside library "jwf" (org.cny.jwf), which
 * no package registry serves. Written from this app's callers and the events its listener
 * (TaskIMService) overrides.
 */
package org.cny.jwf.netw.r;

import android.util.Log;

import com.google.gson.JsonObject;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.cny.jwf.im.Msg;

/**
 * One connection's life, run on its own thread: connect to host:port, read frames (see Netw)
 * and hand messages to the listener until the connection ends or stop() is called. It does not
 * reconnect; the listener starts a new NetwRunnable for that.
 * <p>
 * Events, in order: begCon before connecting; onCon once connected (frames are read only after
 * onCon returns, so onCon must not wait for answers); onMsg for each message (a failing onMsg is logged and reading goes on); onErr when
 * connecting or reading fails (not after stop()); endRun last, always.
 */
public class NetwRunnable implements Runnable {
    private static final String TAG = "NetwRunnable";
    public static final int CONNECT_TIMEOUT_MS = 15000;

    public interface EvnListener {
        void begCon(NetwRunnable nr) throws Exception;

        void onCon(NetwRunnable nr, Netw nw) throws Exception;

        void onMsg(NetwRunnable nr, Msg m) throws Exception;

        void onErr(NetwRunnable nr, Throwable e);

        void endRun();
    }

    private final EvnListener listener;
    private final String host;
    private final int port;
    private volatile Socket socket;
    private volatile Netw netw;
    private volatile boolean running;
    private volatile boolean stopped;

    public NetwRunnable(EvnListener listener, String host, int port) {
        this.listener = listener;
        this.host = host;
        this.port = port;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Closes the connection; run() then ends with endRun.
     */
    public void stop() {
        stopped = true;
        Netw n = netw;
        if (n != null) {
            n.close();
        }
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    @Override
    public void run() {
        running = true;
        try {
            listener.begCon(this);
            Socket s = new Socket();
            socket = s;
            if (stopped) {
                return;
            }
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
            Netw n = new Netw(s.getInputStream(), s.getOutputStream());
            netw = n;
            listener.onCon(this, n);
            while (!stopped) {
                JsonObject f = n.readF();
                Msg m = n.dispatch(f);
                if (m != null) {
                    try {
                        listener.onMsg(this, m);
                    } catch (Exception e) {
                        Log.w(TAG, "message " + m.i + " not handled", e);
                    }
                }
            }
        } catch (Throwable e) {
            if (!stopped) {
                listener.onErr(this, e);
            }
        } finally {
            Netw n = netw;
            if (n != null) {
                n.close();
            }
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (Exception e) {
                    // already closed
                }
            }
            netw = null;
            running = false;
            listener.endRun();
        }
    }
}
