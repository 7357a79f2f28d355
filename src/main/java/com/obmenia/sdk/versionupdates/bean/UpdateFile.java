package com.obmenia.sdk.versionupdates.bean;

/**
 * Download progress event: code is the percent (100 = done), flag a DownloadManager status
 * (STATUS_RUNNING while downloading, STATUS_SUCCESSFUL when finished); offset and length are bytes.
 */
public class UpdateFile {
    /**
     * Has no setters, so the values are fixed at construction.
     */
    private int code;
    private int flag;
    private long offset;
    private long length;

    /** The first argument is "" at every call site and is not kept. */
    public UpdateFile(String s, int code, int flag) {
        this.code = code;
        this.flag = flag;
    }

    /**
     * With the three-argument constructor, offset and length stay 0.
     */
    public UpdateFile(String s, int code, int flag, long offset, long length) {
        this(s, code, flag);
        this.offset = offset;
        this.length = length;
    }

    public int getCode() {
        return code;
    }

    public int getFlag() {
        return flag;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }
}
