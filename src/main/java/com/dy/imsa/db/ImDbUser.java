/*
 * Manages the _USER_ table, where the TYPE_G column separates sets of user rows and the value
 * USER_T_F marks favorites. List, find and delete methods come in general forms plus favorite
 * wrappers that fix the type to USER_T_F, and listUsers can also filter aliases with a LIKE
 * pattern. syncFavoritUser reconciles the stored favorites with a map keyed by user id: it updates
 * matches, deletes the rest and inserts what is new. User also converts to the bean type and can
 * be built from an ImDb.MsgG record.
 */
package com.dy.imsa.db;

import android.text.TextUtils;

import com.dy.imsa.util.ChineseToPinyin;
import com.dy.imsa.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户数据库操作
 *
 */
public class ImDbUser extends ImDbCourseMember {
    /**
     * The TYPE_G value used by every favorite method below; rows with this type form the favorites
     * list.
     */
    public static final int USER_T_F = 2;
    
    public synchronized List<User> listUsers() {
        String sql = "SELECT * FROM _USER_";
        return db_.rawQuery(sql, User.class, true);
    }

    /**
     * Always filters on TYPE_G, and a null or empty key adds no name filter. The key is wrapped as
     * %key%, so a key of "li" matches any alias containing li, and % or _ inside the key act as
     * wildcards. Arguments are added in placeholder order.
     */
    public synchronized List<User> listUsers(String key, int type){
        List<String> args = new ArrayList<String>();
        String sql = "SELECT * FROM _USER_ U WHERE TYPE_G=?";
        args.add(""+type);
        
        if(!TextUtils.isEmpty(key)){
            sql+= " AND U.ALIAS_G LIKE ? ";
            args.add("%"+key+"%");
        }
        
        return db_.rawQuery(sql, args.toArray(new String[args.size()]), User.class, true);
    }
    
    public synchronized List<User> listUsers(int type){
        return listUsers(null,type);
    }
    
    public synchronized List<User> listFavoriteUsers(){
        return listUsers(USER_T_F);
    }
    
    public synchronized List<User> listFavoriteUsers(String key){
        return listUsers(key,USER_T_F);
    }
    
    /**
     * Does not filter on TYPE_G, so an id stored under several types matches several rows.
     */
    public synchronized User findUser(String id){
        return db_.rawQueryOne("SELECT * FROM _USER_ WHERE ID_G=?", new String[]{id}, User.class, true);        
    }
    
    public synchronized User findUser(String id,int type){
        return db_.rawQueryOne("SELECT * FROM _USER_ WHERE ID_G=? AND TYPE_G=?", new String[]{id,""+type}, User.class, true);        
    }
    
    public synchronized User findFavoriteUser(String id){
        return findUser(id,USER_T_F);      
    }
    
    public synchronized void addUser(User user){
        db_.exec("INSERT INTO _USER_ (ID_G,ALIAS_G,PINYIN_G,IMG_G,SIGN_G,GENDER_G,TYPE_G,D_TYPE_G,TIME_G,U_TIME_G,STATUS_G,ROLE_G) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",user.toObjects_g());        
    }
    
    /**
     * Binds an int for ID_G, where the other methods pass a String; rows of every type with that
     * id are deleted.
     */
    public synchronized void deleteUser(int id){
        db_.exec("DELETE FROM _USER_ WHERE ID_G=? ", new Object[]{id});        
    }
    
    public synchronized void deleteUser(String id,int type){
        db_.exec("DELETE FROM _USER_ WHERE ID_G=? AND TYPE_G=?", new Object[]{id,type});        
    }
    
    /**
     * Overwrites the type of the caller's object with USER_T_F before inserting, and does not
     * check whether a favorite with this id already exists.
     */
    public synchronized void addFavoriteUser(User user){
        user.setType_g(USER_T_F);
        addUser(user);
    }
    
    public synchronized void deleteFavoriteUser(String id){
        deleteUser(id,USER_T_F);
    }
    
    /**
     * 更新用户记录
     * @param user
     */
    public synchronized void updateUser(User user){
        // type_g, d_type_g and u_time_g are not passed on, so those columns keep their stored
        // values.
        this.updateUser(user.id_g, user.alias_g, user.pinyin_g, user.img_g, user.sign_g, user.gender_g, user.time_g, user.status_g,user.role_g);
    }
    
    public synchronized void updateUser(String id,String alias,String pinyin,String img,String sign,int gender,long time,int status,int role){
        // The WHERE clause uses ID_G only, so every row with this id is changed, whatever its
        // TYPE_G.
        db_.exec("UPDATE _USER_ SET ALIAS_G=?,PINYIN_G=?,IMG_G=?,SIGN_G=?,GENDER_G=?,TIME_G=?,STATUS_G=?,ROLE_G=? WHERE ID_G=?",
                 new Object[]{alias,pinyin,img,sign,gender,time,status,role,id});
    }
    
