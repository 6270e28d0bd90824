/*
 * Plain holder for a credential string and a long server time, with unchecked getters and setters;
 * these stay null and 0 until set.
 */
package com.dy.sdk.entity.independent;

public class CommonGenerateDownDataEntity {

   private String credential;
   private long   serverTime;

   public String getCredential() {
      return credential;
   }

   public void setCredential(String credential) {
      this.credential = credential;
   }

   public long getServerTime() {
      return serverTime;
   }

   public void setServerTime(long serverTime) {
      this.serverTime = serverTime;
   }
}
