/*
 * Reports overlay permission by asking the PermissionManager library whether SYSTEM_ALERT_WINDOW
 * is granted for the given context.
 */
package com.renrafen.fwindow.impl;

import android.Manifest;
import android.content.Context;

import arch.talent.permissions.PermissionManager;

public class OverlayPermissionChecker implements PermissionChecker {

	public OverlayPermissionChecker() {
	}

	@Override
	public boolean canDrawOverlays(Context context) {
		return PermissionManager.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
	}
}
