package com.dy.imsa.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dy.sdk.utils.L;

import java.io.IOException;
import java.util.Map;

import org.cny.jwf.im.Msg;
import org.cny.jwf.netw.bean.Conn;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;

/**
 * The IM server connection: connects to the configured host and port when the service is
 * created, and connects again (after RECON_DELAY) whenever the connection ends, until the
 * service is destroyed. Requests (li, lo, writeM) go over the current connection.
 */
public class BasicIMService extends ConfigIMService implements NetwRunnable.EvnListener {

    /** 断开后重新连接的等待时间 */
    public static final long RECON_DELAY = 5000;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected volatile NetwRunnable netwRunnable;
    protected volatile Netw netw;
    protected volatile boolean destroyed;

    private final Runnable reconRunnable = new Runnable() {
        @Override
        public void run() {
            onRecon();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        destroyed = false;
        // connects once the subclasses' onCreate is done (their connection events read the state
        // they set up there)
        mainHandler.post(reconRunnable);
    }

    /**
     * Sticky: the system creates the service again after it was killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacks(reconRunnable);
        NetwRunnable nr = netwRunnable;
        if (nr != null) {
            nr.stop();
        }
        super.onDestroy();
    }

    /**
     * Starts a connection on its own thread unless one is running.
     */
    protected synchronized void connect() {
        if (destroyed) {
            return;
        }
        NetwRunnable running = netwRunnable;
        if (running != null && running.isRunning()) {
            return;
        }
        String host;
        int port;
        try {
            host = getStringConfig(CONFIG_HOST);
            port = getIntConfig(CONFIG_PORT);
        } catch (Exception e) {
            L.warn("ImSrv load host config err->{}", e);
            host = null;
            port = 0;
        }
        if (TextUtils.isEmpty(host) || port <= 0) {
            L.warn("ImSrv no host({}) or port({}), retry later", host, port);
            mainHandler.postDelayed(reconRunnable, RECON_DELAY);
            return;
        }
        L.debug("ImSrv connect to {}:{}", host, port);
        NetwRunnable nr = new NetwRunnable(this, host, port);
        netwRunnable = nr;
        new Thread(nr, "IMNetw").start();
    }

    public boolean isConnected() {
        return netw != null;
    }

    protected Netw netw() throws IOException {
        Netw n = netw;
        if (n == null) {
            throw new IOException("im server not connected");
        }
        return n;
    }

    /**
     * 登录
     */
    public Conn.Res li(Map<String, Object> args) throws Exception {
        return netw().li(args);
    }

    /**
     * 注销
     */
    public Conn.Res lo(Map<String, Object> args) throws Exception {
        return netw().lo(args);
    }

    /**
     * 发送消息, 等待服务器收下
     */
    public Conn.Res writeM(Msg m) throws Exception {
        return netw().writeM(m);
    }

    public void heartbeat() throws IOException {
        netw().heartbeat();
    }

    // region connection events

    @Override
    public void begCon(NetwRunnable nr) throws Exception {
        L.debug("ImSrv begin connect...");
    }

    @Override
    public void onCon(NetwRunnable nr, Netw nw) throws Exception {
        this.netw = nw;
        L.debug("ImSrv connected");
    }

    @Override
    public void onMsg(NetwRunnable nr, Msg m) throws Exception {
        L.debug("ImSrv receive msg({}) type {} from {}", m.i, m.t, m.s);
    }

    @Override
    public void onErr(NetwRunnable nr, Throwable e) {
        L.warn("ImSrv connection err->{}", e);
    }

    @Override
    public void endRun() {
        this.netw = null;
        L.debug("ImSrv connection ended");
        if (!destroyed) {
            mainHandler.postDelayed(reconRunnable, RECON_DELAY);
        }
    }

    /**
     * 重新连接
     */
    public void onRecon() {
        connect();
    }

    // endregion
}
