/*
 * Shows the two dialogs of a permission request: a rationale before asking, and a prompt toward
 * system settings after a denial. Each public callback reads title, button texts, message and
 * theme from a bundle on the RequestParams, using the keys that createArguments writes. It fills
 * absent values from string resources and routes the positive and negative buttons to callbacks on
 * the request target. showDialog picks the support or the framework AlertDialog builder based on
 * the activity type.
 */
package arch.talent.permissions.compat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import arch.talent.permissions.RequestParams;
import arch.talent.permissions.R;
import arch.talent.permissions.api.ActivityRequestTarget;
import arch.talent.permissions.api.RequestHandler;
import arch.talent.permissions.api.ResultRequestTarget;

public class RationaleDialog implements RequestHandler {

    /**
     * Builds a bundle with only a title and a rationale; the buttons then fall back to the
     * platform OK and Cancel texts, and the dialog uses the default theme.
     */
    public static Bundle createArguments(String title, String rationale) {
        return createArguments(title, null, null, rationale, 0);
    }

    /**
     * Null strings and a theme of zero or less are left out of the bundle, so the showing method
     * applies its own defaults for them. The keys must match the ones read in showRationale and
     * showSettingsPrompt.
     */
    public static Bundle createArguments(String title, String ok, String cancel, String rationale, int theme) {
        Bundle args = new Bundle();
        if (title != null) {
            args.putString("key_title", title);
        }
        if (ok != null) {
            args.putString("key_positive", ok);
        }
        if (cancel != null) {
            args.putString("key_negative", cancel);
        }
        if (rationale != null) {
            args.putString("key_rationale", rationale);
        }
        if (theme > 0) {
            args.putInt("key_theme", theme);
        }
        return args;
    }

    @Override
    public void showRationale(final Activity activity, final ResultRequestTarget target, final RequestParams request) {
        // This method reads request.getExtras() while showSettingsPrompt reads
        // request.getOptions(), so the same keys must be placed in the bundle each one reads.
        Bundle args = request.getExtras();
        String title = null;
        String ok = null;
        String cancel = null;
        String rationale = null;
        int theme = 0;
        // A null bundle leaves every value null or zero, and the checks below turn those into
        // defaults; getInt returns 0 for a missing theme key.
        if (args != null) {
            title = args.getString("key_title");
            ok = args.getString("key_positive");
            cancel = args.getString("key_negative");
            rationale = args.getString("key_rationale");
            theme = args.getInt("key_theme");
        }
        // The title is replaced only when it is null, so an empty title string is kept as it is.
        // The other three texts use isEmpty and also fall back when they are empty.
        if (title == null) {
            title = activity.getString(R.string.title_rationale);
        }
        if(TextUtils.isEmpty(ok)){
            ok = activity.getString(android.R.string.ok);
        }
        if(TextUtils.isEmpty(cancel)){
            cancel = activity.getString(android.R.string.cancel);
        }
        if(TextUtils.isEmpty(rationale)){
            rationale = activity.getString(R.string.rationale_ask);
        }

        // The positive button reports acceptance and the negative button reports rejection, each
        // passing the same request back to the target.
        showDialog(activity, title, rationale, ok, cancel, theme, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                target.onRationaleAccepted(request);
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                target.onRationaleRejected(request);
            }
        });
    }

    @Override
    public void showSettingsPrompt(final Activity activity, final ActivityRequestTarget target, final RequestParams request) {
        // Uses the same key layout as the rationale bundle but reads request.getOptions(); only
        // the default title and message resources differ.
        Bundle args = request.getOptions();
        String title = null;
        String ok = null;
        String cancel = null;
        String message = null;
        int theme = 0;
        if (args != null) {
            title = args.getString("key_title");
            ok = args.getString("key_positive");
            cancel = args.getString("key_negative");
            message = args.getString("key_rationale");
            theme = args.getInt("key_theme");
        }
        if (title == null) {
            title = activity.getString(R.string.title_settings_dialog);
        }
        if(TextUtils.isEmpty(ok)){
            ok = activity.getString(android.R.string.ok);
        }
        if(TextUtils.isEmpty(cancel)){
            cancel = activity.getString(android.R.string.cancel);
        }
        if(TextUtils.isEmpty(message)){
            message = activity.getString(R.string.rationale_ask_again);
        }
        // Positive button leads to onOpenSettings and negative to onSettingsResult.
        showDialog(activity, title, message, ok, cancel, theme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                target.onOpenSettings(request);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                target.onSettingsResult(request);
            }
        });
    }

    /**
     * Builds and shows a non-cancelable two-button dialog, with onOK on the positive button and
     * onCancel on the negative one.
     */
    private void showDialog(Activity activity, String title, String message, String ok, String cancel, int theme, DialogInterface.OnClickListener onOK, DialogInterface.OnClickListener onCancel) {
        if (activity instanceof FragmentActivity) {
            // A theme of 0 uses the builder's default-theme constructor; a positive value is
            // passed on as the dialog theme resource.
            AlertDialog.Builder builder = theme > 0 ? new AlertDialog.Builder(activity, theme) : new AlertDialog.Builder(activity);
            // setCancelable(false) stops the back key and outside taps from closing the dialog, so
            // it closes through a button and one of the two listeners runs.
            Dialog dialog = builder.setTitle(title).setPositiveButton(ok, onOK)
                    .setNegativeButton(cancel, onCancel).setCancelable(false).setMessage(message).create();
            dialog.show();
        } else {
            // Activities that are not FragmentActivity get the framework AlertDialog with
            // identical settings.
            android.app.AlertDialog.Builder builder = theme > 0 ? new android.app.AlertDialog.Builder(activity, theme) : new android.app.AlertDialog.Builder(activity);
            Dialog dialog = builder.setTitle(title).setPositiveButton(ok, onOK)
                    .setNegativeButton(cancel, onCancel).setCancelable(false).setMessage(message).create();
            dialog.show();
        }
    }

}
