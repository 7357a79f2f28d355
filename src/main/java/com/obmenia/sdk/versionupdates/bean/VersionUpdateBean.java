/*
 * Data holder for the update reply; besides what BaseData carries it holds one UpdateInfo, and
 * getInfo returns null while none is set. description is the only field with a setter, so a caller
 * can change the update type after parsing while the other fields stay read-only.
 */
package com.obmenia.sdk.versionupdates.bean;

import com.obmenia.sdk.model.BaseData;

/**
 * Reply of do=forcedUpdate. info.code 1 means an update exists; info.description is the update
 * type ("1" silent download, "2"/"3" dialog).
 */
public class VersionUpdateBean extends BaseData {
    private UpdateInfo info;

    public UpdateInfo getInfo() {
        return info;
    }

    public static class UpdateInfo {
        private int code;
        private String description;
        private String url;
        private String name;
        private String md5;

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getMd5() {
            return md5;
        }
    }
}
