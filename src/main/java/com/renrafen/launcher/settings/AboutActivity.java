/*
 * Shows the app's About screen with the version name, restart and uninstall entries, and links to
 * the privacy policy and GDPR dialog. onCreate runs initViews, initTexts and initListeners in that
 * order. The restart and uninstall rows are routed through onClick, which matches on the clicked
 * view's parent id. The two text links share a lambda that matches on the view's own id.
 * Uninstalling first drops the lock receiver's device-admin status, then hands off to the system
 * uninstall screen.
 */
package com.renrafen.launcher.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.dialog.AskDialog;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.power.LockDeviceReceiver;
import com.renrafen.launcher.view.SettingsItemView;
import com.renrafen.settings.PrivacyHelper;

public class AboutActivity extends ActionBarBaseActivity implements View.OnClickListener {

    SettingsItemView restartItem;
    SettingsItemView uninstallItem;
    TextView versionText;
    TextView privacyPolicyView, gdprView;

    /**
     * Holds this instance from construction on, and is used both as the Context and as the click
     * listener.
     */
    private AboutActivity activity;

    public AboutActivity() {
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initViews must come first because the other two dereference the fields it fills.
        initViews();
        initTexts();
        initListeners();
    }

    private void initViews() {
        versionText = findViewById(R.id.text_about_version_name);
        restartItem = findViewById(R.id.siv_about_restart);
        uninstallItem = findViewById(R.id.siv_about_uninstall);
        privacyPolicyView = findViewById(R.id.tv_privacy_policy);
        gdprView = findViewById(R.id.tv_gdpr);
    }

    private void initListeners() {
        restartItem.setOnClickListener(activity);
        uninstallItem.setOnClickListener(activity);
        // Unlike onClick, this listener compares the clicked view's own id, because the text links
        // are registered directly.
        View.OnClickListener listener = v -> {
            int id = v.getId();
            if (id == R.id.tv_privacy_policy) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri url = Uri.parse("https://www.vendor.example/privacy-policy.txt");
                intent.setData(url);
                // startActivity throws when no app can handle the VIEW intent; the exception is
                // swallowed, so the tap then does nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (id == R.id.tv_gdpr) {
                PrivacyHelper.showPrivacyDialog(activity, new PrivacyHelper.PrivacyDialogListener());
            }
        };
        privacyPolicyView.setOnClickListener(listener);
        gdprView.setOnClickListener(listener);
    }

    private void initTexts() {
        versionText.setText(DisplayUtils.getVersionName(activity));
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // switched back on in the next line.
        privacyPolicyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyView.getPaint().setAntiAlias(true);
        gdprView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        gdprView.getPaint().setAntiAlias(true);
        // The GDPR link is only made visible in the GDPR region; otherwise it keeps the layout's
        // visibility.
        if (PrivacyHelper.isGdprRegion(activity)) {
            gdprView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNavigateBack() {
        // Don't need to take any action here.
    }

    @Override
    public void onClick(View v) {
        // The id tested is the parent's. A match therefore needs the view reporting the click to
        // sit directly inside the item layout that carries the siv_about id.
        View layout = (View) v.getParent();
        int id = layout.getId();
        if (id == R.id.siv_about_restart) {
            // The flag is set on the shared holder before Launcher is started, so it is already
            // set when Launcher comes up.
            DeviceProfileHolder.getInstance().restartPending = true;

            final Intent homeIntent = new Intent(activity, Launcher.class);
            startActivity(homeIntent);
            // Finishing removes this screen, so it is not left on the back stack behind Launcher.
            activity.finish();
        } else if (id == R.id.siv_about_uninstall) {
            // The confirm action is on the negative button and cancel on the positive one; the
            // null listener only dismisses the dialog.
            AskDialog.create(activity)
                    .setTitleRes(R.string.app_name)
                    .setContentRes(R.string.uninstall_confirm_msg)
                    .setNegativeButton(getResources().getString(R.string.uninstall_sure_text), (dialog, which) -> {
                        // An active device admin package cannot be uninstalled, so the receiver's
                        // admin status is removed first. This step is skipped only when the
                        // service is unavailable.
                        DevicePolicyManager dpm = (DevicePolicyManager)
                                getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (dpm != null) {
                            ComponentName cn = new ComponentName(activity, LockDeviceReceiver.class);
                            dpm.removeActiveAdmin(cn);
                        }
                        // ACTION_DELETE with a package: URI asks the system to uninstall this app.
                        // Failures are ignored, and the analytics event is logged either way.
                        try {
                            Intent uninstall = new Intent(Intent.ACTION_DELETE);
                            Uri data = Uri.parse("package:" + activity.getPackageName());
                            uninstall.setData(data);
                            startActivity(uninstall);
                        } catch (Exception ignore) {
                        }
                        AnalyticsEvents.logEvent("uninstall_launcher_confirm");
                    })
                    .setPositiveButton(getResources().getString(R.string.cancel), null)
                    .show();
        }
    }
}
