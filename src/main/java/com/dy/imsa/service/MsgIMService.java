/*
 * Adds message handling to the contacts service. Each incoming message goes from onMsg to doMsg,
 * which stores it, makes sure there are conversation rows for the conversation and for the sender,
 * and then broadcasts it. An outgoing message is built and stored by newMsg before any network
 * work is done. Text is then handed to the task handler for doSms(Msg, boolean), while a file goes
 * through doSmsBefore to either the upload service or an HTTP post; doReSms restarts a failed
 * message. A timer added in onCreate and removed in onDestroy drives the heartbeat, and checkMr,
 * doMr, doUr_ and checkUnread keep conversation names and the unread total current.
 */
package com.dy.imsa.service;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.dy.imsa.bean.Rinfo;
import com.aldeza.util.GsonUtil;
import com.dy.imsa.bean.message.MsgInfo;
import com.dy.imsa.bean.message.VoiceMsg;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.utils.FileUploadingServiceUtil;
import com.dy.sdk.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.cny.jwf.netw.bean.Conn;
import org.cny.jwf.netw.r.NetwRunnable;

/**
 * 消息收发: 收到的消息存入本地库并更新会话, 然后广播(无人接收时通知);
 * 发送的消息先存为发送中(8), 文件先上传, 服务器收下后为已发送(16), 失败为(32).
 * 连接上每 HEARTBEAT_TICKS 个定时周期发一次心跳.
 */
public class MsgIMService extends ContactsIMService {

    /**
     * 以路径上传的文件消息所用的上传服务, 服务创建后才有.
     */
    public static FileUploadingServiceUtil.FileUploadingService fileUpLoadService;

    /** 心跳间隔: IMSocketTaskHandler 的定时周期数(5秒一次) */
    public static final int HEARTBEAT_TICKS = 6;
    /** 最近会话信息的刷新间隔 */
    public static final long UR_INTERVAL = 60 * 1000;

    /**
     * Receives the progress, success and error callbacks of fileUpLoadService; doSmsBefore
     * registers each local path with its message here before the upload task is added.
     */
    protected MsgFileOnLoadListener fileOnLoadListener;
    /**
     * Counts timer ticks since the last heartbeat and is read and written only by heartbeatTimer.
     */
    private int heartbeatTicks = 0;
    /**
     * Time of the last doUr started by checkMr; it starts at 0, so the first check after login
     * always passes the interval test.
     */
    private long lastUr = 0;
    /**
     * Starts at -1, so the first checkUnread sends the changed-count broadcast for any
     * non-negative total.
     */
    private long lastUnread = -1;

