/*
 * Holds a response with an integer code and a nested data object carrying a credential and server
 * time, using plain getters and setters with no checks.
 */
package com.dy.sdk.entity;

import com.dy.sdk.entity.independent.CommonGenerateDownDataEntity;

public class CommonGenerateDownCredentialEntity {

   private int                         code;
   private CommonGenerateDownDataEntity data;

   public void setCode(int code) {
      this.code = code;
   }

   public int getCode() {
      return code;
   }

   public CommonGenerateDownDataEntity getData() {
      return data;
   }

   public void setData(CommonGenerateDownDataEntity data) {
      this.data = data;
   }
}
