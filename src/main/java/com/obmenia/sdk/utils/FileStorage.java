package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileStorage {

    private static FileStorage instance = new FileStorage();

    public static FileStorage getInstance() {
        return instance;
    }

    public boolean save(Context context, StorageConfig config) {
        boolean result = false;
        try {
            File fileFolder = null;
            File file = null;
            String fileName = config.getFileName();
            String dir = resolveDir(context, config);
            if (TextUtils.isEmpty(dir))
                return false;
            fileFolder = new File(dir);
            file = new File(dir + fileName);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            if (config.getObject() != null) {
                FileOutputStream out = new FileOutputStream(file);
                ObjectOutputStream objOut = new ObjectOutputStream(out);
                objOut.writeObject(config.getObject());
                out.close();
                objOut.close();
            } else {
                FileOutputStream out = new FileOutputStream(file);
                out.write(config.getText().getBytes());
                out.close();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String readText(Context context, StorageConfig config) {
        String str = "";
        File fileFolder = null;
        File file = null;
        String dir = resolveDir(context, config);
        if (TextUtils.isEmpty(dir))
            return "";
        fileFolder = new File(dir);
        file = new File(dir + config.getFileName());
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
            return null;
        }
        if(!file.exists()){
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuffer buffer = new StringBuffer();
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
            str = buffer.toString();
            reader.close();
        }catch (Exception e) {
            return null;
        }
        return str;
    }

    public Object readObject(Context context, StorageConfig config) {
        File fileFolder = null;
        File file = null;
        String dir = resolveDir(context, config);
        if (TextUtils.isEmpty(dir))
            return null;
        fileFolder = new File(dir);
        file = new File(dir + config.getFileName());
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
            return null;
        }
        if(!file.exists()){
            return null;
        }
        Object obj = null;
        try {
            FileInputStream in = new FileInputStream(file);
            ObjectInputStream objIn = new ObjectInputStream(in);
            obj = objIn.readObject();
            in.close();
            objIn.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    public void delete(Context context, StorageConfig config) {
        File fileFolder = null;
        File file = null;
        String dir = resolveDir(context, config);
        if (TextUtils.isEmpty(dir))
            return;
        fileFolder = new File(dir);
        file = new File(dir + config.getFileName());
        if (!fileFolder.exists()) {
            return;
        }
        if(!file.exists()){
            return;
        }
        file.delete();
    }

    private String resolveDir(Context context, StorageConfig config) {
        String dir = "";
        if (!TextUtils.isEmpty(config.getDir())) {
            dir = config.getDir();
        } else {
            if(!Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED)) {
                return "";
            }
            dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + context.getPackageName() + "/";
        }
        return dir;
    }
}
