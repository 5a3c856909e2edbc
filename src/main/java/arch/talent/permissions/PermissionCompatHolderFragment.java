/*
 * Support-library fragment that serves permission requests for its host activity by passing each
 * lifecycle and result callback to one PermissionHelper. The helper prompts through this
 * fragment's own requestPermissions, so the system answer comes back to onRequestPermissionsResult
 * here and goes straight back to the helper.
 */
package arch.talent.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import arch.talent.permissions.api.RequestHost;
import arch.talent.permissions.holder.CompatHolderManager;

/**
 * Support-library counterpart of PermissionFragment, added without a view to a FragmentActivity.
 */
public class PermissionCompatHolderFragment extends Fragment implements RequestHost {

    /**
     * The anonymous subclass decides how the helper asks: through this fragment, with the
     * request's permission array and the code the helper picked.
     */
    private final PermissionHelper helper = new PermissionHelper(this) {
        @Override
        void requestPermissions(RequestParams request, int requestCode) {
            PermissionCompatHolderFragment.this.requestPermissions(request.getPermissions(), requestCode);
        }
    };

    public final void addRequest(PermissionRequest request) {
        // A null request is dropped rather than queued.
        if (null != request) {
            helper.addRequest(request);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the helper and its pending requests across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        helper.onAttach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        helper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDetach() {
        // getFragmentManager is read here, before helper.onDetach and super.onDetach run.
        CompatHolderManager.removeCache(getFragmentManager());
        helper.onDetach();
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }
}
