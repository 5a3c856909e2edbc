/*
 * Builds SHA-1 hex digests in several forms: a signature over a parameter map whose sorted keys
 * and values are concatenated, plus digests of single strings in upper- or lowercase hex. SHA1
 * passes the map through getOrderByLexicographic, which chains getParamsName, lexicographicOrder
 * and splitParams to form the text to hash. The other public methods hash a string directly; they
 * differ in charset, letter case and how they handle a missing algorithm.
 */
package com.renrafen.newslib.utils;

import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * sha1算法
 */
public class Sha1 {

    /**
     * 将参数按ASCII排序后再依次拼接，最后将拼接后的字符串按照SHA1加密，转为大写，即可获得签名
     */
    public static String SHA1(Map<String, Object> params) throws DigestException {

        // For {b=2, a=1} the hashed text is "a1b2"; keys and values are joined with no separator.
        String paramString = getOrderByLexicographic(params);

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset, unlike getSha1, which encodes as
            // UTF-8.
            md.update(paramString.getBytes());
            byte[] byteDigest = md.digest();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < byteDigest.length; i++) {
                // Masking turns the signed byte into 0 to 255, so -1 becomes "ff" rather than
                // "ffffffff"; a one-digit value such as 0x0a ("a") is padded to "0a", giving 40
                // hex characters in all.
                int temp = byteDigest[i] & 0xff;
                String hexString = Integer.toHexString(temp);
                if (hexString.length() < 2) {
                    buf.append(0);
                }
                buf.append(hexString);
            }
            paramString = buf.toString();
            paramString = paramString.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new DigestException("签名错误！");
        }
        return paramString;
    }

    /**
     * 默认按ASCII顺序排序
     */
    private static String getOrderByLexicographic(Map<String, Object> params) {
        // 将所有参数KEY单独拿出组成
        List<String> paramsName = getParamsName(params);
        // 将KEY组成的集合按照ASCII升序排序
        paramsName = lexicographicOrder(paramsName);
        // 按照key-value中的KEY拿出VALUE并组成新的字符串
        return splitParams(paramsName, params);
    }

    private static List<String> getParamsName(Map<String, Object> params) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, Object> en : params.entrySet()) {
            list.add(en.getKey());
        }
        return list;
    }

    private static List<String> lexicographicOrder(List<String> paramsName) {
        // Natural String order compares UTF-16 code units, so uppercase keys sort before lowercase
        // ones: "B" precedes "a".
        Collections.sort(paramsName);
        return paramsName;
    }

    private static String splitParams(List<String> firstLetterList, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (String string : firstLetterList) {
            sb.append(string);
            // Each key scans the whole map for its value; a null value is appended as the text
            // "null".
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (string.equals(entry.getKey())) {
                    sb.append(String.valueOf(entry.getValue()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * 以十六进制输出一个字节数组
     *
     * @return String
     */
    public static String byte2hex(byte[] b) {
        // Lowercase hex built by string concatenation, one two-character pair per byte.
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }

        return hs;
    }

    /**
     * 将字节数组转换为小写十六进制字符串
     */
    private static String byteToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String tmp = Integer.toHexString(bytes[i] & 0XFF);
            if (tmp.length() == 1) {
                builder.append("0").append(tmp);
            } else {
                builder.append(tmp);
            }
        }
        return builder.toString().toLowerCase();
    }

    /**
     * SHA1 摘要，小写十六进制输出
     */
    public static String sha1(String info) {
        try {
            // Hashes the bytes in the platform default charset; a missing algorithm surfaces as a
            // RuntimeException.
            return byteToString(MessageDigest.getInstance("SHA-1").digest(
                    info.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encryptToSHA(String info) {
        // 加密后的字节
        byte[] digesta = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(info.getBytes());
            digesta = sha1.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return byte2hex(digesta);
    }

    /**
     * UTF-8 编码后的 SHA1 摘要，空串或出错时返回 null
     */
    public static String getSha1(String str) {
        // Null or empty input returns null before any hashing.
        if (str == null || str.length() == 0) {
            return null;
        }
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(str.getBytes("UTF-8"));

            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                //高4位
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                //低4位
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, which is printed, not rethrown.
        return null;
    }
}
