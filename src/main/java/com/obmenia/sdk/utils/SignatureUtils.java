/*
 * Computes hexadecimal fingerprints of an installed package's signing certificates. getSignatures
 * fetches the certificates from PackageManager, getSignatureHash digests one with the given
 * algorithm, and getSignatureDigests applies that to each signature and collects the results in
 * order.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SignatureUtils {
     public static final String MD5 ="MD5";
     public static final String SHA1 ="SHA1";
     public static final String SHA256="SHA256";

    /**
     * @param context 上下文
     * @param packageName 要获取谁的包名
     * @param type  你要知道什么格式的指纹（三种选一个，SignatureUtils.MD5，SignatureUtils.SHA1，SignatureUtils.SHA256）
     * @return
     */
    public static ArrayList<String> getSignatureDigests(Context context, String packageName,String type) {
        // Returns one string per signature, and a type other than the three constants gives
        // "error!" for each one. If the package is not found, getSignatures returns null,
        // iterating over it throws, and the catch leaves the list empty.
        ArrayList<String> digests = new ArrayList<String>();
        try {
            for (Signature sign : getSignatures(context,packageName)) {
                String certificate = "error!";
                if (MD5.equals(type)) {
                    certificate = getSignatureHash(sign, MD5);
                } else if (SHA1.equals(type)) {
                    certificate = getSignatureHash(sign, SHA1);
                } else if (SHA256.equals(type)) {
                    certificate = getSignatureHash(sign, SHA256);
                }
                digests.add(certificate);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return digests;
    }

    /**
     * 获取签名消息
     * @param context
     * @param packageName
     * @return
     */
    public static Signature[] getSignatures(Context context , String packageName) {
        Signature[] signature=null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signature=info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return signature;
    }

    /**
     * 获取十六进制的指纹
     * @param sign
     * @param algorithm
     * @return
     */
    public static String getSignatureHash(Signature sign, String algorithm) {
        byte[] bytesSign = sign.toByteArray();
        String hexFinger;

        hexFinger="error!";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            if(messageDigest!=null) {
                byte[] bytesFinger = messageDigest.digest(bytesSign);

                StringBuilder stringBuilder = new StringBuilder();
                for (byte b : bytesFinger) {
                    // OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps two of them
                    // including any leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
                    // The result is lowercase with no separators.
                    stringBuilder.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
                }
                hexFinger = stringBuilder.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hexFinger="error!";
        }
        return hexFinger;
    }
}
