/*
 * Keeps one list that mixes MsgG messages with formatted time labels (strings) for a ListView,
 * putting a label before any message more than a minute after the previous label. Messages enter
 * at the foot through the constructor and refreshMsgGs, or at the head through addMessageFromHead.
 * Meanwhile last and first hold the newest and oldest label times. Lookups skip the labels, but
 * the indexes they return count them.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dy.imsa.db.ImDb.MsgG;
import com.dy.sdk.utils.CTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 只显示及管理MessageG以及{@link String}格式为时间的条目
 *
 */
public class IMChatBaseAdapter extends BaseAdapter {

    /**
     * One minute in milliseconds; a message must be more than this away from a label's time to get
     * a new label.
     */
    private static final long VALUE_INTERVAL_TIME = 1000 * 60;

    protected Context ctx;

    protected List<Object> mss;

    protected String mineId;

    protected boolean showName;

    protected ListView lv;

    /**
     * Starts at 0, so the first foot message gets a label whenever its time is above one minute.
     */
    protected long last = 0L;

    /**
     * Starts at Long.MAX_VALUE so the first head insert into a list with no labels yet gets a
     * label.
     */
    protected long first = Long.MAX_VALUE;

    /**
     * Lets only the first labelled foot message set first; later foot labels move only last.
     */
    private boolean hasGetFirstTimeValue = false;

    public IMChatBaseAdapter(Context ctx, ListView lv, List<MsgG> mss, boolean showName, String mineId) {
        this.ctx = ctx;
        this.mss = new ArrayList<>();
        this.lv = lv;
        this.mineId = mineId;
        if (this.mineId == null) {
            this.mineId = "";
        }
        if (mss != null) {
            for (MsgG m : mss) {
                addMessageFromFoot(m);
            }
        }
        this.showName = showName;
    }

    @Override
    public int getCount() {
        return mss.size();
    }

    @Override
    public Object getItem(int idx) {
        return mss.get(idx);
    }

    @Override
    public long getItemId(int idx) {
        return mss.get(idx).hashCode();
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public static boolean isMsg(Object obj) {
        return obj instanceof MsgG;
    }

    public MsgG getFirstMsg() {
        MsgG mg;
        for (Object obj : mss) {
            if (obj instanceof MsgG) {
                mg = (MsgG) obj;
                return mg;
            }
        }
        return null;
    }

    public MsgG getLastMsg() {
        MsgG mg;
        for (int i = mss.size() - 1; i >= 0; i--) {
            if (mss.get(i) instanceof MsgG) {
                mg = (MsgG) mss.get(i);
                return mg;
            }
        }
        return null;
    }

    /**
     * 获取加载的最后的消息的编号<br>
     * 注意这里会对聊天消息的进行判空处理
     *
     * @return 消息的编号
     */
    public long getLastMsgId() {
        MsgG msgG = getLastMsg();
        return (msgG == null ? 0 : msgG.idx);
    }

    /**
     * 获取加载的第一条消息的编号<br>
     * 注意这里会对聊天消息的进行判空处理
     *
     * @return 消息的编号
     */
    public long getFirstMsgId() {
        MsgG msgG = getFirstMsg();
        return (msgG == null ? 0 : msgG.idx);
    }

    /**
     * The message goes in at index 0, then a label goes in front of it when it is more than a
     * minute older than first. For example, first 1,000,000 and time 930,000 give a gap of 70,000,
     * so a label for 930,000 is added and becomes first.
     */
    protected void addMessageFromHead(MsgG mg) {
        mss.add(0, mg);
        if (first - mg.time > VALUE_INTERVAL_TIME) {
            first = mg.time;
            mss.add(0, CTools.getCommonFormatTime(mg.time, true));
        }
    }

    protected void addMessageFromFoot(MsgG mg) {
        if (mg == null) {
            return;
        }
        // Example: with last at 1,000,000, a message at 1,030,000 (gap 30,000) is appended bare,
        // while one at 1,070,000 (gap 70,000) gets a label and moves last.
        if (mg.time - last > VALUE_INTERVAL_TIME) {
            if (!hasGetFirstTimeValue) {
                hasGetFirstTimeValue = true;
                first = mg.time;
            }
            last = mg.time;
            mss.add(CTools.getCommonFormatTime(mg.time, true));
        }
        mss.add(mg);
    }

    protected int getSameMsg(MsgG msgG) {
        if (msgG == null) {
            return -1;
        }
        return getSameMsg(msgG.i);
    }

    /**
     * Returns the position in the whole list, labels included, of the first message whose i equals
     * mid. Any exception during the scan, such as a message with a null i, is printed and gives
     * -1.
     */
    protected int getSameMsg(String mid) {
        MsgG msgG;
        if (mss.isEmpty()) {
            return -1;
        }
        try {
            for (int i = 0; i < mss.size(); i++) {
                if (!(mss.get(i) instanceof MsgG)){
                    continue;
                }
                msgG = (MsgG) mss.get(i);
                if (msgG.i.equals(mid)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void refreshMsgGs(List<MsgG> msgGs) {
        mss.clear();
        last = 0L;
        first = Long.MAX_VALUE;
        hasGetFirstTimeValue = false;
        if (msgGs != null && !msgGs.isEmpty()) {
            for (MsgG m : msgGs) {
                addMessageFromFoot(m);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The caller's list itself becomes the backing list and is shown as given, with no labels
     * added; hasGetFirstTimeValue is left as it was.
     */
    public void refresh(List<Object> datas) {
        last = 0L;
        first = Long.MAX_VALUE;
        if (datas == null || datas.size() == 0) {
            mss.clear();
        } else {
            mss = datas;
        }
        notifyDataSetChanged();
    }

}
