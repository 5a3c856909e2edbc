/*
 * Binds the blue-light filter settings screen to BluRayPrefs and BluRayOverlayManager.
 * refreshState reads the overlay permission, filter status and stored levels and times into the
 * switches, seek bars and timer texts. The listeners write user changes back: they turn the
 * overlay on or off, adjust blue and dim levels live, save times and ask for the
 * system-alert-window permission when it is missing. A level observer registered with the overlay
 * manager on construction turns each reported level into the pause countdown text, and it is
 * removed through unregisterObserver when the host is destroyed. The host activity must be set
 * through setBluRayActivity before the learn entry is tapped.
 */
package com.renrafen.launcher.bluray;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.tools.ToolUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

public class BluRaySettingView extends LinearLayout implements View.OnClickListener {
    private AppCompatSeekBar dimmerBar;
    private AppCompatSeekBar intensityBar;
    private SwitchCompat filterSwitch;
    private SwitchCompat timerSwitch;
    private TextView intensityPercentText;
    private TextView dimmerPercentText;
    private TextView pauseText;
    private TextView timerOnText;
    private TextView timerOffText;
    private FrameLayout learnLayout;
    private Context context;
    private boolean paused = false;
    private BluRayActivity activity;
    private LinearLayout pauseLayout;
    /**
     * Text shown in the pause entry. It starts as the 60-second pause label and is overwritten by
     * showPauseCountdown before each post to the UI thread.
     */
    private String usePauseText = getContext().getString(R.string.bluray_pause_for_60s);
    private TextView turnOnTipText;
    private TextView turnOffTipText;
    private LinearLayout timerOnBgLayout;
    private LinearLayout timerOffBgLayout;
    /**
     * Created once and never cleared, so register and unregister refer to the same instance the
     * overlay manager was given.
     */
    private Observer observer;

    public BluRaySettingView(Context context) {
        super(context);
        init(context);
    }

