package com.dy.imsa.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.jwf.im.Msg;

/**
 * 消息记录(_IM_M_)的读写与未读数缓存.
 * 消息状态 STATUS: 0 收到未读, 2 已读, 8 发送中, 16 已发送, 32 发送失败, 4 隐藏.
 */
public class ImDbCache extends ImDbUser {

    public static final int MS_UNREAD = 0;
    public static final int MS_READED = 2;
    public static final int MS_HIDE = 4;
    public static final int MS_SENDING = 8;
    public static final int MS_SENDED = 16;
    public static final int MS_SEND_ERR = 32;

    /** 当前数据库所属用户, 见 getDbUserId **/
    private static String DB_USER_ID = null;

    protected Context ctx;
    /** 打开数据库时的用户id **/
    protected String mineId;
    /** 会话id -> 未读数 **/
    protected Map<String, Long> unReadCache = new HashMap<>();
    /** 消息类型 -> 未读数 **/
    protected Map<Integer, Long> unReadCacheByType = new HashMap<>();

    private long lastNmid = 0;

    public static String getDbUserId(Context ctx) {
        if (DB_USER_ID == null) {
            DB_USER_ID = ImDbI.loadMineId(ctx);
        }
        return DB_USER_ID;
    }

    public static void setDbUserId(String uid) {
        DB_USER_ID = uid;
    }

    /**
     * 每个用户一个数据库, 未登录(无用户id)时共用一个.
     */
    public String getDBName() {
        return "iml_" + (TextUtils.isEmpty(mineId) ? "anonymous" : mineId) + ".db";
    }

    public String getMineId() {
        return mineId;
    }

    /**
     * 新的本地消息编号, 单调递增.
     */
    public synchronized long nmid() {
        long now = System.currentTimeMillis();
        lastNmid = now > lastNmid ? now : lastNmid + 1;
        return lastNmid;
    }

    public synchronized void close() {
        if (db_ != null) {
            db_.close();
        }
    }

