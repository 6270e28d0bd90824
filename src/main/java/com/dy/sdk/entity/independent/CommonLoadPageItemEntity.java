package com.dy.sdk.entity.independent;

import java.util.List;

/**
 * One item of a loaded page (e.g. "p_resume"): data.root is the root of its conditions tree.
 */
public class CommonLoadPageItemEntity {

    private String key;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private RootEntity root;

        public RootEntity getRoot() {
            return root;
        }

        public static class RootEntity {

            private String name;
            private List<CommonConditionsTagEntity> childs;

            public List<CommonConditionsTagEntity> getChilds() {
                return childs;
            }
        }
    }
}
