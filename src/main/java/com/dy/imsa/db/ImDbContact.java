/*
 * Reads and writes contact rows in the _CONTACTS_ table through the inherited db_ helper, and maps
 * each row to the nested Contact class. Queries select all contacts, the contacts of one GID_G, or
 * one contact by ID_G alone or by ID_G and GID_G together. Inserts take their values from
 * Contact.toObjects_g, whose order must match the column list. Updates also touch the group map
 * inherited from ImDbGroup.
 */
package com.dy.imsa.db;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人数据库操作
 *
 */
public class ImDbContact extends ImDbGroup {
    
    
    /**
     * 返回联系人列表
     * @return 联系人列表
     */
    public List<Contact> listContacts(){
        String sql = "";
        sql = sql + "SELECT * FROM _CONTACTS_";
        
        return db_.rawQuery(sql, Contact.class, true);
    }
    
    /**
     * 返回联系人列表
     * @param gid 分组id
     * @return 联系人列表
     */
    public List<Contact> listContacts(String gid){
        String sql = "";
        sql = sql + "SELECT * FROM _CONTACTS_ ";
        sql = sql + "WHERE GID_G=?";
        
        return db_.rawQuery(sql, new String[] {gid}, Contact.class, true);
    }

    
    /**
     * Matches on ID_G only, so if the same id is stored under several GID_G values, more than one
     * row matches and rawQueryOne decides which one is returned.
     */
    public Contact findContact_(String id){
        
        return db_.rawQueryOne("SELECT * FROM _CONTACTS_ WHERE ID_G=?", new String[]{id}, Contact.class, true);        
    }
    
    public Contact findContact_(String id,String gid){
        
        return db_.rawQueryOne("SELECT * FROM _CONTACTS_ WHERE ID_G=? AND GID_G=?", new String[]{id,gid}, Contact.class, true);        
    }
    
    /**
     * 增加联系人
     * @param contact 联系人
     */
    public synchronized void addContact(Contact contact){
        // The eight values from toObjects_g bind to the placeholders by position, so this column
        // list and the array order in Contact must change together.
        db_.exec("INSERT INTO _CONTACTS_ (ID_G,ALIAS_G,GID_G,IMG_G,TYPE_G,TIME_G,STATUS_G,ROLE_G) VALUES (?,?,?,?,?,?,?,?)",contact.toObjects_g());
        
    }
    
    /**
     * 更新联系人记录
     */
    public void updateContact(String id,String gid,String alias,String img,int type,long time,int status,int role){
        // The key is the pair ID_G and GID_G, so only the contact row in that one group is
        // changed; the array lists the SET values first and the two key values last, following the
        // placeholders.
        db_.exec("UPDATE _CONTACTS_ SET ALIAS_G=?,IMG_G=?,TYPE_G=?,TIME_G=?,STATUS_G=?,ROLE_G=? WHERE ID_G=? AND GID_G=?",
                 new Object[]{alias, img,type,time,status,role,id,gid});
        
        // Removes the entry stored under the bare id from the inherited group map, which findGroup
        // fills under keys of the form "Group-" plus gid.
        group.remove(id);
    }
     
    /**
     * One _CONTACTS_ row as a serializable holder whose public fields mirror the table columns.
     */
    public static class Contact implements Serializable{
        
        private static final long serialVersionUID = -7797860285880602935L;
        
        /** 用户Id **/
        public String id_g;
        
        /** 用户别名 **/
        public String alias_g;
        
        /** 分组id **/
        public String gid_g;
        
        /** 用户头像 **/
        public String img_g;
        
        /** 类型 **/
        public int type_g;
        
        /** 时间 **/
        public long time_g;
        
        /** 状态 **/
        public int status_g;
        
        /** 用户角色 **/
        public int role_g;
        
        public Contact(){}
        
        public Contact(String id) {
            super();
            this.id_g = id;
        }
        
        /**
         * Leaves role_g at its default of 0; the eight-argument constructor below chains here and
         * then sets it.
         */
        public Contact(String id_g, String alias_g, String gid_g, String img_g, int type_g, long time_g, int status_g) {
            super();
            this.id_g = id_g;
            this.alias_g = alias_g;
            this.gid_g = gid_g;
            this.img_g = img_g;
            this.type_g = type_g;
            this.time_g = time_g;
            this.status_g = status_g;
        }
        
        public Contact(String id_g, String alias_g, String gid_g, String img_g, int type_g, long time_g, int status_g, int role_g) {
            this(id_g, alias_g, gid_g, img_g, type_g, time_g, status_g);
            this.role_g = role_g;
        }
        
        public Object[] toObjects_g(){
            
            // The order is id, alias, gid, img, type, time, status, role, which matches the INSERT
            // column list in addContact.
            return new Object[]{id_g,alias_g,gid_g,img_g,type_g,time_g,status_g,role_g};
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

        public void setStatus_g(int status_g) {
            this.status_g = status_g;
        }

        public void setRole_g(int role_g) {
            this.role_g = role_g;
        }

        /**
         * Hands this contact's id_g to ImDbI.isGrp and returns its answer.
         */
        public boolean isGrp(){
           return ImDbI.isGrp(id_g); 
        }

        @Override
        public String toString() {
            // Appends Object.toString, so the text ends with the class name and identity hash
            // code.
            return "id:"+id_g+",alias:"+alias_g
                    + ",gid:"+gid_g+",img:"+img_g+",type:"+type_g
                    + ",time-g:"+time_g+",status-g:"+status_g+",role-g:"+role_g+","+ super.toString();
        }
        
    }
}
