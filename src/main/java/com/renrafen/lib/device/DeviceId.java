/*
 * Produces one stable device identifier string per app install and caches it both in static fields
 * and in tray AppPreferences. getDeviceId returns the cached value or calls initDeviceId, which
 * under a class lock either restores the stored id and the per-source ids from preferences, or
 * collects each source in turn. Each fetch method writes its raw value to preferences and to its
 * own static field. loadDeviceIds then picks the first non-empty source in a fixed order and
 * encodes it with encodeId, which hashes it via md5Hex and tags it with the source index.
 */
package com.renrafen.lib.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;

import net.grandcentrix.tray.AppPreferences;

/**
 * 获取唯一的设备标识ID,默认使用获取成功标识的方式优先级如下：
 * adId,androidId,telephonyId(*),compoundId,macId,selfId（标识方式（*）需要额外权限）
 * 某些情况下无法获取设备标识，则使用自生成的uuId标识设备
 */

public class DeviceId {
    /**
     * Volatile so that the double-checked reads in getDeviceId and initDeviceId see a fully
     * published value, and so that adId, written from the background thread in fetchAdId, becomes
     * visible to other threads.
     */
    private static volatile String deviceId = null;
    private static volatile String androidId = null;
    private static volatile String adId = null;
    private static volatile String telephonyId = null;
    private static volatile String compoundId = null;
    private static volatile String macId = null;
    private static volatile String selfId = null;

