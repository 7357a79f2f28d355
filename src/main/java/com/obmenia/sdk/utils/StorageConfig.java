/*
 * Immutable description of one FileStorage operation, built through the nested Builder: target
 * folder, file name, and the text or object to write. The strings default to empty and the object
 * to null; FileStorage.save writes the object whenever it is non-null and then ignores the text.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Environment;

public class StorageConfig {

    private String dir = "";

    private String fileName = "";

    private String text = "";

    private Object object;

    public StorageConfig(Builder builder) {
        this.fileName = builder.fileName;
        this.text = builder.text;
        this.dir = builder.dir;
        this.object = builder.object;

    }

    public Object getObject() {
        return object;
    }

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDir() {
        return dir;
    }

    public static class Builder {

        Object object;

        String dir = "";

        String fileName = "";

        String text = "";

        public Builder() {

        }

        /**
         * Presets the same package folder on external storage that FileStorage falls back to, but
         * without checking that storage is mounted.
         */
        public Builder(Context context) {
            dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + context.getPackageName() + "/";
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * An empty dir makes FileStorage pick its default folder; a non-empty one must end with a
         * separator.
         */
        public Builder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public StorageConfig build() {
            return new StorageConfig(this);
        }
    }
}