    private final IMSocketTaskHandler.HandlerTimer heartbeatTimer = new IMSocketTaskHandler.HandlerTimer() {
        @Override
        public int onTime() {
            heartbeatTicks++;
            // With HEARTBEAT_TICKS = 6, ticks 1 to 5 only count, and the sixth resets the counter
            // and sends a heartbeat, which is about every 30 seconds at the 5-second tick.
            if (heartbeatTicks >= HEARTBEAT_TICKS) {
                heartbeatTicks = 0;
                doHeartbeat_();
            }
            return HT_CONTINUE;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener must exist before the service is created, because all three upload
        // callbacks are registered on it right away.
        fileOnLoadListener = new MsgFileOnLoadListener(this);
        fileUpLoadService = new FileUploadingServiceUtil.FileUploadingService();
        fileUpLoadService.setOnProgressListener(fileOnLoadListener);
        fileUpLoadService.setOnUploadSucceedListener(fileOnLoadListener);
        fileUpLoadService.setOnLoadErrorListener(fileOnLoadListener);
        // Heartbeats run only while this timer is on the socket handler; onDestroy removes it
        // before calling super.onDestroy.
        getSocketHandler().addTimer(heartbeatTimer);
    }

    @Override
    public void onDestroy() {
        getSocketHandler().delTimer(heartbeatTimer);
        // Once the static is null, doSmsBefore no longer uses the background upload service and
        // sends every file through IC_MSG_S_F.
        fileUpLoadService = null;
        super.onDestroy();
    }

    // region receive

    @Override
    public void onMsg(NetwRunnable nr, Msg m) throws Exception {
        super.onMsg(nr, m);
        String mine = getMineId();
        // A message counts as mine only when a logged-in id exists and equals the sender; with an
        // empty id every message is treated as received from others.
        doMsg(m, !TextUtils.isEmpty(mine) && mine.equals(m.s));
    }

    /**
     * 收到的消息: 自己从别处发出的记为已发送, 其他的记为未读.
     * 会话 id: 自己发的是接收方, 别人发的是 m.a (私聊为发送者, 群聊为群).
     */
    @Override
    protected void doMsg(Msg m, boolean isMine) {
        try {
            String gid;
            // Example: my own message sent from another device to r = ["u2"] files under u2;
            // another user's message with a = "g1" files under g1; with an empty a it files under
            // the sender.
            if (isMine && m.r != null && m.r.length > 0) {
                gid = m.r[0];
            } else if (!TextUtils.isEmpty(m.a)) {
                gid = m.a;
            } else {
                gid = m.s;
            }
            // Overwriting m.a means the stored message carries the conversation id it was filed
            // under.
            m.a = gid;
            m.status = isMine ? ImDbI.MS_SENDED : ImDbI.MS_UNREAD;
            if (m.time <= 0) {
                m.time = System.currentTimeMillis();
            }
            ImDbI db = Db();
            // When add returns false the message is taken as a duplicate, and returning here skips
            // the conversation update and the broadcast, so a redelivered message is not announced
            // twice.
            if (!db.add(m)) {
                L.debug("msg({}) already received", m.i);
                return;
            }
            ImDb.MsgG g = db.find(gid);
            if (g == null) {
                // Notify ids get the fixed alias without a lookup; other ids are looked up with
                // rinfo, and the id itself is used as the alias when the lookup fails.
                if (ImDbI.isNotifyID(gid)) {
                    nmsg(gid, ImDbI.NOTIFY_ALIAS, null, m.time, ImDbI.MSG_T_N);
                } else {
                    Rinfo ri = rinfo(gid);
                    if (ri != null && !ri.isError()) {
                        nmsg(ri, ImDbI.MSG_T_N);
                    } else {
                        nmsg(gid, gid, null, m.time, ImDbI.MSG_T_N);
                    }
                }
            }
            if (!TextUtils.isEmpty(m.s) && db.find(m.s) == null) {
                // 聊天记录按发送者的会话取出(ImDbI.listMsgGs): 没有会话的群成员存一个隐藏的会话
                Rinfo ri = rinfo(m.s);
                ImDb.MsgG sender = ri != null && !ri.isError() ? ri.toMsg(ImDbI.MSG_T_N, m.time)
                        : new ImDb.MsgG(m.s, m.s, null, null, ImDbI.MSG_T_N, m.time, ImDbI.MG_S_N);
                sender.status_g = ImDbI.MG_S_UV;
                db.addMsgG(sender);
            }
            // This runs for every newly stored message, including those in conversations that
            // already existed.
            db.updateMsgGAndVisible(gid, m.i, m.time);
            doBroadcast(m);
        } catch (Exception e) {
            // Any failure is logged and swallowed, so a message may already be stored without
            // having been broadcast.
            L.warn("do msg({}) err->{}", m.i, e);
        }
    }

    /**
     * 新建会话
     */
    protected ImDb.MsgG nmsg(Rinfo ri, int type) {
        // The server time is used as the conversation time when it is non-zero; otherwise
        // toMsg(type) picks its own.
        ImDb.MsgG g = ri.serverTime != 0 ? ri.toMsg(type, ri.serverTime) : ri.toMsg(type);
        Db().addMsgG(g);
        doNmbBroadcast();
        // Returns the row read back from the database, not the object that was passed to addMsgG.
        return Db().find(g.id_g);
    }

    protected ImDb.MsgG nmsg(String id, String alias, String img, long time, int type) {
        // A time of zero or less is replaced by now, and the same value fills both time fields of
        // the new row.
        long now = time > 0 ? time : System.currentTimeMillis();
        ImDb.MsgG g = new ImDb.MsgG(id, alias, null, img, type, now, ImDbI.MG_S_N, 0, now);
        Db().addMsgG(g);
        doNmbBroadcast();
        return Db().find(id);
    }

    // endregion

    // region send

    /**
     * 新的本地消息, 存入库中(发送中), 并设为会话的最后一条.
     */
    protected Msg newMsg(MsgInfo info, String r, int t, String c) {
        Msg m = new Msg(r, getMineId(), t, null, ImDbI.MS_SENDING);
        m.setCs(c);
        // The local "LOC-" id is the value doSms returns, and later status updates for this
        // message use it.
        m.i = "LOC-" + Db().nmid();
        m.a = r;
        m.time = System.currentTimeMillis();
        ImDbI db = Db();
        db.add(m);
        db.updateMsgGAndVisible(r, m.i, m.time);
        if (info != null && info.isWarning()) {
            L.debug("msg({}) sent in a warning chat", m.i);
        }
        return m;
    }

    /**
     * 发送文本
     *
     * @return 本地消息id
     */
    public String doSms(MsgInfo info, String r, String text) {
        return doSms(info, r, ImDbI.MT_TEXT, text);
    }

    public String doSms(MsgInfo info, String r, int t, String c) {
        Msg m = newMsg(info, r, t, c);
        // The true in the pair is the begin flag of doSms(Msg, boolean), which makes it send the
        // start broadcast before writing.
        getTaskHandler().send(IC_MSG_S, new Pair<>(m, true));
        return m.i;
    }

    /**
     * 发送文件: 先上传再发送
     */
    public String doSms(MsgInfo info, String r, int t, FPis pis) {
        return doSms(info, r, t, pis, pis.info().toJson());
    }

    public String doSms(MsgInfo info, String r, int t, FPis pis, String c) {
        Msg m = newMsg(info, r, t, c);
        // The start broadcast is sent here because the upload path carries no begin flag.
        doSmbBroadcast(m);
        doSmsBefore(m, pis);
        return m.i;
    }

    /**
     * 只存入文件消息(如先显示图片), 由 doSmsBefore(Msg, FPis) 再上传发送
     */
    public Msg doSmsBefore(MsgInfo info, String r, int t, FInfo fInfo) {
        Msg m = newMsg(info, r, t, fInfo.toJson());
        doSmbBroadcast(m);
        return m;
    }

    /**
     * 上传消息的文件, 上传完成后发送. 本地文件走 fileUpLoadService, 其他走 H 上传.
     */
    public void doSmsBefore(Msg m, FPis pis) {
        String path = pis.getPath();
        // Only MT_FILE messages whose local file exists go to the background upload service, and
        // only while that service exists; everything else is queued as IC_MSG_S_F with its stream.
        if (m.t == ImDbI.MT_FILE && fileUpLoadService != null && path != null && new File(path).isFile()) {
            fileOnLoadListener.addMsg(path, m);
            // The upload URL is set again on each call, so it always carries the current user
            // token.
            fileUpLoadService.setDefaultUploadUrl(UrlConfig.getIMUploadUrl(ImDbI.loadUsrToken_(this)));
            fileUpLoadService.addTask(path);
        } else {
            getTaskHandler().send(IC_MSG_S_F, new Pair<>(m, pis));
        }
    }

    /**
     * 重新发送失败的消息: 文件还没有上传成功(没有 url)的, 从本地路径重新上传.
     *
     * @throws FileNotFoundException 要重新上传的本地文件已不存在(消息仍为发送失败)
     */
    public void doReSms(String mid) throws FileNotFoundException {
        ImDbI db = Db();
        Msg m = db.findByMidOrIsMine(mid, true);
        if (m == null) {
            L.warn("resend msg({}) not found", mid);
            return;
        }
        // The message is marked as sending and saved before any check, so a later failure has to
        // set the error status again.
        m.status = ImDbI.MS_SENDING;
        db.update(m.i, m.status);
        boolean isFile = m.t == ImDbI.MT_IMG || m.t == ImDbI.MT_FILE || m.t == ImDbI.MT_VOICE;
        FInfo info = null;
        if (isFile && m.c != null) {
            try {
                // Voice content is parsed as VoiceMsg and every other file type as FInfo; a parse
                // failure leaves info null and is handled as a file that was never uploaded.
                info = m.t == ImDbI.MT_VOICE ? GsonUtil.fromJson(new String(m.c), VoiceMsg.class)
                        : FInfo.fromJson(new String(m.c));
            } catch (Exception e) {
                L.warn("resend msg({}) bad file info->{}", mid, e);
            }
        }
        // A file that already has a url is only resent over the connection; one without a url must
        // be uploaded again from its local path.
        if (isFile && (info == null || TextUtils.isEmpty(info.getUrl()))) {
            // When there is no usable local file, the message is marked as failed and the end
            // broadcast is sent before the exception is thrown.
            if (info == null || info.getPath() == null || !new File(info.getPath()).isFile()) {
                m.status = ImDbI.MS_SEND_ERR;
                db.update(m.i, m.status);
                doSmeBroadcast(m);
                throw new FileNotFoundException("file of msg " + mid + " is gone");
            }
            FPis pis = F.create("file", new File(info.getPath()));
            pis.setPath(info.getPath());
            pis.setCached(false);
            doSmbBroadcast(m);
            doSmsBefore(m, pis);
        } else {
            // Covers non-file messages and files already uploaded; begin = true sends the start
            // broadcast again.
            getTaskHandler().send(IC_MSG_S, new Pair<>(m, true));
        }
    }

    @Override
    protected void doSms(Msg m, FPis pis) {
        // Posts the stream to the upload URL built with the current token, and IMFileCalllBack
        // receives the result for m.
        H.doPost(UrlConfig.getIMUploadUrl(ImDbI.loadUsrToken_(this)), pis, new IMFileCalllBack(this, m));
    }

    /**
     * 经连接发送消息
     */
    @Override
    protected void doSms(Msg m, boolean begin) {
        if (begin) {
            doSmbBroadcast(m);
        }
        ImDbI db = Db();
        try {
            // Only a result code of 0 counts as sent; any other code or an exception marks the
            // message as failed.
            Conn.Res res = writeM(m);
            if (res.code == 0) {
                m.status = ImDbI.MS_SENDED;
            } else {
                L.warn("send msg({}) err->{}", m.i, res.err);
                m.status = ImDbI.MS_SEND_ERR;
            }
        } catch (Exception e) {
            L.warn("send msg({}) err->{}", m.i, e);
            m.status = ImDbI.MS_SEND_ERR;
        }
        // The status is saved and the end broadcast sent on every path, whether the send succeeded
        // or failed.
        db.update(m.i, m.status);
        doSmeBroadcast(m);
    }

    // endregion

    // region timer tasks

    @Override
    public void doHeartbeat() {
        // Sends code 13 with an empty payload through the socket handler, unlike doHeartbeat_,
        // which calls heartbeat() directly.
        getSocketHandler().send(13, "");
    }

    @Override
    protected void doHeartbeat_() {
        // The heartbeat is skipped while disconnected, and a failure is only logged, so later
        // ticks keep trying.
        if (!isConnected()) {
            return;
        }
        try {
            heartbeat();
        } catch (Exception e) {
            L.warn("heartbeat err->{}", e);
        }
    }

    /**
     * 登录后定时刷新最近会话的名字头像
     */
    @Override
    protected synchronized void checkMr() {
        IMTaskStatus status = getTaskStatus();
        long now = System.currentTimeMillis();
        // With UR_INTERVAL = 60 s, a call 30 s after the last refresh does nothing and one 61 s
        // after starts doUr; synchronized keeps the check and the update of lastUr together.
        if (status != null && status.isUsrLi_() && now - lastUr > UR_INTERVAL) {
            lastUr = now;
            doUr();
        }
    }

    @Override
    public void doUr() {
        getTaskHandler().send(IC_UR, "");
    }

    /**
     * 信息超时(30分钟)的会话重新查询名字和头像
     */
    @Override
    protected void doUr_() {
        try {
            ImDbI db = Db();
            long now = System.currentTimeMillis();
            List<ImDb.MsgG> gs = db.listMsgG_();
            boolean changed = false;
            for (ImDb.MsgG g : gs) {
                // Skips conversations that are not of the normal type, notify ids, and
                // conversations whose info has not yet timed out.
                if (g.type_g != ImDbI.MSG_T_N || ImDbI.isNotifyID(g.id_g) || !isMsgGTimeOut(g, now)) {
                    continue;
                }
                Rinfo ri = rinfo(g.id_g);
                if (ri != null && !ri.isError()) {
                    db.updateMsgG(g.id_g, ri.alias, ri.img, now);
                    changed = true;
                }
            }
            // The conversation broadcast is sent only when at least one row was updated.
            if (changed) {
                doNmbBroadcast();
            }
        } catch (Exception e) {
            L.warn("update recent err->{}", e);
        }
    }

    /**
     * 查询最近联系人: tags 的各个列表中的用户, 没有会话的新建, 有的更新
     */
    @Override
    protected void doMr(Map<String, Object> tags) {
        if (tags == null) {
            return;
        }
        ImDbI db = Db();
        long now = System.currentTimeMillis();
        // Values that are not lists are ignored, and each element is turned into a string, so
        // numeric ids match the string ids in the database.
        for (Object ids : tags.values()) {
            if (!(ids instanceof List)) {
                continue;
            }
            for (Object o : (List<?>) ids) {
                String id = String.valueOf(o);
                Rinfo ri = rinfo(id);
                if (ri == null || ri.isError()) {
                    continue;
                }
                if (db.find(id) == null) {
                    nmsg(ri, ImDbI.MSG_T_N);
                } else {
                    db.updateMsgG(id, ri.alias, ri.img, now);
                }
            }
        }
        // Broadcasts even when no list held a usable id.
        doNmbBroadcast();
    }

    /**
     * 广播未读总数: ON_GUR 每次都发, ON_OUR 只在变化时发
     */
    @Override
    public void checkUnread() {
        try {
            List<Long> unread = Db().sumNoReadMsgAndUser();
            // Uses the first element of the list as the total, 0 when the list is empty, and casts
            // it to int for both broadcasts.
            long total = unread.isEmpty() ? 0 : unread.get(0);
            doUnreadBroadcastIgnoreChange((int) total);
            if (total != lastUnread) {
                lastUnread = total;
                doUnreadBroadcast((int) total);
            }
        } catch (Exception e) {
            L.warn("check unread err->{}", e);
        }
    }

    // endregion

    /**
     * 新消息的通知
     */
    protected Notification createNotify(Msg m) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("您有新的消息")
                .setContentText(m.t == ImDbI.MT_TEXT && m.c != null ? new String(m.c) : "")
                .setAutoCancel(true);
        return builder.build();
    }
}
