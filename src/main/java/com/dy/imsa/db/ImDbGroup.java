/*
 * Reads and writes rows of the _GROUP_ table through the inherited db_ helper and keeps an
 * in-memory map of groups already looked up, which subclasses share. findGroup checks the map
 * first under the key "Group-" plus gid, falls back to findGroup_, and stores any hit. updateGroup
 * writes the row and then drops every cached group with the same ID_G, so the next lookup reads
 * the new values. Inserts bind Group.toObjects_g by position, so its order and the column list
 * must agree.
 */
package com.dy.imsa.db;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 分组数据库操作
 *
 */
public class ImDbGroup extends ImDb {

    /**课程组*/
    public static final int GROUP_TYPE_C = 10;
    /**教学班组*/
    public static final int GROUP_TYPE_G = 11;
    /**缓存*/
    protected Map<String,Group> group = new HashMap<String, Group>();
    
    /**
     * 返回分组列表
     * @return 分组列表
     */
    public List<Group> listGroups(int type){
        String sql = "";
        sql = sql + "SELECT * FROM _GROUP_ ";
        sql = sql + "WHERE TYPE_G=?";
        
        // The int type is turned into a string because this helper call takes a String array of
        // arguments.
        return db_.rawQuery(sql, new String[] {""+type}, Group.class, true);
    }

    
    /**
     * A null result is never stored, so a gid with no row goes to the database on every call; a
     * found group is put back into the map even when it was read from there.
     */
    public Group findGroup(String gid){
        Group tar = group.get("Group-"+gid);
        if(tar==null)
            tar = findGroup_(gid);
        if(tar!=null)
            group.put("Group-"+gid, tar);
        
        return tar;
    }
    
    public Group findGroup_(String gid){
        
        return db_.rawQueryOne("SELECT * FROM _GROUP_ WHERE GID_G=?", new String[]{gid}, Group.class, true);        
    }
    
    /**
     * 增加分组记录
     * @param group 分组
     */
    public synchronized void addGroup(Group group){
        db_.exec("INSERT INTO _GROUP_ (ID_G,ALIAS_G,GID_G,IMG_G,TYPE_G,TIME_G,COUNT_G,COUNT_T_G,COUNT_S_G) VALUES (?,?,?,?,?,?,?,?,?)", group.toObjects_g());
        
    }
    
    /**
     * 更新分组记录
     */
    public void updateGroup(String id,String alias,String img,long time,int count,int count_t,int count_s){
        // Filters on ID_G alone and leaves TYPE_G and GID_G as stored; count is written as given
        // and is not recomputed from count_t and count_s.
        db_.exec("UPDATE _GROUP_ SET ALIAS_G=?,IMG_G=?,TIME_G=?,COUNT_G=?,COUNT_T_G=?,COUNT_S_G=? WHERE ID_G=?",
                 new Object[]{alias, img,time,count,count_t,count_s,id});
        
        // Cache keys are built from gid rather than id, so the loop compares each value's id_g;
        // removal goes through the iterator to avoid a ConcurrentModificationException.
        for (Iterator<Group> it = group.values().iterator(); it.hasNext();) {
            Group g = it.next();
            if (g.id_g != null && g.id_g.equals(id))
                it.remove();
        }
    }
     
    /**
     * One _GROUP_ row; isGrp hands id_g to ImDbI.isGrp.
     */
    public static class Group implements Serializable{
        
        private static final long serialVersionUID = 8524996558915038318L;
        
        /** 分组Id **/
        public String id_g;
        
        /** 分组别名 **/
        public String alias_g;
        
        /** 分组id **/
        public String gid_g;
        
        /** 分组图片 **/
        public String img_g;
        
        /** 分组类型 **/
        public int type_g;
        
        /** 时间 **/
        public long time_g;
        
        /** 总数，为count_t_g与count_s_g之和 **/
        public int count_g;
        /**
         * Together with count_s_g, the two parts that the eight-argument constructor sums into
         * count_g.
         */
        public int count_t_g;
        public int count_s_g;
        
        public Group(){}
        
        public Group(String id) {
            super();
            this.id_g = id;
        }
        
        public Group(String id_g, String alias_g, String gid_g, String img_g, int type_g, long time_g, int count_t_g,int count_s_g) {
            super();
            this.id_g = id_g;
            this.alias_g = alias_g;
            this.gid_g = gid_g;
            this.img_g = img_g;
            this.type_g = type_g;
            this.time_g = time_g;
            // Derived rather than passed in: count_t_g 2 and count_s_g 30 give count_g 32.
            // setCount_g can later set any value without touching the parts.
            this.count_g = count_t_g+count_s_g;
            this.count_t_g = count_t_g;
            this.count_s_g = count_s_g;
        }
        
        public Object[] toObjects_g(){
            
            // The order is id, alias, gid, img, type, time, count, count_t, count_s, which matches
            // the INSERT column list in addGroup.
            return new Object[]{id_g,alias_g,gid_g,img_g,type_g,time_g,count_g,count_t_g,count_s_g};
        }

        public void setId_g(String id_g) {
            this.id_g = id_g;
        }

        public void setAlias_g(String alias_g) {
            this.alias_g = alias_g;
        }

        public void setGid_g(String gid_g) {
            this.gid_g = gid_g;
        }

        public void setImg_g(String img_g) {
            this.img_g = img_g;
        }

        public void setType_g(int type_g) {
            this.type_g = type_g;
        }

        public void setTime_g(long time_g) {
            this.time_g = time_g;
        }

        public void setCount_g(int count_g) {
            this.count_g = count_g;
        }

        public boolean isGrp(){
           return ImDbI.isGrp(id_g); 
        }

        @Override
        public String toString() {
            // Ends with Object.toString, as Contact does.
            return "id:"+id_g+",alias:"+alias_g
                    + ",gid:"+gid_g+",img:"+img_g+",type:"+type_g
                    + ",time-g:"+time_g+",count:"+count_g+",count_t:"+count_t_g+",count_s:"+count_s_g+","+ super.toString();
        }
        
    }
}
