/*
 * Collects device and app facts for reports. Every context-dependent call uses the Application
 * stored by TaskMaker.init, so these methods expect that init has already run.
 */
package com.obmenia.reporter;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.DeviceInfo;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.SPUtils;

import java.util.UUID;

/**
 * 上报用的设备信息，上下文取自 TaskMaker 的 Application。
 */
public class DeviceUtil {

    /**
     * Returns null before TaskMaker.init, so callers that need a context depend on init running
     * first.
     */
    private static Application app() {
        return TaskMaker.getInstance().getApplication();
    }

    public static String getOs() {
        return "android";
    }

    public static String getAppVersionName() {
        return CommonUtils.getVersion(app());
    }

    public static String getAppVersionCode() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            // Any failure, including a lookup before init, yields an empty string instead of an
            // exception.
            return "";
        }
    }

    public static String getDeviceBrand() {
        return HardWareUtils.getBrand();
    }

    public static String getDeviceModel() {
        return HardWareUtils.getModel();
    }

    public static String getSystemVersion() {
        return HardWareUtils.getOsVersion();
    }

    public static String getNetWordType() {
        // No network gives "none"; any connected network other than Wi-Fi is reported as "mobile".
        if (!CommonUtils.isNetWorkAvailable(app())) {
            return "none";
        }
        return HardWareUtils.isWifiConnected(app()) ? "wifi" : "mobile";
    }

    /**
     * A random id made on first use and kept in preferences, so it stays the same for this install.
     */
    public static String getUUID() {
        String uuid = (String) SPUtils.get(app(), "reporter_uuid", "");
        // isEmpty covers both null and an empty stored value, so either one leads to a new id
        // being made and saved.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtils.put(app(), "reporter_uuid", uuid);
        }
        return uuid;
    }

    public static String getMemoy() {
        return DeviceInfo.getTotalMemory();
    }

    public static String getCpuHardWare() {
        return DeviceInfo.getHardware();
    }

    public static int getCpuCount() {
        return DeviceInfo.getCpuCoreCount();
    }

    public static String getCpuMaxFrequency() {
        return DeviceInfo.getCpuMaxFreq();
    }

    public static String getDiskSize() {
        return DeviceInfo.getTotalStorage();
    }

    public static String getRemainDiskSize() {
        return DeviceInfo.getAvailableStorage();
    }

    public static String getResolution() {
        return DeviceInfo.getScreenResolution(app());
    }
}
