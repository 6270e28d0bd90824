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
    private List<String> scopeIds;
    private List<ScopesEntity> scopes;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isNeedData() {
        return needData;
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

    public List<String> getScopeIds() {
        return scopeIds;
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

        public int getALL() {
            return ALL;
        }

        public void setALL(int ALL) {
            this.ALL = ALL;
        }
    }

    public static class FilesEntity {

        private List<String> IMG;

        public List<String> getIMG() {
            return IMG;
        }

        public void setIMG(List<String> IMG) {
            this.IMG = IMG;
        }
    }

    public static class ScopesEntity {

        private String ownerId;
        private String ownerType;

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getOwnerType() {
            return ownerType;
        }

        public void setOwnerType(String ownerType) {
            this.ownerType = ownerType;
        }
    }
}
