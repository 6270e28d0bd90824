/*
 * Maintains the _COURSE_MEMBER_ table, which pairs an ID_G with a CID_G, and inherits the contact,
 * group and database methods of its parents. Lookups return plain string lists in either
 * direction: member ids for a course, or course ids for a member. updateCourseMember brings one
 * member's stored course set in line with a given list by diffing it against listUserCids,
 * deleting the pairs that are no longer wanted and inserting the new ones. Every method here is
 * synchronized on the instance, so these calls run one at a time.
 */
package com.dy.imsa.db;

import com.dy.imsa.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程成员表信息
 *
 */
public class ImDbCourseMember extends ImDbContact {
    
    /**
     * 查找课程成员列表
     * @param cid 课程id
     * @return 成员id列表
     */
    public synchronized List<String> listUserIds(String cid){
        String sql = "SELECT C.ID_G FROM _COURSE_MEMBER_ C WHERE CID_G=?";
        return db_.stringQuery(sql, new String[]{cid});
    }
    
    /**
     * 查看课程成员所在的所有班级
     * @param id 用户id
     * @return 课程id列表
     */
    public synchronized List<String> listUserCids(String id){
        String sql = "SELECT C.CID_G FROM _COURSE_MEMBER_ C WHERE ID_G=?";
        return db_.stringQuery(sql, new String[]{id});
    }

    /**
     * Inserts without checking for an existing pair, so calling it twice stores the same ID_G and
     * CID_G twice.
     */
    public synchronized void addCourseMember(String id,String cid){
        db_.exec("INSERT INTO _COURSE_MEMBER_ (ID_G,CID_G) VALUES (?,?)", new Object[]{id,cid});
    }
    
    public synchronized void addCourseMember(CourseMember cm){
       this.addCourseMember(cm.id_g, cm.cid_g);
    }


    public synchronized CourseMember findCourseMember(String id,String cid){
        
        return db_.rawQueryOne("SELECT * FROM _COURSE_MEMBER_ WHERE ID_G=? AND CID_G=?", new String[]{id,cid}, CourseMember.class, true);
    }

    /**
     * 删除一个学员记录
     * @param id
     */
    public synchronized void deleteCourseMember(String id,String cid){
        db_.exec("DELETE FROM _COURSE_MEMBER_ WHERE ID_G=? AND CID_G=?", new Object[]{id,cid});
    }
    
    public synchronized void deleteCourseMemberById(String id){
        db_.exec("DELETE FROM _COURSE_MEMBER_ WHERE ID_G=? ", new Object[]{id});
    }
    
    /**
     * Modifies the caller's list: matched course ids are removed from it, so the list must be
     * mutable, and afterwards it holds only the ids that were added. A null list counts as empty
     * and deletes all of the member's pairs. Example: stored A and B, given B and C; A is deleted,
     * B is dropped from the list, and C is inserted. Any exception is printed and swallowed, and
     * the steps that already ran stay applied.
     */
    public synchronized void updateCourseMember(String id,List<String> cids){
        try {
            if(cids==null)
                cids = new ArrayList<>();
            List<String> currentCids = listUserCids(id);
            if(!CommonUtil.isEmpty(currentCids)){
                for (int i = 0; i < currentCids.size();i++) {
                    String cid = currentCids.get(i);
                    
                    // List.remove(Object) drops only the first match, so an id listed twice in
                    // cids keeps one copy and is inserted again below.
                    if(!cids.isEmpty()&&cids.contains(cid)){
                        cids.remove(cid);
                    }else{
                        deleteCourseMember(id,cid);
                    }
                }
                
            }
            if(!CommonUtil.isEmpty(cids)){
                for (String cid:cids) {
                    addCourseMember(id,cid);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Holder for one _COURSE_MEMBER_ row; toObjects_g returns id and then cid, the column order of
     * the INSERT above.
     */
    public static class CourseMember implements Serializable{
        private static final long serialVersionUID = -4594353718637387416L;
        public String id_g;
        public String cid_g;
        
        public CourseMember() {
            super();
        }
        
        public CourseMember(String id_g, String cid_g) {
            super();
            this.id_g = id_g;
            this.cid_g = cid_g;
        }


        public Object[] toObjects_g(){
            return new Object[]{id_g,cid_g};
        }

        public String getId_g() {
            return id_g;
        }

        public void setId_g(String id_g) {
            this.id_g = id_g;
        }

        public String getCid_g() {
            return cid_g;
        }

        public void setCid_g(String cid_g) {
            this.cid_g = cid_g;
        }

        @Override
        public String toString() {
            return "CourseMember{" +
                    "id_g='" + id_g + '\'' +
                    ", cid_g='" + cid_g + '\'' +
                    '}';
        }
    }
}
