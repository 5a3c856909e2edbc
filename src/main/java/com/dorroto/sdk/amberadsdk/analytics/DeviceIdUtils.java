/*
 * Derives a device identifier and stores it in shared preferences under device_id. It tries the
 * advertising id first, then a SHA-1 of the Android ID, then a SHA-1 of Build fields, and prefixes
 * the result with A, B or C by source. refreshDeviceId always recomputes on a plain thread and
 * overwrites the stored value. getDeviceId returns the stored value, and only when none exists
 * does it return First and start an AsyncTask that saves a computed id later.
 */
package com.dorroto.sdk.amberadsdk.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 异步获取设备ID
 */
public class DeviceIdUtils {

    /**
     * 异步获取设备ID的接口，回调
     */
    private interface DeviceIdCallback {
        void onResult(String deviceId);
    }

    /**
     * 获取已有缓存的deviceId
     * @param context 上下文
     * @return 获取 deviceId 存储的字符串
     */
    public static String getDeviceId(Context context) {
        String deviceId = loadDeviceId(context);
        if (deviceId == null) {
            deviceId = "First";
            // 需要更新deviceId
            final Context appContext = context;
            // The callback saves to the same preferences that loadDeviceId reads, so a later call
            // returns the computed id instead of First.
            fetchDeviceIdAsync(context, new DeviceIdCallback() {
                @Override
                public void onResult(String newDeviceId) {
                    saveDeviceId(appContext, newDeviceId);
                }
            });

        }
        return deviceId;
    }

