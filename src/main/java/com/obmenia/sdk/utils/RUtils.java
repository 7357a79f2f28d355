/*
 * Collects static helpers used across the SDK's UI and storage code: loading bitmaps and
 * nine-patch drawables from assets, converting between dp and px, measuring the screen and
 * navigation bar, storing primitive values in the preferences file that SPUtils also uses, parsing
 * saved login entries, reading manifest meta-data and resolving resource ids by name. The methods
 * keep no state of their own. Shared state lives in that preferences file, in BaseInfo.gContext
 * and in the BeSdk singleton. Several screen methods cast the given Context to Activity, so they
 * need an Activity and throw ClassCastException for any other context.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.net.status.BaseInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源管理，共通方法
 */
public class RUtils {
    /**
     * 从Assets中读取图片
     */
    public static  Bitmap getImageFromAssetsFile(Context context, String picture) {
        // Returns null when the asset cannot be opened; the IOException is only printed.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(picture);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 从Assets中读取图片 ,切割住
     */
    public static  NinePatchDrawable getNineImageFromAssetsFile(Context context, String picture) {
        NinePatchDrawable ninePatchDrawable = null;
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(picture);
            image = BitmapFactory.decodeStream(is);
            // The chunk exists only when the asset was compiled as a nine-patch; it carries the
            // stretch regions that NinePatchDrawable needs.
            byte[] chunk = image.getNinePatchChunk();

            // An empty Rect gives the drawable zero padding.
            ninePatchDrawable = new NinePatchDrawable(image,chunk,new Rect(),null);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ninePatchDrawable;
    }

    /**
     * 显示文字带下划线文章，参数填写要显示的文本内容和颜色
     */
    public static SpannableString getTextView(String text ,int color){
        SpannableString spannableText = new SpannableString(text);
        // Both spans cover the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing
        // when text is inserted at either end.
        spannableText.setSpan(new UnderlineSpan(), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return  spannableText;
    }

    /**
     * dp转px
     * @param context
     * @param dpVal
     * @return
     */
    public static int dip2px(Context context, float dpVal) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: at density
        // 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * px转dp
     *
     * @param context 上下文
     * @param pxVal
     * @return
     */
    public static int px2dip(Context context, float pxVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in reverse: 100px at density 2.75 is 36.36, plus 0.5 is 36.86,
        // truncated to 36.
        return (int) (pxVal / scale + 0.5f);
    }


    /**
     * Creates the directory chain under getRealPath, then creates an empty file if none exists,
     * and returns the File in either case. An IOException from createNewFile is rethrown
     * unchecked, so callers see it without a throws clause.
     */
    public static File  createFile(Context context,String dirName, String fileName){
        String dirPath = RUtils.getRealPath(context) + "/" + dirName + "/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dirPath,fileName);
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                // sneakyThrow never returns; the outer throw only tells the compiler that this
                // path ends here.
                throw sneakyThrow(e);
            }
        }
        return file;
    }

