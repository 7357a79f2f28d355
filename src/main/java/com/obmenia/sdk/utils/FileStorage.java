/*
 * Saves, reads and deletes a single file described by a StorageConfig, either as text or as a
 * serialized object, through one shared instance. Every operation resolves the folder the same
 * way: the config's dir when set, otherwise a folder named after the app package at the external
 * storage root. The file path is that folder plus the file name, so a dir must end with a
 * separator. Reads expect the form the file was saved in: text for readText and an object for
 * readObject.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.model.Initialation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class FileStorage {

    private static FileStorage instance = new FileStorage();

    public static FileStorage getInstance() {
        return instance;
    }

    /**
     * Creates a missing folder and file, then writes the object when one is set and the text
     * otherwise, replacing earlier content. Returns false when no folder resolves or any step
     * throws.
     */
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
                try (ObjectOutputStream objOut = new ObjectOutputStream(new FileOutputStream(file))) {
                    objOut.writeObject(config.getObject());
                }
            } else {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(config.getText().getBytes());
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Return values differ by case: an empty string when no folder resolves, and null when the
     * folder or file is missing or reading fails. Lines are joined without separators, and a
     * missing folder is created before returning.
     */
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

    /**
     * Returns null in every failure case, including a missing folder, which is created before
     * returning.
     */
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
        Object object = null;
        try {
            FileInputStream in = new FileInputStream(file);
            // The default folder is on shared storage: only the domain cache's classes are read back.
            ObjectInputStream objIn = new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Every class named in the stream passes through this check, so any class
                    // besides these two fails with InvalidClassException and the method returns
                    // null.
                    if (!desc.getName().equals(Initialation.InfoBean.WholeDomainListBean.class.getName())
                            && !desc.getName().equals(ArrayList.class.getName())) {
                        throw new InvalidClassException(desc.getName(), "not allowed");
                    }
                    return super.resolveClass(desc);
                }
            };
            object = objIn.readObject();
            in.close();
            objIn.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    /**
     * A missing folder or file makes this a no-op, and the delete result is not reported.
     */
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

    /**
     * The default folder needs external storage to be mounted; otherwise the empty string tells
     * callers to give up. A configured dir is used as given, without that check.
     */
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
