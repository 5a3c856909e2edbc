package arch.talent.permissions.api;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity, fragment or holder that asks and receives the results.
 */
public interface RequestHost {

    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);
}
