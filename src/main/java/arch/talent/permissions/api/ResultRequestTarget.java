package arch.talent.permissions.api;

import arch.talent.permissions.RequestParams;

/**
 * Receives the user's answer to the rationale dialog.
 */
public interface ResultRequestTarget {

    void onRationaleAccepted(RequestParams params);

    void onRationaleRejected(RequestParams params);
}
