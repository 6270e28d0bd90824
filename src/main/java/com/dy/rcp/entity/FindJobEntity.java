/*
 * Reply for a job search: a numeric code and a static DataEntity holding two lists of
 * FindJobPositionEntity (recruit and company), their counts, and a string-keyed map of user
 * records. DataEntity is a static nested class, so it can be created without a FindJobEntity
 * instance.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.sso.bean.NewUserData;

import java.util.List;
import java.util.Map;

/**
 * function:职位查找Entity
 */

public class FindJobEntity {

     private int code;
     private DataEntity data;

     public void setData(DataEntity data) {
          this.data = data;
     }

     public int getCode() {
          return code;
     }

     public void setCode(int code) {
          this.code = code;
     }

     public DataEntity getData() {
          return data;
     }

     public static class DataEntity {
          private List<FindJobPositionEntity> recruit;

          /**
           * total, cTotal and rTotal are stored separately. Nothing here checks that they agree
           * with each other or with the sizes of the recruit and company lists.
           */
          private int total;
          /**
           * Maps string keys to user records; the map is null until set, so lookups need a null
           * check first.
           */
          private Map<String, NewUserData.Data.Usr> org;
          private int cTotal;
          private int rTotal;
          private List<FindJobPositionEntity> company;

          public void setCompany(List<FindJobPositionEntity> company) {
               this.company = company;
          }

          public List<FindJobPositionEntity> getCompany() {
               return company;
          }

          /**
           * The accessors keep the lowercase prefix of the field, as in getcTotal and setrTotal,
           * rather than getCTotal.
           */
          public int getcTotal() {
               return cTotal;
          }

          public void setcTotal(int cTotal) {
               this.cTotal = cTotal;
          }

          public Map<String, NewUserData.Data.Usr> getOrg() {
               return org;
          }

          public void setOrg(Map<String, NewUserData.Data.Usr> org) {
               this.org = org;
          }

          public int getrTotal() {
               return rTotal;
          }

          public void setrTotal(int rTotal) {
               this.rTotal = rTotal;
          }

          public List<FindJobPositionEntity> getRecruit() {
               return recruit;
          }

          public void setRecruit(List<FindJobPositionEntity> recruit) {
               this.recruit = recruit;
          }

          public int getTotal() {
               return total;
          }

          public void setTotal(int total) {
               this.total = total;
          }
     }
}
