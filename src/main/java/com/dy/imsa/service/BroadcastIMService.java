/*
 * Turns IM messages into local broadcasts inside the app process. Incoming messages go through
 * doBroadcast, which debounces by each message's a value in msgTime: a repeat within msgDelay is
 * held, and the timer callback onTime sends the held message later. doBroadcastNow routes each
 * message by type to a course TV, warning or ordinary broadcast, and an ordinary message that no
 * receiver takes falls back to doNotify. Outgoing messages are kept in sending from doSmbBroadcast
 * until doSmeBroadcast, and doSmpBroadcast updates their progress rate. lbm is only set in
 * onCreate, so the helpers that use it need the service to be created first.
 */
package com.dy.imsa.service;

import com.dy.sdk.utils.L;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.bean.CourseTV;
import com.dy.imsa.bean.message.WarningMsg;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.service.util.MsgBcStatus;
import com.aldeza.util.GsonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.cny.jwf.im.Msg;
import org.cny.jwf.util.Utils;

/**
 * 
 * 消息广播<br/>
 * 
 * 广播功能是对消息进行全量的本地广播
 */
public class BroadcastIMService extends TaskIMService implements IMTaskHandler.HandlerTimer {

    //定义广播flag
    public static final String GUR_ACTION = "ON_GUR";
    public static final String IMC_ACTION = "ON_IMC";
    public static final String NMB_ACTION = "ON_NMB";
    public static final String OUR_ACTION = "ON_OUR";
    public static final String NCU_ACTION = "ON_NCU";

    public static final String SMB_ACTION = "ON_SMB";
    public static final String SMP_ACTION = "ON_SMP";
    public static final String SFC_ACTION = "ON_SFC";
    public static final String SME_ACTION = "ON_SME";

    public static final String DMG_ACTION = "ON_DMG";

    public static final String ULI_ACTION = "ON_ULI";

    public static final String TV_ACTION = "ON_TV";

    public static final String WARNING_ACTION = "ON_WARINING";
    //定义广播key
    public static final String KEY_RESULT = "key_result";

    public static final String BC_MSG = "msg";

    public static final String UNREAD = "unread";
    
    /**
     * Null until onCreate runs; every broadcast helper except doMsgBroadcastNow reads this field
     * rather than fetching the manager itself.
     */
    private LocalBroadcastManager lbm;

    /*
     * 发送当中的消息的概念.
     */
    protected Map<String, Msg> sending = new HashMap<String, Msg>();

    /*
     * 表示消息广播的时间..
     */
    protected long msgDelay = 3000; //毫秒

    /**
     * Filled by teacher chat with a group id and the id the chat was opened for; when msg.a has an
     * entry, ordinary messages also go out under the "-CID-" action. Entries can disappear once
     * their key string is no longer strongly referenced elsewhere.
     */
    protected WeakHashMap<String, String> aidToCid = new WeakHashMap<String, String>();

    /**
     * Debounce state per msg.a value, read and written by both doBroadcast and onTime; each entry
     * holds the latest message, the time of the last immediate send and whether that message has
     * gone out.
     */
    private Map<String, MsgBcStatus> msgTime = new ConcurrentHashMap<String, MsgBcStatus>();

