/*
 * Decides whether permissions are granted and routes permission requests to the right mechanism,
 * through one lazily created instance. The constructor collects permission checkers and settings
 * handlers, sorts the checkers by priority and freezes both lists. For each permission, the first
 * checker that supports it decides; if none does, TargetSdkRule decides. doRequest finishes at
 * once when nothing is denied, and otherwise picks a requester by API level, request flags and
 * context type. Rationale and settings prompts go to a RequestHandler, which is a RationaleDialog
 * unless one was set.
 */
package arch.talent.permissions;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import arch.talent.permissions.api.ActivityRequestTarget;
import arch.talent.permissions.core.PermissionChecker;
import arch.talent.permissions.api.PermissionExtension;
import arch.talent.permissions.api.RequestHandler;
import arch.talent.permissions.api.ResultRequestTarget;
import arch.talent.permissions.api.SettingsPermissionHandler;
import arch.talent.permissions.compat.RationaleDialog;
import arch.talent.permissions.holder.CompatHolderManager;
import arch.talent.permissions.holder.PendingPermissionQueue;
import arch.talent.permissions.holder.PermissionHolderManager;
import arch.talent.permissions.holder.PermissionRequester;
import arch.talent.permissions.registry.PermissionProviderRegistry;
import arch.talent.permissions.rules.PermissionCompat;
import arch.talent.permissions.rules.TargetSdkRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PermissionManager {

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches InstanceHolder, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Read once by the constructor and reset to null there, so its checkers and handlers reach
     * only the instance being built.
     */
    private static PermissionExtension pendingExtension = null;

    private final List<PermissionChecker> checkers;
    private final List<SettingsPermissionHandler> settingsHandlers;
    /**
     * Used by checkSinglePermission when no entry in checkers reports the permission as supported.
     */
    private final PermissionChecker defaultChecker = new TargetSdkRule();

    private RequestHandler requestHandler = null;

    private PermissionManager() {

        List<PermissionChecker> checkerList = new ArrayList<>();
        List<SettingsPermissionHandler> settingsHandlerList = new ArrayList<>();

        PermissionProviderRegistry registry = new PermissionProviderRegistry();

        registry.registerCheckers(checkerList);
        registry.registerSettingsHandlers(settingsHandlerList);



        // Extension entries are appended after the registry's, so among equal priorities they stay
        // behind the registry's once sorted.
        final PermissionExtension extension = pendingExtension;
        if (extension != null) {
            extension.registerCheckers(checkerList);
            extension.registerSettingsHandlers(settingsHandlerList);
        }
        pendingExtension = null;

        // Sort, Higher priority first
        Collections.sort(checkerList, new Comparator<PermissionChecker>() {
            @Override
            public int compare(PermissionChecker lhs, PermissionChecker rhs) {
                return comparePriority(lhs, rhs);
            }

            // Returns 1 when checker1 ranks lower, so priorities 5 and 10 end up ordered 10, 5.
            // Collections.sort is stable, so equal priorities keep their registration order.
            public int comparePriority(PermissionChecker checker1, PermissionChecker checker2) {
                int p1 = checker1.getPriority();
                int p2 = checker2.getPriority();
                if (p1 < p2) {
                    return 1;
                } else if (p1 > p2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The lists are frozen after sorting, so every lookup in checkSinglePermission and the
        // settings methods sees the same fixed order.
        this.checkers = Collections.unmodifiableList(checkerList);
        this.settingsHandlers = Collections.unmodifiableList(settingsHandlerList);

    }

    /**
     * 设置请求动作的 Handler {@link RequestHandler}
     */
    public void setRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }


    final void showSettingsPrompt(
            Activity activity,
            ActivityRequestTarget target,
            RequestParams params
    ) {
        // Makes sure a handler is installed, so the delegate call below never sees null.
        ensureRequestHandler();
        requestHandler.showSettingsPrompt(activity, target, params);
    }

    final void showRationale(
            Activity activity, ResultRequestTarget target,
            RequestParams params
    ) {
        // Counted before the handler runs, so the params it receives already include this showing.
        params.incrementRationaleCount();
        ensureRequestHandler();
        requestHandler.showRationale(activity, target, params);
    }

    public PermissionRequest.Builder newBuilder(Context context) {
        // Done here so a handler exists before any request built from this builder needs one.
        ensureRequestHandler();
        return PermissionRequest.newBuilder(context);
    }

    public PermissionRequest.Builder newBuilder(Fragment fragment) {
        ensureRequestHandler();
        // The builder takes the host activity as its context, and a detached fragment has none.
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("Activity can not be null");
        }
        return PermissionRequest.newBuilder(fragment.getActivity());
    }

    /**
     * Lazy default: a null handler, including one cleared with setRequestHandler(null), is
     * replaced by a new RationaleDialog the next time one is needed.
     */
    private void ensureRequestHandler() {
        RequestHandler actionHandler = this.requestHandler;
        if (actionHandler == null) {
            actionHandler = new RationaleDialog();
            this.requestHandler = actionHandler;

        }
    }

    /**
     * Only a request for exactly one permission can be special. Arrays with zero or several
     * entries always return false. The first handler that accepts wins, which is the same one
     * findSettingsHandler returns.
     */
    final boolean isSpecialPermission(Context context, String[] permissions) {
        if (permissions.length == 1) {
            for (SettingsPermissionHandler checker : settingsHandlers) {
                if (checker.handles(context, permissions[0])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same matching as isSpecialPermission but returns the accepting handler. It returns
     * null when the array length is not one or when no handler accepts.
     */
    final SettingsPermissionHandler findSettingsHandler(Context context, String[] permissions) {
        if (permissions.length == 1) {
            for (SettingsPermissionHandler checker : settingsHandlers) {
                if (checker.handles(context, permissions[0])) {
                    return checker;
                }
            }
        }
        return null;
    }

    final void doRequest(PermissionRequest request) {
        if (PermissionUtils.isNotMainThread()) {
            throw new UnsupportedOperationException("Must request permission on Main Thread");
        }
        // A dead context (null, or a finishing or destroyed activity) ends the request silently,
        // and neither the callback nor the fallback runs.
        Context context = request.getContext();
        if (!PermissionUtils.isContextAlive(context)) {
            return;
        }
        RequestParams params = request.getParams();
        int flags = params.getFlags();
        String[] permissions = params.getPermissions();
        // When no permission is denied, the request completes at once through dispatch, with no
        // system prompt.
        if (!hasDeniedWithFlags(context, flags, permissions)) {
            request.dispatch();
        } else {
            // Flag 1 is added by PermissionRequest.Builder.build for special permissions and
            // forces the fragment- or queue-based paths even below API 23.
            boolean customDefer = (flags & 1) != 0;
            if (Build.VERSION.SDK_INT < 23 && !customDefer) {
                PermissionRequester requester = new PermissionRequester();
                requester.requestPermissions(context, request);
            } else {
                // FragmentActivity is tested before Activity because it is a subclass of it. In
                // the reverse order, the support fragment manager would never be reached.
                if (context instanceof FragmentActivity) {
                    CompatHolderManager requester = new CompatHolderManager();
                    requester.requestPermissions(((FragmentActivity) context).getSupportFragmentManager(), request);
                } else if (context instanceof Activity) {
                    PermissionHolderManager requester = new PermissionHolderManager();
                    requester.requestPermissions(((Activity) context).getFragmentManager(), request);
                } else {
                    // A context that is not an activity, such as an application context, has no
                    // fragment manager, so the request is queued instead.
                    PendingPermissionQueue.INSTANCE.enqueue(context, request);
                }
            }
        }
    }


    public static boolean isGranted(Context context, String... permission) {
        return isGrantedWithFlags(context, 0, permission);
    }

    /**
     * Without flag 4, the result is simply the negation of hasDeniedWithFlags. A null or empty
     * array therefore counts as granted.
     */
    public static boolean isGrantedWithFlags(Context context, int flags, String... permissions) {
        boolean denied = hasDeniedWithFlags(context, flags, permissions);
        if (denied) {
            // With flag 4 a denial is rechecked permission by permission
            if ((flags & 4) != 0) {
                for (String permission : permissions) {
                    if (!PermissionCompat.isPermissionGranted(context, permission)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public static boolean hasDenied(Context context, String... permission) {
        return hasDeniedWithFlags(context, 0, permission);
    }

    /**
     * @param context     Any context
     * @param flags       Check flags
     * @param permissions Permissions to check
     * @return True for there are one or more than one permission has been denied
     */
    public static boolean hasDeniedWithFlags(Context context, int flags, String... permissions) {
        // With no permissions nothing can be denied, so isGranted returns true for an empty call.
        if (permissions == null || permissions.length <= 0) {
            return false;
        }
        PermissionManager manager = PermissionManager.getInstance();
        for (String permission : permissions) {
            if (!manager.checkSinglePermission(context, flags, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first checker, in priority order, whose isSupported accepts the permission gives the
     * final answer, even where a lower-priority checker would answer differently.
     */
    private boolean checkSinglePermission(Context context, int flags, String permission) {
        for (PermissionChecker checker : checkers) {
            if (checker.isSupported(context, permission, flags)) {
                return checker.isGranted(context, permission, flags);
            }
        }
        return defaultChecker.isGranted(context, permission, flags);
    }
}
