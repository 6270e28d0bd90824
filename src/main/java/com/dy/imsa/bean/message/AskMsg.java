/*
 * Holds an ask-session tip message (uid, nickName, status t, sid) parsed from JSON message
 * content, either from a raw Msg or from a stored ImDb.MsgG whose parsed content it caches.
 * getDesc(String) builds a display sentence from the status and from whether the sender is the
 * current user. The MsgDesc overrides return empty text and a fixed avatar drawable.
 */
package com.dy.imsa.bean.message;

import android.content.Context;

import com.dy.imsa.R;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.aldeza.util.GsonUtil;

import java.io.Serializable;

import org.cny.jwf.im.Msg;

/**
 *	问答消息
 */
public class AskMsg implements ImDb.MsgDesc, Serializable {

    private static final long serialVersionUID = -6470065004188138726L;

    public static final String STATUS_START = "start";
    public static final String STATUS_STOP = "stop";


    private String uid;
    private String nickName;
    private String t;//STATUS_START 开始， STATUS_STOP 结束
    private String sid;


    /**
     * Decodes msg.c with the platform default charset and parses it. If parsing yields null, an
     * empty AskMsg is returned, so callers never get null.
     */
    public static AskMsg get(Msg msg){
        AskMsg msgData=GsonUtil.fromJson(new String( msg.c), AskMsg.class);
        if (msgData==null){
            msgData = new AskMsg();
        }
        return msgData;
    }

    /**
     * Only rows of type MT_ASK_TIP_NOTIFY are parsed, and any other type gets a fresh empty AskMsg
     * that is not stored. The first parse is saved with setContent, so later calls reuse that
     * object instead of parsing again.
     */
    public static AskMsg convert(ImDb.MsgG msgG){
        AskMsg askMsg = null;

        if (msgG.t != ImDbI.MT_ASK_TIP_NOTIFY) {
            askMsg = new AskMsg();
        } else {

            if(msgG.getContent() == null) {
                askMsg = GsonUtil.fromJson(msgG.getMsgC(), AskMsg.class);
                if (askMsg == null) {
                    askMsg = new AskMsg();
                }
                msgG.setContent(askMsg);

            }else{
                askMsg = (AskMsg) msgG.getContent();
            }
        }

        return askMsg;
    }


    @Override
    public String getDesc(Context context) {
        return "";
    }

    @Override
    public String getDescTitle() {
        return "";
    }

    @Override
    public int getAvatarResId() {
        return R.drawable.ic_ask_student;
    }

    /**
     * Transient, so Java serialization does not carry it and it is rebuilt on the first getDesc
     * call.
     */
    private transient String desc = null;

    /**
     * The text is computed once and cached, so the currentUid given on the first call decides it.
     * A null uid yields an empty string, and any t other than STATUS_START, null included, takes
     * the finished wording.
     */
    public String getDesc(String currentUid) {
        if (this.desc ==null){
            if(uid!=null) {
                boolean isSelf = this.uid.equals(currentUid);
                if (STATUS_START.equals(this.t)) {
                    // 收到的消息是(本人)开始回答问题(uid有值,且==当前用户)
                    if (isSelf) {
                        desc = "你已抢先回答该问题";

                    } else {
                        desc = "该问题已被"+this.nickName + "抢先回答";
                    }
                } else {
                    // 提问结束
                    if (isSelf) {
                        desc = "本次问答服务已结束";

                    } else {
                        desc = "本次问答服务已被"+this.nickName + "结束";
                    }

                }
            }else{
                desc="";
            }
        }
        return desc;
    }

    public String getUid(){
        return uid;
    }

    public void setUid(String uid){
        this.uid=uid;
    }


    public String getNickName(){
        return nickName;
    }

    public void setNickName(String nickName){
        this.nickName=nickName;
    }

    public String getT(){
        return t;
    }

    public void setT(String t){this.t=t;}

    public String getSid(){
        return sid;
    }

    public void setSid(String sid){this.sid=sid;}

}
