/*
 * Gathers hardware figures as strings or ints: CPU maximum frequency, model and core count from
 * kernel files under /proc and /sys, memory and internal storage sizes, and screen size in pixels.
 * The methods are independent and share only unitDivisor, which turns byte counts into kilobytes
 * in the platform's unit. The kernel-file readers turn failures into an empty string or zero.
 */
package com.obmenia.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 获取机型硬件的工具类
 */

public class DeviceInfo {

    /**
     * 在高于API level 24的平台上，1KB按1000计算，否则按1024计算。
     */
    private final static int unitDivisor = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? 1024 : 1000;

    /**
     * 获取CPU最大频率
     *
     * @return
     */
    public static String getCpuMaxFreq() {
        String str = "";
        try {
            String[] command = new String[2];
            command[0] = "/system/bin/cat";
            command[1] = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

            ProcessBuilder pb = new ProcessBuilder(command);
            InputStream in = pb.start().getInputStream();
            byte[] bs = new byte[24];
            while (in.read(bs) != -1) {
                str = str + new String(bs);
            }
            in.close();
            // The file holds a number such as 1800000 followed by a newline and zero padding from
            // the buffer. parseDouble ignores that surrounding whitespace, so dividing by 1000 and
            // truncating gives 1800; any parse error lands in the catch and yields an empty
            // string.
            if(!TextUtils.isEmpty(str)){
                double val = Double.parseDouble(str);
                str = String.valueOf((int)(val/1000));
            }
        } catch (Exception e) {
            str = "";
        }
        return str.trim();
    }

    /**
     * 获取CPU型号
     *
     * @return
     */
    public static String getCpuModel() {
        // Returns the text after the colon and following whitespace on the first matching line, so
        // "Hardware : X" gives "X". No match leaves an empty string.
        String Result;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            // Older ARM kernels name the model on the first line ("Processor"); others number each
            // processor ("processor : 0") and name the model under "model name" or "Hardware".
            String line;
            Result = "";
            while ((line = br.readLine()) != null) {
                if (line.startsWith("Processor") || line.startsWith("model name") || line.startsWith("Hardware")) {
                    Result = line.split(":\\s+", 2)[1];
                    break;
                }
            }
            br.close();
        } catch (IOException ex) {
            Result = "";
        }
        return Result;
    }

    /**
     * 获取主板
     *
     * @return
     */
    public static String getHardware() {
        return Build.HARDWARE;
    }


    /**
     * 获取CPU核数
     *
     * @return
     */
    public static int getCpuCoreCount() {
        // Counts entries under /sys/devices/system/cpu named cpu plus digits, e.g. cpu0 to cpu7
        // gives 8. A null listing throws inside the try and leaves 0.
        int Result = 0;
        try {
            Result = new File("/sys/devices/system/cpu/")
                    .listFiles(cpuDirFilter).length;
        } catch (Exception ex) {

        }

        return Result;
    }

    /**
     * 获取总内存
     *
     * @return
     */
    public static String getTotalMemory() {
        // Reads only the first /proc/meminfo line, the total in kB, turns it into bytes and
        // divides by unitDivisor. For example, 3900000 kB becomes 3993600000 bytes, reported as
        // 3993600 with a divisor of 1000 or 3900000 with 1024.
        long bytesTotal = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String[] fields = br.readLine().split("\\s+");
            bytesTotal = Long.valueOf(fields[1]) * 1024;
            br.close();
        } catch (Exception e) {

        }
        long kbTotal = bytesTotal / unitDivisor;
        return String.valueOf(kbTotal);
    }

    /**
     * 获取空闲内存
     *
     * @param context
     * @return
     */
    public static String getAvailableMemory(Context context) {
        // availMem is in bytes; if the service is missing, MemoryInfo keeps its default and the
        // result is 0.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        long bytesAvailable = memoryInfo.availMem;
        long kbAvilable = bytesAvailable / unitDivisor;
        return String.valueOf(kbAvilable);
    }

    /**
     * 获取总内部存储
     *
     * @return
     */
    public static String getTotalStorage() {
        // Measures the data partition; blockSize times blockCount in long arithmetic gives bytes,
        // e.g. 4096 × 1000000 = 4096000000, reported as 4096000 when unitDivisor is 1000.
        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long bytesTotal = blockSize * blockCount;

        long kbTotal = bytesTotal / unitDivisor;
        return String.valueOf(kbTotal);
    }

    /**
     * 获取空闲内部存储
     *
     * @return
     */
    public static String getAvailableStorage() {
        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        // The long count exists from API 18; older platforms use the int variant.
        long blockCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getAvailableBlocksLong() : sf.getAvailableBlocks();
        long bytesTotal = blockSize * blockCount;
        long kbTotal = bytesTotal / unitDivisor;
        return String.valueOf(kbTotal);
    }

    /**
     * 系统分辨率
     *
     * @param context
     * @return
     */
    public static String getScreenResolution(Context context) {
        // Width comes first, e.g. "1080x1920", taken from the current display metrics.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth + "x" + screenHeight;
    }

    /**
     * 获取CPU过滤器
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            // Requires one or more digits after cpu, which leaves out entries such as cpufreq and
            // cpuidle.
            return Pattern.matches("cpu[0-9]+", path);
        }
    };
}
