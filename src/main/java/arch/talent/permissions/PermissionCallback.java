package arch.talent.permissions;

import arch.talent.permissions.api.PermissionResultCallback;

import java.util.List;

/**
 * Callback for permission request
 */
public abstract class PermissionCallback implements PermissionResultCallback {
    @Override
    public void onGranted(int attemptIndex, List<String> granted, boolean allGranted) {
    }

    @Override
    public void onDenied(int attemptIndex, List<String> denied, List<String> foreverDenied) {
    }

    /**
     * Called when the request finishes with the given result state
     *
     * @param result result state
     */
    public void onFinish(int result) {
    }
}
