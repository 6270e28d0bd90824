/*
 * Pairs one resume with a string-keyed map of user records. The class implements Serializable, so
 * Java serialization succeeds only if the resume and every value in the map are serializable too.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.sso.bean.NewUserData;

import java.io.Serializable;
import java.util.Map;

/**
 * function:简历和发布者的set集合
 */

public class ResumeAndUsrEntity implements Serializable{
     private ResumeInfoEntity resume;
     private Map<String, NewUserData.Data.Usr> usr;

     public ResumeInfoEntity getResume() {
          return resume;
     }

     public void setResume(ResumeInfoEntity resume) {
          this.resume = resume;
     }

     public Map<String, NewUserData.Data.Usr> getUsr() {
          return usr;
     }

     public void setUsr(Map<String, NewUserData.Data.Usr> usr) {
          this.usr = usr;
     }
}
