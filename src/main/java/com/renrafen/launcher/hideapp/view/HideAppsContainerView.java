/*
 * Runs the hidden-apps screen: a grid of hidden apps, a panel for choosing apps to hide, and a tip
 * line that explains the gesture that opens the screen. The launcher drives it through onLoad,
 * which loads both panels once, through onEnter, which refreshes the tip and may show a one-time
 * guide, and through handleBack. App changes from LauncherModel go to both panels, and the
 * progress bar is hidden when the grid reports it has loaded. Taps on most of the screen close it
 * through Launcher.exitHideApps.
 */
package com.renrafen.launcher.hideapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.BaseContainerView;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherModel;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.hideapp.prefs.HideAppPrefs;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.settings.PrivacySettingsActivity;
import com.renrafen.launcher.view.SuperPrivacyModeGuideView;
import com.renrafen.lib.tools.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class HideAppsContainerView extends BaseContainerView
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        LauncherModel.AppsChangedListener, HideAppsContentView.OnLoadedListener {

    private ViewGroup contentContainer;
    private TextView gesturesText;
    private TextView tipText;
    private View addFolderTip;
    private HideAppsContentView contentView;
    private HideAppsSettingView settingView;
    private ProgressBar progressBar;
    private View contentRevealView;
    private View settingsButton;
    private View tipsContainer;
    private boolean loaded = false;
    private Launcher launcher;

    public HideAppsContainerView(Context context) {
        this(context, null);
    }

    public HideAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be the Launcher activity, or this cast throws ClassCastException.
        launcher = (Launcher) context;
        // The touch listener below forwards every event to onTouchEvent, so a tap on empty space
        // ends in onClick(this), which closes the screen.
        setOnTouchListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void onBoundsChanged(Rect currentRect, Rect lastRect) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gesturesText = findViewById(R.id.tv_set_gestures);
        tipsContainer = findViewById(R.id.fl_tips_gestures_container);
        tipText = findViewById(R.id.tv_tip_gestures);
        addFolderTip = findViewById(R.id.tv_tip_add_folder);
        contentView = findViewById(R.id.hide_apps_content);
        settingView = findViewById(R.id.fl_add_apps);
        contentContainer = findViewById(R.id.hide_apps_content_view);
        contentRevealView = findViewById(R.id.hide_apps_reveal_view);
        settingsButton = findViewById(R.id.iv_hide_apps_settings);
        progressBar = findViewById(R.id.pb_loading);

        findViewById(R.id.btn_add_apps).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingView.show();
            }
        });

        contentContainer.setOnClickListener(this);
        tipText.setOnClickListener(this);
        tipText.setOnLongClickListener(this);
        gesturesText.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        contentView.setOnClickListener(this);
        contentView.setOnLoadedListener(this);

        RelativeLayout titleContainer = findViewById(R.id.rl_content_title);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
        if (titleParams != null) {
            // Offsets the title by the status bar height so that it sits below the status bar.
            titleParams.topMargin = ToolUtils.getStatusBarHeight(launcher);
            titleContainer.setLayoutParams(titleParams);
        }

        // The tip is filled once here and refreshed on each onEnter, because the gesture can
        // change in settings while this view stays inflated.
        updateGestureTip();
    }

    private void updateGestureTip() {
        String gesturesTip = getGestureTip(launcher);
        // When a gesture is set, the tip shows its description followed by a clickable link to
        // gesture settings. When none is set, the separate set-gestures text is shown instead.
        if (!TextUtils.isEmpty(gesturesTip)) {
            String template = getResources().getString(R.string.hide_app_desc, gesturesTip);
            tipText.setText(template);
            String templateEnd = getResources().getString(R.string.hide_app_desc_end);
            SpannableString spannableString = new SpannableString(templateEnd);
            spannableString.setSpan(new MoreGestureSpan(), 0, templateEnd.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipText.append(spannableString);
            // LinkMovementMethod is what routes taps on the appended span to
            // MoreGestureSpan.onClick.
            tipText.setMovementMethod(LinkMovementMethod.getInstance());
            gesturesText.setVisibility(GONE);
            tipText.setVisibility(VISIBLE);
        } else {
            gesturesText.setVisibility(VISIBLE);
            tipText.setVisibility(GONE);
        }
    }

    private void updateContentVisibility() {
        // Called after every app change and after loading, and the progress bar is hidden in
        // either case. INVISIBLE rather than GONE keeps the space of both the grid and the empty
        // tip in the layout.
        if (contentView != null && addFolderTip != null) {
            progressBar.setVisibility(View.GONE);
            if (contentView.getItemCount() > 0) {
                addFolderTip.setVisibility(View.INVISIBLE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                addFolderTip.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Taps on the background, the grid and the tip close the screen. The two settings
            // entries open PrivacySettingsActivity with a source that says which entry was used.
            if (v == contentContainer || v == contentView || v == this || v == tipText) {
                launcher.exitHideApps(true);
            } else if (v == gesturesText) {
                PrivacySettingsActivity.start(launcher, PrivacySettingsActivity.StartSource.HIDE_MORE_GESTURE);
            } else if (v == settingsButton) {
                PrivacySettingsActivity.start(launcher, PrivacySettingsActivity.StartSource.HIDE_SETTING);
                AnalyticsEvents.logEvent("hide_app_click_settings");
            }
        }
    }

    public View getContentView() {
        return contentContainer;
    }

    public View getRevealView() {
        return contentRevealView;
    }

    /**
     * Returns true when back was used to hide the app-selection panel. Returns false when nothing
     * here consumed it, which leaves back to the caller.
     */
    public boolean handleBack() {
        boolean result = true;

        if (settingView.isShowing()) {
            settingView.hide(true);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each model callback updates the grid and the selection panel, then recomputes whether the
     * grid or the empty tip is shown.
     */
    @Override
    public void onPackagesChanged(String[] packages) {
        if (contentView != null) {
            contentView.updatePackages(packages);
        }

        if (settingView != null) {
            settingView.updatePackages(packages);
        }

        updateContentVisibility();
    }

    @Override
    public void onAppsAdded(List<AppItemInfo> apps) {
        if (contentView != null) {
            contentView.addApps(apps);
        }

        if (settingView != null) {
            settingView.addApps(apps);
        }

        updateContentVisibility();
    }

    @Override
    public void onAppsRemoved(List<AppItemInfo> removed) {
        if (contentView != null) {
            contentView.removeApps(removed);
        }

        if (settingView != null) {
            settingView.removeApps(removed);
        }

        updateContentVisibility();
    }

    public void onShown() {

    }

    public void onEnter() {
        updateGestureTip();
        // The guide appears only on the first entry after NEED_SHOW_GUIDE has been set. Both flags
        // are cleared before the guide is added, so later entries skip it. The casts unbox the
        // Boolean values that get returns.
        if ((boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.NEED_SHOW_GUIDE)
                && (boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_FIRST_HIDE_ENTER)) {
            HideAppPrefs.getInstance().put(HideAppPrefs.PrefKey.IS_FIRST_HIDE_ENTER, false);
            HideAppPrefs.getInstance().put(HideAppPrefs.PrefKey.NEED_SHOW_GUIDE, false);
            SuperPrivacyModeGuideView guideView = new SuperPrivacyModeGuideView(getContext());
            guideView.updateTips();
            contentContainer.addView(guideView);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Passes the event to the view's own handling and always consumes it, so touches stop here
        // and do not reach views behind this screen.
        view.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onLongClick(View view) {
        // Consuming the long press on the tip stops it from also counting as a click that would
        // close the screen.
        return true;
    }

    public void setApps(ArrayList<AppItemInfo> allApps) {
        if (settingView != null) {
            settingView.setApps(allApps);
        }
    }

    /**
     * The loaded flag makes repeated calls cheap: both panels load only on the first call, and
     * onLoaded later hides the progress bar.
     */
    public void onLoad() {
        if (!loaded) {
            contentView.loadApps();
            settingView.loadApps();
            loaded = true;
        }
    }

    @Override
    public void onLoaded() {
        updateContentVisibility();
    }

    private class MoreGestureSpan extends ClickableSpan {

        public MoreGestureSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling the base method sets only the link colour and leaves out
            // the underline that ClickableSpan would add.
            ds.setColor(Color.parseColor("#459cff"));
        }

        @Override
        public void onClick(View widget) {
            PrivacySettingsActivity.start(launcher, PrivacySettingsActivity.StartSource.HIDE_MORE_GESTURE);
        }
    }

    /**
     * Maps the stored hide-apps swipe direction to its description text. Returns null when no
     * direction is stored or it is not one of the four swipes, and updateGestureTip treats that as
     * no gesture set.
     */
    public static String getGestureTip(Context context) {
        String gesturesTip = null;
        Resources resources = context.getResources();
        LauncherPrefs.SwipeDirection swipeDirection = LauncherPrefs.getHideAppsSwipeDirection(context);
        if (swipeDirection != null) {
            switch (swipeDirection) {
                case SWIPE_UP:
                    gesturesTip = resources.getString(R.string.hide_app_desc_up);
                    break;
                case SWIPE_DOWN:
                    gesturesTip = resources.getString(R.string.hide_app_desc_down);
                    break;
                case SWIPE_LEFT:
                    gesturesTip = resources.getString(R.string.hide_app_desc_left);
                    break;
                case SWIPE_RIGHT:
                    gesturesTip = resources.getString(R.string.hide_app_desc_right);
                    break;
                default:
                    break;
            }
        }
        return gesturesTip;
    }
}
