/*
 * Reply to a resume element update: a numeric code and the resulting ResumeInfoEntity, which stays
 * null if the reply carried no data.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.ResumeInfoEntity;

/**
 * function:修改元素时的返回值
 */

public class UpdateResumeElementEntity {
     private int code;
     private ResumeInfoEntity data;

     public int getCode() {
          return code;
     }

     public void setCode(int code) {
          this.code = code;
     }

     public ResumeInfoEntity getData() {
          return data;
     }

     public void setData(ResumeInfoEntity data) {
          this.data = data;
     }
}
