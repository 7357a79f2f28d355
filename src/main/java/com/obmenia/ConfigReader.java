/*
 * Opens a properties file from the app's assets, decodes it as UTF-8 and copies each entry into a
 * new map with its value trimmed; any failure is logged and yields null, and the stream is closed
 * in every case.
 */
package com.obmenia;

import android.content.Context;

import com.obmenia.sdk.log.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取 assets 下的 properties 配置文件。
 */
public class ConfigReader {

    /**
     * Returns null when the file is missing or unreadable; SDKParams accepts null.
     */
    public static Map<String, String> readProperties(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            // A reader is needed because Properties.load on a raw stream decodes bytes as
            // ISO-8859-1 and would garble non-Latin values.
            properties.load(new InputStreamReader(in, "UTF-8"));
            Map<String, String> result = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                result.put(key, properties.getProperty(key).trim());
            }
            return result;
        } catch (Exception e) {
            Log.e("read " + fileName + " failed: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