    /**
     * 刷新deviceId 完成获取deviceId的逻辑
     * @param context 上下文
     */
    public static void refreshDeviceId(Context context){
        try {
            final Context appContext = context;
            // The advertising id lookup blocks, so it runs off the calling thread; until its save
            // is applied, getDeviceId callers may still see First.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String advertisingId = getAdvertisingId(appContext);
                    if (advertisingId != null) {
                        // Hyphens are stripped, so an id like 1234-abcd is stored as A1234abcd.
                        String adInfoId = "A" + advertisingId.replaceAll("-", "");
                        //A 代表的是获取到的第一种谷歌广告id，同平台获取方式，不管是新用户还是老用户都能获取到都用在此前缀更好区分。
                        saveDeviceId(appContext, adInfoId);
                    } else {
                        // google ad id获取不到，使用Android Id来表示
                        String androidId = getAndroidId(appContext);
                        if (androidId != null) {
                            String aid = "B" + androidId;
                            saveDeviceId(appContext, aid);
                        } else {
                            //B 代表的是获取到的第二种设备标识，同平台获取方式，不管是新用户还是老用户都能获取到都用在此前缀更好区分
                            String temp = buildDeviceFingerprint();
                            temp = "C" + temp;
                            saveDeviceId(appContext, temp);
                            //C 代表的是获取到的第三种设备标识 同平台获取方式，不管是新用户还是老用户都能获取到都用在此前缀更好区分。不可能获取到也用此前缀表示
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步执行任务，获取设备ID
     * @param context  上下文
     * @param callback 回调
     */
    public static void fetchDeviceIdAsync(final Context context, final DeviceIdCallback callback) {
        try {
            // doInBackground computes the id on a worker thread, and onPostExecute hands it to the
            // callback on the main thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return computeDeviceId(voids);
                }

                @Override
                protected void onPostExecute(String result) {
                    deliverResult(result);
                }

                protected String computeDeviceId(Void... voids) {
                    String advertisingId = getAdvertisingId(context);
                    if (advertisingId != null) {
                        //A 代表的是获取到的第一种谷歌广告id，同平台获取方式，不管是新用户还是老用户都能获取到都用在此前缀更好区分。
                        return "A" + advertisingId.replaceAll("-", "");
                    } else {
                        // google ad id获取不到，使用Android Id来表示
                        String androidId = getAndroidId(context);
                        if (androidId != null) {
                            return "B" + androidId;
                        } else {
                            //B 代表的是获取到的第二种设备标识，同平台获取方式，不管是新用户还是老用户都能获取到都用在此前缀更好区分
                            return "C" + buildDeviceFingerprint();
                            //C 代表的是获取到的第三种设备标识 同平台获取方式，不管是新用户还是老用户都能获取到都用在此前缀更好区分。不可能获取到也用此前缀表示
                        }
                    }
                }


                protected void deliverResult(String result) {
                    callback.onResult(result);
                }
            }.execute();
        } catch (Exception e) {
            // If the task cannot start, the callback receives D instead of an id; a
            // NoClassDefFoundError only prints and never calls back.
            e.printStackTrace();
            callback.onResult("D");
            //D 代表的是获取到的设备标识为空！
        } catch (ExceptionInInitializerError err) {
            callback.onResult("D");
        } catch (NoClassDefFoundError er) {
            er.printStackTrace();
        }

    }

    /**
     * 获取 AdvertisingId
     * @param context  上下文
     * @return AdvertisingId 数据
     */
    private static String getAdvertisingId(Context context) {
        try {
            // This call blocks the calling thread; any exception yields null, as does an empty id,
            // so the caller moves on to the next source.
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
            if (id != null && !"".equals(id)) {
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取经过sha1处理的Android Id
     * @param context 上下文
     * @return sha1处理后的Android Id，哈希失败时返回原始Android Id
     */
    private static String getAndroidId(Context context) {
        // Returns null when the setting is absent, when reading it throws, or when it is empty or
        // equals the excluded constant; otherwise it returns the SHA-1 hex of the value.
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (!"9774d56d682e549c".equals(androidId)) {
                if (!"".equals(androidId)) {
                    return sha1Hex(androidId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If hashing throws, the raw Android ID is returned unhashed.
            return androidId;
        }

        return null;
    }

    /**
     * 构建设备指纹 获取系统信息摘要字符串
     * @return 构建的字符串
     */
    private static String buildDeviceFingerprint() {
        String fingerprint = "";
        try {
            // The first pass hashes a concatenation of build fields, and the second appends the
            // serial and fingerprint to that hash and hashes again. The result is normally a
            // 40-character uppercase hex string.
            fingerprint = Build.BRAND + Build.BOARD + Build.DEVICE + Build.DISPLAY + Build.MANUFACTURER + Build.HARDWARE + Build.MODEL + Build.ID + Build.PRODUCT + Build.ID + Build.VERSION.INCREMENTAL + Build.VERSION.RELEASE + Build.VERSION.SDK_INT;
            String hashed = sha1Hex(fingerprint);
            fingerprint = "";
            fingerprint = hashed + Build.SERIAL + Build.FINGERPRINT;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sha1Hex(fingerprint);
    }

    /**
     * 获取字符串的SHA-1十六进制摘要
     * @param input 传递的参数
     * @return 十六进制摘要，失败时为空字符串
     */
    private static String sha1Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(input.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            int length = hash.length;

            for (int i = 0; i < length; ++i) {
                byte b = hash[i];
                // %02X writes each byte as two uppercase hex digits; Formatter treats a negative
                // byte as unsigned, so 0xAB gives AB, not FFFFFFAB.
                builder.append(String.format("%02X", b));
            }

            return builder.toString();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 or UTF-8 is unavailable; callers then get an empty string.
        return "";
    }

    private static void saveDeviceId(Context context, String deviceId){
        // The saver and the loader use the same preferences file and key. apply writes
        // asynchronously, so when a refresh and a getDeviceId lookup overlap, the last save
        // applied wins.
        SharedPreferences prefs = context.getSharedPreferences("widget_base_utils_lib", Context.MODE_PRIVATE);
        prefs.edit().putString("device_id", deviceId).apply();
    }

    private static String loadDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("widget_base_utils_lib", Context.MODE_PRIVATE);
        // The null default tells getDeviceId that nothing has been stored yet.
        return prefs.getString("device_id", null);
    }
}