    public BluRaySettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Attaches the layout to this view itself, so findViewById below searches the inflated
        // children, and padding and views can only be set up after this call.
        inflate(context, R.layout.fragment_blurfilter_setting, this);
        configurePadding();
        setupViews();
        registerObserver();
    }

    private void configurePadding() {
        setOrientation(LinearLayout.VERTICAL);
        int padding = ToolUtils.dpToPx(getContext(), 8.0F);
        setPadding(padding, 0, padding, 0);
    }

    public void setBluRayActivity(BluRayActivity activity) {
        this.activity = activity;
    }

    private void setupViews() {
        findViews();
        //show ui state first
        refreshState();
        // Listeners are attached only after the first refreshState, so restoring the stored switch
        // and bar states does not fire them. Later refreshState calls run with the listeners in
        // place, and a change in checked state reaches the switch listeners.
        setupSeekBarListeners();
        setupSwitchListeners();
        pauseLayout.setOnClickListener(this);
        learnLayout.setOnClickListener(this);
        updateTimerTexts();
        timerOnBgLayout.setOnClickListener(this);
        timerOffBgLayout.setOnClickListener(this);
    }

    private void setupSwitchListeners() {
        // With permission, the timer flag is saved, and switching on while the filter is off
        // inside the timer window turns the filter on at once. Without permission, switching on
        // asks for it and switching off saves nothing.
        timerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            boolean hasOverlayPermission = PermissionManager.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
            if (hasOverlayPermission) {
                BluRayPrefs.setTimerOn(context, isChecked);
                if (isChecked && !filterSwitch.isChecked()) {
                    boolean inTime = BluRayTimeUtils.isInTimerWindow(context);
                    if (inTime) {
                        setFilterEnabled(true);
                    }
                }
                updateTimerTexts();
            } else {
                if (isChecked) {
                    requestOverlayPermission();
                }
            }
        });

        // With permission, the filter switch maps straight to showing or hiding the overlay.
        // Unchecking without permission only changes the switch until the next refresh.
        filterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            boolean hasOverlayPermission = PermissionManager.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
            if (hasOverlayPermission) {
                setFilterEnabled(isChecked);
            } else {
                if (isChecked) {
                    requestOverlayPermission();
                }
            }
        });
    }

    private void requestOverlayPermission() {

        // Granting turns the filter on whichever switch asked. onFinish then resyncs each control,
        // so after a denial refreshState unchecks the switch again because permission is still
        // missing.
        PermissionManager.getInstance().newBuilder(context)
                .setPermissions(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW})
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, List<String> permissions, boolean isAllGranted) {
                        setFilterEnabled(true);
                    }

                    @Override
                    public void onDenied(int requestCode, List<String> deniedPermissions, List<String> foreverDeniedPermissions) {
                    }

                    @Override
                    public void onFinish(int requestCode) {
                        refreshState();
                    }
                })
                .putExtra(null, getResources().getString(R.string.permission_float_content))
                .build().execute();

    }

    private void findViews() {
        filterSwitch = findViewById(R.id.blue_filter_status);
        timerSwitch = findViewById(R.id.blue_timer_status);
        dimmerBar = findViewById(R.id.dimmer_bar);
        intensityBar = findViewById(R.id.intensity_bar);
        intensityPercentText = findViewById(R.id.tv_intensity_percent);
        dimmerPercentText = findViewById(R.id.tv_dimmer_percent);
        pauseText = findViewById(R.id.tv_pause);
        timerOnText = findViewById(R.id.tv_timer_on);
        timerOffText = findViewById(R.id.tv_timer_off);
        learnLayout = findViewById(R.id.learn_layout);
        pauseLayout = findViewById(R.id.pause_layout);
        turnOffTipText = findViewById(R.id.turn_off_tip_tv);
        turnOnTipText = findViewById(R.id.turn_on_tip_tv);
        timerOnBgLayout = findViewById(R.id.timer_on_bg_layout);
        timerOffBgLayout = findViewById(R.id.timer_off_bg_layout);
    }

    /**
     * Each overlay change is followed by refreshState, so the switches, bars and timer texts
     * reflect the new overlay status.
     */
    private void setFilterEnabled(boolean isChecked) {
        if (isChecked) {
            BluRayOverlayManager.getInstance(context).showOverlay();
        } else {
            BluRayOverlayManager.getInstance(context).hideOverlay();
        }
        refreshState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pause_layout) {
            boolean isOn = BluRayOverlayManager.isBlueOn(context);
            // Pause only applies while the overlay is on and the dimmer status is SERVICE_START.
            // The status then becomes SERVICE_PAUSE, which also stops the seek bars from pushing
            // levels to the overlay.
            if (!isOn || !BluRayPrefs.getScreenDimmerStatus(context).equals(BluRayPrefs.SERVICE_START)) {
                return;
            }
            BluRayOverlayManager.getInstance(context).setTimerEnabled(true);
            BluRayPrefs.setScreenDimmerStatus(context, BluRayPrefs.SERVICE_PAUSE);
            if (!paused) {
            } else {
                unregisterObserver();
                initObserver();
                registerObserver();
            }
        } else if (id == R.id.learn_layout) {
            BluRayGuideActivity.start(activity);
        } else if (id == R.id.timer_on_bg_layout) {
            // Opens a THEME_HOLO_DARK dialog on the saved start time, following the device 24-hour
            // setting. Picking a time also checks the timer switch if the timer is off, which runs
            // its listener: the timer is saved as on, or permission is requested.
            final TimePickerDialog timePickerDialog = new TimePickerDialog(context, AlertDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    BluRayPrefs.setTimerOnHour(context, hour);
                    BluRayPrefs.setTimerOnMinute(context, minute);
                    updateTimerTexts();
                    if (!BluRayPrefs.isTimerOn(context)) {
                        timerSwitch.setChecked(true);
                    }
                }
            }, BluRayPrefs.getTimerOnHour(context), BluRayPrefs.getTimerOnMinute(context), android.text.format.DateFormat.is24HourFormat(context));
            timePickerDialog.show();
        } else if (id == R.id.timer_off_bg_layout) {
            // Same flow as the start time, but for the stop time.
            final TimePickerDialog timePickerDialog = new TimePickerDialog(context, AlertDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    BluRayPrefs.setTimerOffHour(context, hour);
                    BluRayPrefs.setTimerOffMinute(context, minute);
                    updateTimerTexts();
                    if (!BluRayPrefs.isTimerOn(context)) {
                        timerSwitch.setChecked(true);
                    }
                }
            }, BluRayPrefs.getTimerOffHour(context), BluRayPrefs.getTimerOffMinute(context), android.text.format.DateFormat.is24HourFormat(context));
            timePickerDialog.show();
        }
    }

    private void setupSeekBarListeners() {

        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
                // The label follows progress on every change; for example, progress 45 shows as
                // 45% through formatPercent.
                intensityPercentText.setText(formatPercent(progress, 100));
                // Live level changes reach the overlay only while it is on and not paused. The
                // value is stored only when the finger lifts, in onStopTrackingTouch.
                if (BluRayPrefs.isBlueOn(context) && !BluRayPrefs.getScreenDimmerStatus(context).equals(BluRayPrefs.SERVICE_PAUSE)) {
                    BluRayOverlayManager.getInstance(context).setBlueLevel(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BluRayPrefs.setBlueNumber(context, seekBar.getProgress());
            }
        });

        dimmerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Works like the intensity bar, with setDimLevel applied live and setLightNumber
                // stored on release.
                dimmerPercentText.setText(formatPercent(seekBar.getProgress(), 100));
                if (BluRayPrefs.isBlueOn(context) && !BluRayPrefs.getScreenDimmerStatus(context).equals(BluRayPrefs.SERVICE_PAUSE)) {
                    BluRayOverlayManager.getInstance(context).setDimLevel(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BluRayPrefs.setLightNumber(context, seekBar.getProgress());
            }
        });
    }

    private void updateTimerTexts() {
        int timerOnHour = BluRayPrefs.getTimerOnHour(context);
        int timerOnMinute = BluRayPrefs.getTimerOnMinute(context);
        int timerOffHour = BluRayPrefs.getTimerOffHour(context);
        int timerOffMinute = BluRayPrefs.getTimerOffMinute(context);
        Date date = new Date();
        // The pattern follows the device clock setting: a stored 21:05 shows as 21:05 in 24-hour
        // mode, or as 09:05PM otherwise, with the AM/PM marker taken from the default locale.
        String dateStr = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mma";
        SimpleDateFormat sdf = new SimpleDateFormat(dateStr, Locale.getDefault());
        // Only the hours and minutes of the current date are replaced, and neither pattern shows
        // the date part or seconds.
        date.setHours(timerOnHour);
        date.setMinutes(timerOnMinute);
        timerOnText.setText(sdf.format(date));
        date.setHours(timerOffHour);
        date.setMinutes(timerOffMinute);
        timerOffText.setText(sdf.format(date));

        updateTimerColors();
    }

    private void updateTimerColors() {
        // When the timer is on, the tip texts, times and backgrounds use the active colours. When
        // it is off they switch to the unselected and dimmed resources, though the time entries
        // keep their click listeners.
        if (BluRayPrefs.isTimerOn(context)) {
            turnOnTipText.setTextColor(context.getResources().getColor(R.color.tool_thumb_true));
            turnOffTipText.setTextColor(context.getResources().getColor(R.color.tool_thumb_true));
            timerOnText.setTextColor(context.getResources().getColor(R.color.white));
            timerOffText.setTextColor(context.getResources().getColor(R.color.white));
            timerOnBgLayout.setBackgroundResource(R.drawable.selector_timer_on_bg);
            timerOffBgLayout.setBackgroundResource(R.drawable.selector_timer_on_bg);
        } else {
            turnOnTipText.setTextColor(context.getResources().getColor(R.color.tool_thumb_unselected));
            turnOffTipText.setTextColor(context.getResources().getColor(R.color.tool_thumb_unselected));
            timerOnText.setTextColor(context.getResources().getColor(R.color.white_60));
            timerOffText.setTextColor(context.getResources().getColor(R.color.white_60));
            timerOnBgLayout.setBackgroundResource(R.drawable.selector_timer_off_bg);
            timerOffBgLayout.setBackgroundResource(R.drawable.selector_timer_off_bg);
        }

    }

    public void showPauseCountdown(int countdown) {
        // Turns the level into a seconds readout; for example, 45 becomes 00:45 and 7 becomes
        // 00:07, while 0 or below restores the 60-second label.
        if (countdown >= 10) {
            usePauseText = "00:" + countdown;
        } else if (countdown > 0) {
            usePauseText = "00:0" + countdown;
        } else {
            usePauseText = getContext().getString(R.string.bluray_pause_for_60s);
        }
        // Posting to pauseText runs the setText on the UI thread, whichever thread delivered the
        // level.
        pauseText.post(new Runnable() {
            @Override
            public void run() {
                pauseText.setText(usePauseText);
            }
        });
    }

    public void unregisterObserver() {
        if (observer != null) {
            BluRayOverlayManager.getInstance(context).removeLevelObserver(observer);
        }
    }

    public void registerObserver() {
        // initObserver only creates the observer when none exists, so repeated registration passes
        // the same instance to the manager.
        initObserver();
        if (observer != null) {
            BluRayOverlayManager.getInstance(context).addLevelObserver(observer);
        }
    }

    private void initObserver() {
        if (observer == null) {
            observer = (observable, arg) -> {
                // The cast requires the manager to notify with a LightLevelObservable, whose level
                // is shown as the seconds left in the pause countdown.
                LightLevelObservable levelObservable = (LightLevelObservable) observable;
                int level = levelObservable.getLevel();
                showPauseCountdown(level);
            };
        }
    }

    private String formatPercent(int n, int total) {
        // The percent format multiplies by 100 and depends on the locale: 45 of 100 gives 0.45,
        // shown as 45% in an English locale.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(0);
        double percent = (n * 1.0) / total * 1.0;
        return nf.format(percent);
    }

    public void refreshState() {
        // Without overlay permission, both switches show off and the pause entry and bars are
        // disabled, even if preferences say the filter or timer is on.
        final boolean hasOverlayPermission = PermissionManager.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
        filterSwitch.setChecked(hasOverlayPermission && BluRayOverlayManager.isBlueOn(context));
        timerSwitch.setChecked(hasOverlayPermission && BluRayPrefs.isTimerOn(context));

        pauseLayout.setEnabled(hasOverlayPermission);


        // The bars and labels are loaded from the stored light and blue numbers, which the seek
        // bars only write on release.
        dimmerBar.setProgress(BluRayPrefs.getLightNumber(context));
        dimmerBar.setEnabled(hasOverlayPermission);
        dimmerPercentText.setText(formatPercent(BluRayPrefs.getLightNumber(context), 100));

        intensityBar.setProgress(BluRayPrefs.getBlueNumber(context));
        intensityBar.setEnabled(hasOverlayPermission);
        intensityPercentText.setText(formatPercent(BluRayPrefs.getBlueNumber(context), 100));

        updateTimerTexts();
    }
}
