/*
 * Activity that works through the shared PendingPermissionQueue for callers with no activity of
 * their own. Its helper is built over that queue and prompts through ActivityCompat with this
 * activity. Once the queue is empty the helper finishes the activity. onCreate cancels the queue's
 * timeout before it attaches the helper, and onDestroy detaches it.
 */
package arch.talent.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import arch.talent.permissions.api.RequestHost;
import arch.talent.permissions.holder.PendingPermissionQueue;

/**
 * Transparent activity that serves the requests of callers that are not activities: it takes them
 * from PendingPermissionQueue and finishes when the queue is empty.
 */
public class PermissionHolderActivity extends Activity implements RequestHost {

    /**
     * The queue is read from the singleton when the activity object is constructed, before
     * onCreate runs.
     */
    private final PermissionHelper helper = new PermissionHelper(
            PendingPermissionQueue.INSTANCE.getQueue(), this) {
        @Override
        void requestPermissions(RequestParams request, int requestCode) {
            ActivityCompat.requestPermissions(PermissionHolderActivity.this, request.getPermissions(), requestCode);
        }

        @Override
        void onQueueEmpty() {
            // The activity closes as soon as no queued request is left.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timeout is cancelled before helper.onAttach.
        PendingPermissionQueue.INSTANCE.cancelTimeout();
        helper.onAttach();
    }

    @Override
    public Activity getActivity() {
        // Returns itself, so code written against RequestHost treats an activity host the same as
        // a fragment host.
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        helper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        helper.onDetach();
        super.onDestroy();
    }
}
