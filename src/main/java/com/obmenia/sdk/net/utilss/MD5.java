package com.obmenia.sdk.net.utilss;

import com.obmenia.sdk.utils.HashUtils;

public class MD5 {

    /**
     * 32 lowercase hex characters of the UTF-8 bytes' MD5.
     */
    public static String getMD5String(String s) {
        // Delegates entirely to HashUtils.md5; null input gets whatever handling that method has.
        return HashUtils.md5(s);
    }
}
