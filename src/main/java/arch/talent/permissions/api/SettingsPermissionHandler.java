package arch.talent.permissions.api;

import android.content.Context;

import arch.talent.permissions.RequestParams;

/**
 * Opens the system settings screen of a special permission, which no runtime prompt can grant.
 */
public interface SettingsPermissionHandler {

    boolean handles(Context context, String permission);

    void requestPermission(RequestHost host, RequestParams params, int requestCode) throws Throwable;
}
