/*
 * Runs queued permission requests one at a time for a RequestHost. addRequest and onAttach call
 * dispatchNext, which starts a request only while attached and not pending. Each request may first
 * pass a rationale step, then goes to the system through the subclass's requestPermissions or to a
 * settings handler, and its answer returns through onPermissionsResult or onActivityResult.
 * processResults turns answers into states 1 to 5 that retry the request, open the settings
 * prompt, or end it in finishWithState, which clears the current state and dispatches the next
 * one.
 */
package arch.talent.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import arch.talent.permissions.api.ActivityRequestTarget;
import arch.talent.permissions.api.PermissionStates;
import arch.talent.permissions.api.RequestHost;
import arch.talent.permissions.api.ResultRequestTarget;
import arch.talent.permissions.api.SettingsPermissionHandler;
import arch.talent.permissions.rules.PermissionCompat;
import arch.talent.permissions.internal.settings.SettingsLauncher;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

@SuppressWarnings("WeakerAccess")
public abstract class PermissionHelper implements ResultRequestTarget, ActivityRequestTarget {
    private final Queue<PermissionRequest> requestQueue;
    private final RequestHost host;
    /**
     * currentRequest, currentCallback and listener describe the single request in progress;
     * setCurrentRequest sets them together and clearPending nulls them together.
     */
    private RequestParams currentRequest;
    private PermissionCallback currentCallback;
    private RationaleListener listener;
    private Activity activity;

    private boolean attached = false;
    /**
     * True from setCurrentRequest until the request finishes or the helper detaches; while true,
     * dispatchNext starts nothing, so at most one request runs.
     */
    private boolean pending = false;

    PermissionHelper(RequestHost host) {
        this.host = host;
        requestQueue = new ArrayDeque<>();
    }

    @SuppressWarnings("unused")
    PermissionHelper(Queue<PermissionRequest> requestQueue, RequestHost host) {
        this.requestQueue = requestQueue;
        this.host = host;
    }

    public void addRequest(PermissionRequest request) {
        requestQueue.offer(request);
        // A request added while another is pending only waits in the queue; finishWithState
        // dispatches it later.
        dispatchNext();
    }


    public void onAttach() {
        activity = host.getActivity();
        attached = true;
        dispatchNext();
    }

    public void onDetach() {
        activity = null;
        attached = false;
        // The running request's callback gets state 5 before its state is cleared, then the queue
        // is drained and each queued callback gets 5 as well.
        if (pending && currentCallback != null) {
            currentCallback.onFinish(5);
            pending = false;
        }
        clearPending();
        while (!requestQueue.isEmpty()) {
            PermissionRequest request = requestQueue.poll();
            if (request != null) {
                PermissionCallback callback = request.getCallback();
                if (callback != null) {
                    callback.onFinish(5);
                }
            }
        }
    }

    /*
    * 特殊权限请求返回后，检查授权结果
    */
    private void processRequestResult() {
        RequestParams request = this.currentRequest;
        String[] permissions = request.getPermissions();
        // State 1 needs every permission granted; otherwise the whole list is reported as denied
        // with no permanently denied entries. The attempt index is requestCount - 1 because
        // handleRequest counted this attempt before launching it.
        int result = PermissionManager.isGranted(activity, permissions) ? 1 : 2;
        if (currentCallback != null) {
            if (result == 1) {
                //回调授权结果
                currentCallback.onGranted(request.getRequestCount() - 1,
                        Arrays.asList(permissions), true);
            } else {
                //回调拒绝结果
                currentCallback.onDenied(request.getRequestCount() - 1, Arrays.asList(permissions),
                        Collections.<String>emptyList());
            }
        }
        if (!request.isRequestLimitReached()) {
            //继续请求
            requestOrSkip(request);
        } else {
            finishWithState(result);
        }
    }

    final void dispatchNext() {
        if (!pending && attached) {
            startNextRequest();
        }
    }

    private void startNextRequest() {
        PermissionRequest request = requestQueue.poll();
        // A polled request without params is dropped without setting pending; onQueueEmpty runs
        // only when nothing else is queued.
        if (null == request || null == request.getParams()) {
            if (requestQueue.isEmpty()) {
                onQueueEmpty();
            }
        } else {
            setCurrentRequest(request);
            requestOrSkip(currentRequest);
        }
    }

    /**
     * 设置当前请求状态
     */
    private void setCurrentRequest(PermissionRequest request) {
        pending = true;
        currentRequest = request.getParams();
        currentCallback = request.getCallback();
        listener = request.getListener();
    }

