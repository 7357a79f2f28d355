/*
 * Notice reply model: a count plus a list of DataBean notices, each with an id, title, date
 * string, URL and an int read flag.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * Reply of get_gg: the notices and the unread count; also posted on the event bus.
 */
public class NoticeBean extends BaseData {
    private int nums;
    private List<DataBean> data;

    public int getNums() {
        return nums;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String notice_id;
        private String title;
        private String tdate;
        private String URL;
        private int read;

        public String getNotice_id() {
            return notice_id;
        }

        public String getTitle() {
            return title;
        }

        public String getTdate() {
            return tdate;
        }

        public String getURL() {
            return URL;
        }

        public int getRead() {
            return read;
        }

        /**
         * Changes only this entry; nums is a separate field and is not recounted, so a caller
         * marking notices read must adjust any shown count itself.
         */
        public void setRead(int read) {
            this.read = read;
        }
    }
}
