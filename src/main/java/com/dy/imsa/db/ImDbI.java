/*
 * Keeps the local instant-messaging store: a SQLite database with a conversation table _MS_G_ and
 * a message table _IM_M_, opened per signed-in user and shared through a static instance, plus
 * helpers that keep tokens and the current user id in SharedPreferences. loadDb builds the
 * instance from a SQL script resource and replaces it when the stored user id no longer matches
 * the instance's mineId. Query methods join conversations to their latest or listed messages and
 * map rows to ImDb.MsgG. Write methods change rows and then drop or refresh the entry for that id
 * in cache, so find does not return stale data. Most instance methods are synchronized on the
 * instance, so reads and writes from different threads run one at a time.
 */
package com.dy.imsa.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dy.imsa.service.CommonIMService;
import com.dy.imsa.util.AndroidSupportUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.util.SQLite;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImDbI extends ImDbVersion {

	  // -- 消息

	  public static final int MT_TEXT = 0;

	  public static final int MT_IMG = 2;

	  public static final int MT_FILE = 3;

	  public static final int MT_VOICE = 4;

	  // 新的类型必须不小于10

    /** 系统通知 **/
    public static final int MT_NOTIFY = 10; //新类型扩展尽量放到大于10

    /** 新成员加入讨论组的通知 **/
    public static final int MT_NOTIFY_NEW_MEMBER_JOIN = 110;

    /** 成员主动退出讨论组的通知 **/
    public static final int MT_NOTIFY_NEW_MEMBER_QUIT = 112;

    /** 老师设置的课程禁止发言的通知 **/
    public static final int MT_COURSE_FORBIDDEN = 113;

    /**在课程群逻辑中，老师拉学生入群的新消息定义为 这个**/
    public static final int MT_COURSE_INVITATION = 114;

    public static final int MT_COURSE_TRANSFER = 115;

    public static final int MT_COURSE_REVIEW = 116;

    public static final int MT_COURSE_QA = 117;

    /** 作业通知 **/
    public static final int MT_HOMEWORK_NOTIFY = 118;

    /**
     * 电视直播提示消息
     */
    public static final int MT_TV_NOTIFY = 119;

    /**
     * 消息免打扰通知
     */
    public static final int UT_CHAT_DISABLE = 1100;
    /**
     * 系统警告消息
     */
    public static final int MT_WARNING_NOTIFY = 121;
    /**
     * 好友系统消息
     */
    public static final int MT_FRIEND_NOTIFY = 122;
    /**
     * 点一点提示消息
     */
    public static final int MT_ASK_TIP_NOTIFY = 123;

    // 教师平台
    /**
     * 开始评教
     */
    public static final int MT_EVALUATING_PUBLISH_NOTIFY = 126;
    /**
     * Preference key used for both the device token, in the DEV file, and the user token, in the
     * IMS file; the two values do not collide because they live in different preference files.
     */
    public static final String TOKEN = "token";
    /**
     * 开启/关闭推荐课程消息
     */
    public static final int MT_COURSE_RECOMMEND = 20;

	private static Logger logger2 = LoggerFactory.getLogger(ImDbI.class);

	  /**
	   * 归档后的评教结果
	   */
	  public static final int MT_EVALUATING_RESULT_NOTIFY = 125;

	  /**
	   * Media types that count as ordinary chat content, apart from the notification types
	   * numbered 10 and above.
	   */
	  public static final int[] CHAT_TYPE = { //
	      MT_TEXT, MT_IMG, MT_FILE, MT_VOICE //
	  };

	  /**
	   * Conversation id that isNotifyID treats as the system-notification sender.
	   */
	  public static final String NOTIFY_UID = "u0";
	  public static final String NOTIFY_ALIAS = "系统通知";

	  public static final String DEV = "dev";
	  public static final String IMS = "ims"; 
	  // -- 消息类型
	  public static final int MSG_T_N = 1; // 正常消息
	  /**
	   * TYPE_G value marking the current user's own conversation row: findMine looks it up,
	   * deleteAllRecentMsg keeps it, and listMsgGs accepts it alongside MSG_T_N.
	   */
	  public static final int MSG_T_MINE = -10; // 我自己

	  // -- 消息状态
	  public static final int MG_S_N = 0; // 正常消息
	  public static final int MG_S_PENDING = 1;
	  public static final int MG_S_ERR = 2; // 错误消息
	  /**
	   * Status that hides a conversation: the list queries skip rows whose STATUS_G equals it, and
	   * deleteMsg sets it after removing the messages.
	   */
	  public static final int MG_S_UV = 10; // 隐藏该记录

	  public static final int SRV_NOTIFY = 101;
	  public static final String ANONYMOUS = "anonymous_token";
	  public static final String ANONYMOUS_ID = "anonymous_token_id";
	  public static final String MINE_ID = "mine_id";


	  // -- 虚拟分组 : 非数据库实体
	  public static final int MSG_T_TOUR = 1; // 游客消息

	  /**
	   * ROLE_G values; isDiscuss and isCourseGroup compare a conversation's role_g against the
	   * discussion and course-group values.
	   */
	  public static final int MSG_ROLE_TOTAL_GROUP = 20;       //游客群组 / 全体学生
	  public static final int MSG_ROLE_DISCUSS = 10;           // 讨论组
	  public static final int MSG_ROLE_COURSE_GROUP = 100;    //课程群
	  /** 跟问答相关的群组 问答服务 **/
	  public static final int MSG_ROLE_ASK_GROUP = 300;

	  /**
	   * Process-wide instance handed out by loadDb; free closes it and sets it to null, so the
	   * next load opens a fresh one.
	   */
	  protected static ImDbI IDB_;

	  /**
	   * Opens or reuses the shared instance with the default script name, turning checked failures
	   * into RuntimeException.
	   */
	  public static ImDbI loadDb_(android.content.Context ctx) {
	    return loadDb_(ctx, "iml_dy.sql");
	  }

	  static public ImDbI loadDb_(Context ctx, String sql_name) {
	    try {
	      return loadDb(ctx, sql_name);
	    } catch (Exception ex) {
	      throw new RuntimeException(ex);
	    }
	  }

	  /**
	   * Double-checked creation: the unlocked test avoids taking the lock on the common path, and
	   * the repeat inside the class lock stops two threads from both opening a database. The
	   * instance is also rebuilt when its mineId is non-null and differs from getDbUserId, for
	   * example after the signed-in user changes from one id to another. free runs first, so the
	   * old connection is closed before the new one opens.
	   */
	  public static ImDbI loadDb(Context ctx, String sql_name) throws IOException {
	    if (IDB_ == null ||
	        (IDB_.mineId != null && !IDB_.mineId.equals(getDbUserId(ctx)))) {
	      synchronized (ImDbI.class) {
	        if (IDB_ == null ||
	            (IDB_.mineId != null && !IDB_.mineId.equals(getDbUserId(ctx)))) {
	          free();
	          IDB_ = new ImDbI(ctx, sql_name);
            Log.e("imDbl", IDB_.toString() + " init------------------------------------------------------------init");
	        }
	      }
	    }
	    return IDB_;
	  }

	  /**
	   * Not synchronized itself; loadDb calls it while holding the class lock.
	   */
	  static public void free() {
	    if (IDB_ != null) {
	      IDB_.close();
	      IDB_ = null;
	    }
	  }
	  /**
	   * 删除聊天数据，包含联系人和每个联系人的消息记录
	   */
	  public synchronized void deleteIMRecord(){
	    // The in-memory caches are emptied along with the tables; otherwise find and the unread
	    // counts would keep returning removed data.
	    cache.clear();
	    unReadCache.clear();
	    unReadCacheByType.clear();
	    deleteAllMessageRecord();
	    deleteAllRecentMsg();
	    // The service may not be running; when it is, its broadcast and unread-check methods are
	    // called so listeners see the emptied state.
	    if(CommonIMService.getInstance() != null) {
	      CommonIMService.getInstance().doNmbBroadcast();
	      CommonIMService.getInstance().checkUnread();
	    }
	  }

	  public synchronized void deleteMsg(String msgGid) {

	    // This conversation's unread entry is dropped, and the per-type unread cache is cleared
	    // entirely.
	    unReadCache.remove(msgGid);
	    unReadCacheByType.clear();
	    // Removes every message whose A column equals the conversation id, then hides the
	    // conversation row with MG_S_UV instead of deleting it. The row drops out of the lists,
	    // but find, which has no status filter, still returns it.
	    db_.exec("DELETE FROM _IM_M_ WHERE A = ? ", new Object[]{msgGid});
	    updateMsgG(msgGid,ImDbI.MG_S_UV);
      if(CommonIMService.getInstance() != null) {
        CommonIMService.getInstance().doNmbBroadcast();
        CommonIMService.getInstance().doDmgBroadcast(msgGid);
        CommonIMService.getInstance().checkUnread();
      }
	  }

	  /**
	   * 删除所有消息记录
	   */
	  public synchronized void deleteAllMessageRecord(){
	    db_.exec("DELETE FROM _IM_M_ ");
	  }

	  /**
	   * 删除所有最近联系人（我自己的分组除外）
	   */
	  public synchronized void deleteAllRecentMsg(){
      // TYPE_G is bound as the string "-10"; the own row survives, so findMine still works after
      // the wipe.
      db_.exec("DELETE FROM _MS_G_ WHERE TYPE_G <> ?",new Object[]{MSG_T_MINE + ""});
	  }

	  @Override
	  public synchronized void close() {
	    // The cache is cleared together with the close, so a later find on this instance cannot
	    // return rows read from the closed database.
	    if (db_ != null) {
          Log.e("imDbl", toString() + " close------------------------------------------------------------close");
	      db_.close();
	      cache.clear();
	    }
	  }

	  /**
	   * Conversation rows keyed by ID_G. find and updateMsgG(MsgG) put entries in, the other
	   * update and delete methods remove them, and values are cast to ImDb.MsgG on read.
	   */
	  protected Map<String, Object> cache = new HashMap<>();
	  /**
	   * Unpaged list of all visible normal conversations.
	   */
	  public synchronized List<ImDb.MsgG> listMsgG() {
	    return listMsgG(false, 0, 0);
	  }

	  /**
	   * @param from 从0开始
	   * @param to 从0开始，列出条数为 to - from,包含 from,不包含 to
	   */
	  public synchronized List<ImDb.MsgG> listMsgG(int from, int to) {
	    return listMsgG(true, from, to);
	  }

	  public synchronized List<ImDb.MsgG> listMsgG(boolean isPaging, int from, int to) {
	    return listMsgG(isPaging, from, to, null);
	  }

	  /**
	   * Each conversation row is left-joined to its latest message (G.MID_G against message id I),
	   * with the sender's alias attached as SENDER_G. Conversations without a matching message
	   * still appear, with null message columns. The inner query drops messages with STATUS 4; the
	   * outer query keeps only TYPE_G = MSG_T_N conversations that are not hidden.
	   */
	  public synchronized List<ImDb.MsgG> listMsgG(boolean isPaging, int from, int to, String key) {
	    List<String> args = new ArrayList<String>();
	    String sql = "";
	    sql += "SELECT G.*,GM.* FROM _MS_G_ G LEFT JOIN ";
	    sql += " (SELECT G.ALIAS_G AS SENDER_G, M.* FROM _IM_M_ M ";
	    sql += " JOIN _MS_G_ G ON M.S=G.ID_G WHERE M.STATUS <> ? ) GM ";
	    sql += " ON G.MID_G=GM.I WHERE G.TYPE_G=? AND G.STATUS_G<>? ";
	    args.add("4");
	    args.add(MSG_T_N+""); // 正常消息
	    args.add(MG_S_UV+"");
	    // key filters by alias substring; any % or _ inside key acts as a LIKE wildcard.
	    if (!TextUtils.isEmpty(key) ) {
	      sql += " AND G.ALIAS_G LIKE ? ";
	      args.add("%" + key + "%");
	    }
	    sql += " ORDER BY G.TIME_G DESC";
	    // SQLite LIMIT offset,count: from=20, to=40 gives LIMIT 20,20, rows 20 to 39. to=-1 gives
	    // LIMIT 20,-1, and a negative count in SQLite means no upper bound, so every row from
	    // offset 20 on is returned.
	    if(isPaging){
	      if(to == -1){
	        sql += " LIMIT " + from + "," + to;
	      }else{
	        sql += " LIMIT " + from + "," + (to - from);
	      }
	    }
	    return db_.rawQuery(sql, args.toArray(new String[args.size()]), ImDb.MsgG.class, true);
	  }

	  public List<ImDb.MsgG> listMsgGByCid(String cid) {
	    return listMsgGByCid(cid, false, 0, 0);
	  }

	  public List<ImDb.MsgG> listMsgGByCid(String cid, int from, int to) {
	    return listMsgGByCid(cid, true, from, to);
	  }

	  public synchronized List<ImDb.MsgG> listMsgGByCid(String cid, boolean isPaging, int from, int to) {
	    return listMsgGByCid(cid, isPaging, from, to, null);
	  }

	  /**
	   * Same shape as the keyed listMsgG, but limited to conversations linked to course cid
	   * through _COURSE_MEMBER_. The C.CID_G condition in WHERE makes that left join act as an
	   * inner one, so conversations without a membership row never appear. Unlike listMsgG,
	   * messages with STATUS 4 are not filtered out of the join.
	   */
	  public synchronized List<ImDb.MsgG> listMsgGByCid(String cid, boolean isPaging, int from, int to, String key) {
	    List<String> args = new ArrayList<String>();
	    String sql = "";
	    sql += "SELECT G.*,GM.* FROM _MS_G_ G LEFT JOIN ";
	    sql += " (SELECT G.ALIAS_G AS SENDER_G, M.* FROM _IM_M_ M ";
	    sql += " JOIN _MS_G_ G ON M.S=G.ID_G) GM ";
	    sql += " ON G.MID_G=GM.I ";
	    sql += " LEFT JOIN _COURSE_MEMBER_ C ON G.ID_G = C.ID_G";
	    sql += " WHERE G.TYPE_G=? AND G.STATUS_G<>?";
	    sql += " AND C.CID_G=? ";
	    args.add(MSG_T_N+""); // 正常消息
	    args.add(MG_S_UV+"");
	    args.add(cid);
	    if (!TextUtils.isEmpty(key) ) {
	      sql += " AND G.ALIAS_G LIKE ? ";
	      args.add("%" + key + "%");
	    }
	    sql += " ORDER BY G.TIME_G DESC";
	    if(isPaging){
	      if(to == -1){
	        sql += " LIMIT " + from + "," + to;
	      }else{
	        sql += " LIMIT " + from + "," + (to - from);
	      }
	    }
	    return db_.rawQuery(sql, args.toArray(new String[args.size()]), ImDb.MsgG.class, true);
	  }

	  /**
	   * Visible normal conversations whose TOUR column equals MSG_T_TOUR, newest first, with no
	   * paging.
	   */
	  public synchronized List<ImDb.MsgG> listMsgGForTour() {
	    String sql = "";
	    sql += "SELECT G.*,GM.* FROM _MS_G_ G LEFT JOIN ";
	    sql += " (SELECT G.ALIAS_G AS SENDER_G, M.* FROM _IM_M_ M ";
	    sql += " JOIN _MS_G_ G ON M.S=G.ID_G) GM ";
	    sql += " ON G.MID_G=GM.I WHERE G.TYPE_G=? AND G.STATUS_G<>? AND G.TOUR=?";
	    sql += " ORDER BY G.TIME_G DESC";
	    return db_.rawQuery(sql, new String[] { MSG_T_N+"", MG_S_UV+"",MSG_T_TOUR+"" }, ImDb.MsgG.class, true);
	  }

	  /**
	   * 获取最近联系人中的非TOUR类型的消息
	   */
	  public synchronized List<ImDb.MsgG> listMsgGForUser() {
	    // Complement of listMsgGForTour through TOUR<>1; a row whose TOUR is NULL matches neither
	    // query, since in SQL a comparison with NULL is never true.
	    String sql = "";
	    sql += "SELECT G.*,GM.* FROM _MS_G_ G LEFT JOIN ";
	    sql += " (SELECT G.ALIAS_G AS SENDER_G, M.* FROM _IM_M_ M ";
	    sql += " JOIN _MS_G_ G ON M.S=G.ID_G) GM ";
	    sql += " ON G.MID_G=GM.I WHERE G.TYPE_G=? AND G.STATUS_G<>? AND G.TOUR<>?";
	    sql += " ORDER BY G.TIME_G DESC";
	    return db_.rawQuery(sql, new String[] { MSG_T_N+"", MG_S_UV+"",MSG_T_TOUR+"" }, ImDb.MsgG.class, true);
	  }

	  /**
	   * Every conversation row regardless of type or status, newest first, with no message join.
	   */
	  public synchronized List<ImDb.MsgG> listMsgG_() {
	    String sql = "";
	    sql += "SELECT G.* FROM _MS_G_ G ";
	    sql += "ORDER BY G.TIME_G DESC";
	    return db_.rawQuery(sql, ImDb.MsgG.class, true);
	  }

	  /**
	   * 根据发送者的id以及消息内容搜索与发送者的消息记录
	   * @param sender
	   * @param key 消息的内容
	   */
	  public List<ImDb.MsgG> searchMsgGs(String sender, String key) {
	    // Through the overload chain this becomes incSelf=false, idx=0 (no bound), end=true,
	    // isIdDesc=false and all types: the 50 newest content matches, returned in ascending IDX
	    // order.
	    return listMsgGs(sender,key, true, 0L, 50);
	  }

	  /**
	   * 列出指定对象的50条聊天消息，即当前最近的消息
	   * @param sender
	   */
	  public List<ImDb.MsgG> listMsgGs(String sender) {
	    // Same chain as searchMsgGs without a content filter: the 50 newest messages of the
	    // conversation, oldest first.
	    return listMsgGs(sender, null, true, 0L, 50);
	  }

	  /**
	   * 列出指定条数的聊天消息记录，以idx为分界线
	   * 当less_idx为true时 , incSelf 为true时，包含等于 idx 的 消息 小于 idx 的消息
	   * 当less_idx为false时 , incSelf 为true时，包含等于 idx 的 消息 大于 idx 的消息
	   * 当less_idx为true时 , incSelf 为false时，不包含等于 idx 的 消息 只有小于 idx 的消息 &&  小于 idx 的消息
	   * 当less_idx为false时 , incSelf 为false时，不包含等于 idx 的 消息 只有大于 idx 的消息 && 大于 idx 的消息
	   * @param sender
	   * @param less_idx 拿比当前消息小的还是大的
	   * @param idx 从第几条开始拿
	   * @param limit
	   */
	  public List<ImDb.MsgG> listMsgGs(String sender, boolean less_idx, long idx, int limit) {
	    return listMsgGs(sender, null, less_idx, idx, limit);
	  }

	  /**
	   * Fixes incSelf=false and end=true, so the inner query keeps the highest IDX values that
	   * pass the bound. With less_idx=true, idx=100 and limit 20, that is the 20 highest IDX
	   * values below 100, then re-sorted ascending.
	   */
	  public List<ImDb.MsgG> listMsgGs(String sender, String key, boolean less_idx, long idx, int limit) {
	    return listMsgGs(sender, key, false, less_idx, idx, limit, true);
	  }

	  public List<ImDb.MsgG> listMsgGs(String sender, String key, boolean incSelf, boolean less_idx, long idx, int limit, boolean end) {
	    return listMsgGs(sender, key, incSelf, less_idx, idx, limit, end, -1);
	  }

	  /**
	   * 列出某个分组的消息集合...
	   * 当less_idx为true时 , incSelf 为true时，包含等于idx 的 消息 小于idx的消息
	   * 当less_idx为false时 , incSelf 为true时，包含等于idx 的 消息 大于 idx 的消息
	   * @param msgType 列出特定类型的消息,-1代表所有类型消息,包括图片,语音
	   */
	  public synchronized List<ImDb.MsgG> listMsgGs(String sender, String key, boolean incSelf, boolean less_idx, long idx, int limit, boolean end, int msgType) {
	    return listMsgGs(sender, key, incSelf, less_idx, idx, limit, end, false,msgType);
	  }

	  /**
	   * 列出某个分组的消息集合...
	   * 当less_idx为true时 , incSelf 为true时，包含等于idx 的 消息 小于idx的消息
	   * 当less_idx为false时 , incSelf 为true时，包含等于idx 的 消息 大于 idx 的消息
	   * @param msgType 列出特定类型的消息,-1代表所有类型消息,包括图片,语音
	   * @param isIdDesc 为false时结果再按idx升序排列
	   */
	  public synchronized List<ImDb.MsgG> listMsgGs(String sender, String key, boolean incSelf, boolean less_idx, long idx, int limit, boolean end,boolean isIdDesc, int msgType) {

	    List<ImDb.MsgG> ret = null;
	    // Callers get null rather than an empty list when sender fails the emptiness check.
	    if (Util.isNullOrEmpty(sender)) { // 无法确定查询范围...
	      ret = null;
	    } else {
	      List<String> args = new ArrayList<String>();
	      String sql = "";
	      sql += "SELECT XX.* FROM (";
	      // The join keeps messages whose sender row is a normal conversation or the user's own
	      // row. M.A, the conversation the message belongs to, is matched against sender, while
	      // M.S picks the row that supplies the G columns.
	      sql += "SELECT G.*, M.* FROM _IM_M_ M JOIN _MS_G_ G ON M.S=G.ID_G ";
	      sql += " AND (G.TYPE_G=? OR G.TYPE_G=?) WHERE M.STATUS <> ? AND M.A=? ";
	      args.add(MSG_T_N+"");
	      args.add(MSG_T_MINE+"");
	      args.add("4");
	      args.add(sender);

	      // An idx of 0 or less means no bound. incSelf with less_idx gives IDX<=idx, incSelf
	      // without it gives IDX>=idx, and without incSelf the strict forms are used.
	      if (idx > 0) {
	        if(incSelf){
	          if (less_idx) {
		          sql += " AND M.IDX<=? ";
	          }else{
		          sql += " AND M.IDX>=? ";
	          }
	        }else{
	          if (less_idx) {
	            sql += " AND M.IDX<? ";
	          }else{
	            sql += " AND M.IDX>? ";
	          }
	        }

	        args.add(idx + "");
	      }

	      // -1 skips the type filter; any other value is matched against M.T, so MT_IMG (2) yields
	      // only image messages.
	      if (msgType != -1) {
	        sql += (" AND M.T=" + msgType + " ");
	      }

	      if (Util.isNoEmpty(key)) {
	        sql += " AND M.C LIKE ? ";
	        args.add("%" + key + "%");
	      }

	      // end picks which end of the range the LIMIT keeps: DESC keeps the highest IDX values,
	      // ASC the lowest.
	      if (end) {
	        sql += " ORDER BY M.IDX DESC ";
	      } else {
	        sql += " ORDER BY M.IDX ASC ";
	      }

	      // The limit applies inside the subquery, so the outer ORDER BY only reorders the kept
	      // rows. With end=true and isIdDesc=false, 50 rows picked newest-first come back
	      // oldest-first; with isIdDesc=true no outer ORDER BY is added.
	      sql += " LIMIT 0,?) XX ";
	      if (!isIdDesc) {
		      sql += " ORDER BY XX.IDX ASC";
	      }
	      // The limit is appended last because it binds the LIMIT placeholder, which follows every
	      // other placeholder in the SQL.
	      args.add(limit + "");

	      ret = db_.rawQuery(sql, args.toArray(new String[args.size()]), ImDb.MsgG.class, true);
	    }
	    return ret;
	  }

	  /**
	   * 取某个分组类型的会话
	   */
	  public synchronized List<ImDb.MsgG> listMsgByType(String t) {
	    // t is compared as text with TYPE_G, for example "1" for normal conversations; a null t
	    // returns null.
	    List<ImDb.MsgG> ret;
	    if (t == null) { // 无法确定查询范围...
	      ret = null;
	    } else {
	      String sql = "SELECT * FROM _MS_G_ WHERE TYPE_G=? ";
	      ret = db_.rawQuery(sql, new String[] { t }, ImDb.MsgG.class, true);

	    }
	    return ret;
	  }

	  /**
	   * @return 查询消息记录表，并且最近联系人条件为消息的类型，并且以发送方的id 为标准进行分组，并且最新的消息一定是在最前面
	   */
	  public synchronized List<ImDb.MsgG> listMsgTypeBySender(String sender) {
	    // Joins on M.A rather than M.S, so the G columns describe the conversation, not the
	    // sender. One row per message type T within that conversation comes back, ordered by IDX
	    // descending.
	    String sql = "SELECT G.*, M.* FROM _IM_M_ M JOIN _MS_G_ G ON M.A=G.ID_G WHERE M.A = ? AND M.STATUS <> ? ";
	    sql += "GROUP BY M.T HAVING MAX(M.TIME) ORDER BY M.IDX DESC ";
	    return db_.rawQuery(sql, new String[] { sender, "4" }, ImDb.MsgG.class, true);
	  }

	  /**
	   * Inserts only when find returns null, so a second add with the same id is ignored and does
	   * not overwrite the stored alias, image or status.
	   */
	  public synchronized void addMsgG(ImDb.MsgG gg) {
	    if (find(gg.id_g) == null) {
	      db_.exec("INSERT INTO _MS_G_ (ID_G,ALIAS_G,MID_G,IMG_G,TYPE_G,TIME_G,STATUS_G,ROLE_G,U_TIME_G) VALUES (?,?,?,?,?,?,?,?,?)", gg.toObjects_g());
	    }
	  }

	  /**
	   * Reuses the existing conversation or builds one of type 1 (MSG_T_N), sets its content to a
	   * fixed greeting, inserts it if new, and writes the greeting as a text message through
	   * updateTextMsg. For an existing conversation, gg is the cached object from find, so the
	   * content and sender set here change that object in memory, not the row.
	   */
	  public static void dealFriendResult(Context context,com.dy.imsa.bean.User usr){
	    ImDbI db = ImDbI.loadDb_(context.getApplicationContext());

	    ImDb.MsgG gg = db.find(usr.getId());
	    if (gg == null) {
          gg = new ImDb.MsgG(usr.getId(), usr.getName(), null, usr.getAvatar(), 1, System.currentTimeMillis(), MG_S_N);
	    }
	    String desc = "我们已经是好友啦，现在可以开始聊天了。";
	    gg.c = desc.getBytes();

	    gg.setSender_g(usr.getName());
	    db.addMsgG(gg);
	    db.updateTextMsg(context,gg.id_g,desc);
	  }

	  /**
	   * Stores text as a message to receiver from the current user, with status MS_SENDED. Its id
	   * comes from AndroidSupportUtils.crs applied to the device id, System.nanoTime and a "LOC-"
	   * prefixed nmid value; the returned long as a decimal string becomes m.i. The receiver's
	   * conversation then points at this message, takes currentTime as its time and gets STATUS_G
	   * 0, so a hidden conversation shows again. Writes go to the shared instance from loadDb_.
	   */
	  public Msg updateTextMsg(Context context,String receiver,String text){
	    ImDbI db = ImDbI.loadDb_(context.getApplicationContext());
	    Msg m = new Msg(receiver, getMineId(), 0, text.getBytes(), MS_SENDED);
	    String nmid = "LOC-" + db.nmid();
	    long deviceUid = AndroidSupportUtils.crs(AndroidSupportUtils.getDeviceId(context),String.valueOf(System.nanoTime()),
	            nmid);
	    String prefix = String.valueOf(deviceUid);
	    m.i = String.valueOf(prefix);
	    m.a = receiver;
	    // currentTime and m.time come from two separate clock reads and can differ slightly.
	    long currentTime = System.currentTimeMillis();
	    m.time = System.currentTimeMillis();
	    db.add(m);
	    db.updateMsgGAndVisible(receiver,m.i,currentTime);
	    return m;
	  }

	  /**
	   * Deletes only a row of TYPE_G 1 and never the current user's own id; a missing or null id
	   * changes nothing. Returns true in every case.
	   */
	  public synchronized boolean deleteMsgG(String id_g) {
	    ImDb.MsgG gg = find(id_g);
	    if (gg != null && id_g != null && !id_g.equals(getMineId())) {
	      db_.exec("DELETE FROM _MS_G_ WHERE ID_G=? AND TYPE_G=?", new Object[] { id_g, 1 });
	      cache.remove(id_g);
	    }
	    return true;
	  }

	  /**
	   * Marks the conversation read before deleting it; if either step throws, the stack trace is
	   * printed and false is returned.
	   */
	  public synchronized boolean deleteMsgGAndMarkReaded(String id_g) {
	    boolean isDelete = false;
	    try {
	      markReaded(id_g);
	      isDelete = deleteMsgG(id_g);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return isDelete;
	  }

	  /**
	   * Each update below ends by removing id_g from cache, so the next find rereads the row. An
	   * update for an id with no row changes nothing but still clears the cache entry.
	   */
	  public synchronized void updateMsgG(String id_g, String mid_g, long time_g) {
	    // 需要增加检测失败的时候是否需要重新添加一下???
	    db_.exec("UPDATE _MS_G_ SET MID_G=?,TIME_G=? WHERE ID_G=?", new Object[] { mid_g, time_g, id_g });
	    cache.remove(id_g);
	  }

	  /**
	   * Also sets STATUS_G to 0 (MG_S_N), which brings a hidden conversation back into the lists.
	   */
	  public synchronized void updateMsgGAndVisible(String id_g, String mid_g, long time_g) {
	    // 需要增加检测失败的时候是否需要重新添加一下???
	    db_.exec("UPDATE _MS_G_ SET MID_G=?,TIME_G=?,STATUS_G=? WHERE ID_G=?", new Object[] { mid_g, time_g,0,id_g });
	    cache.remove(id_g);
	  }

	  public synchronized void updateMsgGMid(String id_g, String mid_g) {
	    // 需要增加检测失败的时候是否需要重新添加一下???
	    db_.exec("UPDATE _MS_G_ SET MID_G=? WHERE ID_G=?", new Object[] { mid_g, id_g });
	    cache.remove(id_g);
	  }

	  public synchronized void updateMsgG(String id_g, int status) {
	    // 需要增加检测失败的时候是否需要重新添加一下???
	    db_.exec("UPDATE _MS_G_ SET STATUS_G=? WHERE ID_G=?", new Object[] { status, id_g });
	    cache.remove(id_g);
	  }

	  public synchronized void updateMsgG(String id_g,int status,String mid){
	    db_.exec("UPDATE _MS_G_ SET STATUS_G=? ,MID_G=? WHERE ID_G=?", new Object[] { status,mid, id_g });
	    cache.remove(id_g);
	  }

	  public synchronized void updateMsgG(String id_g, String mid_g) {
	    // 需要增加检测失败的时候是否需要重新添加一下???
	    db_.exec("UPDATE _MS_G_ SET MID_G=? WHERE ID_G=?", new Object[] { mid_g, id_g });
	    cache.remove(id_g);
	  }

	  public synchronized void updateMsgG(String id_g, String alias_g, String img) {
	    // 需要增加检测失败的时候是否需要重新添加一下???
	    db_.exec("UPDATE _MS_G_ SET ALIAS_G=?,IMG_G=? WHERE ID_G=?", new Object[] { alias_g, img, id_g });
	    cache.remove(id_g);
	  }

	  public synchronized void updateMsgGAlias(String id_g, String alias) {
	    db_.exec("UPDATE _MS_G_ SET ALIAS_G=? WHERE ID_G=?", new Object[] { alias, id_g });
	    cache.remove(id_g);
	  }

	  public synchronized void updateMsgGImg(String id_g, String img) {
	    db_.exec("UPDATE _MS_G_ SET IMG_G=? WHERE ID_G=?",new Object[] { img,id_g });
	    cache.remove(id_g);
	  }

	  public synchronized void updateMsgG(String id_g, String alias_g, String img, long u_time_g) {
	    // 需要增加检测失败的时候是否需要重新添加一下???
	    db_.exec("UPDATE _MS_G_ SET ALIAS_G=?,IMG_G=?,U_TIME_G=? WHERE ID_G=?", new Object[] { alias_g, img, u_time_g, id_g });
	    cache.remove(id_g);
	  }

	  /**
	   * Puts the passed object into cache instead of removing the entry, so later find calls
	   * return this same instance and see any changes made to it afterwards.
	   */
	  public synchronized void updateMsgG(ImDb.MsgG msg) {
	    // 需要增加检测失败的时候是否需要重新添加一下???
	    db_.exec("UPDATE _MS_G_ SET ALIAS_G=?,MID_G=?,IMG_G=?,TYPE_G=?,TIME_G=?,STATUS_G=?,ROLE_G=?,U_TIME_G=? WHERE ID_G=?", msg.toUpdateObjects_g());
	    cache.put(msg.id_g, msg);
	  }

	  /**
	   * Reads through cache: a hit returns the cached object itself, and a miss queries _MS_G_ by
	   * ID_G with no type or status filter, so hidden rows are found too. A miss that finds
	   * nothing is not cached and goes to the database on every call.
	   */
	  public synchronized ImDb.MsgG find(String id_g) {
	    ImDb.MsgG tar = (ImDb.MsgG) cache.get(id_g);

	    if (tar == null) {
	      tar = find_(id_g);
	    }

	    if (tar != null) {
	      cache.put(id_g, tar);
	    }

	    return tar;
	  }

	  private ImDb.MsgG find_(String id_g) {
	    return db_.rawQueryOne("SELECT * FROM _MS_G_ WHERE ID_G=?", new String[] { id_g }, ImDb.MsgG.class, true);
	  }

	  /**
	   * Returns the conversation that holds message mid_g, with message and conversation columns
	   * in one MsgG. If the query throws, an empty MsgG is returned instead.
	   */
	  public ImDb.MsgG findByMid(String mid_g) {
	    String sql = "SELECT M.*,G.* FROM _MS_G_ G JOIN _IM_M_ M ON M.S=G.ID_G WHERE M.I=?";
	    ImDb.MsgG ret;

	    try {
	      ret = db_.rawQueryOne(sql, new String[] { mid_g }, ImDb.MsgG.class, true);
	    } catch (Exception ex) {
	      ret = new ImDb.MsgG();
	    }
	    return ret;
	  }
	  /**
	   *
	   * @param id Msg 的 id
	   * @param isMine 是否是自己发送
	   */
	  public Msg findByMidOrIsMine(final String id, final boolean isMine)
	  {
	    List<String> args = new ArrayList<>();

	    String sql = "SELECT M.* FROM _IM_M_ M WHERE M.I=? ";
	    args.add(id);
	    // For the user's own messages the stored id may be just the part after "@": id "abc@123"
	    // also matches I = "123". An "@" at position 0 or at the very end adds no second
	    // condition.
	    if(isMine == true && id != null)
	    {
	      int index = id.indexOf("@");
	      if(index > 0 && index+1 < id.length())
	      {
	        String nmid = id.substring(index+1, id.length());
	        sql += "OR M.I=? ";
	        args.add(nmid);
	        logger2.debug("find msg when is mine, nmid : {}, id : {}",nmid, id);
	      }
	    }
	    return db_.rawQueryOne(sql, args.toArray(new String[args.size()]), Msg.class, true);
	  }

	  /**
	   * Returns the row of TYPE_G -10, the user's own conversation.
	   */
	  public ImDb.MsgG findMine() { // 查找我...
	    String mine = MSG_T_MINE + "";
	    String sql = "SELECT * FROM _MS_G_ WHERE TYPE_G=?";
	    return db_.rawQueryOne(sql, new String[] { mine }, ImDb.MsgG.class, true);
	  }

	  /**
	   * Unlike deleteAllRecentMsg, this also removes the user's own row.
	   */
	  public synchronized void clearMsgG() {
	    db_.exec("DELETE FROM _MS_G_");
	    cache.clear();
	  }

	  // -- 系统通知的id
	  public static boolean isNotifyID(String id) {
	    return !TextUtils.isEmpty(id) && id.equals(NOTIFY_UID);
	  }

	  // -- 群组的id以g为开头
	  public static boolean isGrp(String id) {
	    // String.matches needs the whole string to match, so this accepts any id that starts with
	    // a lowercase g and has no line breaks, for example "g42".
	    return id != null && id.matches("^g.*$");
	  }

	  // -- 判定是否为讨论组
	  public static boolean isDiscuss(ImDb.MsgG msgG) {
	    return msgG != null && msgG.role_g == MSG_ROLE_DISCUSS;
	  }

	  // -- 判定是否为课程群
	  public static boolean isCourseGroup(ImDb.MsgG msgG) {
	    return msgG != null && msgG.role_g == MSG_ROLE_COURSE_GROUP;
	  }

	  // -- 机器人消息
	  public static boolean isRobot(String id) {
	    return id != null && id.startsWith("S-");
	  }

	  public static String getRobotId() {
	    return "S-Robot";
	  }

	  // -- 系统消息
	  public static boolean isSystemNotify(ImDb.MsgG msg) {
	    // msg must not be null, since t is read without a check.
	    return msg.t == MT_NOTIFY;
	  }

	  // -- 是否显示消息内容
	  public static boolean isShowMsgContent(int msgType) {
	    // Only the new-member-join type hides its content; every other type, other notifications
	    // included, shows it.
	    return msgType != MT_NOTIFY_NEW_MEMBER_JOIN;
	  }

	  /**
	   * 游客登陆里面相关的代码
	   */

	  public static void storeDevToken_(final Context ctx, final String token) {
	    // The device token goes to the DEV preference file, apart from the IMS file used by
	    // putStringValue; apply writes in the background.
	    SharedPreferences sp = ctx.getSharedPreferences(DEV, Context.MODE_PRIVATE);
	    SharedPreferences.Editor spe = sp.edit();
	    spe.putString(TOKEN, token);
	    spe.apply();
	  }

	  public static String loadDevToken_(final Context ctx) {
	    SharedPreferences sp = ctx.getSharedPreferences(DEV, Context.MODE_PRIVATE);
	    // Returns an empty string when no token was stored.
	    return sp.getString(TOKEN, "");
	  }

	  public static void storeUsrToken_(final Context ctx, String token) {
	    putStringValue(ctx,TOKEN,token);
	  }

	  public static String loadUsrToken_(final Context ctx) {
	    return getStringValue(ctx,TOKEN);
	  }

	  /**
	   * The id goes both to setDbUserId and to the IMS preferences; loadDb compares the open
	   * instance's mineId with getDbUserId, so changing it can make the next load reopen the
	   * database.
	   */
	  public static void storeMineId(final Context ctx, String mineId) {
	    setDbUserId(mineId);
	    putStringValue(ctx,MINE_ID,mineId);
	  }

	  public static String loadMineId(final Context ctx) {
	    return getStringValue(ctx,MINE_ID);
	  }

	  // 存储匿名用户信息
	  public static void storeAnonymousInfo(final Context ctx, String token, String uid) {
	    storeAnonymousToken(ctx, token);
	    storeAnonymousUid(ctx, uid);
	  }

	  private static void storeAnonymousToken(final Context ctx, String token) {
	    putStringValue(ctx,ANONYMOUS,token);
	  }


	  private static void storeAnonymousUid(final Context ctx, String uid) {
	    putStringValue(ctx,ANONYMOUS_ID,uid);
	  }

	  public static String loadAnonymousToken(final Context ctx){
	    return getStringValue(ctx,ANONYMOUS);
	  }

	  public static String loadAnonymousUid(final Context ctx){
	    return getStringValue(ctx,ANONYMOUS_ID);
	  }


	  public static void resetToken(final Context ctx){
	    putStringValue(ctx,TOKEN,"");
	  }

	  /**
	   * Stores an empty string rather than removing the key, so a later load returns "" either
	   * way.
	   */
	  public static void resetMineId(final Context ctx){
	    setDbUserId("");
	    putStringValue(ctx,MINE_ID,"");
	  }

	  public static void resetAnoymousInfo(final Context ctx){
	    resetAnoymousToken(ctx);
	    resetAnoymousUid(ctx);
	  }

	  private static void resetAnoymousToken(final Context ctx){
	    putStringValue(ctx,ANONYMOUS,"");
	  }

	  private static void resetAnoymousUid(final Context ctx){
	    putStringValue(ctx,ANONYMOUS_ID,"");
	  }

	  /**
	   * A null key or value is ignored without error, which is why the reset helpers pass ""
	   * rather than null to overwrite a stored value.
	   */
	  public static void putStringValue(Context ctx, String key, String value){
	    if(key == null || value == null){
	      return;
	    }

	    SharedPreferences sp = ctx.getSharedPreferences(IMS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor spe = sp.edit();
	    spe.putString(key,value);
	    spe.apply();
	  }

	  public static String getStringValue(Context ctx, String key){
	    return getStringValue(ctx,key,"");
	  }
	  public static String getStringValue(Context ctx, String key, String defaultValue){
	    SharedPreferences sp = ctx.getSharedPreferences(IMS, Context.MODE_PRIVATE);

	    String value = sp.getString(key ,defaultValue);
	    return value;
	  }

	  /**
	   * getResourceAsStream with a relative name resolves against this class's package, so the
	   * script must sit beside this class on the classpath. A missing script raises
	   * RuntimeException before any field is set. mineId is captured here, and loadDb later
	   * compares it with getDbUserId to detect a user switch. checkTableExist and checkColumnExist
	   * run after SQLite.loadDb, so db_ is already open when they run.
	   */
	  public ImDbI(Context ctx, String sql_name) throws IOException {
	    InputStream is = ImDbI.class.getResourceAsStream(sql_name);

	    if (is == null) {
	      throw new RuntimeException(sql_name + " not found");
	    } else {
	      String sql = Util.readAll(is);

	      this.ctx = ctx;
	      this.mineId = getDbUserId(ctx);
	      db_ = SQLite.loadDb(this.ctx, getDBName(), "_IM_M_", sql);
	      checkTableExist();
	      checkColumnExist();
	    }  
	  }

}
