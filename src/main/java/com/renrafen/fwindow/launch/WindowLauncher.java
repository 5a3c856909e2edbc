/*
 * Picks how to show a FloatWindow and hands the intent to the matching launcher. resolveWindowType
 * prefers a system overlay when the overlay permission is granted, then a toast-type overlay on
 * legacy devices, and otherwise the transparent activity. createLauncher maps that choice to
 * OverlayLauncher, PhoneOverlayLauncher or ActivityLauncher, and any other value falls back to the
 * activity.
 */
package com.renrafen.fwindow.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renrafen.fwindow.impl.ActivityLauncher;
import com.renrafen.fwindow.impl.OverlayLauncher;
import com.renrafen.fwindow.impl.OverlayPermissionChecker;
import com.renrafen.fwindow.impl.PermissionChecker;
import com.renrafen.fwindow.impl.PhoneOverlayLauncher;

import java.util.Arrays;
import java.util.List;

public final class WindowLauncher {
	
	public static void launch(Context context, Intent data) {
		// A null intent is rejected here; a null component fails later, inside the launcher.
		if(data == null) {
			throw new IllegalArgumentException();
		}
		// 创建一个启动器并启动
		createLauncher(context).launch(data);
	}

	private static int resolveWindowType(Context context) {
		if (permissionChecker.canDrawOverlays(context)) {
			// 悬浮窗权限开启，直接展示
			return FloatWindow.FLOAT_WINDOW;
		} else if (isLegacyDevice()) {
			// 尝试不需要权限的窗口类型展示, 只适用于旧设备
			return FloatWindow.TYPE_PHONE;
		} else {
			// 展示透明 Activity
			return FloatWindow.TRANSPARENT_ACTIVITY;
		}
	}
	
	private static IntentLauncher createLauncher(Context context) {
		IntentLauncher launcher;
		switch (resolveWindowType(context)) {
		case FloatWindow.FLOAT_WINDOW:
			launcher = new OverlayLauncher(context);
			break;
		case FloatWindow.TRANSPARENT_ACTIVITY:
			launcher = new ActivityLauncher(context);
			break;
		case FloatWindow.TYPE_PHONE:
			launcher = new PhoneOverlayLauncher(context);
			break;
		default:
			launcher = new ActivityLauncher(context);
			break;
		}
		return launcher;
	}
	
	/**
	 * With an empty array, no manufacturer is excluded.
	 */
	private static final String[] excludedManufacturers = new String[] {};
	private static boolean isLegacyDevice() {
		boolean isExcludeDevice = false;
		// The manufacturer is upper-cased before comparison, so entries must be upper case to
		// match.
		String manufacturer = Build.MANUFACTURER.toUpperCase();
		List<String> excluded = Arrays.asList(excludedManufacturers);
		if (excluded.contains(manufacturer)) {
			isExcludeDevice = true;
		} else {
			isExcludeDevice = false;
		}
		// Legacy means API 19 up to but not including 25, on a manufacturer not in the exclusion
		// list.
		return !isExcludeDevice &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 
				Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
	}
	
	/**
	 * Shared static checker used by every launch call.
	 */
	private static PermissionChecker permissionChecker = new OverlayPermissionChecker();

}
