/*
 * A retained fragment that serves as the request host: it hands queued permission requests to an
 * embedded PermissionHelper and forwards its attach, detach, permission-result and activity-result
 * callbacks to it, so the helper starts work only between onAttach and onDetach.
 */
package arch.talent.permissions;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import arch.talent.permissions.api.RequestHost;
import arch.talent.permissions.holder.PermissionHolderManager;

@SuppressWarnings("unused")
public class PermissionFragment extends Fragment implements RequestHost {
    private final PermissionHelper helper = new PermissionHelper(this) {
        @Override
        void requestPermissions(RequestParams request, int requestCode) {
            // The request code passes through unchanged, so the system answer reaches this
            // fragment's onRequestPermissionsResult and goes back to the helper.
            PermissionFragment.this.requestPermissions(request.getPermissions(), requestCode);
        }
    };

    public final void addRequest(PermissionRequest request) {
        if (null != request) {
            helper.addRequest(request);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the helper and its queue alive when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        helper.onAttach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        helper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDetach() {
        // The cache entry is removed before the helper ends the pending and queued requests with
        // state 5.
        PermissionHolderManager.removeCache(getFragmentManager());
        helper.onDetach();
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }


}
