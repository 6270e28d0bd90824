/*
 * Reply for a company page: a code plus a static DataBean with the company's recruit list, a
 * string-keyed map of user records, a recruit count and a last-visit value.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.sso.bean.NewUserData;

import java.util.List;
import java.util.Map;

public class LoadCompanyEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<FindJobPositionEntity> recruits;
        private Map<String, NewUserData.Data.Usr> usr;
        /**
         * Kept apart from recruits; nothing here ties rct_total to recruits.size().
         */
        private int rct_total;
        /**
         * A primitive long, so it reads 0 when the reply had no value; the class does no time
         * conversion.
         */
        private long lastVisit;

        public List<FindJobPositionEntity> getRecruits() {
            return recruits;
        }

        public void setRecruits(List<FindJobPositionEntity> recruits) {
            this.recruits = recruits;
        }

        public Map<String, NewUserData.Data.Usr> getUsr() {
            return usr;
        }

        public void setUsr(Map<String, NewUserData.Data.Usr> usr) {
            this.usr = usr;
        }

        public int getRct_total() {
            return rct_total;
        }

        public void setRct_total(int rct_total) {
            this.rct_total = rct_total;
        }

        public long getLastVisit() {
            return lastVisit;
        }

        public void setLastVisit(long lastVisit) {
            this.lastVisit = lastVisit;
        }
    }
}
