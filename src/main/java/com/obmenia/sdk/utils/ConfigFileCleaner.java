/*
 * Deletes per-game ini files kept in a buer folder, under a subfolder named after the app package,
 * on external storage. Each method deletes its one file only when both the folder and the file
 * exist, and ignores whether the delete succeeded.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除游戏配置文件
 *
 */
public class ConfigFileCleaner {
    /**
     * 清除ini配置文件
     */
    public static void clearGameConfigFile(Context context){
        //定义一个String变量，使其值为包含文件名及路径
        String dirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() +"/buer/" + context.getPackageName();
        String configFilePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/buer/" + context.getPackageName() + "/beGameConfig.ini";
        File folder = new File(dirPath);
        File file = new File(configFilePath);
        if (folder.exists()) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Works like clearGameConfigFile but for beGamePlace.ini; the folder itself is never removed.
     */
    public static void clearGamePlaceFile(Context context){
        String placeFilePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()+"/buer/" + context.getPackageName() + "/beGamePlace.ini";
        String dirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() +"/buer/" + context.getPackageName();
        File file = new File(placeFilePath);
        File folder = new File(dirPath);
        if (folder.exists()) {
            if (file.exists()) {
                file.delete();
            }
        }

    }
}
