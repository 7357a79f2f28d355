/*
 * Static helpers that read device facts for the SDK: build properties from android.os.Build, root
 * status from su binaries, memory figures parsed from /proc/meminfo, free space on internal and
 * removable storage, Wi-Fi connectivity and whether the app process is in the background. The
 * methods share no state and each works on its own. Storage sizes come back as long kilobytes,
 * while memory figures come back as strings of digits. The removable-storage path is found by
 * reflection on StorageManager and feeds getExternalAvailableSize.
 */
package com.obmenia.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 硬件相关信息
 */

public class HardWareUtils {

    /**
     * 获取设备首选的cpu ABI
     *
     * @return 首选ABI
     */
    public static String getCpuAbis() {
        // 获取 CPU 架构
        String[] supportedAbis;
        // On API 21 and up the full preference-ordered ABI list is used; older releases only
        // expose the primary and secondary ABI fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis = Build.SUPPORTED_ABIS;
        } else {
            supportedAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        StringBuilder builder = new StringBuilder();
        for (String supportedAbi : supportedAbis) {
            builder.append(supportedAbi).append(',');
        }
        // Only the first, most preferred ABI is returned; concatenating with a string turns a null
        // entry into the text "null" rather than a null result.
        return "" + supportedAbis[0];
    }

    /**
     * 获取设备品牌
     *
     * @return 设备品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本号
     *
     * @return 系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取系统sdk版本号
     *
     * @return 系统sdk版本号
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取设备制造商
     *
     * @return 设备制造商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 是否root设备
     */
    public static boolean isRooted() {
        String binSuPath = "/system/bin/su";
        String xbinSuPath = "/system/xbin/su";
        // Root is reported only when an su binary exists at one of the two system paths and its
        // listing shows the owner may execute it; the file existing alone is not enough.
        if ((new File(binSuPath).exists() && hasSuPermission(binSuPath)) || (new File(xbinSuPath).exists() && hasSuPermission(xbinSuPath))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通过 ls -l 检查文件所有者权限位是否为 s 或 x
     */
    private static boolean hasSuPermission(String path) {
        Process process = null;
        try {
            // Runs ls as a child process and reads just the first output line, for example
            // "-rwsr-xr-x root shell ... su".
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                // Index 3 is the owner execute slot: in "-rwsr-xr-x" index 0 is the file type and
                // 1 to 3 are owner r, w, x, so 's' (setuid) or 'x' both mean the owner can run it.
                char c = str.charAt(3);
                if (c == 's' || c == 'x') {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure to start ls or read its output falls through to false, so it counts as
            // not rooted.
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The child process is destroyed on every path, including the early true return.
                process.destroy();
            }
        }
        return false;
    }

    public static String getAvailableMemory(Context context) {
        // Returns the MemAvailable figure from readMemInfo as a digit string, in the kB units the
        // kernel file uses.
        return readMemInfo(MemoryMsg.AVAILABLE_MEM);
    }

    public static String getTotalMemory(Context context) {
        return readMemInfo(MemoryMsg.TOTAL_MEMORY);
    }

    public static String readMemInfo(@MemoryMsg String memType) {
        FileReader fileReader = null;
        String meminfo = null;
        try {
            fileReader = new FileReader("proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 4096);

            // Scans line by line and keeps the first line containing the requested key, such as
            // "MemTotal:  3809364 kB" for MemTotal.
            while (true) {
                String element = reader.readLine();
                if (element == null) {
                    break;
                }
                if (element.contains(memType)) {
                    meminfo = element;
                    break;
                }
            }
            reader.close();
            if (meminfo != null) {
                StringBuffer stringBuffer = new StringBuffer();
                // Keeps only characters 48 to 57 ('0' to '9'), so "MemTotal:  3809364 kB" becomes
                // "3809364"; parsing to long and back drops any leading zeros.
                for (char c : meminfo.toCharArray()) {
                    if (c >= 48 && c <= 57) {
                        stringBuffer.append(c);
                    }
                }
                long size = Long.parseLong(stringBuffer.toString());
                return size + "";
            } else {
                // An empty string means the key was not found, while the null below means the file
                // could not be opened or read.
                return "";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 系统是否正在使用 WLAN
     *
     * @param context app 上下文
     * @return true -> 使用了
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing Wi-Fi NetworkInfo is treated as not connected.
        return null == netInfo ? false : netInfo.isConnected();
    }

    public static long getExternalAvailableSize(Context context) {
        String state = Environment.getExternalStorageState();
        String sdCardPath = getRemovableStoragePath(context);
        // Returns 0 when external storage is not mounted or no removable volume path was found.
        if (!state.equals(Environment.MEDIA_MOUNTED) || TextUtils.isEmpty(sdCardPath)) {
            return 0;
        } else {
            StatFs stat = new StatFs(sdCardPath);
            // The cast makes the product long before multiplying, so many blocks cannot overflow
            // int; dividing by 1024 gives KB, e.g. 4096-byte blocks × 1000 available = 4000.
            return (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1024;
        }
    }

    /**
     * 反射的方式获取SD卡路径
     *
     * @return 获取的SD卡路径
     */
    private static String getRemovableStoragePath(Context mContext) {
        String storagePath = null;
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Looks up StorageVolume and StorageManager.getVolumeList by reflection; the first
            // volume whose isRemovable is true wins and its path is returned.
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = volumeClass.getMethod("getPath");
            Method isRemovable = volumeClass.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable) {
                    storagePath = path;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            // Any reflection failure leaves storagePath null, which getExternalAvailableSize turns
            // into a size of 0.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return storagePath;
    }

    /**
     * 可用的手机内存
     */
    public static long getDataAvailableSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // blockSize is already a long, so the multiplication stays in long; the result is free
        // space on the data partition in KB.
        return (availableBlocks * blockSize) / 1024;
    }

    public static boolean isAppInBackground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // Only the entry whose process name equals the package name is checked, and only exact
        // IMPORTANCE_BACKGROUND counts as background; if no entry matches, false is returned.
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.processName.equals(mContext.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    /**
     * The constants are the /proc/meminfo keys readMemInfo searches for; class retention keeps the
     * annotation out of runtime reflection.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface MemoryMsg {
        String AVAILABLE_MEM = "MemAvailable";
        String TOTAL_MEMORY = "MemTotal";
    }

}
