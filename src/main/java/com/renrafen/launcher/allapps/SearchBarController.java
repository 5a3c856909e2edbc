/*
 * Base class for search controllers. attach stores the shared app list and the result listener and
 * then calls onAttach, so subclasses can use both fields there. An enabled flag, set from outside,
 * is kept for subclasses to read.
 */
package com.renrafen.launcher.allapps;

import com.renrafen.launcher.AppEntry;

import java.util.ArrayList;

/**
 * Abstract class to control interactions with the launcher search bar
 */
public abstract class SearchBarController {

  protected AppListData appList;
  protected SearchResultListener resultListener;
  private boolean enabled = true;

  /**
   * Final, so both fields are always set before onAttach runs.
   */
  public final void attach(AppListData appList, SearchResultListener resultListener) {
    this.appList = appList;
    this.resultListener = resultListener;
    onAttach();
  }

  protected abstract void onAttach();

  public abstract boolean hideSearch();

  public abstract boolean isSearchActive();

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  protected boolean isEnabled() {
    return enabled;
  }

  public interface SearchResultListener {

    void onSearchResults(String query, ArrayList<AppEntry> items);

    void onSearchReset();
  }
}
