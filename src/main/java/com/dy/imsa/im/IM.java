/*
 * Routes a request to talk with someone to the right screen, deciding by the state of the IM
 * service and the local database. The chat path runs like this: chat() loads the database and
 * stores any supplied MsgG. A request for one's own id goes to the profile screen. A stored
 * conversation whose alias and image still match is reused. Otherwise getIMChatStatus is checked
 * before CommonIMService is asked to open the conversation. Results come back through a
 * HandleCallback, and IMChatCallBack either opens IMChatActivity or IMSystemMsgActivity or toasts
 * the status text from IMChatStatus.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dy.imsa.bean.User;
import com.dy.imsa.db.ImDb.MsgG;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.service.CommonIMService;
import com.dy.imsa.service.callback.HandleCallback;
import com.dy.imsa.ui.activity.CommonFragmentActivity;
import com.dy.imsa.ui.fragment.ChatSettingFragment;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.ThirdUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadingDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IM {
    public static final int REQUEST_CODE_CHAT = 100;

    /**
     * A non-teacher tapping a non-friend goes to the profile screen. Otherwise a chat opens, and
     * mg is passed on only when needRequestCallback is false, so in the other case nothing is
     * stored or compared against a MsgG.
     */
    public static void clickUserAvatar(Context mContext, User user, MsgG mg, boolean isTeacher, boolean needRequestCallback) {
        if (!isTeacher && !user.isFriend()) {
            startUserInfo(mContext, mg, user.getFriendship(), user.getId());
        } else if (needRequestCallback) {
            chat(mContext, user.getId());
        } else {
            chat(mContext, user.getId(), mg);
        }
    }

    /**
     * Opens the profile only when isUserInfo accepts mg. mContext must be an Activity because it
     * is cast to one.
     */
    public static void startUserInfo(Context mContext, MsgG mg, String friendship, String uid) {
        if (!isUserInfo(mg)) {
            L.debug("this msgG is not user info : {}", mg);
        } else {
            ThirdUtil.startUserInfoMoreActivity((Activity) mContext, uid);
        }
    }

    public static void startChatSetting(Context mContext, MsgG mg, String uid) {
        if (!isUserInfo(mg)) {
            L.debug("this msgG is not user info : {}", mg);
        } else {
            Class<ChatSettingFragment> cls = ChatSettingFragment.class;
            Bundle args = ChatSettingFragment.getStartBundle(mg, uid);
            mContext.startActivity(CommonFragmentActivity.getStartIntent(mContext, cls, args));
        }
    }

    /**
     * A null mg does nothing. A notification id opens the system-message screen. Any other id
     * opens IMChatActivity, started for result with REQUEST_CODE_CHAT when the context is an
     * Activity, since only an Activity can receive that result.
     */
    public static void startChatActivity(Context mContext, String color, boolean isHide, String wid, MsgG mg) {
        if (mg != null) {
            if (ImDbI.isNotifyID(mg.id_g)) { // 系统消息
                mContext.startActivity(IMSystemMsgActivity.getStartIntent(mContext, mg));
            } else { // 其他正常的私聊消息
                Intent intent = IMChatActivity.getStartIntent(mContext, mg, isHide, color, wid);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_CHAT);
                } else {
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * True only for a non-null conversation whose id_g is not a notification id. This is the
     * shared guard of startUserInfo and startChatSetting.
     */
    public static boolean isUserInfo(MsgG mg) {
        return mg != null && !ImDbI.isNotifyID(mg.id_g);
    }

    public static void chkUnread() {
        // Does nothing while the service instance has not been created.
        if (CommonIMService.getInstance() != null) {
            CommonIMService.getInstance().checkUnread();
        }
    }

    /**
     * Short-circuits a chat request when the database already holds a conversation for uid and
     * either no mg was given or its alias_g and img_g equal the stored ones. The callback then
     * gets onStartChat(true) and CHAT_SUCCESS with the stored row. A changed alias or image
     * returns false, so the service is asked again.
     */
    public static boolean checkMsgGExist(ImDbI db, String uid, MsgG mg, HandleCallback cb) {
        MsgG msg = db.find(uid);
        if (msg != null) {
            if (mg == null || (msg.alias_g.equals(mg.alias_g) && msg.img_g.equals(mg.img_g))) {
                cb.onStartChat(true);
                cb.done(IMChatStatus.CHAT_SUCCESS, msg);
                return true;
            }
        }

        return false;
    }

    /**
     * 根据uid启动IM聊天
     */
    public static void chat(Context ctx, String uid) {
        IMChatCallBack cb = new IMChatCallBack(ctx);
        chat(ctx, uid, cb);
    }

    public static void chatWithWarning(Context ctx, String uid, final String wid) {
        IMChatCallBack cb = new IMChatCallBack(ctx);
        cb.setWid(wid);
        chat(ctx, uid, cb);
    }

    public static void chat(Context ctx, String uid, MsgG mg) {
        IMChatCallBack cb = new IMChatCallBack(ctx);
        chat(ctx, uid, cb, mg);
    }

    public static void chat(Context ctx, String uid, HandleCallback call) {
        chat(ctx, uid, call, null);
    }

    public static void chat(Context ctx, String uid, HandleCallback call, MsgG mg) {
        // An empty or null uid is ignored without any callback.
        if (TextUtils.isEmpty(uid)) return;

        ImDbI db = ImDbI.loadDb_(ctx);
        // The supplied conversation is written to the database before the existence lookup below.
        if (mg != null) {
            db.addMsgG(mg);
        }

        // A chat with one's own database id opens that profile instead, before any status check.
        if (db.getMineId() != null && db.getMineId().equals(uid)) {
            ThirdUtil.startUserInfoMoreActivity((Activity) ctx, uid);
            return;
        }

        if (checkMsgGExist(db, uid, mg, call)) return;

        // A status other than NORMAL reaches the callback as onDone(status, null), which
        // IMChatCallBack turns into a toast.
        int status = getIMChatStatus(uid);
        if (status != IMChatStatus.NORMAL) {
            call.onDone(status, null);
        } else {
            call.onStartChat();
            // getInstance is non-null here because getIMChatStatus returns NOT_CONNECT when it is
            // null and only returns NORMAL otherwise.
            CommonIMService.getInstance().toChat(uid, call);
        }
    }

    /**
     * 启动客服窗口
     */
    public static void waiter(Context ctx) {
        IMChatCallBack cb = new IMChatCallBack(ctx);
        waiter(cb);
    }

    public static void waiter(HandleCallback call) {
        // An empty uid cannot equal a non-empty own id, so CHAT_SELF never applies to customer
        // service.
        int status = getIMChatStatus("");
        if (status != IMChatStatus.NORMAL) {
            call.onDone(status, null);
        } else {
            call.onStartChat();
            CommonIMService.getInstance().toWaiter(call);
        }
    }

    public static void teacher(Context ctx, String cid) {
        IMChatCallBack cb = new IMChatCallBack(ctx);
        int status = getIMChatStatus("");
        if (status != IMChatStatus.NORMAL) {
            cb.onDone(status, null);
        } else {
            cb.onStartChat();
            // The class id travels to the service as the callback's tag.
            cb.setTag(cid);
            CommonIMService.getInstance().toTeacher(cb);
        }
    }

    /**
     * Checks in this order. A missing service gives NOT_CONNECT. An expired user login that is not
     * anonymous gives TOKEN_EXPIRE. A logged-in user with a non-empty own id gives CHAT_SELF when
     * uid equals that id, and NORMAL otherwise. Anything else gives TRY_CONNECTING. uid must be
     * non-null, since equals is called on it; for example, "" with own id "u1" gives NORMAL.
     */
    public static int getIMChatStatus(String uid) {
        CommonIMService cis = CommonIMService.getInstance();
        if (cis == null) return IMChatStatus.NOT_CONNECT;

        if (cis.getTaskStatus().isUsrLiExpire() && !cis.isAnonymousLi()) {
            return IMChatStatus.TOKEN_EXPIRE; // 需要重新登录
        } else if (cis.getTaskStatus().isUsrLi() && cis.getMineId() != null && !cis.getMineId().isEmpty()) {
            if (cis.getMineId() != null && !cis.getMineId().isEmpty() && uid.equals(cis.getMineId())) {
                return IMChatStatus.CHAT_SELF; // 不能和自己聊天
            }

            return IMChatStatus.NORMAL;
        }

        return IMChatStatus.TRY_CONNECTING;
    }

    /**
     * Integer codes shared by the status check, the service callbacks and IMChatCallBack.onDone.
     * NORMAL means the check passed, and CHAT_SUCCESS means a conversation is ready.
     */
    public static class IMChatStatus {
        public static final int NORMAL = 100;         // 正常
        public static final int CHAT_SUCCESS = 111;
        public static final int CHAT_SELF = 302;      //  自己和自己聊天
        public static final int TRY_CONNECTING = 102; // 连线中, 请稍后
        public static final int NOT_CONNECT = 101;    // 连接失败
        public static final int TOKEN_EXPIRE = 301;   // 登录失效, 请重新登录
        public static final int CATCH_EXCEPTION = 103;

        /**
         * Codes without a case, among them NORMAL, CHAT_SUCCESS and TEACHER_NOT_ONLINE, keep the
         * default connection-error text.
         */
        public static String toString(int code) {
            String res = "连接异常";
            switch (code) {
                case NOT_CONNECT:
                case CATCH_EXCEPTION:
                    res = "连接失败";
                    break;
                case TRY_CONNECTING:
                    res = "连线中, 请稍后";
                    break;
                case TOKEN_EXPIRE:
                    res = "登录失效, 请重新登录";
                    break;
                case CHAT_SELF:
                    res = "不能和自己聊天";
                    break;
                case WAITER_NOT_ONLINE:
                    res = "当前没有在线的客服";
                    break;
            }
            return res;

        }

        /**
         * Declared after the switch that uses it. Being a compile-time constant, it is still valid
         * as a case label.
         */
        public static final int WAITER_NOT_ONLINE = 401; // 没有客服在线
        public static final int TEACHER_NOT_ONLINE = 402; // 老师不在线
    }

    /**
     * The callback is bound to one Context. wid, isHide and color are passed through to
     * startChatActivity, while tag is only stored for the service to read.
     */
    public static class IMChatCallBack extends HandleCallback {
        private Logger L = LoggerFactory.getLogger(IMChatCallBack.class);
        protected Context ctx;
        protected LoadingDialog mLoading;
        protected String wid;
        protected boolean isJustStart;
        protected Object tag;
        protected boolean isHide;
        protected String color;

        public IMChatCallBack(Context ctx) {
            this.ctx = ctx;
            mLoading = new LoadingDialog(ctx, "正在努力加载中...");
        }

        public IMChatCallBack(Context ctx, boolean isHide, String color) {
            this(ctx);
            this.isHide = isHide;
            this.color = color;
        }

        @Override
        public void onDone(int code, Object obj) {
            L.debug("im chat call back code : {}", code);

            // Whether the dialog was visible decides if this callback was waiting after
            // onStartChat(false). isJustStart covers a reused conversation, where no dialog was
            // shown.
            boolean isStartChat = (mLoading.isShowing()) ? true : false;
            hideLoading();

            if (code == IMChatStatus.CHAT_SUCCESS) {
                // A CHAT_SUCCESS that arrives while neither flag holds opens nothing.
                if (isStartChat || isJustStart) {
                    MsgG mg = (MsgG) obj;
                    if (mg != null) {
                        IM.startChatActivity(ctx, color, isHide, wid, mg);
                    }
                }
            } else {
                // Every code other than CHAT_SUCCESS is shown to the user as text.
                CToastUtil.toastShort(ctx, IMChatStatus.toString(code));
                if (obj != null) {
                    L.debug("im chat call back code : {}, args : {}", code, obj);
                }
            }
        }

        public void setWid(String wid) {
            this.wid = wid;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        @Override
        public void onStartChat(boolean isJustStart) {
            // false shows the loading dialog. true, sent by checkMsgGExist, only sets the flag, so
            // a reused conversation opens without a dialog. The flag is never cleared.
            if (!isJustStart) {
                showLoading();
            } else {
                this.isJustStart = isJustStart;
            }
        }

        public void showLoading() {
            // Skipped while the Activity is finishing. Failures from the dialog are printed, not
            // thrown.
            try {
                if (!isFinishing()) mLoading.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void hideLoading() {
            try {
                if (!isFinishing() && mLoading.isShowing()) {
                    mLoading.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A context that is not an Activity is treated as never finishing.
         */
        public boolean isFinishing() {
            if (ctx instanceof Activity) {
                Activity aty = (Activity) ctx;
                return aty.isFinishing();
            }

            return false;
        }
    }
}
