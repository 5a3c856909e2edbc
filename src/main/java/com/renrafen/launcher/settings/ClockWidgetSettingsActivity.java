/*
 * Lets the user choose between clock widget types 0 and 1, which are logged as watch_face and
 * digital. The stored type from ClockWeatherView is shown in two radio buttons. Taps on either
 * card or radio store the new type and log the choice. When the skin supplies its own default
 * widget, the controls are dimmed and disabled and get no listeners. Opening the screen also logs
 * a page view and calls LauncherPrefs.markHandleToChangeWidgetType.
 */
package com.renrafen.launcher.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.view.widget.ClockWeatherView;

import java.util.HashMap;
import java.util.Map;

public class ClockWidgetSettingsActivity extends ActionBarBaseActivity implements View.OnClickListener{

    TextView topTextView;
    CardView widget1Card;
    CardView widget2Card;
    RadioButton widget1Radio;
    RadioButton widget2Radio;

    private Context context;

    /**
     * Holds -1 until loadSelectedWidget reads the stored type; after that it holds 0 or 1,
     * whichever the user or storage set.
     */
    private int selectedWidget=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_widget_settings);

        context = this;

        initViews();
        loadSelectedWidget();
        // With a skin default widget, no listeners are attached, so the cards ignore taps and the
        // radios are disabled.
        if (!SkinLoader.getInstance(this).hadDefaultWidget()) {
            setClickListeners();
        } else {
            topTextView.setAlpha(0.5f);
            widget1Card.setAlpha(0.5f);
            widget2Card.setAlpha(0.5f);
            widget1Radio.setEnabled(false);
            widget2Radio.setEnabled(false);
        }
        trackPageView();
        LauncherPrefs.markHandleToChangeWidgetType(this);
    }

    private void initViews() {
        topTextView = findViewById(R.id.text_setting_clock_widget_top);
        widget1Card = findViewById(R.id.card_clock_widget_1);
        widget2Card = findViewById(R.id.card_clock_widget_2);
        widget1Radio = findViewById(R.id.rb_setting_clock_widget1);
        widget2Radio = findViewById(R.id.rb_setting_clock_widget2);
    }

    private void trackPageView() {
        String extraFrom = null;
        Map<String, String> param = new HashMap<>();
        Intent intent = getIntent();
        if (intent != null) {
            extraFrom = intent.getStringExtra("extra_from");
        }
        // The FROM parameter is added only when the launching intent carries an extra_from string;
        // otherwise the event has an empty map.
        if (extraFrom != null) {
            param.put("FROM", extraFrom);
        }
        AnalyticsEvents.logEvent("clock_widget_settings_pv", param);
    }

    private void loadSelectedWidget() {
        selectedWidget = ClockWeatherView.getDefaultWidgetType(context);
        updateRadioButtons(selectedWidget);
    }

    private void updateRadioButtons(int type) {
        // Any type other than 0 or 1 leaves both radios as the layout set them.
        switch (type) {
            case 0:
                widget1Radio.setChecked(true);
                widget2Radio.setChecked(false);
                break;
            case 1:
                widget1Radio.setChecked(false);
                widget2Radio.setChecked(true);
                break;
        }
    }

    private void setClickListeners() {
        widget1Card.setOnClickListener(this);
        widget2Card.setOnClickListener(this);
        widget1Radio.setOnClickListener(this);
        widget2Radio.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's own id is used here; the card and radio for the same type lead to the
        // same selection.
        int id = v.getId();

        if(id == R.id.rb_setting_clock_widget1 || id == R.id.card_clock_widget_1){
            selectWidget(0);
        } else if(id == R.id.rb_setting_clock_widget2 || id == R.id.card_clock_widget_2) {
            selectWidget(1);
        }
    }

    @Override
    public void onNavigateBack() {
        // Don't need to take any action here.
    }

    /**
     * Choosing the type already selected does nothing: nothing is stored or logged. For example,
     * with 0 selected, tapping card 2 stores 1, checks only the second radio and logs digital.
     */
    private void selectWidget(int type) {
        switch (type) {
            case 0:
                if(selectedWidget != 0){
                    selectedWidget = 0;

                    // Both buttons are set explicitly, so exactly one stays checked, even after a
                    // radio checked itself on click.
                    updateRadioButtons(0);
                    ClockWeatherView.setDefaultWidgetType(context, 0);
                    trackWidgetChoice(0);
                }
                break;
            case 1:
                if(selectedWidget != 1){
                    selectedWidget = 1;

                    updateRadioButtons(1);
                    ClockWeatherView.setDefaultWidgetType(context, 1);
                    trackWidgetChoice(1);
                }
                break;
        }
    }

    private void trackWidgetChoice(int type) {
        String choose = null;
        switch (type) {
            case 0:
                choose = "watch_face";
                break;
            case 1:
                choose = "digital";
                break;
        }
        Map<String, String> param = new HashMap<>();
        // An unknown type leaves choose null, so the event is logged without a type parameter.
        if (choose != null) {
            param.put("type", choose);
        }
        AnalyticsEvents.logEvent("clock_widget_choose_type", param);
    }
}