    /**
     * 获取路径
     * @return
     */
    public static String getRealPath(Context context) {
        String path = "";
        // Uses the external storage root when it is mounted and the app's private cache directory
        // otherwise, so the base returned can change between calls as storage is mounted or
        // removed.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i("jyw", "recAudioPath1 = " + path);
        } else {
            path = context.getCacheDir().getPath();
            Log.i("jyw", "recAudioPath2 = " + path);
        }
        return path;
    }

    /**
     * 随机生成账号
     * @return
     */
    public static String getRandomAccount(){
        StringBuffer account = new StringBuffer();
        account.append("wd");
        // The result is always "wd" followed by 8 digits, 10 chars total.
        for(int i=0;i<8;i++){
            // Math.random() * 10 lies in [0, 10), so each cast yields one digit from 0 to 9.
            account.append(String.valueOf((int)(Math.random() * 10)));
        }

        return  account.toString();
    }

    /**
     * int
     * @param context
     * @param info
     * @param infovalues
     */
    public static void setSharePreferences(Context context, String info, int infovalues) {
        // Every preference setter and getter in this class uses the file named by
        // SPUtils.FILE_NAME, so values are shared with SPUtils.get and put. These setters use
        // commit, which writes synchronously on the calling thread.
        SharedPreferences sp = context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(info, infovalues);
        editor.commit();
    }

    /**
     * String 类型
     * @param context
     * @param info
     * @param infovalues
     */
    public static void setSharePreferences(Context context, String info, String infovalues) {

        SharedPreferences sp = context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(info, infovalues);
        editor.commit();
    }

    /**
     * 取出存入的登入信息
     * @param context
     * @param str
     * @return
     */
    public static List<LoginInfo> getLoginInfo(Context context,String str){
        // Expects a JSON array of objects, and each member of each object becomes one LoginInfo
        // with the member name as U and its string value as P. For example,
        // [{"a":"1","b":"2"},{"c":"3"}] yields three entries.
        List<LoginInfo> logininfos = new ArrayList<>();
        try {
            JSONArray jsonArray= new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                JSONArray namesArray = jsonObj.names();
                if (null != namesArray) {
                    for (int j = 0; j < namesArray.length(); j++) {
                        LoginInfo loginInfo = new LoginInfo();
                        String key = namesArray.getString(j);
                        String value = jsonObj.getString(key);
                        loginInfo.setU(key);
                        loginInfo.setP(value);
                        logininfos.add(loginInfo);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the entries collected so far are returned, so a malformed string
            // gives a partial or empty list instead of an exception.
            Log.w("get infomap exception , e : " + e);
        }
        return logininfos;
    }

    /**
     * 根据key值 获取String型的value
     */
    public static String getStringKeyForValue(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        // An absent key reads as an empty string.
        return  preferences.getString(key,"");
    }

    /**
     * 根据key值 获取int型的value 如果没有值 赋值为0
     */
    public static int getIntKeyForValue(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key,0);
    }

    /**
     * 添加boolean类型的value
     */
    public static void setSharePreferences(Context context, String info, boolean infovalues) {
        SharedPreferences sp = context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(info, infovalues);
        editor.commit();
    }

    /**
     * 根据boolean值
     */
    public static Boolean getStringKeyForBoolValue(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        // An absent key reads as false; the primitive result is autoboxed to Boolean.
        return  preferences.getBoolean(key,false);
    }

    /**
     * true 横屏幕 adapter数值
     * @param val
     * @return 数值
     */
    public static float getWidth(Context context,float val) {
        // Adds a fixed offset chosen by orientation: 450 in landscape and 290 in portrait or an
        // undefined orientation. So val 10 gives 460 in landscape and 300 otherwise.
        float width = 0;
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
           width = 450;
        }else if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
           width = 290;
        }else{
            width = 290;
        }
        return val + width;
    }

    /**
     * 获取meta值
     * @param context
     * @param metaKey
     * @return
     */
    public static String getMetaData(Context context,String metaKey)  {
        String resultData =null;
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and values may be numbers
            // or booleans, hence toString. Returns null when the key is missing or the package
            // lookup fails.
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(metaKey) != null) {
                resultData = applicationInfo.metaData.get(metaKey).toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * 将bitmap以JPEG格式保存到sd卡的TanwanDownload目录
     *
     * @param bitmap
     * @param filename
     */
    public static void addImageToCache(Bitmap bitmap, String filename) {

        // mkdir creates only the last directory level, so this depends on the external storage
        // root already existing.
        File file = new File(Environment.getExternalStorageDirectory()+"/TanwanDownload/");
        if (!file.exists()) {
            file.mkdir();
        }
        File imageFile = new File(file, filename);
        // try-with-resources closes the stream even when compress fails. Errors are only printed,
        // so the caller gets no signal that the write failed.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(imageFile))) {
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取屏幕宽度，原生方式
     * @param context
     * @return
     */
    public static float getScreenWidth(Context context) {
        //原生获取可用的宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // getMetrics reports the area available to the app, which leaves out some system
        // decorations, unlike getRealMetrics in getRealScreenWidth. The cast above requires an
        // Activity.
        return displayMetrics.widthPixels;
    }

    /**
     * 获取屏幕真实宽度，原生方式
     * @param context
     * @return
     */
    public static float getRealScreenWidth(Activity context) {
        //原生获取真实的宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display size, including system decorations.
        context.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     * @param context
     * @return
     */
    public static float getScreenHeight(Context context) {
        int heightPixels = 0;
        // isNavBarShow casts the context to Activity, so this method needs an Activity on every
        // call, whichever branch is taken.
        if(isNavBarShow(context)){
            heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        }else {
            //原生获取可用的高度
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            heightPixels = displayMetrics.heightPixels;
        }
        return heightPixels;
    }

    /**
     * 检查是否存在虚拟按键栏
     * @param context
     * @return
     */
    public static boolean isNavBarShow(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
//得到真实的高度。
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;
//得到手机界面的高度和宽带。
        DisplayMetrics screenMetrics = new DisplayMetrics();
        display.getMetrics(screenMetrics);
        int screenHeight = screenMetrics.heightPixels;
        int screenWidth = screenMetrics.widthPixels;
//计算差值，判断有没有NavigationBar
        int varH = realWidth - screenWidth;
        int varV = realHeight - screenHeight;
        return (varH > 0) || (varV > 0);

    }

    public static boolean hasNavBar (Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, which selects the
        // fallback branch.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getMainKeysProperty();
            // The property overrides the framework flag: "1" forces no navigation bar, "0" forces
            // one, and null or any other value keeps the flag as read.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without the framework flag, a device that lacks a permanent hardware menu key is
            // taken to have a navigation bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private static String getMainKeysProperty() {
        String str = null;
        // Calls the hidden SystemProperties.get(String) through reflection, and only on KITKAT or
        // later. Any failure leaves null, which hasNavBar treats as no override.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method get = systemPropertiesClass.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                str = (String)get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignored) {
                ;
            }
        }

        return str;
    }

    private static float getRealDisplayHeight(Context context){
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int heightpixels = 0;
        try {
            // Calls getRealMetrics reflectively on the default display; if the lookup or the call
            // throws, the height from the resources' display metrics is used instead.
            Class<?> c = Class.forName("Android.view.Display");
            Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
            method.invoke(display, metrics);
            heightpixels = metrics.heightPixels;
        } catch (Exception e) {
            heightpixels = context.getResources().getDisplayMetrics().heightPixels;
            e.printStackTrace();
        }
        return heightpixels;
    }

    private static float getRealDisplayWidth(Context context){
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int widthPixels = 0;
        try {
            // Uses the same reflective getRealMetrics lookup as getRealDisplayHeight, with a
            // fallback to the resources' display metrics when it throws.
            Class<?> c = Class.forName("Android.view.Display");
            Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
            method.invoke(display, metrics);
            widthPixels = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            widthPixels = context.getResources().getDisplayMetrics().heightPixels;
        }
        return widthPixels;
    }

    /**
     * 设置弹出窗口后，背景透明
     * @param popupWindow
     * @param activity
     */
    public static void setBackGroundAlpha(PopupWindow popupWindow, final Activity activity){
        // The listener captures this same params object, so dismissing the popup restores full
        // opacity on it. setOnDismissListener replaces any listener set earlier on this popup, and
        // a listener set later would skip the restore.
        final WindowManager.LayoutParams  params = activity.getWindow().getAttributes();
        params.alpha = 0.3f;
        activity.getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha=1f;
                activity.getWindow().setAttributes(params);
            }
        });
    }


    /**
     * 获取应用名称
     * @param context
     * @return String
     */
    public static String getApplicationName(Activity context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            // Looks up the activity's own package with no extra flags, only to read its label
            // below.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Deprecated
    public static int addRInfo(String type ,String info){
        // Uses the SDK-wide context in BaseInfo.gContext when it is set, and otherwise the
        // Application held by the BeSdk singleton. getIdentifier returns 0 for a name that does
        // not exist.
        if(BaseInfo.gContext == null) {
            return addRInfo(BeSdk.getInstance().getApplication(), type, info);
        }
        return BaseInfo.gContext.getResources().getIdentifier(info,type, BaseInfo.gContext.getPackageName());
    }

    public static int addRInfo(Context context,String type ,String info){
        // A null context falls back to the deprecated overload, which may in turn call the
        // Application overload, so the chain ends with 0 once every source is null.
        if(context == null) return addRInfo(type,info);
        return context.getResources().getIdentifier(info,type, context.getPackageName());
    }

    public static int addRInfo(Application application,String type ,String info){
        if(application == null) return 0;
        // Example: type "layout" with info "sdk_login" returns the id of that layout in the
        // application's package, or 0 if there is none.
        return application.getResources().getIdentifier(info,type, application.getPackageName());
    }

    public static final int[] getStyleableIntArray (Context context,String styleableName) {
        if (context == null) return null;
        int [] styleableArray = null;
        try {

            // The generated R class is looked up under the runtime package name, so this yields
            // null when R lives in another package. Any reflection failure also yields null.
            Class<?> styleable = Class.forName(context.getPackageName()
                    + ".R$styleable");
            Field[] fields = styleable.getFields();
            for(Field field : fields){

                String name = field.getName();
                if(name.equals(styleableName)){
                    // Styleable array fields are static, so get is called with a null receiver.
                    styleableArray = (int[]) field.get(null);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return  styleableArray;
    }

    /**
     * 不声明受检异常，原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception passes through unchanged
        // without the compiler requiring a throws clause. The RuntimeException return type only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
