/*
 * Static Android helpers that query the PackageManager and TelephonyManager about the running app
 * and device: whether an intent resolves, the app's version name and code, one manifest meta-data
 * value, and the device and subscriber IDs. It also holds a set of shared string constants. The
 * lookups catch the platform exceptions they expect and return a fallback ("" or 1) instead of
 * throwing, so callers always get a value but cannot tell a fallback from a real one.
 */
package com.melvinia.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class Common {

	public static boolean isIntentAvailable(Context context, Intent intent) {

		// A null context or intent returns false before the PackageManager is touched.
		if ((context == null) || (intent == null))
			return false;
		// MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, which are the
		// ones startActivity can launch for an implicit intent.
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// A null or empty list means no activity would handle the intent.
		return (resolveInfos != null) && (resolveInfos.size() > 0);
	}

	public static String getVersionName(Context context) {
		StringBuffer buffer = new StringBuffer();
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			// Flags 0 fetch basic info for this app's own package; a null versionName is appended
			// as the text "null".
			buffer.append(packageManager.getPackageInfo(packageName, 0).versionName);
			return buffer.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup threw NameNotFoundException.
		return "";
	}

	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			return packageManager.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Fallback version code when the package lookup fails.
		return 1;
	}

	public static String getMetaOfApplication(Context context) {
		String channelKey = "UMENG_CHANNEL";
		ApplicationInfo applicationInfo = null;
		String channel = "";
		try {
			// Without GET_META_DATA metaData stays null and "" is returned.
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if ((applicationInfo == null) || (applicationInfo.metaData == null))
			return channel;
		// If the key is absent, getString returns null and String.valueOf turns it into the text
		// "null", not "".
		return String.valueOf(applicationInfo.metaData.getString(channelKey));
	}

	public static String getDeviceID(Context context) {
		String deviceId = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// String.valueOf maps a null device ID to "null"; any exception leaves the initial ""
			// in place.
			deviceId = new StringBuilder(String.valueOf(telephonyManager.getDeviceId())).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	public static String getSubscriberId(Context context) {
		String subscriberId = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// The value is returned as the manager gives it, without the String.valueOf conversion
			// used in getDeviceID.
			subscriberId = telephonyManager.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subscriberId;
	}

	public static final String EVENT = "event";
	public static final String FROM_PACKAGE = "from_package";
	public static final String PUBLISHED_CHANNEL = "published_channel";
	public static final String LANGUAGE = "language";
	public static final String VERSION_CODE = "version_code";
	public static final String VERSION_NAME = "version_name";
	public static final String OP_PACAKAGE = "op_package";
	public static final String SUFFIX_TIME_INTERVAL = "_interval";
	public static final String OBJ_NAME = "objname";
	public static final String METHOD_NAME = "tracuseropdynamicresource";
	public static final String DOWNLOAD_FOLDER_NAME = "com.example.wallpaper";

}
