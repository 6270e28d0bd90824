package com.dy.rcp.entity;

/**
 * Reply of the newest app version: its code and name, the lowest version still allowed
 * (targetVersionCode), the download address and the notice to show.
 */
public class ApkVerEntity {
    private int code;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int versionCode;
        private String version;
        private int targetVersionCode;
        private String url;
        private String type;
        private String title;
        private String content;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersion() {
            return version;
        }

        public int getTargetVersionCode() {
            return targetVersionCode;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