    /**
     * 需要解释时先交给PermissionManager处理，否则直接请求
     */
    private void requestOrSkip(RequestParams request) {
        // The rationale path passes this helper to PermissionManager as the target whose
        // onRationaleAccepted and onRationaleRejected continue the request; otherwise the request
        // goes out at once.
        if (needsRationaleDialog(request)) {
            PermissionManager.getInstance().showRationale(activity, this, request);
        } else {
            handleRequest(request, false);
        }
    }

    /**
     * @return true only if :
     * 1、上下文有效
     * 2、请求计数与标志允许
     * 3、有权限需要解释
     */
    private boolean needsRationaleDialog(RequestParams request) {
        return PermissionUtils.isContextAlive(activity)
                && request.canShowRationale()
                && shouldShowRationale(request);
    }

    private boolean shouldShowRationale(RequestParams request) {
        boolean result = true;
        // With flag 1 or 0x40 set the answer is always true. Otherwise, on API 23 and later, a
        // rationale is needed if the system offers one for any permission; below API 23 it is not
        // needed.
        if ((request.getFlags() & 1) == 0
                && (request.getFlags() & 0x40) == 0) {
            boolean needRationale = Build.VERSION.SDK_INT >= 23;
            if (needRationale) {
                for (String permission : request.getPermissions()) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        return true;
                    }
                }
                result = false;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onRationaleAccepted(RequestParams request) {
        handleRequest(request, true);
    }

    private void handleRequest(RequestParams request, boolean prompted) {
        // Each attempt is counted here, before it goes out, so isRequestLimitReached and the
        // requestCount - 1 attempt index include it. The listener hears of acceptance only on the
        // rationale path.
        request.incrementRequestCount();
        if (listener != null && prompted) {
            listener.onRationaleAccepted(request);
        }
        if (!PermissionUtils.isActivityAlive(activity)) {
            finishWithState(5);
        } else {
            // Flag 1 sends the request to a SettingsPermissionHandler with code 9633, whose answer
            // onActivityResult routes to processRequestResult; a throwing handler ends with state
            // 4, a missing one with 5. Without flag 1 the subclass asks the system with code
            // 65535.
            if (((request.getFlags() & 1) != 0)) {
                //设置类型权限的特殊检测者
                SettingsPermissionHandler checker =
                        PermissionManager.getInstance().findSettingsHandler(activity,
                                request.getPermissions());
                if (checker != null) {
                    try {
                        checker.requestPermission(host, request, 9633);
                    } catch (Throwable ignored) {
                        finishWithState(4);
                    }
                } else {
                    finishWithState(5);
                }
            } else {
                requestPermissions(request, 65535);
            }
        }
    }

    @Override
    public void onRationaleRejected(RequestParams request) {
        // A rejected rationale still counts as an attempt. With several permissions each is
        // rechecked and reported through processResults, yet the request ends with state 2 either
        // way.
        request.incrementRequestCount();
        if (listener != null) {
            listener.onRationaleRejected(request);
        }
        if (currentCallback != null) {
            String[] permissions = request.getPermissions();
            if (permissions.length > 1) {
                recheckEachPermission(request);
            } else {
                //回调拒绝结果
                currentCallback.onDenied(request.getRequestCount() - 1,
                        Arrays.asList(permissions), Collections.<String>emptyList());
            }
        }
        finishWithState(2);
    }

    abstract void requestPermissions(RequestParams request, int requestCode);

    void onQueueEmpty() {
    }
    /*
    * 系统权限请求的结果
    */
    public void onPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults) {
        RequestParams request = this.currentRequest;
        // Without a pending request or a live activity the answer ends as state 5; a returned list
        // whose length differs from the request is ignored and every permission is read again
        // instead.
        if (null == request || !pending || !PermissionUtils.isActivityAlive(activity)) {
            finishWithState(5);
        } else if (permissions.length != request.getPermissions().length) {
            // result does not match the request: check each permission
            finishWithState(recheckEachPermission(request));
        } else {
            int flags = request.getFlags();
            //处理权限结果
            int result = processResults(request.getRequestCount() - 1, activity,
                    currentCallback, flags, permissions, grantResults);
            // A denial with attempts left loops back through requestOrSkip; a permanent denial
            // with flag 0x10 goes to PermissionManager's settings prompt, which can lead on to
            // onOpenSettings and onSettingsResult. Anything else finishes, including state 5 from
            // a missing callback.
            if (result == 2 && !request.isRequestLimitReached()) {
                //被拒绝且未达上限，继续请求
                requestOrSkip(request);
            } else if (result == 3
                    && (flags & 0x10) != 0) {
                //永久拒绝且设置了该标志，交给PermissionManager处理
                PermissionManager.getInstance().showSettingsPrompt(activity, this,
                        request);
            } else {
                //其它情况
                finishWithState(result);
            }
        }
    }

