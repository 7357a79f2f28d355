/*
 * True only for a non-null string with at least one character.
 */
package com.obmenia.sdk.net.utilss;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
