package com.renrafen.lib.tools;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * Null or empty input gives "" without hashing, while a digest failure gives null.
     */
    public static final String md5(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return "";
        }

        final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes() uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            byte[] bis = paramString.getBytes();
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(bis);
            byte[] arrayOfByte = localMessageDigest.digest();
            int j = arrayOfByte.length;
            // Two hex chars per byte, so a 16-byte MD5 gives 32 uppercase chars.
            char[] arrayOfChar = new char[j * 2];
            int k = 0;
            int i = 0;
            while (i < j) {
                // The sign-extended byte is masked to one nibble per char, e.g. 0xAB becomes
                // 'A','B'.
                int m = arrayOfByte[i];
                int l = k + 1;
                arrayOfChar[k] = HEX_DIGITS[(m >>> 4 & 0xF)];
                k = l + 1;
                arrayOfChar[l] = HEX_DIGITS[(m & 0xF)];
                i += 1;
            }
            String str = new String(arrayOfChar);
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
            return null;
        }
    }

}
