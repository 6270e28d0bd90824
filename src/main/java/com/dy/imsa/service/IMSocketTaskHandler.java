/*
 * Runs a dedicated looper thread that executes socket-related commands in order and drives
 * periodic timers. Other threads call send, which posts a message to this thread's handler and
 * raises a pending-command counter; the handler runs the command here and lowers the counter. A
 * timer message re-posts itself every timerDelay milliseconds and calls each registered
 * HandlerTimer. The thread must be started, and the handler must exist, before send is used,
 * because send dereferences handler; waith waits for this.
 */
package com.dy.imsa.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMSocketTaskHandler extends Thread{
    private static final Logger L = LoggerFactory.getLogger(IMSocketTaskHandler.class);
    public static final int IC_TIMER = 3;
    protected Handler handler;
    /**
     * Counts commands posted through send but not yet handled; timer ticks are counted on neither
     * side.
     */
    protected int execCount = 0;
    /**
     * Code of the last command started, used only in log output; it is -999 until the first
     * command runs.
     */
    protected int last_rc = -999;
    protected List<HandlerTimer> timers = new ArrayList<>();
    protected long timerDelay = 5 * 1000;
    protected TaskIMService im;

    public IMSocketTaskHandler(TaskIMService im) {
        this.im = im;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void run() {
        Looper.prepare();
        // Created inside run, so the handler is bound to this thread's looper and all commands run
        // one at a time on this thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                IMSocketTaskHandler.this.handleMessage(msg);
                if (msg.what != IC_TIMER) {
                    IMSocketTaskHandler.this.less();
                }
            }
        };
        // Posts the first timer tick before the loop starts; each tick then schedules the next
        // one.
        sendTimer();
        Looper.loop();
    }

    /**
     * Synchronized because send increments from caller threads while handling decrements on the
     * looper thread.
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
     * Polls every 100 ms until run has created the handler; an interrupt ends the wait early,
     * possibly with handler still null.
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
        // The count rises after the post, so a command handled very quickly can be decremented
        // before this increment happens.
        plus();
        L.debug("sending command({}) by args:{}, last({})", ic_s(t), v, last_rc);
    }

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
        // A tick runs all timers first and reschedules afterwards, so the real period is
        // timerDelay plus the time the timers take.
        if (msg.what == IC_TIMER) {
            runTimer();
            sendTimer();
        } else {
            L.debug("start run cmd({})", ic_s(msg.what));
            last_rc = msg.what;
            // Codes 13, 11 and 12 run the heartbeat, doMr with a map argument, and doUr_; any
            // other code is only logged.
            switch (msg.what) {
                case 13://发送心跳包
                    im.doHeartbeat_();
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
     * Removals are collected first and applied after the loop, because removing from the list
     * while iterating it would throw ConcurrentModificationException.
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
     * A new delay applies from the tick after the pending one, since the pending tick was already
     * posted with the old value.
     */
    public void setTimerDelay(long timerDelay) {
        this.timerDelay = timerDelay;
    }

    /**
     * Used only for logging; codes without a name here, such as 13, print as UNKNOW.
     */
    public static String ic_s(int ic) {
        switch (ic) {
            case IC_TIMER:
                return "IC_TIMER";

            case 11:
                return "IC_MR";
            case 12:
                return "IC_UR";

        }
        return "UNKNOW";
    }
    //endregion
}
