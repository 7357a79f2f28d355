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
        String filePath_1 = Environment.getExternalStorageDirectory()
                .getAbsolutePath() +"/buer/" + context.getPackageName();
        String filePath_2 = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/buer/" + context.getPackageName() + "/beGameConfig.ini";
        File folder = new File(filePath_1);
        File file = new File(filePath_2);
        if (folder.exists()) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static void clearGamePlaceFile(Context context){
        String filePath_1 = Environment.getExternalStorageDirectory()
                .getAbsolutePath()+"/buer/" + context.getPackageName() + "/beGamePlace.ini";
        String filePath_2 = Environment.getExternalStorageDirectory()
                .getAbsolutePath() +"/buer/" + context.getPackageName();
        File file_1 = new File(filePath_1);
        File file_2 = new File(filePath_2);
        if (file_2.exists()) {
            if (file_1.exists()) {
                file_1.delete();
            }
        }

    }
}
