/*
 * Walks the user through granting two permissions: notification-listener access and drawing over
 * other apps. checkPermissions is the entry point. It records in a static flag and an analytics
 * event whether anything is missing, then shows the intro dialog or goes straight to
 * showPermissionFlow. That flow shows either one dialog per missing permission or one combined
 * dialog. Each grant tap launches a request, and its result, granted or denied, re-enters
 * showPermissionFlow, so the loop continues until both are held and callback.onGranted runs, or
 * the user closes a dialog. reportPermissionResult later reads the flag to log the outcome once.
 */
package com.renrafen.launcher.assistant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import arch.talent.permissions.PermissionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.renrafen.launcher.assistant.view.DialogService;
import com.renrafen.launcher.lib.R;

import java.util.List;

public class PermissionGuide {
    // set when a permission was missing at check time, so the result gets reported once
    private static boolean permissionDeficit;

    /**
     * The deficit flag is cleared before the check, so a true left over from an earlier call
     * cannot cause a second result report; firstShow then picks the intro dialog or the permission
     * flow.
     */
    public static void checkPermissions(FragmentActivity activity, PermissionCallback callback) {
        boolean firstShow = AssistantConfig.getInstance(activity.getApplicationContext()).consumeFirstShowDialog();
        permissionDeficit = false;
        String permissionType = getPermissionType(activity);
        // A null type means both permissions are held and nothing is recorded; for example,
        // notification access missing with the overlay held gives "notification" and sets the
        // flag.
        if (!TextUtils.isEmpty(permissionType)) {
            permissionDeficit = true;
            StatsTracker.trackEventWithParam("msga_permi_defici", "type", permissionType);
        }
        if (firstShow) {
            showIntroDialog(activity, callback);
        } else {
            showPermissionFlow(activity, callback);
        }
    }

