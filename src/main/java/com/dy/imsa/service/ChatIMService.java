/*
 * Opens chat sessions for three kinds of target: a given id, a customer service agent and a
 * teacher's group. toChat, toWaiter and toTeacher only queue a code with their arguments on the
 * task handler. The overridden chat, waiter and teacher methods look up or fetch the target, find
 * or create a local message group, and report through HandleCallback.done with ON_CHAT_LOADED and
 * the group. On failure they report an error code with an exception or null. Any exception they
 * throw is caught and passed on as ON_CHAT_ERROR.
 */
package com.dy.imsa.service;

import com.dy.sdk.utils.L;
import android.text.TextUtils;
import android.util.Pair;

import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.bean.Teacher;
import com.dy.imsa.bean.Waiter;
import com.dy.imsa.bean.WaiterNS;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.im.IM;
import com.dy.imsa.service.callback.HandleCallback;
import com.dy.imsa.util.AppUserData;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.net.http.cres.SyncH;

/**
 * 
 * 聊天组件
 */
public class ChatIMService extends NotifyIMService{
    
    public static final int ON_CHAT_START = 404;

    public static final int ON_WAITER_START = 405;


    public static final int ON_TEACHER_START = 408;
    
    public static final int ON_CHAT_LOADED = 111;

    public static final int ON_CHAT_ERROR = 103;

    public static final int ON_CHAT_NOSERVER = 401;
    public static final int ON_CHAT_SELF = 302;

    @Override
    protected void chat(String oid, HandleCallback loadCh) {
        try {
            ImDbI imDb = Db();
            
            Rinfo rinfo = rinfo(oid);
            // An existing group for rinfo.id is reused; otherwise nmsg creates one.
            if (rinfo != null && !rinfo.isError()) {
                ImDb.MsgG group = imDb.find(rinfo.id);
                if (group == null) { //新建会话
                    group = nmsg(rinfo, 1);
                }
    
                //调用返回方法..
                loadCh.done(ON_CHAT_LOADED, group);
            } else {
                Exception error = new Exception("data is null");
                loadCh.done(ON_CHAT_ERROR, error);
            }
        } catch (Exception e) {
            loadCh.done(ON_CHAT_ERROR, e);
        }
    }

    @Override
    protected void waiter(HandleCallback loadCh) {
        try {
            ImDbI imDb = Db();
            
            CRes<WaiterNS> waiterNS = SyncH.doGetS(getStringConfig(ConfigIMService.CONFIG_GET_CUSTOMER_SERVICE),
                    Args.A("token", loadUsrToken()), WaiterNS.class);
            // A successful reply with no service list means no agent is available, so the callback
            // gets ON_CHAT_NOSERVER with null.
            if (waiterNS.code == 0){
                if(waiterNS.data == null || waiterNS.data.service == null || waiterNS.data.service.isEmpty()){
                    loadCh.done(ON_CHAT_NOSERVER, null);
                    return;
                }
            }
            
            // The reply is converted to the Waiter form. A non-zero code goes to the last else
            // branch, which passes the server's own code and the converted reply to the callback.
            CRes<Waiter> waiter = WaiterNS.translateToOld(waiterNS);
            if (waiter != null && waiterNS.code == 0) {
                if(waiter.data != null && !TextUtils.isEmpty(waiter.data.uuid)){
                    if(waiter.data.uuid.equals(getMineId())){//id是自己,不能发送消息.
                        loadCh.done(ON_CHAT_SELF, null);
                        return;
                    }
                    
                    ImDb.MsgG group = imDb.find(waiter.data.uuid);
                    if (group == null) { //新建会话
                        group = nmsg(waiter.data.uuid,
                                waiter.data.alias, waiter.data.img, waiter.data.serverTime, 1);
                    }
                    //调用返回方法..
                    loadCh.done(ON_CHAT_LOADED, group);
                } else {
                	if(waiter.data != null){
                		L.debug("waiter json : {}", waiter.data.toString());
                	}
                    Exception error = new Exception("data is null");
                    loadCh.done(ON_CHAT_ERROR, error);
                }
            }else{
                loadCh.done(waiterNS.code, waiter);
            }
        } catch (Exception e) {
            loadCh.done(ON_CHAT_ERROR, e);
        }
    
    }

    @Override
    protected void teacher(HandleCallback loadCh) {
        try {
            // The callback must be an IM.IMChatCallBack whose tag is a String id; otherwise the
            // cast throws and the catch reports ON_CHAT_ERROR.
            String id = (String) ((IM.IMChatCallBack)loadCh).getTag();
            
            CRes<Teacher> teacher = SyncH.doGetS(getStringConfig(ConfigIMService.CONFIG_GET_TEACHER), 
                    Args.A("_hc_","NO")
                    .A("token", AppUserData.getToken())
                    .A("cid", id), Teacher.class);
            
            // The teacher reply is used only when its code is 0 and it contains a group, whose id
            // is then resolved through rinfo like a normal chat.
            if (teacher.code == 0 && teacher.getData() != null && teacher.getData().getGroup() != null) {
                String groupId = teacher.getData().getGroup().get_id();
                
                Rinfo rinfo = rinfo(groupId); // 获取groupmodel.
                
                if (rinfo != null && !rinfo.isError()) {
                    // Unlike chat, this always creates a group with nmsg and does not look up an
                    // existing one. It maps group.id_g to the requested id, so BroadcastIMService
                    // also sends that group's messages under the CID action.
                    ImDb.MsgG group = nmsg(rinfo, 1);
                    aidToCid.put(group.id_g, id);
                    //调用返回方法..
                    loadCh.done(ON_CHAT_LOADED, group);
                } else {
                    Exception error = new Exception("data is null");
                    loadCh.done(ON_CHAT_ERROR, error);
                }
            } else {
                Exception error = new Exception("data is null");
                loadCh.done(ON_CHAT_ERROR, error);
            }
        } catch (Exception e) {
            loadCh.done(ON_CHAT_ERROR, e);
        }
    }

    /**
     * 
     * @param oid
     * @param loaded
     * 
     * 开始聊天
     */
    public void toChat(String oid, HandleCallback loaded) {
        // The oid and the callback travel together as one Pair under ON_CHAT_START.
        getTaskHandler().send(ON_CHAT_START, new Pair(oid, loaded));
    }

    /**
     * 
     * @param loaded
     * 
     * 开启客服聊天
     */
    public void toWaiter(HandleCallback loaded) {
        getTaskHandler().send(ON_WAITER_START, loaded);
    }

    public void toTeacher(HandleCallback loaded) {
        getTaskHandler().send(ON_TEACHER_START, loaded);
    }

}