    private static String text(byte[] c) {
        if (c == null) {
            return null;
        }
        try {
            return new String(c, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(c);
        }
    }

    private static String join(String[] r) {
        if (r == null) {
            return "";
        }
        return TextUtils.join(",", r);
    }

    private void clearUnReadCache() {
        unReadCache.clear();
        unReadCacheByType.clear();
    }

    // region 消息

    /**
     * 保存一条消息; 同一id的消息已存在时不再保存.
     *
     * @return 是否新保存
     */
    public synchronized boolean add(Msg m) {
        if (m.i != null && existMsg(m.i)) {
            return false;
        }
        db_.exec("INSERT INTO _IM_M_ (I,S,R,A,T,C,TIME,STATUS) VALUES (?,?,?,?,?,?,?,?)",
                new Object[]{m.i, m.s, join(m.r), m.a, m.t, text(m.c), m.time, m.status});
        clearUnReadCache();
        return true;
    }

    public synchronized boolean existMsg(String mid) {
        List<String> ids = db_.stringQuery("SELECT I FROM _IM_M_ WHERE I=? LIMIT 1", new String[]{mid});
        return ids != null && !ids.isEmpty();
    }

    public synchronized void update(String mid, String cs, int status) {
        db_.exec("UPDATE _IM_M_ SET C=?,STATUS=? WHERE I=?", new Object[]{cs, status, mid});
    }

    public synchronized void update(String mid, byte[] c, int status) {
        update(mid, text(c), status);
    }

    public synchronized void update(String mid, String cs) {
        db_.exec("UPDATE _IM_M_ SET C=? WHERE I=?", new Object[]{cs, mid});
    }

    public synchronized void update(String mid, int status) {
        db_.exec("UPDATE _IM_M_ SET STATUS=? WHERE I=?", new Object[]{status, mid});
    }

    /**
     * 消息的处理结果(如课程邀请已同意/已拒绝)
     */
    public synchronized void updateLt(String mid, String lt) {
        db_.exec("UPDATE _IM_M_ SET LT=? WHERE I=?", new Object[]{lt, mid});
    }

    public synchronized void deleteMsgByMid(String mid) {
        db_.exec("DELETE FROM _IM_M_ WHERE I=?", new Object[]{mid});
        clearUnReadCache();
    }

    /**
     * 删除某个会话的全部消息
     */
    public synchronized void clearMsgBySender(String a) {
        db_.exec("DELETE FROM _IM_M_ WHERE A=?", new Object[]{a});
        clearUnReadCache();
    }

    public synchronized void clearMsgBySenderAndType(String a, int t) {
        db_.exec("DELETE FROM _IM_M_ WHERE A=? AND T=?", new Object[]{a, t});
        clearUnReadCache();
    }

    /**
     * 会话中最近 limit 条消息的id, 最新的在前(举报时附带)
     */
    public synchronized List<String> getLastChatMsgIdByUid(String a, int limit) {
        return db_.stringQuery("SELECT I FROM _IM_M_ WHERE A=? AND STATUS<>? ORDER BY IDX DESC LIMIT ?",
                new String[]{a, MS_HIDE + "", limit + ""});
    }

    // endregion

    // region 未读

    public synchronized void markReaded(String a) {
        db_.exec("UPDATE _IM_M_ SET STATUS=? WHERE A=? AND STATUS=?", new Object[]{MS_READED, a, MS_UNREAD});
        clearUnReadCache();
    }

    public synchronized void markReadedById(String a, long idx) {
        db_.exec("UPDATE _IM_M_ SET STATUS=? WHERE A=? AND IDX=? AND STATUS=?", new Object[]{MS_READED, a, idx, MS_UNREAD});
        unReadCache.remove(a);
    }

    public synchronized void markReadedWithType(String a, int t) {
        db_.exec("UPDATE _IM_M_ SET STATUS=? WHERE A=? AND T=? AND STATUS=?", new Object[]{MS_READED, a, t, MS_UNREAD});
        clearUnReadCache();
    }

    private long count(String sql, String[] args) {
        Cursor c = db_.Db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * 会话中收到的未读消息数
     */
    public synchronized long getUnReadCount(String a) {
        Long count = unReadCache.get(a);
        if (count == null) {
            count = count("SELECT COUNT(*) FROM _IM_M_ WHERE A=? AND STATUS=? AND S<>?",
                    new String[]{a, MS_UNREAD + "", mineId + ""});
            unReadCache.put(a, count);
        }
        return count;
    }

    /**
     * 某类消息的未读数
     */
    public synchronized long getUnReadCountByType(int t) {
        Long count = unReadCacheByType.get(t);
        if (count == null) {
            count = count("SELECT COUNT(*) FROM _IM_M_ WHERE T=? AND STATUS=? AND S<>?",
                    new String[]{t + "", MS_UNREAD + "", mineId + ""});
            unReadCacheByType.put(t, count);
        }
        return count;
    }

    public synchronized void decrementUnReadCountByType(int t) {
        Long count = unReadCacheByType.get(t);
        if (count != null && count > 0) {
            unReadCacheByType.put(t, count - 1);
        }
    }

    /**
     * 未读消息总数以及有未读消息的会话数(不含已隐藏的会话)
     *
     * @return [消息数, 会话数]
     */
    public synchronized List<Long> sumNoReadMsgAndUser() {
        List<Long> ret = new ArrayList<>(2);
        Cursor c = db_.Db().rawQuery("SELECT COUNT(*), COUNT(DISTINCT M.A) FROM _IM_M_ M JOIN _MS_G_ G ON M.A=G.ID_G"
                        + " WHERE M.STATUS=? AND M.S<>? AND G.STATUS_G<>?",
                new String[]{MS_UNREAD + "", mineId + "", ImDbI.MG_S_UV + ""});
        try {
            if (c.moveToFirst()) {
                ret.add(c.getLong(0));
                ret.add(c.getLong(1));
            } else {
                ret.add(0L);
                ret.add(0L);
            }
        } finally {
            c.close();
        }
        return ret;
    }

    // endregion
}
