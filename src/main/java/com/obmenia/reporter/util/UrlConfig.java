/*
 * Immutable pair of endpoints; a change of address replaces the whole object through
 * ReportAssemble.
 */
package com.obmenia.reporter.util;

import android.text.TextUtils;

/**
 * 上报地址：心跳地址和事件地址。事件地址为空时取心跳地址同目录下的 "report"，
 * 例如 http://host/sdk/heart 对应 http://host/sdk/report。
 */
public class UrlConfig {
    private final String reportUrl;
    private final String heartUrl;

    private UrlConfig(String reportUrl, String heartUrl) {
        this.reportUrl = reportUrl;
        this.heartUrl = heartUrl;
    }

    public static UrlConfig createUriConfig(String reportUrl, String heartUrl) {
        return new UrlConfig(reportUrl, heartUrl);
    }

    public String getHeartUrl() {
        return heartUrl;
    }

    public String getReportUrl() {
        if (!TextUtils.isEmpty(reportUrl)) {
            return reportUrl;
        }
        // A heartUrl with no '/' gives lastIndexOf -1, so the result is just "report".
        return heartUrl.substring(0, heartUrl.lastIndexOf('/') + 1) + "report";
    }
}
