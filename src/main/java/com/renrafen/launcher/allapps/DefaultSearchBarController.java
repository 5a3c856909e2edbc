package com.renrafen.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrafen.launcher.AppEntry;
import com.renrafen.launcher.ExtendedEditText;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.AppSearchBarView;

import java.util.ArrayList;

/**
 * The drawer's search box: what is typed filters the apps by title, and the result panel takes
 * the place of the drawer while a search runs. The search can go on in the Play Store.
 */
public class DefaultSearchBarController extends SearchBarController implements TextWatcher {

    private final Launcher launcher;
    private final AllAppsContainerView container;
    private ExtendedEditText input;
    private String query = "";

    public DefaultSearchBarController(Launcher launcher, AllAppsContainerView container) {
        this.launcher = launcher;
        this.container = container;
    }

    @Override
    protected void onAttach() {
        AppSearchBarView searchBarView = container.findViewById(R.id.app_search_bar);
        ((AllAppsFilterView) container.findViewById(R.id.search_app_content_container)).setSearchController(this);
        input = searchBarView.getEditText();
        input.addTextChangedListener(this);
        // 0: the close icon of a focused box, 1: the search icon.
        searchBarView.setOnRightActionClickListener(iconType -> {
            if (iconType == 0) {
                hideSearch();
            } else {
                input.requestFocus();
                getInputMethodManager().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        searchBarView.setOnEditFocusChangeListener(hasFocus -> {
            if (hasFocus) {
                container.onSearchOpened();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!isEnabled()) {
            return;
        }
        query = s.toString().trim();
        if (query.isEmpty()) {
            resultListener.onSearchReset();
        } else {
            ArrayList<AppEntry> results = appList.searchApps(query);
            appList.setFilteredApps(results);
            resultListener.onSearchResults(query, results);
        }
        boolean searching = !query.isEmpty();
        container.findViewById(R.id.search_app_content_container).setVisibility(searching ? View.VISIBLE : View.GONE);
        container.getContentView().setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Clears the search and closes the keyboard; false when no search was open.
     */
    @Override
    public boolean hideSearch() {
        if (!isSearchActive()) {
            return false;
        }
        input.setText("");
        input.clearFocus();
        getInputMethodManager().hideSoftInputFromWindow(input.getWindowToken(), 0);
        return true;
    }

    @Override
    public boolean isSearchActive() {
        return input != null && (input.hasFocus() || !query.isEmpty());
    }

    /**
     * Searches the Play Store's apps for what was typed, on the web when no store app is there.
     */
    public void openSearchInGooglePlay() {
        String encoded = Uri.encode(query);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + encoded + "&c=apps"));
        if (intent.resolveActivity(launcher.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/search?q=" + encoded + "&c=apps"));
        }
        launcher.startActivitySafely(null, intent, null);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
