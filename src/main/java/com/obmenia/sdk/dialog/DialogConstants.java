/*
 * Groups integer constants for dialogs into flag and code holders; CODE_FIRST and CODE_THIRD share
 * the value 1.
 */
package com.obmenia.sdk.dialog;

public class DialogConstants {

    public static final class DialogFlags {

        public static final int FLAG_VALUE = 1;
    }

    public static final class DialogCodes {
        public static final int CODE_FIRST=1;

        public static final int CODE_SECOND =10002;

        public static final int CODE_THIRD =1;
    }
}
