/*
 * Runs the privacy screen for hidden apps: switches for the password lock, super privacy mode and
 * showing the pattern, a row to set or change the pattern password, a row to open hidden apps, and
 * a swipe-gesture picker. Each password screen is opened through
 * PrivacyPasswordActivity.startWithSource with a request code, and onActivityResult routes that
 * code to a handler or to callbacks stored in fields beforehand. Switch listeners start these
 * flows. Where the class flips a switch itself, it first sets an ignore flag so the listener skips
 * that one change. Settings are read from and written to HideAppPrefs and LauncherPrefs.
 */
package com.renrafen.launcher.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.dialog.AskDialog;
import com.renrafen.launcher.dialog.ListDialog;
import com.renrafen.launcher.hideapp.prefs.HideAppPrefs;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.launcher.view.SettingsItemView;

import java.util.LinkedHashMap;
import java.util.Map;

public class PrivacySettingsActivity extends ActionBarBaseActivity {

    private LinearLayout hideAppItemsContainer;
    private SettingsItemView allowPasswordItem;
    private SettingsItemView hideAppEnterItem;
    private SettingsItemView setGestureItem;
    private SettingsItemView resetPasswordItem;
    private SettingsItemView showPatternItem;
    private SettingsItemView useHideAppsItem;
    /**
     * Holds this instance so lambdas and anonymous Runnables can pass the activity as a Context;
     * it is set in onCreate before any other use.
     */
    private PrivacySettingsActivity activity;
    private StartSource startSource;
    /**
     * Maps each gesture pref key to the action currently bound to that gesture. Insertion order is
     * down, up, left, right, the same as gestureLabels, and showGesturePicker relies on that to
     * pair indices across the two maps.
     */
    private Map<String, String> gestureIntents = new LinkedHashMap<>();
    /**
     * Uses the same keys as gestureIntents, mapped to display labels; getGestureDrawable and the
     * picker's checked state compare against these label strings.
     */
    private Map<String, String> gestureLabels = new LinkedHashMap<>();
    /**
     * Set just before this class flips allowPasswordItem itself; the checked-change listener
     * clears it and skips that one change so no new password flow starts.
     */
    private boolean ignorePasswordSwitchChange;
    /**
     * Same role as ignorePasswordSwitchChange, but for hideAppEnterItem and the super mode flows.
     */
    private boolean ignoreSuperModeSwitchChange;
    /**
     * Pending callbacks for request code 6, filled by disableSuperMode before the password screen
     * opens.
     */
    private Runnable pendingSuccessCallback;
    private Runnable pendingFailureCallback;
    /**
     * Pending callbacks for request code 5, filled by checkPasswordThen; each later call with the
     * lock on replaces the earlier pair.
     */
    private Runnable onPasswordVerified;
    private Runnable onPasswordCancelled;

    /**
     * Turns super mode on. It is the pass step that showSuperModeNotice hands to requirePassword,
     * and the failure step of disableSuperMode.
     */
    final Runnable enableSuperModeAction = new Runnable() {
        @Override
        public void run() {
            // If the switch is off, because the user unchecked it and the disable check failed, it
            // is checked again without a new flow. If it is already on, because the user just
            // turned it on, a toast confirms it and success is logged.
            if(!hideAppEnterItem.isSwitchChecked()) {
                ignoreSuperModeSwitchChange = true;
                hideAppEnterItem.setSwitchChecked(true, true);
            } else {
                ToastUtils.showText(getString(R.string.privacy_open_super_privacy_mode_toast));
                AnalyticsEvents.logEvent("hide_app_super_mode_success");
            }
            // Written in both branches, so the pref follows the switch either way.
            HideAppPrefs.getInstance().put(HideAppPrefs.PrefKey.IS_HIDE_ENTER, true);

            // 引导
            if ((boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_FIRST_HIDE_ENTER)) {
                HideAppPrefs.getInstance().put(HideAppPrefs.PrefKey.NEED_SHOW_GUIDE, true);
                Launcher.openHideApps(activity, false);
            }
        }
    };
    /**
     * Turns super mode off. It is the cancel path of the notice dialog and of requirePassword, and
     * the success step of disableSuperMode.
     */
    final Runnable disableSuperModeAction = new Runnable() {
        @Override
        public void run() {
            // When the user declined the notice, the picker or the check, the switch is still on
            // and is unchecked without a new flow. When the user unchecked it and the disable went
            // through, only the toast is shown.
            if(hideAppEnterItem.isSwitchChecked()) {
                ignoreSuperModeSwitchChange = true;
                hideAppEnterItem.setSwitchChecked(false, true);
            } else {
                ToastUtils.showText(getString(R.string.privacy_close_super_privacy_mode_toast));
            }
            HideAppPrefs.getInstance().put(HideAppPrefs.PrefKey.IS_HIDE_ENTER, false);
        }
    };