    /**
     * Views are inflated with the application context, but the dialog is built on the activity,
     * which supplies the window it attaches to.
     */
    public static void showIntroDialog(FragmentActivity activity, PermissionCallback callback) {
        Context context = activity.getApplicationContext();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_assis_first, null);
        View closeView = dialogView.findViewById(R.id.dialog_close);
        View gotItView = dialogView.findViewById(R.id.btn_got_it);
        LottieAnimationView animationView = dialogView.findViewById(R.id.first_show);
        // The animation is parsed synchronously from the assets file on the calling thread before
        // the dialog is shown.
        LottieComposition composition = LottieComposition.Factory.fromFileSync(context,"assis_animation.json");
        animationView.setComposition(composition);
        // Not cancelable, so only the close and got-it buttons dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).setCancelable(false).create();
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Closing only dismisses; the permission flow is not started and the callback is not
        // called on this path.
        closeView.setOnClickListener(v -> dialog.dismiss());
        gotItView.setOnClickListener(v -> {
            dialog.dismiss();
            showPermissionFlow(activity, callback);
        });
        dialog.show();
        StatsTracker.trackEvent("msga_functionintro_pv");
    }

    /**
     * Re-entered after every request result, so each pass reads the live grant state and shows
     * only what is still missing.
     */
    public static void showPermissionFlow(FragmentActivity activity, final PermissionCallback callback) {
        Context context = activity.getApplicationContext();
        getPermissionType(context);
        // Users of A/B bucket 1 get one dialog per missing permission. Otherwise a combined dialog
        // covers both.
        if (AssistantConfig.getInstance(context).useSeparatePermissionDialogs()) { // 之前已经展示过
            AssistantConfig.logWarning("当前用户类型：A");
            // Notification access is asked for first; the overlay dialog appears only once it is
            // granted, and onGranted runs when both are.
            if (!PermissionManager.isGranted(context, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                showNotificationDialog(activity, callback);
            } else if (!PermissionManager.isGranted(context, "android.permission.SYSTEM_ALERT_WINDOW")) {
                showFloatDialog(activity, callback);
            } else {
                callback.onGranted();
            }

        } else { // 之前未展示过
            AssistantConfig.logWarning("当前用户类型：B");
            showCombinedDialog(activity, callback);
        }
    }


    /**
     * Close only dismisses. Grant dismisses first and then starts the request, whose result loops
     * back into showPermissionFlow.
     */
    public static void showNotificationDialog(FragmentActivity activity, PermissionCallback callback) {
        Context context = activity.getApplicationContext();
        PermissionDialogView dialogView = new PermissionDialogView(context)
                .setDescriptionRes(R.string.per_noti_des)
                .setIconRes(R.drawable.ic_assis_noti)
                .setNameRes(R.string.per_noti_name);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        dialogView.setOnCloseClickListener(v -> dialog.dismiss());
        dialogView.setGrantClickListener(v -> {
            dialog.dismiss();
            requestPermission(activity, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", callback);
        });
        dialog.show();
        StatsTracker.trackEvent("msga_notifipermipop_pv");
    }

    /**
     * Same flow as the notification dialog, but the description is inline HTML, with part of the
     * text enlarged and bold, instead of a string resource.
     */
    public static void showFloatDialog(FragmentActivity activity, PermissionCallback callback) {
        Context context = activity.getApplicationContext();
        PermissionDialogView dialogView = new PermissionDialogView(context)
                .setDescriptionText(Html.fromHtml("Grant the permission for the <big><b>last time</b></big>,you can enable the function."))
                .setIconRes(R.drawable.ic_assis_float)
                .setNameRes(R.string.per_float_name);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        dialogView.setOnCloseClickListener(v -> dialog.dismiss());
        dialogView.setGrantClickListener(v -> {
            dialog.dismiss();
            requestPermission(activity, "android.permission.SYSTEM_ALERT_WINDOW", callback);
        });
        dialog.show();
        StatsTracker.trackEvent("msga_floatinpermipop_pv");
    }

    /**
     * Both the granted and the denied result route back to showPermissionFlow, which rereads both
     * grants and decides the next dialog or calls onGranted; the lists the library passes are not
     * inspected.
     */
    private static void requestPermission(final FragmentActivity activity, String permission, final PermissionCallback callback) {
        PermissionManager.getInstance().newBuilder(activity).setPermissions(new String[]{permission}).setMaxRationales(0).setFlags(0)
                .setCallback(new arch.talent.permissions.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, List<String> permissions, boolean isAllGranted) {
                        showPermissionFlow(activity, callback);
                    }

                    @Override
                    public void onDenied(int requestCode, List<String> deniedPermissions, List<String> foreverDeniedPermissions) {
                        showPermissionFlow(activity, callback);
                    }
                }).build().execute();
        // Both permissions this class requests match, so DialogService is started on every call,
        // right after execute() returns.
        if (permission.equals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
                || permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
            Intent intent = new Intent(activity, DialogService.class);
            activity.startService(intent);
        }
    }

    /**
     * Grant state is read once, when the dialog is built.
     */
    public static void showCombinedDialog(FragmentActivity activity, PermissionCallback callback) {
        final Context context = activity.getApplicationContext();
        boolean isNotificationsGranted = PermissionManager.isGranted(context, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
        boolean isFloatViewGranted = PermissionManager.isGranted(context, "android.permission.SYSTEM_ALERT_WINDOW");
        // With both held, no dialog is shown and onGranted is called directly; this is how the
        // flow ends after the last grant.
        if (isNotificationsGranted & isFloatViewGranted) {
            callback.onGranted();
        } else {
            CombinedPermissionDialogView dialogView = new CombinedPermissionDialogView(context);
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).setCancelable(false).create();
            dialogView.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getPermissionType(context);
                }
            });
            // An already granted row gets a null listener. A missing one gets a handler that logs
            // a click, dismisses, and requests that single permission.
            if (isNotificationsGranted) {
                dialogView.setNotiGrantClickListener(null);
            } else {
                dialogView.setNotiGrantClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatsTracker.trackEvent("msga_notifi_cli");
                        dialog.dismiss();
                        requestPermission(activity, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", callback);
                    }
                });
            }
            if (isFloatViewGranted) {
                dialogView.setFloatGrantClickListener(null);
            } else {
                dialogView.setFloatGrantClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatsTracker.trackEvent("msga_float_cli");
                        dialog.dismiss();
                        requestPermission(activity, "android.permission.SYSTEM_ALERT_WINDOW", callback);
                    }
                });
            }
            // The page view is logged just before the dialog is shown.
            StatsTracker.trackEvent("msga_permipop_pv");
            dialog.show();
        }
    }

    /**
     * Names what is missing. Only notification access missing gives "notification", only the
     * overlay missing gives "float", both missing gives "both", and both granted leaves null.
     */
    private static String getPermissionType(Context context) {
        boolean isNotificationGranted = PermissionManager.isGranted(context, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
        boolean isFloatGranted = PermissionManager.isGranted(context, "android.permission.SYSTEM_ALERT_WINDOW");
        String type = null;
        if (!isNotificationGranted && isFloatGranted) {
            type = "notification";
        } else if (isNotificationGranted && !isFloatGranted) {
            type = "float";
        } else if (!isNotificationGranted && !isFloatGranted) {
            type = "both";
        }
        return type;
    }

    /**
     * Runs only if the last checkPermissions found something missing, and clears the flag first so
     * repeated calls report once. Unlike getPermissionType, the type names what is now granted:
     * notification granted with the overlay still missing reports "notification", and neither
     * granted reports "none".
     */
    public static void reportPermissionResult(Context context) {
        if (permissionDeficit) {
            permissionDeficit = false;
            boolean isNotificationGranted = PermissionManager.isGranted(context, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
            boolean isFloatGranted = PermissionManager.isGranted(context, "android.permission.SYSTEM_ALERT_WINDOW");
            String type = "none";
            if (isNotificationGranted && !isFloatGranted) {
                type = "notification";
            } else if (!isNotificationGranted && isFloatGranted) {
                type = "float";
            } else if (isNotificationGranted && isFloatGranted) {
                type = "both";
            }
            StatsTracker.trackEventWithParam("msga_permi_result", "type", type);
        }
    }


    /**
     * Supplied to checkPermissions and passed unchanged through every dialog and request;
     * onGranted runs once both permissions are found granted.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
