/*
 * Declares the hooks an extension of the Launcher implements: life-cycle steps that mirror an
 * Activity's, clicks on the Launcher's buttons and icons, the binding of apps, page and drag
 * events, and search and overlay set-up. Methods that return a boolean, a view or a controller let
 * the implementer answer the Launcher's questions. Being an interface, it holds no state of its
 * own.
 */
package com.renrafen.launcher;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.renrafen.launcher.allapps.SearchBarController;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Lets a subclass or extension of the Launcher follow its life cycle and take over parts of it.
 * The Launcher calls these from the matching points of its own life cycle.
 */
public interface LauncherCallbacks {

    void preOnCreate();

    void onCreate(Bundle savedInstanceState);

    void preOnResume();

    void onResume();

    void onStart();

    void onStop();

    void onPause();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onPostCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Takes the same parameters as Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);

    boolean onPrepareOptionsMenu(Menu menu);

    /**
     * Takes the same parameters as Activity.dump: a line prefix, the descriptor, the writer and
     * the arguments.
     */
    void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args);

    void onHomeIntent();

    boolean handleBackPressed();

    /**
     * The level has the meaning of ComponentCallbacks2's trim-memory levels.
     */
    void onTrimMemory(int level);

    void onLauncherProviderChange();

    void finishBindingItems(boolean upgradePath);

    void onClickAllAppsButton(View v);

    void bindAllApplications(ArrayList<AppItemInfo> apps);

    void onClickFolderIcon(View v);

    void onClickAppShortcut(View v);

    void onClickPagedViewIcon(View v);

    void onClickWallpaperPicker(View v);

    void onClickSettingsButton(View v);

    void onPageSwitch(View newPage, int newPageIndex);

    void onWorkspaceLockedChanged();

    void onDragStarted(View view);

    void onInteractionBegin();

    void onInteractionEnd();

    boolean providesSearch();

    /**
     * Takes the initial query, whether to select it, a Bundle of app search data and the bounds of
     * the view the search came from.
     */
    boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, Rect sourceBounds);

    boolean hasCustomContentToLeft();

    void populateCustomContentContainer();

    View getQsbBar();

    boolean shouldMoveToDefaultScreenOnHomeIntent();

    boolean hasSettings();

    /**
     * The controller of the drawer's search box, or null for the default one.
     */
    SearchBarController getAllAppsSearchBarController();

    boolean isLauncherPreinstalled();

    Launcher.LauncherOverlay setLauncherOverlayView(InsettableFrameLayout container, Launcher.LauncherOverlayCallbacks callbacks);

    /**
     * Typed as Object, so an implementation has to check and cast the callbacks itself.
     */
    void setLauncherSearchCallback(Object callbacks);
}
