/*
 * Uses the same lookup-then-cache scheme as the support variant, but for the framework
 * FragmentManager and PermissionFragment under the tag PermissionHolderFragment.
 */
package arch.talent.permissions.holder;

import android.app.FragmentManager;

import arch.talent.permissions.PermissionFragment;
import arch.talent.permissions.PermissionRequest;

/**
 * 通过无界面的 Fragment 发起权限请求
 */
public class PermissionHolderManager {
    private static final ValueCache<FragmentManager, PermissionFragment> cache = new ValueCache<>();

    public static void removeCache(FragmentManager fm) {
        cache.remove(fm);
    }

    public void requestPermissions(FragmentManager fm, PermissionRequest request) {
        PermissionFragment holder = (PermissionFragment) fm.findFragmentByTag("PermissionHolderFragment");
        if (holder == null) {
            holder = cache.get(fm);
        }

        if (holder == null) {
            holder = new PermissionFragment();
            // The add is only scheduled, so findFragmentByTag misses the fragment until the
            // transaction runs; the cache entry bridges that window for calls made in between.
            fm.beginTransaction().add(holder, "PermissionHolderFragment").commitAllowingStateLoss();

            cache.put(fm, holder);
        }

        holder.addRequest(request);
    }
}
