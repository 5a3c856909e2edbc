package arch.talent.permissions.api;

import arch.talent.permissions.RequestParams;

/**
 * Receives the user's answer to the go-to-settings dialog.
 */
public interface ActivityRequestTarget {

    void onOpenSettings(RequestParams params);

    void onSettingsResult(RequestParams params);
}