    private static int processResults(int requestCount, Activity activity,
                                      PermissionCallback callback, int flags,
                                      String[] permissions, int[] grantResults) {
        // Flag 4 makes every granted entry also pass PermissionCompat.checkPermissionState;
        // without a callback those checks still run, their results are discarded, and the state is
        // 5.
        boolean compatMode = (flags & 4) != 0;
        int result;
        if (callback == null) {
            if (compatMode) {
                //only queries the granted state
                for (String permission : permissions) {
                    PermissionCompat.checkPermissionState(activity, permission);
                }
            }
            result = 5;
        } else {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> deniedNever = new ArrayList<>();
            boolean hasDenied;
            boolean supportStateChecker = Build.VERSION.SDK_INT >= 23;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Each permission lands in exactly one list: granted when the system and, in
                // compat mode, the extra check agree; permanently denied on API 23 and later when
                // no rationale is offered; otherwise denied. grantResults is read by the same
                // index, so it must be at least as long as permissions.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //in compat mode a granted permission is checked again
                    //and handled as denied if the check fails
                    if (!compatMode || PermissionCompat.checkPermissionState(activity, permission)) {
                        granted.add(permission);
                    } else {
                        denied.add(permission);
                    }
                } else if (supportStateChecker
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permission)) {
                    //determines if the permission has been denied permanently
                    deniedNever.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            // Example: A granted and B refused with no rationale on API 23 gives granted [A] and
            // deniedNever [B]; onGranted gets allGranted false, onDenied gets [] and [B], and the
            // state is 3 because a permanent denial outranks a plain one. An empty permission
            // array reports nothing and yields 1.
            hasDenied = !(denied.isEmpty() && deniedNever.isEmpty());
            if (!granted.isEmpty()) {
                callback.onGranted(requestCount, granted, !hasDenied);
            }
            if (hasDenied) {
                callback.onDenied(requestCount, denied, deniedNever);
            }
            if (!deniedNever.isEmpty()) {
                result = 3;
            } else if (!denied.isEmpty()) {
                result = 2;
            } else {
                result = 1;
            }
        }

        return result;
    }

    /*
    * 从特殊权限或设置页面返回后的处理
    */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RequestParams request = this.currentRequest;
        PermissionCallback callback = this.currentCallback;
        // Unlike onPermissionsResult, a missing callback also aborts here. Any request code other
        // than 9633 or 9634 leaves the current request pending.
        if (!pending || request == null || callback == null || !PermissionUtils.isActivityAlive(activity)) {
            //Safe check
            finishWithState(5);
        } else if (requestCode == 9633) {
            processRequestResult();
        } else if (requestCode == 9634) {
            onSettingsResult(request);
        }
    }

    /*
    * 打开设置页面
    */
    @Override
    public final void onOpenSettings(RequestParams request) {
        // Code 9634 brings the settings screen's result back through onActivityResult to
        // onSettingsResult.
        SettingsLauncher.startForResult(host, 9634);
    }

    /*
    * 设置页面返回后的权限处理结果
    */
    @Override
    public final void onSettingsResult(RequestParams request) {
        if (currentCallback == null) {
            finishWithState(5);
        } else {
            // Each permission coming back from settings is checked again.
            finishWithState(recheckEachPermission(request));
        }
    }

    private int recheckEachPermission(RequestParams request) {
        String[] permissions = request.getPermissions();
        int[] results = new int[permissions.length];
        //逐个检查权限状态
        for (int i = 0; i < permissions.length; i++) {
            // The checker supplies one result per permission in place of grantResults, so
            // processResults sorts and reports them exactly as it does a system answer.
            results[i] = PermissionStates.Checker.check(activity, permissions[i]);
        }
        //处理权限结果
        return processResults(request.getRequestCount() - 1, activity, this.currentCallback,
                request.getFlags(),
                permissions, results);
    }

    /*
    * 结果状态：1 已授权，2 被拒绝，3 永久拒绝，4 出错，5 中止
    */
    private void finishWithState(int result) {
        // The callback is told before clearPending nulls it, and pending must be false before
        // dispatchNext, or the next queued request would not start.
        if (currentCallback != null) {
            currentCallback.onFinish(result);
        }
        clearPending();

        dispatchNext();
    }

    private void clearPending() {
        pending = false;
        currentRequest = null;
        currentCallback = null;//let the gc do the work
        listener = null;
    }
}
