/*
 * Plain holder of the loadPage reply: callers walk getData(), getPage() and getItems() to reach
 * the page items by key, then each item's data.root for its conditions tree.
 */
package com.dy.sdk.entity;

import com.dy.sdk.entity.independent.CommonLoadPageItemEntity;
import java.util.Map;

/**
 * Reply of loadPage (loadRecruitConditions): data.page.items holds the page items by key.
 */
public class CommonLoadPageEntity {

    private int code;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * Each getter returns its field as parsed, so a level absent from the reply reads as null and
     * callers must check every step of the chain.
     */
    public static class DataEntity {

        private PageEntity page;

        public PageEntity getPage() {
            return page;
        }

        public static class PageEntity {

            private Map<String, CommonLoadPageItemEntity> items;

            public Map<String, CommonLoadPageItemEntity> getItems() {
                return items;
            }
        }
    }
}
