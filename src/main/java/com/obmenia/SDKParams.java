/*
 * Wraps a string map of configuration values with typed getters. A missing key gives null, 0 or
 * false; a present value is parsed with the wrapper parse method, so malformed text throws
 * NumberFormatException.
 */
package com.obmenia;

import java.util.HashMap;
import java.util.Map;

/**
 *  参数类,用于管理配置文件中的参数.
 */
public class SDKParams {
    private Map<String, String> configs = new HashMap<String, String>();

    public SDKParams() {
    }

    /**
     * Copies each entry of the given map; a null map leaves the params empty.
     */
    public SDKParams(Map<String, String> prop) {
        this();

        if (prop != null) {
            for (String key : prop.keySet()) {
                this.put(key, prop.get(key));
            }
        }
    }

    /**
     * 检测是否包含指定的参数.
     *
     * @param key 参数名
     */
    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    /**
     * A key stored with a null value also returns null, which the typed getters treat like a
     * missing key.
     */
    public String getString(String key) {
        if (configs.containsKey(key)) {
            return configs.get(key);
        } else {
            return null;
        }
    }

    public int getInt(String key) {
        // "12" gives 12, a missing key gives 0, and "abc" throws NumberFormatException.
        String result = getString(key);
        return (result == null) ? 0 : Integer.parseInt(result);
    }

    public Float getFloat(String key) {
        String result = getString(key);
        return (result == null) ? 0 : Float.parseFloat(result);
    }

    public Double getDouble(String key) {
        String result = getString(key);
        return (result == null) ? 0 : Double.parseDouble(result);
    }

    public Long getLong(String key) {
        String result = getString(key);
        return (result == null) ? 0 : Long.parseLong(result);
    }

    public Boolean getBoolean(String key) {
        String result = getString(key);
        // parseBoolean returns true only for "true" in any letter case; any other text gives
        // false.
        return (result == null) ? false : Boolean.parseBoolean(result);
    }

    public Short getShort(String key) {
        String result = getString(key);
        return (result == null) ? 0 : Short.parseShort(result);
    }

    public Byte getByte(String key) {
        String result = getString(key);
        return (result == null) ? 0 : Byte.parseByte(result);
    }

    /**
     * One key=value line per entry, in HashMap iteration order, which is not insertion order.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (String key : configs.keySet()) {
            result.append(key).append("=").append(configs.get(key)).append("\n");
        }
        return result.toString();
    }

    /**
     * Seconds since the epoch; the integer division truncates, so 1500 ms gives 1.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000L;
    }
}
