/*
 * Wraps one private SharedPreferences file, FILE_NAME, which RUtils also reads and writes. It
 * offers typed put and get that dispatch on a value's runtime type, key removal, clearing, and a
 * list encoding spread over numbered keys. Writes go through EditorCompat, which uses apply when
 * it can be resolved and commit otherwise. The key constants name the entries that other SDK code
 * stores here. getList must be paired with putList because it depends on the size key that putList
 * writes.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description SPUtils sp操作类
 */
public class SPUtils {

    /**   第一次启动应用    */
    public final static String ISFIRSTSTART = "isFirstStart";
    /**   保存账号密码    */
    public final static String SAVEPSD = "savepsd";
    /**   是否自动登录    */
    public final static String ISAUTOLOGIN = "isautologin";
    /**   玩家最近错误日志的id    */
    public final static String ERRORUID = "ERRORUID";
    /**   玩家最近错误日志的名字    */
    public final static String ERRORUNAME = "ERRORUNAME";
    /**   玩家最近错误日志的时间    */
    public final static String ERRORLOGTIME = "ERRORLOGTIME";
    /**   激活时随机密码    */
    public final static String JH = "jihuo";
    /**   CDN缓存域名海报接口    */
    public final static String DOMAIN_POSTER_LIST = "DOMAIN_POSTER_LIST";
    /**   CDN缓存域名广告接口     */
    public final static String DOMAIN_ADNOTIFY_LIST = "DOMAIN_ADNOTIFY_LIST";
    /**   CDN缓存域名BDLOGS接口      */
    public final static String DOMAIN_BDLOGS_LIST = "DOMAIN_BDLOGS_LIST";
    /**   CDN缓存域名头像接口     */
    public final static String DOMAIN_FACE_LIST = "DOMAIN_FACE_LIST";
    /**   CDN缓存域名其它统一图片接口      */
    public final static String DOMAIN_IMAGE_LIST = "DOMAIN_IMAGE_LIST";
    /**   是否只弹一次新手引导图    */
    public final static String GUIDELINE = "GUIDELINE";

    /**   文件保存的名称    */
    public final static String FILE_NAME = "buersdk.xml";

    public final static String TENCENT_AUTO_LOGIN = "TENCENT_AUTO_LOGIN";
    public final static String TENCENT_AUTO_WX = "TENCENT_AUTO_WX";
    public final static String TENCENT_AUTO_QQ = "TENCENT_AUTO_QQ";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Dispatch is by runtime type; any other type is stored as its toString text, so reading
        // it back needs a String default in get.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        EditorCompat.applyOrCommit(editor);

    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The default's type picks the getter, so a default of any other type returns null.
        // SharedPreferences throws ClassCastException when the stored value's type differs from
        // the getter's, for example an Integer read with a String default.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }


    /**
     * 移除某个key值已经对应的值
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the file, including those RUtils writes.
        editor.clear();
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 查询某个key是否已经存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }


    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }


    /**
     * 保存list到Sp
     * 此方法存起来的Sp在获取的时候需要调用getList 保证取到List
     */
    public static void putList(Context context, String key, List<String> list) {
        // A null or empty list writes nothing, so entries left by an earlier putList under the
        // same key stay in place.
        if (list == null || list.size() == 0) {
            return;
        }
        // The count goes under key + "size" and element i under key + i, so key "hist" with
        // ["a","b"] writes histsize=2, hist0="a" and hist1="b". Each put is a separate editor
        // write, so the entries are not stored together atomically.
        put(context, key + "size", list.size());
        for (int i = 0; i < list.size(); i++) {
            put(context, key + i, list.get(i));
        }
    }

    /**
     * 获取保存好的list
     * 此方法需要在保存list的时候调用putList
     */
    public static List getList(Context context, String key) {
        List<String> list = new ArrayList<>();
        // A missing size reads as 0 and gives an empty list. Only indexes below size are read, so
        // elements left from a longer earlier list are ignored, and a missing element reads as an
        // empty string.
        int size = (Integer) get(context, key + "size", 0);
        for (int i = 0; i < size; i++) {
            list.add((String) get(context, key + i, ""));
        }
        return list;
    }


    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class EditorCompat {
        /**
         * Resolved once, when the class is first used; null means apply was not found.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException noSuchMethod) {
                return null;
            }
        }

        /**
         * apply updates memory at once and writes to disk asynchronously, while commit writes
         * synchronously. A reflective call that fails falls through to commit, so the change is
         * still saved.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
                // fall through
            }
            editor.commit();
        }
    }

}
