package com.dy.sdk.entity;

import com.dy.sdk.entity.independent.CommonLoadPageItemEntity;
import java.util.Map;

/**
 * Reply of loadPage (loadRecruitConditions): data.page.items holds the page items by key.
 */
public class CommonLoadPageEntity {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        private PageEntity page;

        public PageEntity getPage() {
            return page;
        }

        public void setPage(PageEntity page) {
            this.page = page;
        }

        public static class PageEntity {

            private Map<String, CommonLoadPageItemEntity> items;

            public Map<String, CommonLoadPageItemEntity> getItems() {
                return items;
            }

            public void setItems(Map<String, CommonLoadPageItemEntity> items) {
                this.items = items;
            }
        }
    }
}
