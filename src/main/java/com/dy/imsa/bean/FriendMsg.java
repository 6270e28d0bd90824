package com.dy.imsa.bean;

import android.content.Context;

import com.dy.imsa.R;
import com.dy.imsa.db.ImDb;
import com.aldeza.util.GsonUtil;

import java.io.Serializable;
import java.util.Map;

import org.cny.jwf.im.Msg;

/**
 * Friend-request notification parsed from an IM message's content, with the message id copied from
 * msg.i. getDesc chooses a localized template from status and fills in the target user's name,
 * which getTargetUser resolves from the usr map by uid. The desc, targetUser and mid fields are
 * transient, so only the persisted fields survive Java serialization and these three are rebuilt
 * or reassigned afterwards. Status strings are compared exactly and case-sensitively.
 */
public class FriendMsg implements ImDb.MsgDesc, Serializable {
    public static final String STATUS_ADD = "ADD";// 申请
    public static final String STATUS_REJECT = "REJECT"; // 拒绝
    /**
     * Incoming status must equal this string exactly to match.
     */
    public static final String STATUS_CONFIRM = "COMFIRM"; // 确认
    /**
     * getDesc does not handle this status and gives "" for it.
     */
    public static final String STATUS_DELETE = "DELETE"; // 删除

    private static final long serialVersionUID = 4016100119059385169L;

    private String con_id;
    private String msg;
    private String status; // 申请状态
    private String uid;
    private String handleStatus; // 处理状态
    private String msg_refuse; //拒绝理由

    /**
     * Skipped by Java serialization; Gson's default settings also skip transient fields.
     */
    private transient String desc;
    private transient User targetUser;
    private transient String mid;
    /**
     * Not transient, so it persists with the object and getTargetUser can resolve the user again
     * after deserialization.
     */
    private Map<String, User> usr;

    public FriendMsg() {

    }

    /**
     * mid is set only when parsing succeeds; the empty fallback has a null status, so its
     * description is "".
     */
    public static FriendMsg get(Msg msg) {
        FriendMsg friendMsg = GsonUtil.fromJson(new String(msg.c), FriendMsg.class);
        if (friendMsg != null) {
            friendMsg.setMid(msg.i);
        }
        if (friendMsg == null) {
            friendMsg = new FriendMsg();
        }
        return friendMsg;
    }

    @Override
    public String getDesc(Context ctx) {
        // Cached after the first call, including a "" result, so later changes to status or to the
        // context's locale are not reflected.
        if (desc == null) {
            // An unresolved user gives an empty name, and the template is still filled with it.
            String uName = getTargetUser() == null ? "" : getTargetUser().getName();
            if (STATUS_ADD.equals(status)) {
                desc = ctx.getResources().getString(R.string.friend_status_add, uName);
            } else if (STATUS_REJECT.equals(status)) {
                desc = ctx.getResources().getString(R.string.friend_status_reject, uName);
            } else if (STATUS_CONFIRM.equals(status)) {
                desc = ctx.getResources().getString(R.string.friend_status_confirm, uName);
            } else {
                desc = "";
            }
        }
        return desc;
    }

    public void setMsg_refuse(String msg_refuse) {
        this.msg_refuse = msg_refuse;
    }

    public String getMsg_refuse() {
        return  msg_refuse;
    }
    @Override
    public String getDescTitle() {
        // Fixed title, the same for every status.
        return "好友通知";
    }

    @Override
    public int getAvatarResId() {
        return R.drawable.ic_handle_friend;
    }

    public User getTargetUser() {
        // Looks up only when both uid and usr are set; a missing entry leaves null, and the lookup
        // is tried again on the next call.
        if (targetUser == null && uid != null && usr != null) {
            targetUser = usr.get(uid);
        }
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public Map<String, User> getUsr() {
        return usr;
    }

    public void setUsr(Map<String, User> usr) {
        this.usr = usr;
    }

    public String getCon_id() {
        return con_id;
    }

    public void setCon_id(String con_id) {
        this.con_id = con_id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }
}