    /**
     * Lock-free fast path: once deviceId is set, it is returned without touching preferences.
     */
    public static final String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }else{
            return initDeviceId(context);
        }
    }


    /**
     * 加载或生成设备标识，只在首次调用时执行
     */
    public static final String initDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            synchronized (DeviceId.class) {
                // Second check inside the lock: a thread that waited here while another thread
                // initialised must not load again.
                if (TextUtils.isEmpty(deviceId)) {
                    AppPreferences prefs = new AppPreferences(context);
                    loadDeviceIds(context, prefs);
                }
            }
        }
        return deviceId;
    }

    private final static void loadDeviceIds(Context context, AppPreferences prefs) {
        // An empty stored device_id means nothing has been chosen yet. Any other value is taken as
        // final, so the sources are not read again on later launches.
        String device = prefs.getString("device_id", "");
        if (!TextUtils.isEmpty(device)) {
            deviceId = device;
            adId = prefs.getString("device_id_adId", "");
            androidId = prefs.getString("device_id_androidId", "");
            telephonyId = prefs.getString("device_id_telephonyId", "");
            compoundId = prefs.getString("device_id_compoundId", "");
            macId = prefs.getString("device_id_macId", "");
            selfId = prefs.getString("device_id_selfId", "");
        } else {
            // The order of these calls does not set the priority; the checks below do. fetchAdId
            // only starts a thread, so the checks below see adId only if that thread has already
            // stored it.
            fetchAdId(context, prefs);
            fetchAndroidId(context, prefs);
            fetchTelephonyId(context, prefs);
            fetchCompoundId(context, prefs);
            fetchMacId(context, prefs);
            generateSelfId(context, prefs);
            // device is empty in this branch, so devId starts empty. The first non-empty source in
            // the order adId, androidId, telephonyId, compoundId, macId, selfId wins, and every
            // later check is skipped once devId is set. generateSelfId always yields a non-empty
            // string, so devId always ends non-empty.
            String devId = device;
            if (TextUtils.isEmpty(devId) && !TextUtils.isEmpty(adId)) {
                devId = encodeId(adId, "0");
            }
            if (TextUtils.isEmpty(devId) && !TextUtils.isEmpty(androidId)) {
                devId = encodeId(androidId, "1");
            }
            if (TextUtils.isEmpty(devId) && !TextUtils.isEmpty(telephonyId)) {
                devId = encodeId(telephonyId, "2");
            }
            if (TextUtils.isEmpty(devId) && !TextUtils.isEmpty(compoundId)) {
                devId = encodeId(compoundId, "3");
            }
            if (TextUtils.isEmpty(devId) && !TextUtils.isEmpty(macId)) {
                devId = encodeId(macId, "4");
            }
            if (TextUtils.isEmpty(devId) && !TextUtils.isEmpty(selfId)) {
                devId = encodeId(selfId, "5");
            }
            // Only device_id decides the branch above on the next load, so writing it here fixes
            // the chosen id for all later calls.
            if (prefs != null) {
                prefs.put("device_id", devId);
            }
            deviceId = devId;
        }
    }

    /**
     * google advertise id
     */
    @Deprecated
    private static void fetchAdId(final Context context, final AppPreferences prefs) {
        // The advertising id lookup blocks, so it runs on a new thread. Its result lands in prefs
        // and adId whenever it finishes, independently of the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info id = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    if (id != null && !TextUtils.isEmpty(id.getId())) {
                        if (prefs != null) {
                            prefs.put("device_id_adId", id.getId());
                        }
                        adId = id.getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private static void fetchAndroidId(Context context, AppPreferences prefs) {
        try {
            // A null or empty ANDROID_ID leaves androidId and its preference untouched.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id)) {
                if (prefs != null) {
                    prefs.put("device_id_androidId", id);
                }
                androidId = id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("MissingPermission")
    private static void fetchTelephonyId(Context context, AppPreferences prefs) {
        try {
            // The telephony id is read only when READ_PHONE_STATE is granted. Any exception from
            // the lookup is caught and leaves telephonyId unset.
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String id = telephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(id)) {
                    if (prefs != null) {
                        prefs.put("device_id_telephonyId", id);
                    }
                    telephonyId = id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean hasPermission(Context context, String permission) {
        boolean ret = false;
        // On API 23 and above, Context.checkSelfPermission is called by reflection, and any
        // reflection failure counts as not granted. Below 23, PackageManager is asked whether this
        // package holds the permission.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int result = (Integer) method.invoke(context, permission);
                ret = result == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
            }
        } else {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.checkPermission(permission, context
                    .getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                ret = true;
            }
        }
        return ret;
    }

    private static void fetchCompoundId(Context context, AppPreferences prefs) {
        try {
            // Concatenates build properties into one string, with Build.ID included twice. Because
            // SDK_INT is always appended, the result is never empty, so this source is set
            // whenever no exception occurs.
            String id = Build.BRAND + Build.BOARD + Build.DEVICE + Build.DISPLAY
                    + Build.MANUFACTURER + Build.HARDWARE + Build.MODEL + Build.ID + Build.PRODUCT
                    + Build.ID + Build.VERSION.INCREMENTAL + Build.VERSION.RELEASE
                    + Build.VERSION.SDK_INT + Build.SERIAL + Build.FINGERPRINT;
            if (!TextUtils.isEmpty(id)) {
                if (prefs != null) {
                    prefs.put("device_id_compoundId", id);
                }
                compoundId = id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fetchMacId(Context context, AppPreferences prefs) {
        String macId = null;
        FileReader fileReader;
        // wlan0 first, eth0 as fallback
        try {
            fileReader = new FileReader("/sys/class/net/wlan0/address");
        } catch (FileNotFoundException e) {
            try {
                fileReader = new FileReader("/sys/class/net/eth0/address");
            } catch (FileNotFoundException e1) {
                fileReader = null;
            }
        }

        if (fileReader != null) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(fileReader, 1024);
                // Only the first line of the sysfs address file is taken as the MAC string. An
                // empty file gives null, which leaves macId unset.
                macId = bufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both readers are closed in finally so that a failed read still releases the
                // file. Each close has its own catch, so a failure closing one does not skip the
                // other.
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        if (!TextUtils.isEmpty(macId)) {
            if (prefs != null) {
                prefs.put("device_id_macId", macId);
            }
            // The class name is needed here because the local variable macId shadows the static
            // field.
            DeviceId.macId = macId;
        }

    }

    /**
     * 使用包名+时间戳生成的标识uuId。
     */
    private static void generateSelfId(Context context, AppPreferences prefs) {
        // Not derived from the device: it is the package name followed by wall-clock millis and
        // nanoTime. For example, "pkg" with 1000 and 42 gives "pkg100042". Because the numbers are
        // always present, the result is non-empty even when context is null.
        String id = (context == null ? "" : context.getPackageName()) + System.currentTimeMillis() + System.nanoTime();
        if (prefs != null) {
            prefs.put("device_id_selfId", id);
        }
        selfId = id;
    }

    /**
     * 格式id = "Z"+MD5(deviceSerId)+脚标长度+脚标
     *
     * @param indexId     0：adId,1：androidId,2:telephonyId,3:compoundId,4:macId,5:selfId
     */
    private static String encodeId(final String deviceSerId, String indexId) {
        if (TextUtils.isEmpty(deviceSerId))
            return "";

        // The suffix is the index length followed by the index. For example, indexId "1" gives
        // "11", so an androidId-based result is "Z" plus 32 hex digits plus "11". An empty index
        // gives "0".
        String suffix = TextUtils.isEmpty(indexId) ? "0" : indexId.length() + indexId;
        return "Z" + md5Hex(deviceSerId) + suffix;
    }

    private static String md5Hex(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


        try {
            // Hashes the string's bytes in the platform default charset. The 16-byte MD5 digest
            // becomes 32 uppercase hex characters, two per byte, high nibble first.
            byte[] inputBytes = str.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(inputBytes);
            // 获得摘要
            byte[] digestBytes = digest.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = digestBytes.length;
            char hexChars[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = digestBytes[i];
                // b is sign-extended to int before the shift, and the mask keeps only the high
                // nibble: 0xAB (-85) becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, masked to 0xA.
                hexChars[k++] = hexDigits[b >>> 4 & 0xf];
                // Low nibble: the mask drops the sign-extended high bits, so 0xAB gives 0xB.
                hexChars[k++] = hexDigits[b & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