    /**
     * Not synchronized itself, but each database call it makes is. Modifies the caller's map:
     * matched entries are removed, so afterwards it holds only the users that were inserted.
     * Example: stored favorites u1 and u2, map with u1 and u3; u1 is updated, u2 is deleted and u3
     * is inserted as a favorite. A null map counts as empty and deletes every favorite. Exceptions
     * are printed and swallowed, and earlier steps stay applied.
     */
    public void syncFavoritUser(HashMap<String,User> userMaps){
        try {
            if(userMaps==null)
                userMaps = new HashMap<>();
            List<ImDbUser.User> currentUsers = listFavoriteUsers();
            List<String> syncedIds = new ArrayList<String>();
            if(!CommonUtil.isEmpty(currentUsers)){
                for (int i = 0; i < currentUsers.size();i++) {
                    User user = currentUsers.get(i);
                    
                    if(!userMaps.isEmpty()&&userMaps.containsKey(user.id_g)){
                        User u = userMaps.get(user.id_g);
                        // If the map holds this id with a null value, the stored row is neither
                        // updated nor deleted, and the null stays in the map; the insert loop then
                        // passes it to addFavoriteUser, which throws, and the handler ends the
                        // sync.
                        if(u!=null){
                            // Writes the map's User, and its own id_g, not the map key, goes into
                            // the WHERE clause.
                            this.updateUser(u);
                            userMaps.remove(user.id_g);
                            // Recorded so that a second stored row with the same id, no longer
                            // found in the map after the removal above, is not deleted afterwards.
                            syncedIds.add(user.id_g);
                        }     
                    }else if(!syncedIds.contains(user.id_g)){
                        // Deletes by id and USER_T_F, so all favorite rows with this id go at
                        // once.
                        deleteFavoriteUser(user.id_g);
                    }
                }
                
            }
            if(!CommonUtil.isEmpty(userMaps)){
                for (User user:userMaps.values()) {
                    addFavoriteUser(user);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
     
    /**
     * One _USER_ row; toObjects_g lists its twelve fields in the column order of the INSERT in
     * addUser.
     */
    public static class User implements Serializable{
        
        private static final long serialVersionUID = -6347027318428398181L;
        
        /** 用户Id **/
        public String id_g;
        
        /** 用户别名 **/
        public String alias_g;
        
        /** 用户名拼音 **/
        public String pinyin_g;
        
        /** 用户头像 **/
        public String img_g;
        
        /** 用户签名 **/
        public String sign_g;

        /** 用户性别 **/
        public int gender_g;
        
        /** 用户类型 **/
        public int type_g;
        
        /**
         * Stored in D_TYPE_G and never written by updateUser.
         */
        public int d_type_g;

        /** 时间 **/
        public long time_g;
        
        /** 用户更新时间 **/
        public long u_time_g;
        
        /** 状态 **/
        public int status_g;
        
        /** 用户角色 **/
        public int role_g;
        
        public User(){}
        
        public User(String id) {
            super();
            this.id_g = id;
        }
        
        public User(String id_g, String alias_g,String pinyin_g, String img_g,String sign_g,int gender_g, int type_g,int d_type_g, long time_g,long u_time_g, int status_g,int role_g) {
            super();
            this.id_g = id_g;
            this.alias_g = alias_g;
            this.pinyin_g = pinyin_g;
            this.img_g = img_g;
            this.sign_g = sign_g;
            this.gender_g = gender_g;
            this.type_g = type_g;
            this.d_type_g = d_type_g;
            this.time_g = time_g;
            this.u_time_g = u_time_g;
            this.status_g = status_g;
            this.role_g = role_g;
        }
        
        
        public Object[] toObjects_g(){
            return new Object[]{id_g,alias_g,pinyin_g,img_g,sign_g,gender_g,type_g,d_type_g,time_g,u_time_g,status_g,role_g};
        }

        /**
         * Copies only id, alias and image into the bean; no other field is carried over.
         */
        public com.dy.imsa.bean.User toUserBean() {
            com.dy.imsa.bean.User user = new com.dy.imsa.bean.User();
            user.setId(id_g);
            user.setName(alias_g);
            user.setAvatar(img_g);
            return user;
        }
        /**
         * Takes id, alias, image and u_time from the message; type_g and the other fields stay at
         * their defaults, so the result is not a favorite until addFavoriteUser sets the type.
         */
        public static User fromMsgG(ImDb.MsgG msg) {
            User user = new User();
            user.setId_g(msg.id_g);
            user.setAlias_g(msg.alias_g);
            user.setImg_g(msg.img_g);
            user.setU_time_g(msg.u_time_g);
            String pinyin = ChineseToPinyin.getPinyin(msg.alias_g);
            // pinyin_g is set only when ChineseToPinyin returns a value; otherwise it stays null.
            if(pinyin!=null){
                user.pinyin_g = pinyin;
            }
            return user;
        }
        
        public void setId_g(String id_g) {
            this.id_g = id_g;
        }

        public void setAlias_g(String alias_g) {
            this.alias_g = alias_g;
        }
        
        public void setPinyin_g(String pinyin_g) {
            this.pinyin_g = pinyin_g;
        }

        public void setImg_g(String img_g) {
            this.img_g = img_g;
        }
        
        public void setSign_g(String sign_g) {
            this.sign_g = sign_g;
        }

        public void setGender_g(int gender_g) {
            this.gender_g = gender_g;
        }

        public void setType_g(int type_g) {
            this.type_g = type_g;
        }
        
        public void setD_type_g(int d_type_g) {
            this.d_type_g = d_type_g;
        }

        public void setTime_g(long time_g) {
            this.time_g = time_g;
        }

        public void setU_time_g(long u_time_g) {
            this.u_time_g = u_time_g;
        }

        public void setStatus_g(int status_g) {
            this.status_g = status_g;
        }

        public void setRole_g(int role_g) {
            this.role_g = role_g;
        }

        @Override
        public String toString() {
            return "User{" +
                    "id_g='" + id_g + '\'' +
                    ", alias_g='" + alias_g + '\'' +
                    ", pinyin_g='" + pinyin_g + '\'' +
                    ", img_g='" + img_g + '\'' +
                    ", sign_g='" + sign_g + '\'' +
                    ", gender_g=" + gender_g +
                    ", type_g=" + type_g +
                    ", d_type_g=" + d_type_g +
                    ", time_g=" + time_g +
                    ", u_time_g=" + u_time_g +
                    ", status_g=" + status_g +
                    ", role_g=" + role_g +
                    '}';
        }
    }
}
