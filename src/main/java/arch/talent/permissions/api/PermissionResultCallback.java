package arch.talent.permissions.api;

import java.util.List;

/**
 * Results of a request. The finish result is 1 granted, 2 denied, 3 denied for ever, 4 settings
 * could not be opened, 5 cancelled or host gone.
 */
public interface PermissionResultCallback {

    void onGranted(int attemptIndex, List<String> granted, boolean allGranted);

    void onDenied(int attemptIndex, List<String> denied, List<String> foreverDenied);

    void onFinish(int result);
}
