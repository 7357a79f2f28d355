/*
 * Static helpers for a game SDK. They read per-build identifiers from packaged asset files and
 * copy some of them into files on external storage. They also gather device, app, network and
 * manifest metadata, and handle small jobs such as dialogs, directory deletion, APK install and
 * process exit. getAgentId and getSiteId cache their result in static fields, so the first call
 * with a non-null context fixes the value for the rest of the process; getAndroidId caches
 * androidId the same way. isFastDoubleClick keeps one timestamp shared by all callers, and many
 * methods catch their own exceptions and return a fallback value instead of throwing.
 */
package com.obmenia.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.utilss.json.JsonTextParser;
import com.obmenia.sdk.net.utilss.mapping.JsonObjectConverter;
import com.obmenia.sdk.net.utilss.mapping.TypeDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonUtils {
    private static final String logTag = "CommonFunctionUtils";
    /**
     * Time of the last click accepted by isFastDoubleClick; it is static, so every caller in the
     * process shares one throttle window.
     */
    private static long lastClickTime;
    /**
     * Caches for getAgentId and getSiteId; once non-empty they are returned without reading any
     * asset or file again.
     */
    private static String agentId;
    private static String siteId;
    /**
     * Filled by getAndroidId and reassigned on every getDeviceParams call.
     */
    private static String androidId;


    /**
     * 防止多次快速点击
     **/
    public static boolean isFastDoubleClick(long delay_limit) {
        // Example with delay_limit 500: a call at t returns false and stores t; a call at t+200
        // returns true and leaves the stored time alone, so the window is measured from the last
        // accepted click; a call at t+600 returns false again.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD >= delay_limit) {
            lastClickTime = time;
            return false;
        }
        return true;
    }

    /**
     * Finds the agent id in up to two stages: first the packaged asset beGameConfig.ini, then, for
     * apps targeting an API below Q with storage permission, buer/<package>/beGameConfig.ini on
     * external storage, which wins when it exists and can be read. If that external file is
     * missing it is created with the asset value, so a later edit to it overrides the asset. A
     * null context returns an empty string and nothing is cached.
     */
    public static String getAgentId(Context context) {
        if (null == context) {
            return "";
        }

        if (!TextUtils.isEmpty(agentId)) {
            return agentId;
        }

        // Fallback used when the asset cannot be opened; it is also the text written into a newly
        // created external file.
        String agentRead = "100000";
        AssetManager assets = null;
        assets = context.getAssets();
        InputStream is = null;
        try {
            is = assets.open("beGameConfig.ini");
            int size = is.available();
            // Read the entire assets
            byte[] buffer = new byte[size];
            // The whole asset is read in one call into a buffer sized by available().
            is.read(buffer);
            is.close();
            agentId = new String(buffer, "UTF-8");
            agentRead = new String(buffer, "UTF-8");
        } catch (IOException e) {
            // The cache is filled even on failure, so later calls return the resolved value at
            // once instead of retrying the asset.
            agentId = agentRead;
        }

        // External files are only used on pre-Q targets with storage permission; otherwise the
        // asset text is cached and returned as is, without trimming.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !PermissionUtils.lacksStoragePermissions(context)) {
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/" + context.getPackageName();
            String beGameConfigPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/" + context.getPackageName() + "/beGameConfig.ini";
            File configFile = new File(dirPath);
            File beGameConfigFile = new File(beGameConfigPath);
            if (configFile.exists()) {
                if (beGameConfigFile.exists()) {
                    // Find the ini file
                    try {
                        InputStream in = new FileInputStream(beGameConfigFile);
                        int size = in.available();
                        // Read the entire file
                        byte[] buffer = new byte[size];
                        in.read(buffer);
                        in.close();
                        // Leading and trailing whitespace is trimmed and inner spaces are removed,
                        // so a file holding " 12 34\n" gives "1234".
                        agentId = new String(buffer, "UTF-8").trim().replaceAll(" +", "");
                        // This early return skips the normalisation of the asset value below; if
                        // the read throws, control falls through to it instead.
                        return agentId;
                    } catch (IOException e) {
                    }
                } else { //create now
                    try {
                        FileOutputStream outputStream = new FileOutputStream(beGameConfigFile);
                        // Seeds the missing file with the asset value so that later runs read it
                        // from external storage.
                        outputStream.write(agentRead.getBytes());
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    // Creates the buer/<package> directory and the file, then writes the asset
                    // value into it; failures are only logged.
                    configFile.mkdirs();
                    beGameConfigFile.createNewFile();
                    Log.i("目录不存在，创建目录 : " + beGameConfigFile);
                    FileOutputStream outputStream = new FileOutputStream(beGameConfigFile);
                    outputStream.write(agentRead.getBytes());
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    Log.i("创建目录异常 : " + beGameConfigFile);
                }
            }

            // Reached after creating the external file or failing to read it: the asset value is
            // normalised the same way as a value read from the file.
            agentId = agentRead.trim().replaceAll(" +", "");
        }

        Log.i("agent : " + agentId);

        return agentId;
    }

    /**
     * Same two-stage lookup as getAgentId, using beGamePlace.ini and the siteId cache; the order
     * of sources and the fallbacks are the same.
     */
    public static String getSiteId(Context context) {
        if (null == context) {
            return "";
        }
        if (!TextUtils.isEmpty(siteId)) {
            return siteId;
        }

        String siteRead = "100000";
        AssetManager assets = null;
        assets = context.getAssets();
        InputStream is = null;
        try {
            is = assets.open("beGamePlace.ini");
            int size = is.available();
            // Read the entire assets
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            siteId = new String(buffer, "UTF-8");
            siteRead = new String(buffer, "UTF-8");
        } catch (IOException e) {
            siteId = siteRead;
        }

        // As in getAgentId, the external copy is only used on pre-Q targets with storage
        // permission.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !PermissionUtils.lacksStoragePermissions(context)) {
            String beGamePlacePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/" + context.getPackageName() + "/beGamePlace.ini";
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/" + context.getPackageName();
            File beGamePlaceFile = new File(beGamePlacePath);
            File configFile = new File(dirPath);
            if (configFile.exists()) {
                if (beGamePlaceFile.exists()) {
                    // Find the ini file
                    try {
                        InputStream in = new FileInputStream(beGamePlaceFile);
                        int size = in.available();
                        // Read the entire file
                        byte[] buffer = new byte[size];
                        in.read(buffer);
                        in.close();
                        // Trimmed and stripped of spaces before caching, as in getAgentId.
                        siteId = new String(buffer, "UTF-8").trim().replaceAll(" +", "");
                        return siteId;
                    } catch (IOException e) {
                    }
                } else { //create now
                    try {
                        FileOutputStream outputStream = new FileOutputStream(beGamePlaceFile);
                        outputStream.write(siteRead.getBytes());
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    configFile.mkdirs();
                    beGamePlaceFile.createNewFile();
                    Log.i("目录不存在，创建目录 : " + beGamePlaceFile);
                    FileOutputStream outputStream = new FileOutputStream(beGamePlaceFile);
                    outputStream.write(siteRead.getBytes());
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    Log.i("创建目录异常 : " + beGamePlaceFile);
                }
            }

            siteId = siteRead.trim().replaceAll(" +", "");
        }

        Log.i("site : " + siteId);
        return siteId;
    }

    /**
     * json 转化成java object 对象
     */
    public static Object jsonToObject(TypeDescriptor type, String json) {
        // The JSON text is first parsed into a generic value tree, which is then converted to the
        // shape given by the descriptor.
        JsonTextParser reader = new JsonTextParser();
        Object object = reader.parse(json);
        return JsonObjectConverter.convert(type, object);
    }

    /**
     * 获取手机系统的 API 版本号
     */
    public static int getAPIVersion(Activity activity) {
        // Returns the device's API level; the activity argument is not used.
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceParams(Context context) {
        if (context == null) {
            // A null context falls back to the SDK's application object, so this can run before
            // any activity exists.
            context = BeSdk.getInstance().getApplication();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


        androidId = getAndroidId(context);

        // The default result has the form "<androidId>-null". The telephony id replaces the suffix
        // only when both the device and the target API are below Q, and from API 23 only when
        // READ_PHONE_STATE is granted to this process.
        String deviceId = androidId + "-" + "null";
        try {
            if (!(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                        deviceId = androidId + "-" + tm.getDeviceId();
                    }
                } else {
                    deviceId = androidId + "-" + tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            // Any failure keeps the "-null" suffix instead of throwing.
            e.printStackTrace();
        }

        return deviceId;
    }

    public static String getAndroidId(Context context) {
        // Looked up once and then served from the shared androidId field; a null or empty result
        // is looked up again on the next call.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * 获取游戏版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context) {
        // Returned when the package lookup fails; otherwise replaced by the manifest versionName.
        String version = "$Revision: df3d962eabe7 $";
        // 获取package manager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Can not find this application, really strange." + e.toString());
        }
        return version;

    }

    /**
     * 获取游戏版本号 , 去 "." 的
     *
     * @return 当前应用版本号 , 去 . 去.
     */
    public static String getVersionInt(Context context) {
        String version = "$Revision: df3d962eabe7 $";
        // 获取package manager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
            // Dots are removed, so "2.3.1" becomes "231"; the fallback string is returned
            // unchanged.
            version = version.replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Can not find this application, really strange." + e.toString());
        }
        return version;

    }

    /**
     * 获取SDK版本号, 去 "." 的
     *
     * @return SDK版本
     */
    public static String getSdkVersionInt() {
        String version = "1.0.4";
        // "1.0.4" becomes "104".
        version = version.replace(".", "");

        return version;
    }

    /**
     * 获取游戏名称
     *
     * @return 游戏名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        String name = "";
        try {
            // An empty string is returned if the package lookup fails.
            applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            name = applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * 获取游戏图标
     *
     * @return 游戏图标
     */
    public static Drawable getAppIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        // Stays null if the package lookup fails, so callers must handle a null icon.
        Drawable icon = null;
        try {
            applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            icon = applicationInfo.loadIcon(context.getPackageManager());
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False both when there is no active network and when the active one reports that it is
        // unavailable.
        return (info != null && info.isAvailable());
    }

    public static long getIPAdress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The Wi-Fi address as an int in little-endian byte order, widened to long; a zero address
        // is replaced by 1001, so callers never see zero.
        long ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) {
            ipAddress = 1001L;
        }
        return ipAddress;
    }

    public static String getControlType(Context context) {
        AssetManager assets = null;
        assets = context.getAssets();
        InputStream is = null;
        // Default list returned when the buerCtrlType.ini asset is missing or unreadable; asset
        // content is returned untrimmed.
        String fileTxt = "login,logout";
        try {
            is = assets.open("buerCtrlType.ini");
            int size = is.available();
            // Read the entire assets
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            fileTxt = new String(buffer, "UTF-8");
        } catch (IOException e) {
        }
        return fileTxt;
    }

    public static String getStringIPAdress(Context context) {
        long ipAdress = getIPAdress(context);
        return (ipAdress & 0xFF) + "." +
                ((ipAdress >> 8) & 0xFF) + "." +
                ((ipAdress >> 16) & 0xFF) + "." +
                (ipAdress >> 24 & 0xFF);
    }

    public static long ip2int(final String ip) {
        final String[] ips = ip.split("\\.");
        return Long.valueOf(ips[0]) << 24 | Long.valueOf(ips[1]) << 16 | Long.valueOf(ips[2]) << 8 | Long.valueOf(ips[3]);
    }

    public static void install(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".buer.assistProvider", file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Reads beGameCorps.ini from the root of external storage, then the asset of the same name. A
     * non-empty asset value other than 10002 wins and is written over the external file, so the
     * external value is returned only when the asset is missing, empty or exactly 10002. Unlike
     * getAgentId there are no target or permission checks, and an empty string means neither
     * source gave text.
     */
    public static String getCorpsId(Context context) {
        String fileTxt = "";

        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/beGameCorps.ini";
        File corpsFile = new File(filePath);
        if (corpsFile.exists()) {
            // Find the ini file
            InputStream in;
            int size;
            byte[] buffer;
            try {
                in = new FileInputStream(corpsFile);
                size = in.available();
                // Read the entire file
                buffer = new byte[size];
                in.read(buffer);
                in.close();
                fileTxt = new String(buffer, "UTF-8");
            } catch (IOException e) {
                Log.i(logTag, "getAgentId error.");
            }
        }


        String fileRead = "";
        AssetManager assets = null;
        assets = context.getAssets();
        InputStream is = null;
        try {
            is = assets.open("beGameCorps.ini");
            int size = is.available();
            // Read the entire assets
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            fileRead = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.i(logTag, "getAgentId error.");
        }

        // The comparison is exact and untrimmed, so an asset holding 10002 followed by a newline
        // still counts as a real value and is written out.
        if (!TextUtils.isEmpty(fileRead) && !"10002".equals(fileRead)) {
            fileTxt = fileRead;
            try {
                FileOutputStream outputStream = new FileOutputStream(corpsFile);
                outputStream.write(fileTxt.getBytes());
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fileTxt;
    }

    /**
     * Same flow as getCorpsId, using beGameCid.ini and 10004 as the asset value that leaves the
     * external file in charge.
     */
    public static String getCid(Context context) {
        // Judgment cid if it exist
        String fileTxt = "";
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/beGameCid.ini";
        File cidFile = new File(filePath);
        if (cidFile.exists()) {
            // Find the ini file
            InputStream in;
            int size;
            byte[] buffer;
            try {
                in = new FileInputStream(cidFile);
                size = in.available();
                // Read the entire file
                buffer = new byte[size];
                in.read(buffer);
                in.close();
                fileTxt = new String(buffer, "UTF-8");
            } catch (IOException e) {
                Log.i(logTag, "getAgentId error.");
            }
        }


        String fileRead = "";
        AssetManager assets = null;
        assets = context.getAssets();
        InputStream is = null;
        try {
            is = assets.open("beGameCid.ini");
            int size = is.available();
            // Read the entire assets
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            fileRead = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.i(logTag, "getAgentId error.");
        }

        if (!TextUtils.isEmpty(fileRead) && !"10004".equals(fileRead)) {
            fileTxt = fileRead;
            try {
                FileOutputStream outputStream = new FileOutputStream(cidFile);
                outputStream.write(fileTxt.getBytes());
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return fileTxt;
    }

    public static String getPhoneDisplay(Context context) {
        String result = "Unknown";

        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            // Height comes first: for example "1920*1080" on a portrait 1080x1920 screen;
            // "Unknown" is returned if the metrics lookup throws.
            result = String.valueOf(height) + "*" + String.valueOf(width);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 关闭对话框
     */
    public static void cancelDialog(Dialog diaLog) {
        // Safe to call with null or with a dialog that is already hidden.
        if (diaLog != null && diaLog.isShowing()) {
            diaLog.dismiss();
        }
    }

    /**
     * 删除目录
     */
    public static void deleteDir(String path) {
        // Deletes depth first: subdirectories are emptied by recursion, each entry is then
        // deleted, and finally the directory itself. A missing path or a plain file is left
        // untouched.
        File fileDir = new File(path);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            return;
        } else if (fileDir.listFiles().length == 0) {
            fileDir.delete();
        } else {
            File[] file = fileDir.listFiles();
            int num = fileDir.listFiles().length;
            for (int i = 0; i < num; i++) {
                if (file[i].isDirectory()) {
                    deleteDir(file[i].getAbsolutePath());
                }
                // Runs for subdirectories too, removing each one after the recursive call has
                // emptied it.
                file[i].delete();
            }
            fileDir.delete();
        }
    }

    /**
     * 删除子文件
     */
    public static void deleteSubFile(String path) {
        // Empties the directory but keeps it: subdirectories are removed through deleteDir and
        // files are deleted directly.
        File fileDir = new File(path);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            return;
        } else {
            File[] file = fileDir.listFiles();
            for (File subFile : file) {
                if (subFile.isDirectory()) {
                    deleteDir(subFile.getAbsolutePath());
                } else {
                    subFile.delete();
                }
            }
        }
    }

    // 退出程序
    public static void exitApp(Context mContext) {
        // Above API 7 the home screen is brought forward first and the process is then ended with
        // System.exit(0), so no further lifecycle callbacks run; older releases use restartPackage
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            System.exit(0);
        } else {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            manager.restartPackage(mContext.getPackageName());
        }
    }


    // 检查是否安装了指定的应用程序
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Loads every installed package and collects their names before the membership test, so
        // the cost grows with the number of installed apps.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> installPackageNames = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                installPackageNames.add(pinfo.get(i).packageName);
            }
        }
        return installPackageNames.contains(packageName);
    }

    /**
     * 将map转换成字符串
     */
    public static String getRequestData(Map<String, String> outData, String encode) {
        // Values are URL-encoded with the given charset, while keys are appended unchanged; for
        // example {a="1 2", b="x"} gives "a=1+2&b=x", in the map's iteration order. The trailing &
        // is removed at the end; for an empty map that removal throws, the exception is caught and
        // an empty string is returned.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : outData.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }

    /**
     * 判断手机中是否插入了SIM卡
     */
    public static boolean readSIMCard(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts as an inserted card; absent, unknown and every other state,
        // such as a locked SIM, give false.
        switch (tm.getSimState()) { // getSimState()取得sim的状态
            case TelephonyManager.SIM_STATE_ABSENT:
                return false;

            case TelephonyManager.SIM_STATE_UNKNOWN:
                return false;

            case TelephonyManager.SIM_STATE_READY:
                return true;
        }
        return false;
    }

    /**
     * 显示带确定按钮的提示对话框
     */
    public void netDialog(Activity con, String titles, String message) {
        // Unlike the rest of the class this is an instance method, so it needs a CommonUtils
        // object. The dialog cannot be cancelled, so only its single button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle(titles);
        builder.setMessage(message);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }


    /**
     * 从渠道中获取整型数据
     */
    public static int getIntFromMateData(Context mContext, final String channelName) {
        PackageManager packageManager = mContext.getPackageManager();
        // Gives 1000 when the metadata lookup throws, -1 when the manifest has no meta-data at
        // all, and 0 when the key is missing or its value is not an int.
        int channelId = 1000;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                channelId = bundle.getInt(channelName, 0);
            } else {
                channelId = -1;
            }
        } catch (Exception e) {
        }
        return channelId;
    }


    /**
     * 从渠道中获取长整型数据
     */
    public static long getLongFromMateData(Context mContext, final String channelName) {
        PackageManager packageManager = mContext.getPackageManager();
        // Same fallbacks as getIntFromMateData: 1000 on a failed lookup, -1 without meta-data, and
        // 0 for a missing key or a value that is not a long.
        long channelId = 1000;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                channelId = bundle.getLong(channelName, 0);
            } else {
                channelId = -1;
            }
        } catch (Exception e) {
        }
        return channelId;
    }


    /**
     * 从渠道中获取字符型数据
     */
    public static String getStringFromMateData(Context mContext, final String channelName) {
        // Any value type is turned into text with String.valueOf, so an integer entry 5 gives "5";
        // an empty string means a missing key, no meta-data, or a failed lookup.
        String channel = "";
        PackageManager packageManager = mContext.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                Object value = bundle.get(channelName);
                if (value != null) {
                    channel = String.valueOf(value);
                }
            }
        } catch (Exception e) {
        }
        return channel;
    }



    /**
     * 从渠道中获取Boolean型数据
     */
    public static boolean getBooleanFromMateData(Context mContext, final String channelName) {
        // false covers both a stored false and every failure case, so callers cannot tell them
        // apart.
        boolean channelBoolean = false;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                channelBoolean = bundle.getBoolean(channelName, false);
                return channelBoolean;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * 从渠道中获取obj型数据
     */
    public static Object getObjectFromMateData(Context mContext, final String channelName) {
        PackageManager packageManager = mContext.getPackageManager();
        Object value = null;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // With no meta-data bundle this line throws, and the catch turns that into a null
            // return, the same result as a missing key.
            value = bundle.get(channelName);
        } catch (Exception e) {

        }
        return value;
    }
}
