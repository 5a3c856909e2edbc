package arch.talent.permissions.api;

import android.app.Activity;

import arch.talent.permissions.RequestParams;

/**
 * Shows the two dialogs of a request: the rationale before the system prompt, and the prompt to
 * open the settings page after a permanent denial. Set through PermissionManager.setRequestHandler.
 */
public interface RequestHandler {

    void showRationale(Activity activity, ResultRequestTarget target, RequestParams params);

    void showSettingsPrompt(Activity activity, ActivityRequestTarget target, RequestParams params);
}
