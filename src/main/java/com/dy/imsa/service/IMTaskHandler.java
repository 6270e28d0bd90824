/*
 * Runs the main command thread of the IM service. Callers post an integer command with an argument
 * object, and the looper thread runs the commands one at a time against TaskIMService: login,
 * chat, message and file sending, contact, teacher and group member sync, and receipt handling.
 * Each send raises a pending counter that the handler lowers after the command runs, so ec reports
 * the backlog. A self-rescheduling timer message calls the registered HandlerTimer objects every
 * timerDelay milliseconds. The thread must be started, and waith used, before send, since send
 * needs the handler that run creates.
 */
package com.dy.imsa.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.db.ImDbGroup;
import com.dy.imsa.service.callback.CBack;
import com.dy.imsa.service.callback.HandleCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMTaskHandler extends Thread {
    private static final Logger L = LoggerFactory.getLogger(IMTaskHandler.class);
    public static final int IC_TIMER = 3;
    protected TaskIMService im;
    protected Handler handler;
    /**
     * Number of commands posted through send and not yet finished; timer ticks are excluded.
     */
    protected int execCount = 0;
    protected int last_rc = -999;
    protected List<HandlerTimer> timers = new ArrayList<>();
    /**
     * Default tick period of 3000 ms, shorter than the 5000 ms of the socket handler.
     */
    protected long timerDelay = 3 * 1000;

    public IMTaskHandler(TaskIMService im) {
        this.im = im;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void run() {
        Looper.prepare();
        // Built inside run so it is bound to this thread's looper; commands therefore never run
        // concurrently with each other.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                IMTaskHandler.this.handleMessage(msg);
                // Only commands posted through send were counted, so only they are decremented
                // here.
                if (msg.what != IC_TIMER) {
                    IMTaskHandler.this.less();
                }
            }
        };
        // Schedules the first tick; every later tick is scheduled by the previous one.
        sendTimer();
        Looper.loop();
    }

    /**
     * Synchronized because increments come from caller threads and decrements from the looper
     * thread.
     */
    private synchronized void plus() {
        execCount = execCount + 1;
    }

    private synchronized void less() {
        execCount = execCount - 1;
    }

    private void sendTimer() {
        Message msg = Message.obtain();
        msg.what = IC_TIMER;
        handler.sendMessageDelayed(msg, timerDelay);
    }

    /**
     * Polls every 100 ms until run has created the handler; an interrupt stops the wait even if
     * the handler is still null.
     */
    public void waith() {
        try {
            while (handler == null) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void send(int t, Object v) {
        Message msg = Message.obtain();
        msg.what = t;
        msg.obj = v;
        handler.sendMessage(msg);
        plus();
        L.debug("sending command({}) by args:{}, last({})", ic_s(t), v, last_rc);
    }

    /**
     * The counter rises at once even though the command runs only after delay ms, so ec includes
     * delayed commands still waiting.
     */
    public void send(int t, Object v, long delay) {
        Message msg = Message.obtain();
        msg.what = t;
        msg.obj = v;
        handler.sendMessageDelayed(msg, delay);
        plus();
        L.debug("sending command({}) by delay:{}, args:{}, last({})", ic_s(t), delay, v, last_rc);
    }

    public int ec() {
        return execCount;
    }

    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what == IC_TIMER) {
            runTimer();
            sendTimer();
        } else {
            L.debug("start run cmd({})", ic_s(msg.what));
            last_rc = msg.what;
            // Each case casts obj to the type its method expects; a mismatched argument fails with
            // ClassCastException on this thread, and unknown codes are only logged.
            switch (msg.what) {
                case 20:
                    im.doUsrLi();
                    break;
                case 10://登录
                    // Login takes the user string and a callback that receives the Rinfo result.
                    Pair<String, CBack<Rinfo>> d = (Pair<String, CBack<Rinfo>>) msg.obj;
                    im.doUsrLi_(d.first, d.second);
                    break;
                case 404:
                    Pair<String, HandleCallback> ucn = (Pair<String, HandleCallback>) msg.obj;
                    im.chat(ucn.first, ucn.second);
                    break;

                // Codes 31 and 32 both call doSms; the overload is chosen by the second Pair
                // element, a Boolean for a plain send or an FPis for a file send.
                case 31:
                    Pair<Msg, Boolean> msgb = (Pair<Msg, Boolean>) msg.obj;
                    im.doSms(msgb.first, msgb.second);//组合参数
                    break;
                case 32://发送文件
                    Pair<Msg, FPis> pis = (Pair<Msg, FPis>) msg.obj;
                    im.doSms(pis.first, pis.second);//组合参数
                    break;
                case 405:
                    HandleCallback ucns = (HandleCallback) msg.obj;
                    im.waiter(ucns);
                    break;

                // Codes 406, 408 and 407 have no name in ic_s, so they are logged as UNKNOW.
                case 406://同步联系人信息
                    im.doSyncContacts_();
                    break;
                case 408://同步老师信息
                    im.teacher( (HandleCallback) msg.obj);
                    break;
                case 407://同步群成员
                    Pair<ImDbGroup.Group, HandleCallback> pair = (Pair<ImDbGroup.Group, HandleCallback> ) msg.obj;
                    im.doSyncGroupMember_(pair.first, pair.second);//组合参数
                    break;
                case 402:
                    im.doSyncRis_();
                    break;

                case 11:
                    im.doMr( (Map<String, Object>) msg.obj);
                    break;
                case 12:
                    im.doUr_();
                    break;
            }
            L.debug("run cmd({}) done...", ic_s(msg.what));
        }
    }

    //region HTimer
    public interface HandlerTimer {
        int HT_WILL_REMOVE = -1;
        int HT_CONTINUE = 1;

        int onTime();
    }

    /**
     * Removals are collected and applied after the loop, because removing while iterating the list
     * would throw ConcurrentModificationException.
     */
    protected void runTimer() {
        Set<HandlerTimer> will_rm = new HashSet<>();
        for (HandlerTimer t : timers) {
            if (t.onTime() == HandlerTimer.HT_WILL_REMOVE) {
                will_rm.add(t);
            }
        }
        timers.removeAll(will_rm);
    }

    public void addTimer(HandlerTimer t) {
        timers.add(t);
    }

    public void delTimer(HandlerTimer t) {
        timers.remove(t);
    }

    public long getTimerDelay() {
        return timerDelay;
    }

    /**
     * A new value applies from the next tick scheduled, not the one already pending.
     */
    public void setTimerDelay(long timerDelay) {
        this.timerDelay = timerDelay;
    }

    /**
     * Maps command codes to names for logging; any code not listed returns UNKNOW.
     */
    public static String ic_s(int ic) {
        switch (ic) {
            case IC_TIMER:
                return "IC_TIMER";

            case 10:
                return "IC_ULI";
            case 20:
                return "IC_ULI_C";

            case 404:
                return "IC_CHAT_N";
            case 31:
                return "IC_MSG_S";
            case 32:
                return "IC_MSG_S_F";

            case 405:
                return "IC_WAITER_N";
            case 402:
                return "IC_SYNC_RIS";

            case 11:
                return "IC_MR";
            case 12:
                return "IC_UR";

        }
        return "UNKNOW";
    }
    //endregion
}