    public BroadcastIMService() {
        super();
        // Registers onTime with the task handler's timer, which is what later sends the messages
        // that doBroadcast holds back.
        getTaskHandler().addTimer(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lbm = LocalBroadcastManager.getInstance(this);
    }

    public LocalBroadcastManager getBroadcastManager(){
        return lbm;
    }

    /**
     * 
     * @param msg
     * 进行广播.
     */
    protected void doBroadcast(Msg msg) {
        long now = System.currentTimeMillis();

        MsgBcStatus status = null;
        // Example with msgDelay 3000: the first message for key A at t=0 goes out at once; a
        // second at t=1000 only replaces status.msg and marks it unsent, and onTime sends that
        // latest message once more than 1500 ms have passed since t=0.
        if (msgTime.containsKey(msg.a)) {
            status = msgTime.get(msg.a);
            status.msg = msg;

            if ((now - status.time) < msgDelay) {//防抖动
                status.sended = false;//进行延时处理
                return;
            }
        } else {
            status = new MsgBcStatus(now, true);
            status.msg = msg;
        }

        // Reached for a new key or once msgDelay has passed. The time is only reset here, so
        // onTime measures its 1.5-second wait from the last immediate send, and a message at
        // t=2000 after the case above is still held, since 2000 is under 3000.
        status.sended = true;
        status.time = now;
        msgTime.put(msg.a, status);

        doBroadcastNow(status.msg);//立即进行广播.
        checkUnread();
    }
    
    /**
     * 
     * @param msg
     * 处理真实的广播.
     */
    protected void doBroadcastNow(Msg msg) {
        // TV and warning notices carry JSON in msg.c and get their own actions; any other type is
        // an ordinary chat message.
        if(msg.t == ImDbI.MT_TV_NOTIFY){
            doTVNotifyBroadcastNow(msg);
        } else if(msg.t == ImDbI.MT_WARNING_NOTIFY){
            doWarningNotifyBroadcastNow(msg);
        } else {
            doMsgBroadcastNow(msg);
        }
    }

    /**
     * 普通消息的广播
     * @param msg
     */
    protected void doMsgBroadcastNow(Msg msg) {

        // The same message is sent under several actions so receivers can listen to all messages
        // or only by type t, by s, by a, by the joined r list or by the mapped cid.
        // receivedBroadcast records whether any send found a receiver.
        boolean receivedBroadcast = false;

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        Intent intent = new Intent(IMC_ACTION);
        intent.putExtra(BC_MSG, msg);
        if (lbm.sendBroadcast(intent) || receivedBroadcast) {
            receivedBroadcast = true;
        }

        intent = new Intent(IMC_ACTION + "-" + msg.t);
        intent.putExtra(BC_MSG, msg);
        if (lbm.sendBroadcast(intent) || receivedBroadcast) {
            receivedBroadcast = true;
        }

        intent = new Intent(IMC_ACTION + "-" + msg.s);
        intent.putExtra(BC_MSG, msg);
        if (lbm.sendBroadcast(intent) || receivedBroadcast) {
            receivedBroadcast = true;
        }

        intent = new Intent(IMC_ACTION + "-A-" + msg.a);
        intent.putExtra(BC_MSG, msg);
        if (lbm.sendBroadcast(intent) || receivedBroadcast) {
            receivedBroadcast = true;
        }

        // Built here but sent last, after the optional cid broadcast.
        intent = new Intent(IMC_ACTION + "-" + Utils.join(msg.r));
        intent.putExtra(BC_MSG, msg);

        String cid = aidToCid.get(msg.a);
        if (cid != null) {
            Intent cidIntent = new Intent(IMC_ACTION + "-CID-" + cid);
            cidIntent.putExtra(BC_MSG, msg);
            if (lbm.sendBroadcast(cidIntent) || receivedBroadcast) {
                receivedBroadcast = true;
            }
        }

        if (lbm.sendBroadcast(intent) || receivedBroadcast) {
            receivedBroadcast = true;
        }
        // The user is notified only when none of the actions above had a receiver.
        if (!receivedBroadcast) {
            doNotify(msg);//进行消息提示.
        }
    }
    
    protected void doTVNotifyBroadcastNow(Msg msg){
        // If msg.c does not parse into a CourseTV and the result is null, nothing is broadcast or
        // notified.
        CourseTV courseTV = GsonUtil.fromJson(new String(msg.c), CourseTV.class);
        if(courseTV != null){
            Intent intent = new Intent(TV_ACTION);
            intent.putExtra("id", courseTV.getID());
            intent.putExtra("name", courseTV.getSubjectName());
            intent.putExtra("type", courseTV.getEventType());
            intent.putExtra("courseTV", courseTV);
            
            lbm.sendBroadcast(intent);
            
            // 进行单独通知.
            doTVNotify(courseTV);
            
            L.debug("send courseTV broadcast, id : {}, courseTV : {}", courseTV.getID(), courseTV);
        }
    }
    
    protected void doWarningNotifyBroadcastNow(Msg msg){
        // As with the TV notice, a null parse result means nothing is sent.
        WarningMsg warningMsg = GsonUtil.fromJson(new String(msg.c), WarningMsg.class);
        if(warningMsg != null){
            Intent intent = new Intent(WARNING_ACTION);
            intent.putExtra("warningMsg", warningMsg);
            
            lbm.sendBroadcast(intent);
            
            L.debug("send warningMsg broadcast : {}", warningMsg);
        }
    }

    /**
     * 定时执行.
     */
    @Override
    public synchronized int onTime() {
        // Walks every debounce entry and sends each held message whose last immediate send is more
        // than 1.5 seconds old. Entries are not removed here, so msgTime keeps one entry per key
        // it has seen.
        long now = new Date().getTime();

        Iterator<MsgBcStatus> iterator = msgTime.values().iterator();
        while (iterator.hasNext()) {
            MsgBcStatus status = iterator.next();
            if (status.sended) {
                continue;
            } else if ((now - status.time) > 1500L) {//1.5秒进行广播.
                status.sended = true;
                doBroadcastNow(status.msg);
                checkUnread();
            }
        }

        checkMr();

        return 1;
    }

    public Msg findSending(String id) {
        return sending.get(id);
    }

    /**
     * Does nothing when id is not in sending.
     */
    public void updateSending(String id, float rate) {
        Msg msg = findSending(id);
        if (msg != null) {
            msg.rate = rate;
        }
    }

    public void doNmbBroadcast() {
        lbm.sendBroadcast(new Intent(NMB_ACTION));
    }

    public void doDmgBroadcast(String mid) {
        Intent intent = new Intent(DMG_ACTION);
        if (mid != null) {
            intent.putExtra("id", mid);
        }
        lbm.sendBroadcast(intent);
    }

    /**
     * The message leaves sending before the broadcasts go out. sM.r needs at least one element,
     * because its first entry names the per-target action.
     */
    public void doSmeBroadcast(Msg sM) {
        synchronized (sending) {
            sending.remove(sM.i);
        }

        Intent intent = new Intent(SME_ACTION);
        intent.putExtra(BC_MSG, sM);

        lbm.sendBroadcast(intent);
        
        intent = new Intent(SME_ACTION + "-" + sM.r[0]);
        intent.putExtra(BC_MSG, sM);
        
        lbm.sendBroadcast(intent);
    }

    protected void doSfcBroadcast(Msg sM) {
        Intent intent = new Intent(SFC_ACTION);
        intent.putExtra(BC_MSG, sM);
        
        lbm.sendBroadcast(intent);
        
        // Like the other send events, this sends a general action and then a second one named
        // after the first recipient in sM.r.
        intent = new Intent(SFC_ACTION + "-" + sM.r[0]);
        intent.putExtra(BC_MSG, sM);
        
        lbm.sendBroadcast(intent);
    }

    protected void doSmpBroadcast(Msg sM, float rate) {
        // The stored message gets the new rate, and sM gets it too, so the broadcast carries the
        // rate even when sM is not the object held in sending.
        synchronized (sending) {
            updateSending(sM.i, rate);
        }
        Intent intent = new Intent(SMP_ACTION + "-" + sM.r[0]);
        sM.rate = rate;
        intent.putExtra(BC_MSG, sM);

        lbm.sendBroadcast(intent);
    }

    protected void doSmbBroadcast(Msg sM) {
        synchronized (sending) {
            // Stores the message under its id i, replacing any earlier entry with the same id, and
            // it stays there until doSmeBroadcast removes it.
            sending.put(sM.i, sM);
        }

        Intent intent = new Intent(SMB_ACTION);
        intent.putExtra(BC_MSG, sM);
        
        lbm.sendBroadcast(intent);
        
        intent = new Intent(SMB_ACTION + "-" + sM.r[0]);
        intent.putExtra(BC_MSG, sM);
        
        lbm.sendBroadcast(intent);
    }

    protected void doUnreadBroadcast(int unread) {
        // Sends the count under OUR_ACTION; doUnreadBroadcastIgnoreChange below puts the same
        // extra under GUR_ACTION instead.
        Intent intent = new Intent(OUR_ACTION);
        intent.putExtra(UNREAD, unread);
        lbm.sendBroadcast(intent);
    }
    
    protected void doUnreadBroadcastIgnoreChange(int unread) {
        Intent intent = new Intent(GUR_ACTION);
        intent.putExtra(UNREAD, unread);
        lbm.sendBroadcast(intent);
    }

    protected void doNCUBroadcast(boolean result) {
        Intent intent = new Intent(NCU_ACTION);
        intent.putExtra(KEY_RESULT, result);
        lbm.sendBroadcast(intent);
    }
}
