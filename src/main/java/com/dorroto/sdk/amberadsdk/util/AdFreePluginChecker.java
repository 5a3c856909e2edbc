/*
 * Decides whether the ad-free entitlement is present. The SDK must be enabled, and one of two
 * named packages must be installed with a first signing certificate whose uppercase MD5 hex equals
 * a fixed digest. isPackageInstalled probes the package manager, and isSignatureValid hashes the
 * certificate bytes through md5Hex.
 */
package com.dorroto.sdk.amberadsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.dorroto.sdk.amberadsdk.AdSdk;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdFreePluginChecker {

    public static boolean hasAdFreePlugin(Context context) {

        // Because of short-circuiting, the SDK flag is checked first, and the second package is
        // checked only when the first one fails.
        return AdSdk.INSTANCE.isEnabled() && (isSignatureValid(context,"com.dorroto.widget.adfreeplugin") || isSignatureValid(context, "com.dorroto.widget.vip"));
    }



    private static boolean isSignatureValid(Context context, String pkgName) {
        if (!isPackageInstalled(context, pkgName)) {
            return false;
        } else {

            // If the lookup below throws, hashing continues on this empty array.
            byte[] bytes = new byte[0];

            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, which is needed for
                // packageInfo.signatures to be filled.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 64);
                Signature[] signatures = packageInfo.signatures;
                StringBuilder builder = new StringBuilder();

                for(Signature signature : signatures) {
                    builder.append(signature.toCharsString());
                }

                // Only the first signature's bytes are hashed.
                bytes = signatures[0].toByteArray();
            } catch (PackageManager.NameNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // md5Hex produces lowercase hex, so the result is uppercased to match the uppercase
            // constant below.
            String pkgMd5 = md5Hex(bytes).toUpperCase();
            Log.e("ad_blocker",pkgMd5);
            return "79C5F7B802E372220890CAB3D6D85261".equals(pkgMd5);
        }

    }

    /**
     * Any exception from the lookup, such as NameNotFoundException, results in false.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean isInstalled = false;
        try {
            context.getPackageManager().getApplicationInfo(pkgName, 0);
            isInstalled = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return isInstalled;
    }

    /**
     * Masks each digest byte with 255 so negative bytes do not sign-extend, and pads single digits
     * to two. For example, 0x0A becomes "0a" and -1 becomes "ff", so a 16-byte digest gives 32
     * characters. Returns an empty string if MD5 is unavailable.
     */
    public static String md5Hex(byte[] packageName) {
        StringBuffer sb = new StringBuffer();

        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            messagedigest.update(packageName);
            byte[] digest = messagedigest.digest();
            byte[] bytes = digest;
            int len = digest.length;

            for(int i = 0; i < len; ++i) {
                byte b = bytes[i];
                if(Integer.toHexString(255 & b).length() == 1) {
                    sb.append("0").append(Integer.toHexString(255 & b));
                } else {
                    sb.append(Integer.toHexString(255 & b));
                }
            }
        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            ThrowableExtension.printStackTrace(nosuchalgorithmexception);
        }

        return sb.toString();
    }
}
