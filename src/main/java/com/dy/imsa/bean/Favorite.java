/*
 * Converts the favourite contacts returned by the server into local contact records keyed by user
 * id. It copies the profile fields onto the local record, derives pinyin from the name, and stamps
 * the update time at conversion.
 */
package com.dy.imsa.bean;

import com.dy.imsa.db.ImDbUser;
import com.dy.imsa.util.ChineseToPinyin;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏(关注)的联系人
 */
public class Favorite {
    private String uid;
    private String name;
    private String avatar;
    private String desc;
    private int gender;
    private long time;

    /**
     * 以用户id为键转成本地联系人
     */
    public static HashMap<String, ImDbUser.User> convertToUser(List<Favorite> favorites) {
        // A null list gives an empty map; entries that are null or have no uid are skipped. A
        // duplicate uid keeps the later entry, because put replaces the earlier one.
        HashMap<String, ImDbUser.User> users = new HashMap<>();
        if (favorites == null) {
            return users;
        }
        for (Favorite f : favorites) {
            if (f == null || f.uid == null) {
                continue;
            }
            ImDbUser.User u = new ImDbUser.User(f.uid);
            u.setAlias_g(f.name);
            // Pinyin comes from the favourite's name as stored here, so it changes only when the
            // name does.
            u.setPinyin_g(ChineseToPinyin.getPinyin(f.name));
            u.setImg_g(f.avatar);
            u.setSign_g(f.desc);
            u.setGender_g(f.gender);
            u.setTime_g(f.time);
            // The local update time is the moment of conversion, while time keeps the server
            // value.
            u.setU_time_g(System.currentTimeMillis());
            users.put(f.uid, u);
        }
        return users;
    }
}
