/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hex characters. Null or
 * empty input returns "", and a failure creating the digest prints the stack trace and returns
 * null.
 */
package com.renrafen.lib.tools;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5Util {

    public static final String md5(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] inputBytes = input.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(inputBytes);
            byte[] digestBytes = digest.digest();
            int j = digestBytes.length;
            char[] hexChars = new char[j * 2];
            int k = 0;
            int i = 0;
            while (i < j) {
                int value = digestBytes[i];
                int nextIndex = k + 1;
                // Each byte yields two chars, high nibble first; for byte -1 the int is
                // sign-extended, but masking with 0xF keeps only four bits, giving "FF".
                hexChars[k] = HEX_DIGITS[(value >>> 4 & 0xF)];
                k = nextIndex + 1;
                hexChars[nextIndex] = HEX_DIGITS[(value & 0xF)];
                i += 1;
            }
            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
