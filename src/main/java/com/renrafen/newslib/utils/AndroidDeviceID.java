/*
 * Produces a prefixed device identifier and reports a few package and display facts. getDeviceId
 * runs the lookup on an AsyncTask. It tries getAndroidId first and falls back to getCompoundId
 * when that yields null. Both paths go through getSha1Hash, so the part after the one-letter
 * prefix is hex text. Because it uses AsyncTask, getDeviceId must be called on the main thread,
 * and the listener is also called there. The version, resolution and density helpers stand apart
 * from the id path.
 */
package com.renrafen.newslib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidDeviceID {

    public interface onDeviceIdReadyListener {
        void onReady(String deviceID);
    }

    /**
     * Returns at once; the listener receives the result later, after the background work finishes.
     */
    public static void getDeviceId(final Context mContext, final onDeviceIdReadyListener mListener) {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String deviceId = getAndroidId(mContext);
                    if (deviceId != null) {
                        // "B" marks an id derived from the android id, "C" one built from device properties
                        return "B" + deviceId;
                    } else {
                        return "C" + getCompoundId();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs on the main thread, so a listener may update views directly.
                    mListener.onReady(result);
                }
            };
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup could not be started, return "D"
            mListener.onReady("D");
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing or empty setting, or one equal to the fixed excluded value, gives null,
            // which sends getDeviceId to the compound fallback. Any other value is replaced by its
            // SHA-1 hex, so the raw setting is never returned.
            if (androidId != null && !"9774d56d682e549c".equals(androidId) && !"".equals(androidId)) {
                androidId = getSha1Hash(androidId);
            } else {
                androidId = null;
            }
            Log.d("devuser", "getAndroidId=" + androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private static String getCompoundId() {
        String compoundId = "";
        try {
            // The build fields are hashed first, then serial and fingerprint are appended and the
            // whole string is hashed again. If anything here throws, compoundId stays empty and
            // the hash of an empty string is returned.
            String infoStr =
                    Build.BRAND + Build.BOARD + Build.DEVICE + Build.DISPLAY + Build.MANUFACTURER + Build.HARDWARE + Build.MODEL + Build.ID + Build.PRODUCT + Build.ID + Build.VERSION.INCREMENTAL + Build.VERSION.RELEASE + Build.VERSION.SDK_INT;
            infoStr = getSha1Hash(infoStr);
            compoundId = "";
            compoundId = infoStr + Build.SERIAL + Build.FINGERPRINT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getSha1Hash(compoundId);
    }

    /**
     * Writes each digest byte as two uppercase hex digits, so the 20-byte SHA-1 becomes 40
     * characters. On either caught exception it returns an empty string. A null argument throws
     * out of the method.
     */
    private static String getSha1Hash(String toHash) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
            hash = sb.toString();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Returns null when the own-package lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }


    /**
     * Built from the current display metrics, for example "1080 x 1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + " x " + metrics.heightPixels;
    }

    public static String getDpi(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int density = dm.densityDpi;
        // Upper bounds are inclusive: 120 gives ldpi, 160 gives mdpi and 240 gives hdpi. Anything
        // higher, such as 320 or 480, is reported as xhdpi.
        if (density <= 120) {
            return "ldpi";
        } else if (density <= 160) {
            return "mdpi";
        } else if (density <= 240) {
            return "hdpi";
        } else {
            return "xhdpi";
        }
    }
}
