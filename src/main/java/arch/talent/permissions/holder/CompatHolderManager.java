/*
 * Adds a headless PermissionCompatHolderFragment to a support FragmentManager when none is found
 * and passes each request to it. commitAllowingStateLoss only schedules the add, so the static
 * cache covers the gap before the tag lookup can find the new fragment.
 */
package arch.talent.permissions.holder;

import android.support.v4.app.FragmentManager;

import arch.talent.permissions.PermissionCompatHolderFragment;
import arch.talent.permissions.PermissionRequest;

/**
 * 通过无界面的 support Fragment 发起权限请求
 */
public class CompatHolderManager {

    private static final ValueCache<FragmentManager, PermissionCompatHolderFragment> cache = new ValueCache<>();

    public static void removeCache(FragmentManager fm) {
        cache.remove(fm);
    }

    public void requestPermissions(FragmentManager fm, PermissionRequest request) {
        PermissionCompatHolderFragment holder = (PermissionCompatHolderFragment) fm.findFragmentByTag("CompatHolderFragment");
        if (holder == null) {
            holder = cache.get(fm);
        }

        if (holder == null) {
            holder = new PermissionCompatHolderFragment();
            fm.beginTransaction().add(holder, "CompatHolderFragment").commitAllowingStateLoss();

            // The entry is held briefly, so a second call made before the commit runs reuses this
            // fragment.
            cache.put(fm, holder);
        }

        holder.addRequest(request);
    }
}
