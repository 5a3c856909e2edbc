/*
 * Builds the search settings screen: one row per search engine, with the current one selected,
 * plus switches for suggestions, history, app, contact and message results and for hiding the
 * search bar. onCreate finds the views and fills the engine rows and switch states from
 * SearchEngineManager, SearchManager and LauncherPrefs. It attaches listeners last, so those
 * initial states write nothing back. A click on a row either toggles its switch or activates an
 * engine. onCheckedChanged turns each switch change into the matching provider or pref update and
 * reports it to analytics.
 */
package com.renrafen.launcher.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.SearchEngineItemView;
import com.renrafen.launcher.view.SettingsItemView;
import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.core.app.AppSearchProvider;
import com.renrafen.module.search.contact.ContactSearchProvider;
import com.renrafen.module.search.engine.SearchEngine;
import com.renrafen.module.search.engine.SearchEngineManager;
import com.renrafen.module.search.sms.SmsSearchEngine;

import java.util.List;

public class SearchSettingsActivity extends ActionBarBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Container for the engine rows built here; selectEngineView and onClick treat its children as
     * SearchEngineItemView.
     */
    ViewGroup engineGroup;
    SettingsItemView suggestItem;
    SettingsItemView historyItem;
    SettingsItemView appsItem;
    SettingsItemView contactsItem;
    SettingsItemView messagesItem;
    SettingsItemView hideSearchBarItem;

    /**
     * This activity, used as the Context for every manager and pref call.
     */
    private Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_settings);
        activityContext = this;
        findViews();
        populateEngines();
        setListeners();
    }

    private void findViews() {
        engineGroup = findViewById(R.id.ll_search_setting_engine_group);
        suggestItem = findViewById(R.id.siv_search_settings_show_suggest);
        historyItem = findViewById(R.id.siv_search_settings_show_history);
        appsItem = findViewById(R.id.siv_search_settings_result_apps);
        contactsItem = findViewById(R.id.siv_search_settings_result_contacts);
        messagesItem = findViewById(R.id.siv_search_settings_result_messages);
        hideSearchBarItem = findViewById(R.id.siv_hide_search_bar);
    }

    private void setListeners() {
        suggestItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        appsItem.setOnClickListener(this);
        contactsItem.setOnClickListener(this);
        messagesItem.setOnClickListener(this);
        hideSearchBarItem.setOnClickListener(this);

        suggestItem.setOnCheckedChangeListener(this);
        historyItem.setOnCheckedChangeListener(this);
        appsItem.setOnCheckedChangeListener(this);
        contactsItem.setOnCheckedChangeListener(this);
        messagesItem.setOnCheckedChangeListener(this);
        hideSearchBarItem.setOnCheckedChangeListener(this);
    }

    private void populateEngines() {
        // The current engine's id decides which new row starts selected.
        int currentEngineId = SearchEngineManager.getInstance(activityContext).getCurrentEngine(activityContext).getId();
        List<SearchEngine> engines = SearchEngineManager.getInstance(activityContext).getEngines(activityContext);
        for(int i = 0; i < engines.size(); i++) {
            SearchEngine searchEngine = engines.get(i);
            SearchEngineItemView engineItemView = new SearchEngineItemView(activityContext);
            // Only the first row carries the category heading, so one header sits above all
            // engines.
            if(i == 0) {
                engineItemView.setCategoryText(getString(R.string.search_engine));
            }
            int engineId = searchEngine.getId();
            engineItemView.setSelected(engineId == currentEngineId);
            // Ids 1 to 4 get their icon and name; any other id adds a row without this binding.
            switch (engineId) {
                case 1:
                    engineItemView.bindSearchEngine(R.drawable.ic_search_engine_google, R.string.search_engine_google, searchEngine);
                    break;
                case 2:
                    engineItemView.bindSearchEngine(R.drawable.ic_search_engine_yahoo, R.string.search_engine_yahoo, searchEngine);
                    break;
                case 3:
                    engineItemView.bindSearchEngine(R.drawable.ic_search_engine_bing, R.string.search_engine_bing, searchEngine);
                    break;
                case 4:
                    engineItemView.bindSearchEngine(R.drawable.ic_search_engine_yandex, R.string.search_engine_yandex, searchEngine);
                    break;
            }
            // Engine clicks go to onClick, alongside the switch rows.
            engineItemView.setOnClickListener(this);
            engineGroup.addView(engineItemView);
        }

        // Suggestions count as on when SearchEngineManager is an enabled provider in
        // SearchManager; the result switches use the same check with their own provider class.
        suggestItem.setSwitchChecked(SearchManager.getInstance(activityContext).isProviderEnabled(SearchEngineManager.class), false);
        historyItem.setSwitchChecked(LauncherPrefs.isShowSearchHistory(activityContext), false);
        appsItem.setSwitchChecked(SearchManager.getInstance(activityContext).isProviderEnabled(AppSearchProvider.class), false);
        contactsItem.setSwitchChecked(SearchManager.getInstance(activityContext).isProviderEnabled(ContactSearchProvider.class), false);
        messagesItem.setSwitchChecked(SearchManager.getInstance(activityContext).isProviderEnabled(SmsSearchEngine.class), false);
        hideSearchBarItem.setSwitchChecked(SearchManager.getInstance(activityContext).isSearchBarHidden(), false);
    }

    /**
     * Marks the clicked row as selected and clears all others, comparing by identity. The cast
     * relies on engineGroup holding only engine rows.
     */
    private void selectEngineView(SearchEngineItemView itemView) {
        for (int i = 0 ; i < engineGroup.getChildCount(); i++) {
            SearchEngineItemView engineItemView = (SearchEngineItemView) engineGroup.getChildAt(i);
            if(engineItemView == itemView) {
                engineItemView.setSelected(true);
            } else {
                engineItemView.setSelected(false);
            }
        }
    }

    @Override
    public void onNavigateBack() {
        // do nothing
    }

    private void toggleItem(SettingsItemView itemView) {
        itemView.setSwitchChecked(!itemView.isSwitchChecked());
    }

    @Override
    public void onClick(View v) {
        // The engine branch applies only when v sits directly inside a SearchEngineItemView that
        // sits directly inside engineGroup. That row is then selected, its engine activated and
        // the engine property reported.
        View lineLayout = (View) v.getParent().getParent();
        if(lineLayout.getId() == engineGroup.getId() && (v.getParent() instanceof SearchEngineItemView)) {
            SearchEngineItemView itemView = (SearchEngineItemView) v.getParent();
            selectEngineView(itemView);
            itemView.getSearchEngine().activate(activityContext);
            FirebaseStatistics.getInstance(activityContext).reportUserProperties(activityContext, "search_engine");
        }
        // For the switch rows, the clicked view's parent is the row itself, so its id names the
        // setting to toggle; ids not listed do nothing.
        int id = ((View) v.getParent()).getId();
        if(id == R.id.siv_search_settings_show_suggest) {
            toggleItem(suggestItem);
        } else if(id == R.id.siv_search_settings_show_history) {
            toggleItem(historyItem);
        } else if(id == R.id.siv_search_settings_result_apps) {
            toggleItem(appsItem);
        } else if(id == R.id.siv_search_settings_result_contacts) {
            toggleItem(contactsItem);
        } else if(id == R.id.siv_search_settings_result_messages) {
            toggleItem(messagesItem);
        } else if(id == R.id.siv_hide_search_bar) {
            toggleItem(hideSearchBarItem);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The CompoundButton sits two levels below its row, so the grandparent's id tells which
        // setting changed.
        int id = ((View) buttonView.getParent().getParent()).getId();
        // Suggestions are the SearchEngineManager provider in SearchManager. Enabling or disabling
        // it is reported as a user property, as with the other rows.
        if(id == R.id.siv_search_settings_show_suggest) {
            if(isChecked) {
                SearchManager.getInstance(activityContext).enableProvider(SearchEngineManager.class);
            } else {
                SearchManager.getInstance(activityContext).disableProvider(SearchEngineManager.class);
            }
            FirebaseStatistics.getInstance(activityContext).reportUserProperties(activityContext, "search_show_suggest");
        } else if(id == R.id.siv_search_settings_show_history) {
            // History is a plain pref rather than a search provider.
            LauncherPrefs.setShowSearchHistory(activityContext, isChecked);
            FirebaseStatistics.getInstance(activityContext).reportUserProperties(activityContext, "search_show_history");
        } else if(id == R.id.siv_search_settings_result_apps) {
            if(isChecked) {
                SearchManager.getInstance(activityContext).enableProvider(AppSearchProvider.class);
            } else {
                SearchManager.getInstance(activityContext).disableProvider(AppSearchProvider.class);
            }
            FirebaseStatistics.getInstance(activityContext).reportUserProperties(activityContext, "search_show_apps");
        } else if(id == R.id.siv_search_settings_result_contacts) {
            if(isChecked) {
                SearchManager.getInstance(activityContext).enableProvider(ContactSearchProvider.class);
            } else {
                SearchManager.getInstance(activityContext).disableProvider(ContactSearchProvider.class);
            }
            FirebaseStatistics.getInstance(activityContext).reportUserProperties(activityContext, "search_show_contacts");
        } else if(id == R.id.siv_search_settings_result_messages) {
            if(isChecked) {
                SearchManager.getInstance(activityContext).enableProvider(SmsSearchEngine.class);
            } else {
                SearchManager.getInstance(activityContext).disableProvider(SmsSearchEngine.class);
            }
            FirebaseStatistics.getInstance(activityContext).reportUserProperties(activityContext, "search_show_messages");
        } else if(id == R.id.siv_hide_search_bar) {
            // The search-bar switch writes SearchManager state and logs through AnalyticsEvents
            // instead of reporting a user property.
            SearchManager.getInstance(activityContext).setSearchBarHidden(isChecked);
            AnalyticsEvents.logQsbSwitch(isChecked);
        }
    }
}
