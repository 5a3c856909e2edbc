/*
 * Lets the user type a city name, searches for matching cities, and returns the chosen city's id
 * to the caller. Each text change updates the clear button, and every non-empty change starts a
 * search with its spaces removed. A result is applied only if the search text saved with its
 * request still equals the input, so late answers to older queries are dropped. Tapping a result
 * adds that city through the weather manager and, once a weather object comes back, finishes with
 * RESULT_OK and the city id under "choose_city_id". onCreate binds views, then builds the list,
 * then sets listeners, since each step uses fields set by the one before.
 */
package com.renrafen.launcher.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.util.ToastUtils;
import com.renrafen.launcher.weather.adapter.SearchResultRvAdapter;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.city.CityDataSource;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;

import java.util.List;

public class WeatherSearchCityActivity extends AppCompatActivity {

    private Context context;

    private EditText searchInput;
    private RecyclerView resultList;
    private TextView cancelButton;
    private ImageView clearButton;
    private SearchResultRvAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Results of the last successful search; null until then. Item clicks index into this list, so
     * positions must match what the adapter shows.
     */
    private List<CityData> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_search_city);

        context = this;

        bindViews();

        setupResultList();

        setListeners();
    }

    private void setupResultList() {
        // The adapter starts with cities still null, so the list is empty until a search succeeds.
        adapter = new SearchResultRvAdapter(context, cities);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.setAdapter(adapter);

        // setFlags replaces all paint flags with just underline and anti-aliasing, which
        // underlines the cancel text.
        cancelButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        progressBar.setVisibility(View.GONE);
    }

    private void bindViews() {
        searchInput = findViewById(R.id.et_search);
        resultList = findViewById(R.id.rv_search_result);
        clearButton = findViewById(R.id.iv_weather_search_city_clear_input);
        cancelButton = findViewById(R.id.tv_weather_search_cancel);

        progressBar = findViewById(R.id.pv_weather_search_city_progress);
    }

    private void setListeners() {
        // A tapped row is looked up in cities by its position and handed to the weather manager.
        adapter.setOnItemClickListener(position -> CityWeatherManager.getInstance()
                .addCityWeather(cities.get(position), false, (addContext, status, weather, bundle) -> {
                    Intent intent = getIntent();
                    // The screen closes only when both the launching intent and the returned
                    // weather exist; otherwise it stays open with no result.
                    if (intent != null && weather != null) {
                        // The id is added to this activity's own launching intent, which is then
                        // returned as the result.
                        intent.putExtra("choose_city_id", weather.cityId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clearing the text while the clear button shows hides it and empties the list.
                if (charSequence == null || (charSequence.length() == 0 && clearButton.getVisibility() == View.VISIBLE)) {
                    clearButton.setVisibility(View.GONE);
                    adapter.setCities(null);
                }
                // The first non-empty text shows the clear button; the visibility check avoids
                // setting it again on later keystrokes.
                if (charSequence != null && charSequence.length() != 0 && clearButton.getVisibility() != View.VISIBLE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String query = editable.toString();
                if (TextUtils.isEmpty(query)) {
                    clearButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    adapter.setCities(null);
                } else {
                    // A search starts on every non-empty change; for example "  San Jose " is sent
                    // as "SanJose".
                    searchCities(normalizeQuery(query));
                }
            }
        });

        cancelButton.setOnClickListener(v -> finish());
        // setText("") fires the text watcher, which also empties the list; the explicit hides
        // repeat that step.
        clearButton.setOnClickListener(v -> {
            searchInput.setText("");
            progressBar.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        });
    }

    private void searchCities(String query) {
        // Emptying the list and showing the spinner before the request means stale results never
        // show beside the new query.
        adapter.setCities(null);
        progressBar.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        // The raw input, not the normalized query, is saved as the tag. After typing "Par" then
        // "Pari", the reply tagged "Par" no longer matches "Pari" and is ignored.
        bundle.putString("SEARCH_CONTENT", searchInput.getText().toString());
        CityDataSource.get(context, query, bundle, (context, status, cityDatas, requestExtras) -> {
            // ignore results of a query that no longer matches the input
            if (TextUtils.equals(requestExtras.getString("SEARCH_CONTENT"), searchInput.getText().toString())) {
                progressBar.setVisibility(View.GONE);
                // Only status -1 shows the results; any other status shows the error toast and
                // leaves the list empty.
                if (status == -1) {
                    cities = cityDatas;
                    adapter.setCities(cities);
                } else {
                    ToastUtils.showTextRes(R.string.error);
                }
            }
        });
    }

    private String normalizeQuery(String query) {
        // replaceAll removes every space, inner ones included, and trim removes other whitespace
        // at the ends.
        return query.trim().replaceAll(" ", "");
    }

}
