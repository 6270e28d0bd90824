package com.dy.sdk.entity.independent;

import java.util.List;

/**
 * One item of a loaded page (e.g. "p_resume"): data.root is the root of its conditions tree.
 */
public class CommonLoadPageItemEntity {

    private String key;
    private DataEntity data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        private RootEntity root;

        public RootEntity getRoot() {
            return root;
        }

        public void setRoot(RootEntity root) {
            this.root = root;
        }

        public static class RootEntity {

            private String name;
            private List<CommonConditionsTagEntity> childs;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<CommonConditionsTagEntity> getChilds() {
                return childs;
            }

            public void setChilds(List<CommonConditionsTagEntity> childs) {
                this.childs = childs;
            }
        }
    }
}
