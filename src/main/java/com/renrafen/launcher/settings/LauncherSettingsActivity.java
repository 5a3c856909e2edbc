/*
 * Builds the top-level settings menu, a group of item views that each open a sub-screen, a dialog
 * or another app, mostly with an analytics event. onCreate first binds the views and changes
 * visibility (the default-launcher item and the clock widget item). It then restyles the
 * backgrounds, which depend on that visibility. Next it decorates the app-lock title, wires every
 * item to this activity as the single click listener and logs where the screen was opened from.
 * onClick dispatches on the id of the clicked view's parent.
 */
package com.renrafen.launcher.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.bluray.BluRayActivity;
import com.renrafen.launcher.dialog.AskDialog;
import com.renrafen.launcher.dialog.RatingDialog;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.guide.PromoteRecordFactory;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.launcher.view.SetDefaultItemView;
import com.renrafen.launcher.view.SettingsItemView;
import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.notifier.StatsReporter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LauncherSettingsActivity extends ActionBarBaseActivity implements View.OnClickListener {
    SettingsItemView displayItem;
    SettingsItemView privacyPasswordItem;
    SettingsItemView searchItem;
    SettingsItemView feedbackItem;
    SettingsItemView aboutItem;
    SetDefaultItemView setDefaultItem;
    SettingsItemView appLockItem;
    SettingsItemView appBadgeItem;
    SettingsItemView weatherItem;
    SettingsItemView gesturesItem;
    SettingsItemView sysClearItem;
    SettingsItemView clockWidgetItem;
    SettingsItemView ratingItem;
    SettingsItemView notifyToolItem;
    SettingsItemView blurayItem;
    SettingsItemView messageAssistantItem;
    ViewGroup itemGroup;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_launcher_setting);
        bindViews();
        setupDefaultLauncherItem();
        hideClockWidgetIfDisabled();
        // Must run after the two visibility calls above, because it skips items that are GONE when
        // it runs.
        updateItemBackgrounds();
        setAppLockTitle();
        setClickListeners();
        trackEntrySource();
    }

    private void bindViews() {
        itemGroup = findViewById(R.id.launcher_settings_item_group);
        displayItem = findViewById(R.id.siv_display);
        privacyPasswordItem = findViewById(R.id.siv_privacy_password);
        searchItem = findViewById(R.id.siv_search);
        feedbackItem = findViewById(R.id.siv_feed_back);
        appLockItem = findViewById(R.id.siv_app_lock);
        appBadgeItem = findViewById(R.id.siv_app_badge);
        gesturesItem = findViewById(R.id.siv_gestures);
        weatherItem = findViewById(R.id.siv_weather);
        aboutItem = findViewById(R.id.siv_about);
        ratingItem = findViewById(R.id.siv_rating);
        messageAssistantItem = findViewById(R.id.message_assistant);
        sysClearItem = findViewById(R.id.siv_sys_clear);
        clockWidgetItem = findViewById(R.id.siv_clock_widget);
        notifyToolItem = findViewById(R.id.siv_notify_tool);
        blurayItem = findViewById(R.id.siv_bluray);
    }

    private void hideClockWidgetIfDisabled() {
        // Hides the clock widget item when the application config is not enabled. This happens
        // before the background pass, so the hidden item does not affect the striping.
        if (!LauncherApplication.getConfig().isEnabled()){
            clockWidgetItem.setVisibility(View.GONE);
        }
    }

    private void setAppLockTitle() {
        String more = getString(R.string.more_apps);
        String applock = getString(R.string.settings_item_app_lock);
        SpannableString s = new SpannableString(applock + more);
        // Both spans cover only the appended suffix. With an 8-character app-lock title and a
        // 6-character suffix, they apply to characters 8 to 14, shrinking them to 75% size and
        // recoloring them.
        s.setSpan(new RelativeSizeSpan(0.75f), applock.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.black_35)), applock.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        appLockItem.setTitleText(s);
    }

    private void updateItemBackgrounds() {
        int index = 0 ;
        // Every child of the group must be a SettingsItemView, or the cast throws.
        for (int i = 0 ; i < itemGroup.getChildCount() ;i++ ){
            SettingsItemView itemView =  (SettingsItemView) itemGroup.getChildAt(i);
            // The index counts only visible children, so backgrounds keep alternating across
            // hidden items. The default-launcher item still advances the index but keeps its own
            // background. For example, with a visible default item then A and B, A gets style 1
            // and B gets style 2.
            if (itemView.getVisibility() != View.GONE){
                if (!(itemView instanceof SetDefaultItemView)) {
                    itemView.setItemBg(index % 2 == 0 ? 2 : 1);
                }
                index++;
            }
        }
    }

    private void trackEntrySource(){
        String fromType = "menu_panel";
        // Reports "menu_panel" only when the intent carries extra_from with exactly that value. A
        // missing intent or extra, or any other value, reports "shortcut".
        if(getIntent()==null||!fromType.equals(getIntent().getStringExtra("extra_from"))){
            fromType = "shortcut";
        }
        Map<String,String> params = new HashMap<>();
        params.put("from",fromType);

        // Index 0 of the returned array is sent as times and index 1 as func_days.
        int[] dailyUsage = LauncherPrefs.recordDailyUsage(activity, 5);
        params.put("times",String.valueOf(dailyUsage[0]));
        params.put("func_days",String.valueOf(dailyUsage[1]));
        AnalyticsEvents.logEvent("ratio_settings",params);
    }

    private void setupDefaultLauncherItem() {
        setDefaultItem = findViewById(R.id.siv_set_default_launcher);

        // The item stays visible, with its fill animation started, only while this app is not the
        // default launcher.
        if(DefaultGuideManager.isDefaultLauncher(activity)){
            setDefaultItem.setVisibility(View.GONE);
        }else{
            setDefaultItem.setVisibility(View.VISIBLE);
            setDefaultItem.startFillAnimation();
        }
    }

    private void setClickListeners() {
        setDefaultItem.setOnClickListener(this);
        displayItem.setOnClickListener(this);
        privacyPasswordItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        appLockItem.setOnClickListener(this);
        appBadgeItem.setOnClickListener(this);
        gesturesItem.setOnClickListener(this);
        weatherItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        searchItem.setOnClickListener(this);
        sysClearItem.setOnClickListener(this);
        clockWidgetItem.setOnClickListener(this);
        ratingItem.setOnClickListener(this);
        notifyToolItem.setOnClickListener(this);
        blurayItem.setOnClickListener(this);
        messageAssistantItem.setOnClickListener(this);
    }

    @Override
    public void onNavigateBack() {
    }

    @Override
    public void onClick(View v) {
        // The branch is chosen by the parent's id, not the clicked view's own id. The ids below
        // are matched against whatever view directly contains the clicked one.
        ViewParent parent = v.getParent();
        int id = ((View) parent).getId();
        if (id == R.id.siv_set_default_launcher) {
            DefaultGuideManager.getInstance().startGuide(activity,PromoteRecordFactory.create("TYPE_SETTING"),true);
            AnalyticsEvents.logEvent("settings_set_default");
        } else if (id == R.id.siv_display) {
            startActivity(new Intent(activity, DisplaySettingsActivity.class));
            AnalyticsEvents.logEvent("settings_display");
        } else if (id == R.id.siv_gestures) {
            startActivity(new Intent(activity, GestureSettingsActivity.class));
            AnalyticsEvents.logEvent("settings_gestures");
        } else if (id == R.id.siv_search) {
            startActivity(new Intent(activity, SearchSettingsActivity.class));
            AnalyticsEvents.logEvent("settings_search");
        } else if (id == R.id.siv_privacy_password) {
            startActivity(new Intent(activity, PrivacySettingsActivity.class));
            AnalyticsEvents.logEvent("settings_privacy_password");
        } else if (id == R.id.siv_feed_back) {
            // Any failure to start the email intent, such as no app handling ACTION_SENDTO, is
            // caught and shown as a toast. The feedback event is logged either way.
            try {
                Locale locale = activity.getResources().getConfiguration().locale;
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example"));
                // The subject carries the app name and version. The body is prefilled with the
                // device model, Android release and display language.
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - \t" + DisplayUtils.getVersionName(activity) + " Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "Device:" + Build.MODEL + "\nAndroid OS:" + Build.VERSION.RELEASE + "\nLanguage:" + locale.getDisplayLanguage() + "\n\n");
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showTextRes(R.string.need_install_email);
            }
            AnalyticsEvents.logEvent("settings_feedback");
        } else if (id == R.id.siv_about) {
            startActivity(new Intent(activity, AboutActivity.class));
            AnalyticsEvents.logEvent("settings_about");
        } else if (id == R.id.siv_app_lock) {
            // When the app-lock package is not installed, a dialog offers to open its store page
            // and logs the install event only if the user accepts. The settings event below is
            // logged in both cases.
            boolean appLockInstalled = AppRepository.getInstance(activity).isPackageInstalled(activity.getPackageManager(), "com.renrafen.applock", PackageManager.MATCH_DEFAULT_ONLY);
            if (!appLockInstalled) {
                AskDialog.create(activity)
                        .setTitleRes(R.string.notice_in_dialog)
                        .setContentRes(R.string.feature_app_lock)
                        .setPositiveButton(getString(R.string.install_now), (dialogInterface, which) -> {
                            DownloadAppManager.getInstance().openAppPage(activity, "com.renrafen.applock","settings_item");
                            AnalyticsEvents.logEvent("install_app_lock");
                        })
                        .show();
            } else {
                final String APPLOCK = "com.renrafen.applock";
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(APPLOCK);
                // Falls back to an explicit splash-activity component when the package has no
                // launch intent.
                if (intent == null) {
                    ComponentName componentName = new ComponentName(APPLOCK, "com.renrafen.applock.module.splash.SplashActivity");
                    intent = new Intent();
                    intent.setComponent(componentName);
                }
                // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task. Any exception from
                // startActivity is only printed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            AnalyticsEvents.logEvent("settings_app_lock");
        } else if(id == R.id.siv_app_badge){
            Intent appBadgeIntent = new Intent(activity, AppBadgeSettingsActivity.class);
            startActivity(appBadgeIntent);
            // This item reports through StatsReporter with a "from" parameter instead of
            // AnalyticsEvents.
            StatsReporter.trackEventWithParam("badges_item_pv","from","item");
        } else if (id == R.id.siv_weather) {
            startActivity(new Intent(activity, ComingSoonActivity.class));
            AnalyticsEvents.logEvent("settings_weather");
        } else if (id == R.id.siv_sys_clear) {
            startActivity(new Intent(activity, SysClearSettingsActivity.class));
            AnalyticsEvents.logEvent("settings_sys_clear");
        } else if (id == R.id.siv_clock_widget){
            Intent intent = new Intent(activity, ClockWidgetSettingsActivity.class);
            // Tells the clock widget screen that it was opened from this settings item.
            intent.putExtra("extra_from", "settings_item");
            startActivity(intent);
            AnalyticsEvents.logEvent("settings_clock_widget");
        } else if (id == R.id.siv_rating){
            RatingDialog.show(activity, "settings");
            // The rating item sends its event through StatisticalManager, not AnalyticsEvents.
            StatisticalManager.getInstance().send(activity, "settings_rating");
        } else if(id == R.id.siv_notify_tool) {
            Intent intent = new Intent(activity, NotifyToolSettingsActivity.class);
            intent.putExtra("source", "settings");
            startActivity(intent);
            AnalyticsEvents.logEvent("settings_notification");
        } else if(id == R.id.siv_bluray) {
            Intent intent = new Intent(activity, BluRayActivity.class);
            startActivity(intent);
            AnalyticsEvents.logEvent("settings_night_filter");
        } else if (id == R.id.message_assistant) {
            // Unlike the other items, this one logs no analytics event.
            Intent intent = new Intent(activity, MessageAssistantActivity.class);
            startActivity(intent);
        }
    }
}
