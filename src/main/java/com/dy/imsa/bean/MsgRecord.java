package com.dy.imsa.bean;

import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.aldeza.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message-history record: fromJson parses a response of the form {code, data:{msgs, usr}}, maps
 * msgs onto MsgRecord objects with Gson and fills in each record's name and avatar from usr using
 * the record's s as the key. toMsgGs then converts each record into an ImDb.MsgG marked as read.
 * MsgComparator orders converted messages by time, earliest first.
 */
public class MsgRecord {
    /**
     * _id : a-1-93590b79-820b-4b8b-b281-5bf8e8dde682
     * c : 内容
     * ext : null
     * s : a
     * t : 1
     * time : 1504777443103
     * r : ["1"]
     */

    private String _id;
    private String c;
    private Object ext;
    private String s;
    private int t;
    private long time;
    private List<String> r;

    /**
     * Filled from the usr map in fromJson; toMsgG substitutes a fallback name when it is still
     * null.
     */
    private String name;
    private String avatar;
    /**
     * Returns null when code is not 0, when msgs is missing or empty, when either Gson result is
     * null, or when any exception is thrown, which is printed and swallowed.
     */
    public static ArrayList<ImDb.MsgG> fromJson(String json) {
        ArrayList<ImDb.MsgG> msgGs = null;
        try {
            JSONObject results = new JSONObject(json);
            int code = results.getInt("code");
            if(code == 0) {
                JSONObject data = results.getJSONObject("data");
                JSONArray msgs = null;
                JSONObject usr = null;
                try {
                    // A missing msgs key is tolerated here and leads to a null return.
                    msgs = data.getJSONArray("msgs");
                } catch (JSONException ignore){
                    ignore.printStackTrace();
                }

                if (null != msgs && msgs.length() > 0) {
                    // Required whenever msgs is non-empty; if it is absent the outer catch returns
                    // null.
                    usr = data.getJSONObject("usr");
                    ArrayList<MsgRecord> msgRecords = GsonUtil.fromJson(msgs.toString(), new TypeToken<ArrayList<MsgRecord>>() {}.getType());
                    HashMap<String, User> userMap = GsonUtil.fromJson(usr.toString(), new TypeToken<HashMap<String, User>>() {}.getType());
                    if (msgRecords != null && userMap != null) {
                        for (MsgRecord mr: msgRecords) {
                            User user = userMap.get(mr.getS());
                            // Senders not in the map keep a null name and get the fallback name in
                            // toMsgG.
                            if (user != null) {
                                mr.setAvatar(user.getAvatar());
                                mr.setName(user.getName());
                            }
                        }
                        msgGs = toMsgGs(msgRecords);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgGs;
    }

    /**
     * Never returns null; a null input gives an empty list.
     */
    public static ArrayList<ImDb.MsgG> toMsgGs(List<MsgRecord> msgRecords) {
        ArrayList<ImDb.MsgG> msgGs = new ArrayList<>();
        if (msgRecords != null) {
            for (MsgRecord mr : msgRecords) {
                msgGs.add(mr.toMsgG());
            }
        }
        return msgGs;

    }

    /**
     * Sets name on this record as a side effect. Status is forced to read, so history messages
     * never appear unread.
     */
    public ImDb.MsgG toMsgG() {
        if (name == null) {
            name = "未知用户";
        }
        ImDb.MsgG msgG = new ImDb.MsgG(s, name, "", avatar, 1, time, ImDbI.MG_S_N);
        msgG.i = _id;
        msgG.s = s;
        // Uses the platform default charset; a null c throws NullPointerException.
        msgG.c = c.getBytes();
        msgG.setMsgC(c);
        if (r != null) {
            // Copied into a new array; a null r leaves msgG.r as the constructor set it.
            msgG.r = r.toArray(new String[r.size()]);
        }
        msgG.t = t;
        msgG.time = time;
        msgG.status = ImDbI.MS_READED;
        return msgG;

    }


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getR() {
        return r;
    }

    public void setR(List<String> r) {
        this.r = r;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    /**
     * Orders by time ascending: times 5 and 9 compare as -1, so 5 sorts first. If either argument
     * is null the result is -1.
     */
    public static class MsgComparator implements Comparator<ImDb.MsgG> {
        @Override
        public int compare(ImDb.MsgG lhs, ImDb.MsgG rhs) {
            if (lhs == null || rhs == null) {
                return -1;
            } else if (lhs.time == rhs.time) {
                return 0;
            } else if (lhs.time >= rhs.time) {
                return 1;
            } else {
                return -1;
            }
        }
    }

}
