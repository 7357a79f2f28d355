/*
 * Builds the SDK's server URLs from five domain groups: face, poster, adnotify, bdlogs and image.
 * Each active domain is a public static field that refresh() fills from SDKParams only while it is
 * still null, so a value set from outside survives later refreshes. The settings value is also
 * added once to that group's candidate list. Every URL getter calls refresh() and then appends a
 * fixed path to the current domain, and URL_SM_PAY is rebuilt from the poster domain on every
 * refresh. addTraceId and addRequestId append a fresh 32-hex id as a query parameter.
 */
package com.obmenia.sdk.net.service;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Server addresses. The active domains start from the settings file and may be replaced by
 * DomainManager; every URL getter reads the active domain at call time.
 */
public class BaseService {

    /**
     * Active domains. Each stays null until refresh() reads a non-null settings value for it, and
     * refresh() never overwrites one that is already set.
     */
    public static String COMMON_DOMAIN_FACE;
    public static String COMMON_DOMAIN_POSTER;
    public static String COMMON_DOMAIN_ADNOTIFY;
    public static String COMMON_DOMAIN_BDLOGS;
    public static String COMMON_DOMAIN_IMAGE;

    /**
     * QR image prefix; the code to encode is appended URL-encoded. Follows the pay domain.
     */
    public static String URL_SM_PAY;

    /**
     * Candidate lists, one per domain group; fromSettings appends the settings value to them
     * without duplicates.
     */
    private static List<String> DOMAIN_FACES = new ArrayList<>();
    private static List<String> DOMAIN_POSTERS = new ArrayList<>();
    private static List<String> DOMAIN_ADNOTIFYS = new ArrayList<>();
    private static List<String> DOMAIN_BDLOGSS = new ArrayList<>();
    private static List<String> DOMAIN_IMAGES = new ArrayList<>();

    static {
        // Runs at class load; if BeSdk has no params yet, nothing is filled here and each later
        // getter call tries again.
        refresh();
    }

    /**
     * Fills the domains still unset from the settings (the settings value also becomes the first
     * candidate of its list) and points URL_SM_PAY at the active pay domain.
     */
    private static void refresh() {
        // With null params no domain is filled, but URL_SM_PAY below is still rebuilt from
        // whatever poster domain is current.
        SDKParams params = BeSdk.getInstance().getSDKParams();
        if (params != null) {
            if (COMMON_DOMAIN_FACE == null) {
                COMMON_DOMAIN_FACE = fromSettings(params, "BUER_DOMAIN_FACE", DOMAIN_FACES);
            }
            if (COMMON_DOMAIN_POSTER == null) {
                COMMON_DOMAIN_POSTER = fromSettings(params, "BUER_DOMAIN_POSTER", DOMAIN_POSTERS);
            }
            if (COMMON_DOMAIN_ADNOTIFY == null) {
                COMMON_DOMAIN_ADNOTIFY = fromSettings(params, "BUER_DOMAIN_ADNOTIFY", DOMAIN_ADNOTIFYS);
            }
            if (COMMON_DOMAIN_BDLOGS == null) {
                COMMON_DOMAIN_BDLOGS = fromSettings(params, "BUER_DOMAIN_BDLOGS", DOMAIN_BDLOGSS);
            }
            if (COMMON_DOMAIN_IMAGE == null) {
                COMMON_DOMAIN_IMAGE = fromSettings(params, "BUER_DOMAIN_IMAGE", DOMAIN_IMAGES);
            }
        }
        URL_SM_PAY = COMMON_DOMAIN_POSTER + "/pay/qrcode?text=";
    }

    /**
     * Returns the settings value even when it is null, which leaves the caller's field unset. A
     * non-null value is appended only if absent, so repeated refreshes add it once.
     */
    private static String fromSettings(SDKParams params, String key, List<String> candidates) {
        String domain = params.getString(key);
        if (domain != null && !candidates.contains(domain)) {
            candidates.add(domain);
        }
        return domain;
    }

    /**
     * Returns the list field itself, so anything a caller adds or removes is seen by every other
     * user of it.
     */
    public static List<String> getDOMAIN_FACES() {
        return DOMAIN_FACES;
    }

    public static List<String> getDOMAIN_POSTERS() {
        return DOMAIN_POSTERS;
    }

    public static List<String> getDOMAIN_ADNOTIFYS() {
        return DOMAIN_ADNOTIFYS;
    }

    public static List<String> getDOMAIN_BDLOGSS() {
        return DOMAIN_BDLOGSS;
    }

    public static List<String> getDOMAIN_IMAGES() {
        return DOMAIN_IMAGES;
    }

    public static String getURL_ADDRESSES() {
        // Calling refresh() first picks up a domain that was missing at class load before the URL
        // is built.
        refresh();
        return COMMON_DOMAIN_FACE + "/api/index";
    }

    public static String getURL_LOGIN() {
        refresh();
        return COMMON_DOMAIN_FACE + "/api/login";
    }

    public static String getTHIRD_LOGIN() {
        refresh();
        return COMMON_DOMAIN_FACE + "/api/third_login";
    }

    public static String getURL_PAY() {
        refresh();
        return COMMON_DOMAIN_POSTER + "/pay/index";
    }

    public static String getURL_PAY_CHANGE() {
        refresh();
        return COMMON_DOMAIN_POSTER + "/pay/change";
    }

    public static String getURL_TJ() {
        refresh();
        return COMMON_DOMAIN_ADNOTIFY + "/tj/index";
    }

    public static String getURL_TTREPORT_SUC() {
        refresh();
        return COMMON_DOMAIN_ADNOTIFY + "/tj/report_suc";
    }

    public static String getMediaReportUrl() {
        refresh();
        return COMMON_DOMAIN_ADNOTIFY + "/media/check";
    }

    public static String getMediaReportSuccUrl() {
        refresh();
        return COMMON_DOMAIN_ADNOTIFY + "/media/report";
    }

    public static String getURL_REPORT() {
        refresh();
        return COMMON_DOMAIN_BDLOGS + "/sdk/report";
    }

    public static String getURL_CRASH() {
        refresh();
        return COMMON_DOMAIN_BDLOGS + "/sdk/crash";
    }

    /**
     * Appends a generated traceId query parameter, e.g. "a?x=1" becomes "a?x=1&traceId=...".
     */
    public static String addTraceId(String url) {
        return appendQuery(url, "traceId", newId());
    }

    public static String addRequestId(String url) {
        return appendQuery(url, "requestId", newId());
    }

    /**
     * A new random id, 32 hex characters.
     */
    public static String newId() {
        // Dropping the four hyphens from the 36-character UUID text leaves the 32 characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String appendQuery(String url, String key, String value) {
        // Uses "&" when the URL already holds any "?", else "?"; e.g. "a" becomes
        // "a?requestId=...". The value is appended as given, without URL encoding.
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }
}
