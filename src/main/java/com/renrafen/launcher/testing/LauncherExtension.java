/*
 * A Launcher subclass that registers a callbacks object, and that object supplies a search overlay
 * which slides in from the left as the user scrolls. The launcher passes its overlay container and
 * callbacks to setLauncherOverlayView. That method wires them into SearchOverlayController and
 * returns it as the LauncherOverlay. From then on, scroll events set the overlay's translation and
 * open state. handleBackPressed reads the controller's open flag, so Back closes an open overlay.
 * Every void callback has an empty body.
 */
package com.renrafen.launcher.testing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.InsettableFrameLayout;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherAnimUtils;
import com.renrafen.launcher.LauncherCallbacks;
import com.renrafen.launcher.allapps.SearchBarController;
import com.renrafen.launcher.lib.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Example of how to extend Launcher in order to add a custom search UI which will be shown
 * when swiping to the right.
 */

public class LauncherExtension extends Launcher {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Callbacks have to be registered before the launcher itself is created
        setLauncherCallbacks(new SearchOverlayCallbacks());
        super.onCreate(savedInstanceState);
    }

    /**
     * Owns one SearchOverlayController. getQsbBar draws its search box from that controller, and
     * setLauncherOverlayView returns the same controller, so both come from one inflation.
     */
    public class SearchOverlayCallbacks implements LauncherCallbacks {

        /**
         * Created together with the callbacks object, but its views and launcher callbacks stay
         * null until setLauncherOverlayView runs. Until then getQsbBar returns null.
         */
        SearchOverlayController overlayController = new SearchOverlayController();

        @Override
        public void preOnCreate() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

        }

        @Override
        public void preOnResume() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {

        }

        @Override
        public void onPostCreate(Bundle outState) {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            return false;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] dumpArgs) {

        }

        @Override
        public void onHomeIntent() {

        }

        @Override
        public boolean handleBackPressed() {
            // Back is consumed, by returning true, only while the overlay is open. Otherwise false
            // leaves the press to the launcher.
            if (overlayController.isOverlayOpen()) {
                overlayController.hideOverlay();
                return true;
            }

            return false;
        }

        @Override
        public void onTrimMemory(int level) {

        }

        @Override
        public void onLauncherProviderChange() {

        }

        @Override
        public void finishBindingItems(boolean process) {

        }

        @Override
        public void onClickAllAppsButton(View v) {

        }

        @Override
        public void bindAllApplications(ArrayList<AppItemInfo> apps) {

        }

        @Override
        public void onClickFolderIcon(View v) {

        }

        @Override
        public void onClickAppShortcut(View v) {

        }

        @Override
        public void onClickPagedViewIcon(View v) {

        }

        @Override
        public void onClickWallpaperPicker(View v) {

        }

        @Override
        public void onClickSettingsButton(View v) {

        }

        @Override
        public void onPageSwitch(View newPage, int newPageIndex) {

        }

        @Override
        public void onWorkspaceLockedChanged() {

        }

        @Override
        public void onDragStarted(View v) {

        }

        @Override
        public void onInteractionBegin() {

        }

        @Override
        public void onInteractionEnd() {

        }

        @Override
        public boolean providesSearch() {
            return true;
        }

        @Override
        public boolean startSearch(String query, boolean animate, Bundle extras, Rect bounds) {
            return false;
        }

        @Override
        public boolean hasCustomContentToLeft() {
            return false;
        }

        @Override
        public void populateCustomContentContainer() {

        }

        @Override
        public View getQsbBar() {
            // Returns the view found in the inflated overlay layout, or null before inflateOverlay
            // has run.
            return overlayController.getSearchBox();
        }

        @Override
        public boolean shouldMoveToDefaultScreenOnHomeIntent() {
            return true;
        }

        @Override
        public boolean hasSettings() {
            return false;
        }

        @Override
        public SearchBarController getAllAppsSearchBarController() {
            return null;
        }

        @Override
        public boolean isLauncherPreinstalled() {
            return true;
        }

        @Override
        public LauncherOverlay setLauncherOverlayView(InsettableFrameLayout container, LauncherOverlayCallbacks callbacks) {
            // Both the callbacks and the views must be in place before any LauncherOverlay method
            // runs, since those methods dereference overlayCallbacks and searchOverlay.
            overlayController.setOverlayCallbacks(callbacks);
            overlayController.inflateOverlay(container);
            return overlayController;
        }

        /**
         * Follows one drag of the overlay. A permitted begin shows it at the far left,
         * onScrollChange moves it with progress from 0 to 100, and a long enough end animates it
         * fully in. scrolling is set by a permitted begin and cleared by a completed open or by
         * forceExitFullImmersion. overlayOpen holds from a completed open until hideOverlay.
         */
        class SearchOverlayController implements LauncherOverlay {
            View searchOverlay;
            View searchBox;
            ViewGroup overlayRoot;
            LauncherOverlayCallbacks overlayCallbacks;
            boolean overlayOpen;
            boolean scrolling;
            /**
             * Recorded on every onScrollChange, even when no drag is active.
             * onScrollInteractionEnd reads it to decide whether to open, and
             * forceExitFullImmersion resets it to 0.
             */
            int scrollProgress;

            @Override
            public void onScrollInteractionBegin() {
                // If the launcher refuses immersion, scrolling stays false, so later
                // onScrollChange calls only record progress and the overlay stays hidden.
                if (!overlayCallbacks.canEnterFullImmersion()) {
                    return;
                }
                scrolling = true;
                // Places the overlay a full width off-screen to the left before it becomes
                // visible, so it never appears at its resting position.
                setScrollTranslation(0);
                searchOverlay.setVisibility(View.VISIBLE);
                // The hardware layer stays on during the drag and is dropped when the open
                // animation ends or on a forced exit.
                searchOverlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onScrollChange(int progress, boolean rtl) {
                scrollProgress = progress;
                if (scrolling) {
                    setScrollTranslation(progress);
                }
            }

            private void setScrollTranslation(int progress) {
                int width = searchOverlay.getMeasuredWidth();
                // Progress is a percentage. Progress 0 gives -width (hidden) and 100 gives 0
                // (fully shown). With width 1080 and progress 40 the result is -1080 + 432 = -648.
                // The int cast drops any fraction.
                searchOverlay.setTranslationX(-width + (int) ((progress / 100f) * width));
            }

            @Override
            public void onScrollInteractionEnd() {
                // A drag to 25 or less counts as too short to open. 26 or more goes on.
                if (scrollProgress <= 25) {
                    return;
                }
                if (!overlayCallbacks.enterFullImmersion()) {
                    return;
                }
                // Slides the overlay from its dragged position to translation 0, its fully shown
                // position.
                ObjectAnimator oa = LauncherAnimUtils.ofFloat(searchOverlay, "translationX", 0f);
                oa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        searchOverlay.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });
                oa.start();
                // Set when the animation starts, not when it ends, so Back during the slide
                // already closes the overlay.
                overlayOpen = true;

                scrolling = false;
            }

            @Override
            public void forceExitFullImmersion() {
                // Hides the overlay only when a drag was in progress. An overlay that finished
                // opening has scrolling false and stays visible.
                if (scrolling) {
                    searchOverlay.setVisibility(View.INVISIBLE);
                    searchOverlay.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                scrolling = false;
                scrollProgress = 0;
            }

            public void hideOverlay() {
                // Hides instantly, with no animation. The translation keeps its open value until
                // the next drag start resets it.
                overlayCallbacks.exitFullImmersion();
                searchOverlay.setVisibility(View.INVISIBLE);
                overlayOpen = false;
            }

            public boolean isOverlayOpen() {
                return overlayOpen;
            }

            public void inflateOverlay(InsettableFrameLayout container) {
                // Inflating with a non-null root attaches the layout to container and returns
                // container itself, so the lookups below search the whole container.
                overlayRoot = (ViewGroup) getLayoutInflater().inflate(R.layout.launcher_overlay_example, container);
                searchOverlay = overlayRoot.findViewById(R.id.search_overlay);
                searchBox = overlayRoot.findViewById(R.id.search_box);
            }

            public View getSearchBox() {
                return searchBox;
            }

            public void setOverlayCallbacks(LauncherOverlayCallbacks state) {
                overlayCallbacks = state;
            }
        }

        @Override
        public void setLauncherSearchCallback(Object outReference) {

        }
    }


}
