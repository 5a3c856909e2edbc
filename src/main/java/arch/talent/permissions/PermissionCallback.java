package arch.talent.permissions;

import arch.talent.permissions.api.PermissionResultCallback;

/**
 * Callback for permission request
 */
public abstract class PermissionCallback implements PermissionResultCallback {
    /**
     * Called when the request finishes with the given result state
     *
     * @param result result state
     */
    public void onFinish(int result) {
    }
}