    /**
     * Returns false and starts nothing for a null context. The extra holds the enum constant's
     * name, which readStartSource compares against to restore the source.
     */
    public static boolean start(Context context, StartSource source) {
        if(context == null) {
            return false;
        }

        Intent starter = new Intent(context, PrivacySettingsActivity.class);
        starter.putExtra("start_from", source.toString());
        context.startActivity(starter);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.privacy_and_password));
        activity = this;
        setContentView(R.layout.activity_privacy_settings);
        // Order matters here. bindViews reads startSource, and refreshItemStates needs the labels
        // from fillGestureMaps. Listeners are attached last, so the initial setSwitchChecked calls
        // start no flows.
        readStartSource();
        bindViews();
        fillGestureMaps();
        refreshItemStates();
        setListeners();
        AnalyticsEvents.logEvent("privacy_psw_pv");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The password may have been set or changed on the password screen, so the reset row's
        // title is refreshed each time this screen comes back.
        updatePasswordTitle();
    }

    private void bindViews() {
        hideAppItemsContainer = findViewById(R.id.ll_privacy_settings_hide_app_items_container);
        allowPasswordItem = findViewById(R.id.siv_allow_hide_app_password);
        hideAppEnterItem = findViewById(R.id.siv_hide_app_enter);
        setGestureItem = findViewById(R.id.siv_set_hide_app_gesture);
        resetPasswordItem = findViewById(R.id.siv_privacy_settings_reset_pwd);
        showPatternItem = findViewById(R.id.siv_privacy_settings_show_pwd_pattern);
        useHideAppsItem = findViewById(R.id.siv_privacy_settings_use_hide_apps);

        // Unless the screen was opened from the hidden-apps gesture or hidden-apps settings,
        // turning super mode on hides the hidden-app rows and gives the reset row a bottom line. A
        // null startSource, from a missing or unknown extra, counts as another source.
        if(!(startSource == StartSource.HIDE_MORE_GESTURE || startSource == StartSource.HIDE_SETTING)
                && (boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER)) {
            resetPasswordItem.setBottomLineVisible(true);
            hideAppItemsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called again after each gesture change. A put on an existing key replaces the value in
     * place, so the order of both maps stays the same.
     */
    private synchronized void fillGestureMaps() {
        gestureIntents.put("intent_swipe_down2", LauncherPrefs.getIntentSwipeDown2(activity));
        gestureLabels.put("intent_swipe_down2", getString(R.string.gesture_swipe_down_2));

        gestureIntents.put("intent_swipe_up2", LauncherPrefs.getIntentSwipeUp2(activity));
        gestureLabels.put("intent_swipe_up2", getString(R.string.gesture_swipe_up_2));

        gestureIntents.put("intent_swipe_left2", LauncherPrefs.getIntentSwipeLeft2(activity));
        gestureLabels.put("intent_swipe_left2", getString(R.string.gesture_swipe_left_2));

        gestureIntents.put("intent_swipe_right2", LauncherPrefs.getIntentSwipeRight2(activity));
        gestureLabels.put("intent_swipe_right2", getString(R.string.gesture_swipe_right_2));
    }

    private void refreshItemStates() {
        allowPasswordItem.setSwitchChecked((boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.PASSWORD_ENABLE));
        hideAppEnterItem.setSwitchChecked((boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER));
        showPatternItem.setSwitchChecked(LauncherPrefs.isShowPwdPattern(activity));
        updateGestureIcon();
        updatePasswordTitle();
    }

    private void updateGestureIcon() {
        // The stored gesture is a map key. For example, intent_swipe_up2 maps to the up label and
        // then to the up icon. An empty or unknown key gives no drawable and leaves the current
        // icon as it is.
        String gesture = HideAppPrefs.getInstance().getSwipeGesture();
        if (!TextUtils.isEmpty(gesture)) {
            Drawable startDrawable = getGestureDrawable(gestureLabels.get(gesture));
            if(startDrawable != null) {
                setGestureItem.setRightImg(startDrawable);
            }
        }
    }

    /**
     * Matches by label text, not by key, so it returns null for any label that is none of the
     * four.
     */
    private Drawable getGestureDrawable(String gestureDesc) {
        if (TextUtils.equals(gestureDesc, getString(R.string.gesture_swipe_up_2))) {
            return ContextCompat.getDrawable(activity, R.drawable.ic_privacy_settings_gesture_swipe_up_2);
        } else if (TextUtils.equals(gestureDesc, getString(R.string.gesture_swipe_right_2))) {
            return ContextCompat.getDrawable(activity, R.drawable.ic_privacy_settings_gesture_swipe_right_2);
        } else if (TextUtils.equals(gestureDesc, getString(R.string.gesture_swipe_down_2))) {
            return ContextCompat.getDrawable(activity, R.drawable.ic_privacy_settings_gesture_swipe_down_2);
        } else if (TextUtils.equals(gestureDesc, getString(R.string.gesture_swipe_left_2))) {
            return ContextCompat.getDrawable(activity, R.drawable.ic_privacy_settings_gesture_swipe_left_2);
        }

        return null;
    }

    private void updatePasswordTitle() {
        // An empty stored pattern means none is set, so the row offers to set one; otherwise it
        // offers a reset.
        String password = LauncherPrefs.getHideAppsPatternPwd(activity);
        if(TextUtils.isEmpty(password)) {
            showSetPasswordTitle();
        } else {
            showResetPasswordTitle();
        }
    }

    private void showResetPasswordTitle() {
        resetPasswordItem.setTitleText(getString(R.string.reset_password));
    }

    private void showSetPasswordTitle() {
        resetPasswordItem.setTitleText(getString(R.string.set_password));
    }

    private void setListeners() {
        resetPasswordItem.setOnClickListener(v -> {
            // With a stored password, mode 1 opens and its result returns under code 3, the change
            // handler. Without one, mode 0 opens with code 4, the set handler.
            String password = LauncherPrefs.getHideAppsPatternPwd(activity);
            String analyticsEvent;
            if(!TextUtils.isEmpty(password)) {
                analyticsEvent = "privacy_click_set_psw";
                PrivacyPasswordActivity.startWithSource(activity, 1, "edit_pwd", 3);
            } else {
                analyticsEvent = "privacy_click_change_psw";
                PrivacyPasswordActivity.startWithSource(activity, 0, "edit_pwd", 4);
            }
            AnalyticsEvents.logEvent(analyticsEvent);
        });

        useHideAppsItem.setOnClickListener(v -> {
            AnalyticsEvents.logEvent("privacy_click_open_hide_apps");
            // With the lock on, the password screen comes first and code 22 opens hidden apps only
            // on RESULT_OK. Without the lock, hidden apps open at once.
            boolean passwordEnable = (boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.PASSWORD_ENABLE);
            if(passwordEnable) {
                PrivacyPasswordActivity.startWithSource(activity, 2, "hide_apps_inner", 22);
            } else {
                Launcher.openHideApps(activity, false);
            }
        });

        // A row click flips the switch; the checked-change listener below decides what that change
        // starts.
        allowPasswordItem.setOnClickListener(v -> allowPasswordItem.setSwitchChecked(!allowPasswordItem.isSwitchChecked(), true));
        allowPasswordItem.setOnCheckedChangeListener((view, checked) -> {
            if (ignorePasswordSwitchChange) {
                ignorePasswordSwitchChange = false;
            } else {
                // Both flows only open the password screen. The pref is written in the result
                // handlers for codes 2 and 1, and those handlers also turn the switch back on
                // failure.
                if(checked) {
                    enablePasswordFlow();
                } else {
                    disablePasswordFlow();
                }
            }
        });
        hideAppEnterItem.setOnClickListener(v -> hideAppEnterItem.setSwitchChecked(!hideAppEnterItem.isSwitchChecked(), true));
        hideAppEnterItem.setOnCheckedChangeListener((view, on) -> {
            if (ignoreSuperModeSwitchChange) {
                ignoreSuperModeSwitchChange = false;
            } else {
                // Turning super mode on asks for confirmation first. Turning it off goes to
                // disableSuperMode, which may require the password.
                if(on) {
                    AnalyticsEvents.logEvent("hide_app_ready_super_mode");
                    showSuperModeNotice();
                } else {
                    disableSuperMode();
                }
            }
        });
        // Opened with no callbacks, so picking or cancelling only changes the gesture.
        setGestureItem.setOnClickListener(v -> showGesturePicker(null, null));
        showPatternItem.setOnClickListener(v -> showPatternItem.setSwitchChecked(!showPatternItem.isSwitchChecked(), true));
        // The pattern-display switch writes its pref directly, with no password step.
        showPatternItem.setOnCheckedChangeListener((view, checked) -> LauncherPrefs.setShowPwdPattern(activity, checked));
    }

    private void enablePasswordFlow() {
        String password = LauncherPrefs.getHideAppsPatternPwd(activity);
        // Mode 0 is used when no password exists, so one is created before the lock turns on. Code
        // 2 lands in onHideAppPasswordOnResult.
        if(TextUtils.isEmpty(password)) {
            PrivacyPasswordActivity.startWithSource(activity, 0, "hide_apps_settings", 2);
        } else {
            PrivacyPasswordActivity.startWithSource(activity, 2, "hide_apps_settings", 2);
        }
    }

    private void disablePasswordFlow() {
        String password = LauncherPrefs.getHideAppsPatternPwd(activity);
        // Same choice of mode as enabling, with code 1 landing in onHideAppPasswordOffResult.
        if(TextUtils.isEmpty(password)) {
            PrivacyPasswordActivity.startWithSource(activity, 0, "hide_apps_settings", 1);
        } else {
            PrivacyPasswordActivity.startWithSource(activity, 2, "hide_apps_settings", 1);
        }
    }

    private void readStartSource() {
        final Intent intent = getIntent();
        // Any other or missing extra leaves startSource null.
        if (intent != null) {
            String source = intent.getStringExtra("start_from");
            if(TextUtils.equals(StartSource.HIDE_MORE_GESTURE.toString(), source)) {
                startSource = StartSource.HIDE_MORE_GESTURE;
            } else if(TextUtils.equals(StartSource.HIDE_SETTING.toString(), source)) {
                startSource = StartSource.HIDE_SETTING;
            } else if(TextUtils.equals(StartSource.LAUNCHER_SETTING.toString(), source)) {
                startSource = StartSource.LAUNCHER_SETTING;
            }
        }
    }

    @Override
    public void onNavigateBack() {
        //do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 to 6 and 22 match the last argument passed to
        // PrivacyPasswordActivity.startWithSource elsewhere in this class.
        switch (requestCode) {
            case 1:
                onHideAppPasswordOffResult(resultCode, data);
                break;
            case 2:
                onHideAppPasswordOnResult(resultCode, data);
                break;
            case 3:
                onChangePasswordResult(resultCode, data);
                break;
            case 4:
                onSetPasswordResult(resultCode, data);
                break;
            case 5:
                // RESULT_OK runs the pass callback stored by checkPasswordThen, and any other
                // result runs the cancel callback; a null callback is skipped. The fields are not
                // cleared here, so they keep their value until the next checkPasswordThen with the
                // lock on.
                Runnable passedCallback = onPasswordVerified;
                Runnable canceledCallback = onPasswordCancelled;
                if(resultCode == RESULT_OK && passedCallback != null) {
                    passedCallback.run();
                } else if (resultCode != RESULT_OK && canceledCallback != null) {
                    canceledCallback.run();
                }
                break;
            case 6:
                // This result comes from disableSuperMode. There pendingSuccessCallback holds
                // disableSuperModeAction and pendingFailureCallback holds enableSuperModeAction.
                // RESULT_OK completes the disable, and any other result turns super mode back on.
                Runnable successCallback = pendingSuccessCallback;
                Runnable failureCallback = pendingFailureCallback;
                if(resultCode == RESULT_OK && successCallback != null) {
                    successCallback.run();
                } else if (resultCode != RESULT_OK && failureCallback != null) {
                    failureCallback.run();
                }
                break;
            case 20:
                onResetPasswordResult(resultCode, data);
                break;
            case 22:
                // This result comes from the open-hidden-apps row; anything but RESULT_OK keeps
                // the user on this screen.
                if(resultCode == RESULT_OK) {
                    Launcher.openHideApps(activity, false);
                }
                break;
        }
    }

    private void onResetPasswordResult(int resultCode, Intent data) {
        if(resultCode != RESULT_OK) {
            resetPasswordItem.setSwitchChecked(false, true);
        }
    }

    private void onSetPasswordResult(int resultCode, Intent data) {
        // After a first password is set, the row's title switches to reset, matching what
        // updatePasswordTitle would show.
        if(resultCode == RESULT_OK) {
            ToastUtils.showText(getString(R.string.privacy_center_set_pwd_successfully));
            resetPasswordItem.setTitleText(getString(R.string.reset_password));
            AnalyticsEvents.logEvent("privacy_set_psw_success");
        }
    }

    private void onChangePasswordResult(int resultCode, Intent data) {
        // The title is set again so it matches updatePasswordTitle once a password exists.
        if(resultCode == RESULT_OK) {
            ToastUtils.showText(getString(R.string.privacy_center_change_pwd_successfully));
            resetPasswordItem.setTitleText(getString(R.string.reset_password));
            AnalyticsEvents.logEvent("privacy_change_psw_success");
        }
    }

    private void onHideAppPasswordOnResult(int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            // Only a passed check writes PASSWORD_ENABLE. A failure or cancel turns the switch
            // back off, and the ignore flag stops that from starting another flow.
            HideAppPrefs.getInstance().put(HideAppPrefs.PrefKey.PASSWORD_ENABLE ,true);
            ToastUtils.showText(getString(R.string.privacy_hide_apps_pwd_open_toast));
            AnalyticsEvents.logEvent("hide_app_lock_on");
        } else {
            ignorePasswordSwitchChange = true;
            allowPasswordItem.setSwitchChecked(false, true);
        }
    }

    private void onHideAppPasswordOffResult(int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            // Mirrors the enable case: on failure the switch returns to on and the lock stays
            // enabled.
            HideAppPrefs.getInstance().put(HideAppPrefs.PrefKey.PASSWORD_ENABLE, false);
            ToastUtils.showText(getString(R.string.privacy_hide_apps_pwd_close_toast));
            AnalyticsEvents.logEvent("hide_app_lock_off");
        } else {
            ignorePasswordSwitchChange = true;
            allowPasswordItem.setSwitchChecked(true, true);
        }
    }

    private void showSuperModeNotice() {
        AskDialog dialog = AskDialog.create(activity)
                .setTitleText(getString(R.string.notice_in_dialog))
                .setContentText(getString(R.string.privacy_center_open_super_privacy_mode_notice))
                .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
                    // OK runs the gesture and password steps, with enabling as the pass step and
                    // disabling as the cancel step.
                    requirePassword(enableSuperModeAction, disableSuperModeAction);
                })
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> {
                    // Declining or dismissing the notice runs disableSuperModeAction. That
                    // unchecks the switch, which is still on, without a new flow and saves
                    // IS_HIDE_ENTER as false.
                    if(disableSuperModeAction != null) {
                        disableSuperModeAction.run();
                    }
                })
                .setCancelCallback(dialogInterface -> {
                    if(disableSuperModeAction != null) {
                        disableSuperModeAction.run();
                    }
                });
        dialog.show();
    }

    private void disableSuperMode() {
        // A passed password check disables super mode and a failed one restores it. Without the
        // password lock, the disable runs at once.
        pendingSuccessCallback = disableSuperModeAction;
        pendingFailureCallback = enableSuperModeAction;
        boolean passwordEnable = (boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.PASSWORD_ENABLE);
        if(passwordEnable) {
            // Code 6 matches the case in onActivityResult that runs these two pending callbacks.
            PrivacyPasswordActivity.startWithSource(activity, 2, "hide_apps_settings", 6);
        } else {
            pendingSuccessCallback.run();
        }
    }

    /**
     * Passed as the start_from extra by its name, which readStartSource maps back to a constant.
     */
    public enum StartSource {
        LAUNCHER_SETTING,
        HIDE_SETTING,
        HIDE_MORE_GESTURE
    }

    /**
     * Public entry for running a step behind the gesture and password requirements.
     */
    public void requirePassword(Runnable callbackOnPass, Runnable callbackOnCancel) {
        ensurePasswordThen(callbackOnPass, callbackOnCancel);
    }

    private void ensurePasswordThen(Runnable callbackOnPass, Runnable callbackOnCancel) {
        // 未设置手势，先设置手势后，再进行密码验证流程
        String gesture = HideAppPrefs.getInstance().getSwipeGesture();
        // The picker's after-change callback continues to the password check. Cancelling the
        // picker runs callbackOnCancel directly.
        if (TextUtils.isEmpty(gesture)) {
            showGesturePicker(() -> checkPasswordThen(callbackOnPass, callbackOnCancel), callbackOnCancel);
        } else {
            checkPasswordThen(callbackOnPass, callbackOnCancel);
        }
    }

    private void checkPasswordThen(Runnable callbackOnPass, Runnable callbackOnCancel) {
        // With the lock on, the callbacks are stored in fields and code 5 later runs one of them.
        // With the lock off, the pass step runs now and the cancel step never runs.
        boolean enable = (boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.PASSWORD_ENABLE);
        // 没有开启密码就，直接回调执行
        if (enable) {
            this.onPasswordVerified = callbackOnPass;
            this.onPasswordCancelled = callbackOnCancel;
            PrivacyPasswordActivity.startWithSource(PrivacySettingsActivity.this, 2, "hide_apps_settings", 5);
        } else if (callbackOnPass != null) {
            callbackOnPass.run();
        }
    }

    /**
     * items holds the display labels and keys holds the map keys. Both arrays come from maps
     * filled in the same order, so index which points to the same gesture in each.
     */
    private void showGesturePicker(Runnable showGesturePickerAfterResetCallback, Runnable resetGestureCancelCallback) {
        // Both arrays are rebuilt on each call from the current map contents.
        String[] items = new String[gestureLabels.values().size()];
        gestureLabels.values().toArray(items);

        String[] keys = new String[gestureIntents.keySet().size()];
        gestureIntents.keySet().toArray(keys);

        ListDialog.create(activity)
                .setTitleText(getString(R.string.select_gesture))
                .setItems(items, (which, dialog) -> {
                    String key = keys[which];
                    String intent = gestureIntents.get(key);
                    // A gesture bound to any action other than disabled is taken. One bound to
                    // anything but open_hidden_app needs confirmation first. One already bound to
                    // open_hidden_app does nothing and runs neither callback.
                    if (!TextUtils.isEmpty(intent) && !TextUtils.equals("disabled", intent)) {
                        if (!TextUtils.equals("open_hidden_app", intent)) {
                            confirmGestureChange(key, showGesturePickerAfterResetCallback, resetGestureCancelCallback);
                        }
                    } else {
                        // A free gesture, with an empty intent or disabled, is saved at once. The
                        // maps are then reloaded from prefs and the icon redrawn before the
                        // continuation runs.
                        HideAppPrefs.getInstance().setSwipeGesture(activity, key);
                        fillGestureMaps();
                        updateGestureIcon();
                        if(showGesturePickerAfterResetCallback != null) {
                            showGesturePickerAfterResetCallback.run();
                        }
                    }
                })
                .setCancelCallback(dialog -> {
                    if(resetGestureCancelCallback != null) {
                        resetGestureCancelCallback.run();
                    }
                })
                .setItemStateChecker((position, text) -> {
                    // Rows are matched by label text against the label of the saved key.
                    String gesture = HideAppPrefs.getInstance().getSwipeGesture();
                    // 标记当前已设置的手势
                    return TextUtils.equals(text, gestureLabels.get(gesture));
                })
                .show();
    }

    private void confirmGestureChange(String gesture, Runnable showGesturePickerAfterResetCallback, Runnable resetGestureCancelCallback) {
        AskDialog dialog = AskDialog.create(activity)
                .setTitleText(getString(R.string.change_gesture))
                .setContentText(getString(R.string.gesture_collision_tips, getGestureIntentLabel(gestureIntents.get(gesture)), getString(R.string.hide_apps)))
                .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
                    // Same steps as for a free gesture: save, reload the maps, redraw the icon,
                    // then continue.
                    HideAppPrefs.getInstance().setSwipeGesture(activity, gesture);
                    fillGestureMaps();
                    updateGestureIcon();
                    if(showGesturePickerAfterResetCallback != null) {
                        showGesturePickerAfterResetCallback.run();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> {
                    if(resetGestureCancelCallback != null) {
                        resetGestureCancelCallback.run();
                    }
                })
                .setCancelCallback(dialogInterface -> {
                    if(resetGestureCancelCallback != null) {
                        resetGestureCancelCallback.run();
                    }
                });
        dialog.show();
    }

    /**
     * This reads the component from an intent URI and returns its app's label. A parse failure,
     * unknown package or missing component gives null, and exceptions are printed.
     */
    private CharSequence getAppLabelForIntent(String intent) {
        try {
            // Flag 0 parses the string as an intent URI. getApplicationInfo throws for an unknown
            // package, and that lands in the catch.
            ComponentName component = Intent.parseUri(intent, 0).getComponent();
            PackageManager pm = activity.getPackageManager();
            if (pm != null && component != null) {
                return pm.getApplicationLabel(pm.getApplicationInfo(component.getPackageName(), 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getGestureIntentLabel(String intent) {
        String intentType;
        // Three built-in actions get fixed labels; any other string is treated as an app intent
        // URI. For example, a URI whose component belongs to an installed app gives the
        // privacy_center_open text filled with that app's label, while one that cannot be parsed
        // gives the generic open-app text.
        if(TextUtils.equals(intent, "global_search")) {
            intentType = getString(R.string.gesture_intent_type_global_search);
        } else if(TextUtils.equals(intent, "lock_screen")) {
            intentType = getString(R.string.gesture_intent_type_lock_screen);
        } else if(TextUtils.equals(intent, "open_drawer")) {
            intentType = getString(R.string.gesture_intent_type_open_drawer);
        } else {
            CharSequence appName = getAppLabelForIntent(intent);
            if (appName == null) {
                intentType = getString(R.string.gesture_intent_type_open_app);
            } else {
                intentType = getString(R.string.privacy_center_open, appName);
            }
        }
        return intentType;
    }
}
