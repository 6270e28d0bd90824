/*
 * Collects the fields of a new post before it is sent: its type, its text, the visibility acl,
 * attached images and the scopes. Scopes are given both as plain ids and as owner id/type pairs.
 * Most fields have only setters, so the object is written out by reflection rather than read back
 * in code.
 */
package com.dy.sdk.bean;

import java.util.List;

/**
 * Body of a new post to the learning circle (usr/api/createDiscuss).
 */
public class CreateCircleBean {

    private String type;
    private String content;
    /** 要求返回创建的帖子 */
    private boolean needData;
    private AclEntity acl;
    private FilesEntity files;
    /**
     * scopeIds and scopes are set separately, and nothing here keeps the two lists in step.
     */
    private List<String> scopeIds;
    private List<ScopesEntity> scopes;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNeedData(boolean needData) {
        this.needData = needData;
    }

    public AclEntity getAcl() {
        return acl;
    }

    public void setAcl(AclEntity acl) {
        this.acl = acl;
    }

    public FilesEntity getFiles() {
        return files;
    }

    public void setFiles(FilesEntity files) {
        this.files = files;
    }

    public void setScopeIds(List<String> scopeIds) {
        this.scopeIds = scopeIds;
    }

    public List<ScopesEntity> getScopes() {
        return scopes;
    }

    public void setScopes(List<ScopesEntity> scopes) {
        this.scopes = scopes;
    }

    public static class AclEntity {

        /** 1: 所有人可见 */
        private int ALL;

        public void setALL(int ALL) {
            this.ALL = ALL;
        }
    }

    public static class FilesEntity {

        private List<String> IMG;

        public void setIMG(List<String> IMG) {
            this.IMG = IMG;
        }
    }

    /**
     * One owner id and type pair per scope. Both are free strings and are not checked here.
     */
    public static class ScopesEntity {

        private String ownerId;
        private String ownerType;

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public void setOwnerType(String ownerType) {
            this.ownerType = ownerType;
        }
    }
}
