package com.renrafen.launcher.power;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin (policy force-lock, res/xml/lock_device_admin.xml) that lets the "lock screen"
 * gesture turn the screen off with DevicePolicyManager.lockNow. About removes it before an
 * uninstall, since an active admin cannot be uninstalled.
 */
public class LockDeviceReceiver extends DeviceAdminReceiver {
}
