/*
 * Shows a cleanup dialog over other apps for leftover files, then cleans them and plays a
 * completion toast, possibly followed by a native ad. A caller starts it through one of the two
 * static starters with either an AppJunk list or package names, plus a size. onCreate then reads
 * the intent, builds and sizes the dialog, and makes the window full-screen. A Clean tap, once
 * storage permission is held, runs the ad load, the background clean and the dialog fade-out. The
 * fade-out hands over to the toast animation, whose Lottie end decides between showing the ad and
 * finishing two seconds later. ShowTimeStore records when the dialog was last started.
 */
package com.renrafen.launcher.hiboard.clean;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.app.config.RequestParams;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.base.BaseOtherTaskActivity;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.RippleBtn;
import com.renrafen.lib.systemcleaner.module.cache.AppJunk;
import com.renrafen.lib.systemcleaner.module.cache.JunkManager;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;
import com.renrafen.lib.systemcleaner.util.UnitConverter;
import com.renrafen.lib.tools.ToolUtils;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UninstalledDialogActivity extends BaseOtherTaskActivity {

    /**
     * Intent extra keys, shared by the two static starters and by parseIntent and populateViews,
     * so a rename must touch both sides.
     */
    private static String sizeKey = "intent_key_size";
    private static String appCachesKey = "intent_key_app_caches";
    private static String packagesKey = "intent_key_packages";

    /**
     * Byte count or similar size from the caller, read from the intent and only used to build
     * sizeText.
     */
    private long size;
    /**
     * Built once in populateViews and reused as the prefix of the cleaned message when the Lottie
     * animation passes 75 percent.
     */
    private String sizeText;

    private RelativeLayout rootLayout;
    /**
     * Kept after configureWindow so that animateDialogOut can later shrink the same LayoutParams
     * to WRAP_CONTENT height and reapply them.
     */
    private Window window;
    private WindowManager.LayoutParams windowParams;

    private View blackBg;
    private RelativeLayout dialogContainer;
    private ViewGroup toastContainer;

    /**
     * One of two inputs: a ready junk list from the intent, or null. If it is null, cleanJunk
     * fills it on a worker thread by scanning packageNames.
     */
    private List<AppJunk> junks;
    /**
     * Package names used only when no junk list arrived; parseIntent finishes when both are absent
     * or the array is empty.
     */
    private String[] packageNames;

    private Context context;
    private TextView tipsText;
    private RippleBtn cleanButton;

    private LottieAnimationView lottieView;
    private TextView cleaningText;
    private TextView cleanedText;

    private ImageView appIcon;
    private TextView appNameText;
    private ViewGroup nativeAdContainer;
    /**
     * Main-looper handler so the delayed finish runs on the UI thread; finishRunnable is posted
     * when the animation ends without an ad and cancelled by showNativeAd.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Copies the list into an ArrayList because putParcelableArrayListExtra requires that type.
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. The show time is
     * recorded at every start, not when the window actually appears.
     */
    public static void startWithJunks(Context context, long size, List<AppJunk> junks) {
        ArrayList<AppJunk> junkList = new ArrayList<>(junks);
        Intent intent = new Intent(context, UninstalledDialogActivity.class);
        intent.putExtra(sizeKey, size);
        intent.putParcelableArrayListExtra(appCachesKey, junkList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        UninstalledDialogActivity.ShowTimeStore.recordShowTime(context);
    }

    /**
     * Same as startWithJunks but passes package names, leaving the junk scan to cleanJunk after
     * the user taps Clean.
     */
    public static void startWithPackages(Context context, long size, String[] packages) {
        Intent intent = new Intent(context, UninstalledDialogActivity.class);
        intent.putExtra(sizeKey, size);
        intent.putExtra(packagesKey, packages);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        UninstalledDialogActivity.ShowTimeStore.recordShowTime(context);
    }

    /**
     * The order matters: views must be found before they are sized, filled and wired, and the
     * window is configured last on the inflated content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        context = this;
        setContentView(R.layout.activity_dialog_uninstalled);
        initViews();
        adjustDialogWidth();
        populateViews();
        setupListeners();
        configureWindow();
    }

    /**
     * Finishes when there is no intent, or when there is neither a junk list nor a non-empty
     * package array. An empty junk list still passes, because only null is rejected.
     */
    private void parseIntent() {
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }
        junks = intent.getParcelableArrayListExtra(appCachesKey);
        packageNames = intent.getStringArrayExtra(packagesKey);

        if (junks == null && (packageNames == null || packageNames.length <= 0)) {
            finish();
            return;
        }

        // Missing size defaults to 0, which is then shown as the formatted zero value.
        size = intent.getLongExtra(sizeKey, 0);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        tipsText = findViewById(R.id.tv_tips_des);
        cleanButton = findViewById(R.id.btn_clean);

        lottieView = findViewById(R.id.lottie_animation_view_uninstalled_dialog);
        cleaningText = findViewById(R.id.tv_uninstalled_dialog_cleaning);
        cleanedText = findViewById(R.id.tv_uninstalled_dialog_cleaned);

        dialogContainer = findViewById(R.id.rl_dialog_container);
        toastContainer = findViewById(R.id.rl_uninstalled_dialog_toast_container);
        blackBg = findViewById(R.id.view_black_bg);

        appIcon = findViewById(R.id.application_mark_icon);
        appNameText = findViewById(R.id.application_mark_name);

        nativeAdContainer = findViewById(R.id.ll_uninstall_clean_native_ad_container);
    }

    /**
     * Dialog width is the screen width minus 40dp, capped at 371dp. For example, a 360dp-wide
     * screen gives 320dp, while a 480dp screen would give 440dp and is capped to 371dp. The dialog
     * is kept centred in its parent.
     */
    private void adjustDialogWidth() {
        int dialogWidth = ToolUtils.getScreenWidth(context) - ToolUtils.dpToPx(context, 40);
        int maxWidthPx = ToolUtils.dpToPx(context, 371);
        if (dialogWidth > maxWidthPx) {
            dialogWidth = maxWidthPx;
        }

        RelativeLayout.LayoutParams dialogLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogContainer.setLayoutParams(dialogLayoutParams);
    }

    private void populateViews() {

        // Size is read from the intent again here, so this method does not depend on parseIntent
        // having set the field.
        size = getIntent().getLongExtra(sizeKey, 0);

        // The size text ends with a trailing space, so the spans below cover the number, the unit
        // and that space but not the following phrase.
        sizeText = UnitConverter.convertToString(size, 1, 1048576) + " MB ";
        String tips = sizeText + getString(R.string.remaining_files_detected);
        SpannableString tipsSpanString = new SpannableString(tips);
        // The size prefix is drawn about 10/9 larger, bold and red. The cast applies before the
        // multiply, so a 36.6px text size becomes 36, then 360 / 9 = 40px.
        tipsSpanString.setSpan(new AbsoluteSizeSpan((int) tipsText.getTextSize() * 10 / 9),
                0, sizeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsSpanString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                sizeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsSpanString.setSpan(new ForegroundColorSpan(Color.RED), 0, sizeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsText.setText(tipsSpanString);

        appIcon.setImageResource(R.drawable.ic_app);
        appNameText.setText(R.string.app_name);
    }

    /**
     * Logs the show event when listeners are set up. A Clean tap cleans at once if storage write
     * permission is already held; otherwise it asks through PermissionManager and cleans only from
     * onGranted.
     */
    private void setupListeners() {
        AnalyticsEvents.logEvent("uninstall_clean_show");
        cleanButton.setOnClickListener(v -> {
            if (PermissionManager.isGranted(UninstalledDialogActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startCleaning();
            } else {
                PermissionManager
                        .getInstance()
                        .newBuilder(UninstalledDialogActivity.this)
                        .setOpenSettingsOnPermanentDenial(false)
                        .setRequestDirectly(false)
                        .addFlag(8)
                        .setRetryCount(1)
                        .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .setMaxRationales(0)
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGranted(int code, List<String> permissions, boolean repeat) {
                                Map<String, String> params = new HashMap<>();
                                params.put("STORAGE", "granted");
                                AnalyticsEvents.logEvent("requestedByPermission", params);
                                startCleaning();
                            }

                            @Override
                            public void onDenied(int code, List<String> denied, List<String> foreverDenied) {
                                Map<String, String> params = new HashMap<>();
                                // Tags the event as permanentlyDenied when the plain denied list
                                // is empty, and as denied otherwise; cleaning does not start in
                                // either case.
                                params.put("STORAGE", denied.isEmpty() ? "permanentlyDenied" : "denied");
                                AnalyticsEvents.logEvent("requestedByPermission", params);
                            }
                        }).build().execute();
            }
        });

        // Both the dialog close icon and the toast close icon simply finish the activity,
        // abandoning any pending ad display but not the clean already running on the worker
        // thread.
        findViewById(R.id.iv_uninstalled_dialog_close).setOnClickListener(v -> finish());
        findViewById(R.id.iv_uninstalled_dialog_toast_close).setOnClickListener(v -> finish());
    }

    /**
     * Pins the window to the top at full size so the dim background covers the screen.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to windows behind it.
     */
    private void configureWindow() {
        window = this.getWindow();

        window.setGravity(Gravity.TOP);

        windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        window.setAttributes(windowParams);
    }


    /**
     * Starts the ad request before the animations so it has the whole toast animation to arrive;
     * cleaning runs in parallel on a worker thread.
     */
    private void startCleaning() {
        loadNativeAd();
        cleanJunk();
        animateDialogOut();
        AnalyticsEvents.logEvent("uninstall_clean_click");
    }

    /**
     * Requests a native ad into the shared flashlight ad layout. It only fills nativeAdContainer;
     * the container becomes visible through showNativeAd, either here or when the Lottie animation
     * ends.
     */
    private void loadNativeAd() {
        ViewIds mViewIds = new ViewIds.Builder(R.layout.ad_layout_flashlight)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();
        RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
        NativeAdLoader loader = new NativeAdLoader(this,
                requestParams.getName(),
                requestParams.getParam("UNIT_ID_UNINSTALL_CLEAN"),
                mViewIds,
                new NativeAdListener() {

                    @Override
                    public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                        super.onNativeAdLoaded(baseNativeAd);
                        // Builds and renders the ad view, tints its title, and registers the
                        // action, image, title and icon as clickable areas before swapping the
                        // view into the container.
                        View adView = baseNativeAd.createAdView(nativeAdContainer);
                        baseNativeAd.renderAdView(adView);
                        View adClickableView = adView.findViewById(R.id.tv_action);
                        View adImage = adView.findViewById(R.id.iv_ad_image);
                        TextView adTitle = adView.findViewById(R.id.tv_head_line);
                        adTitle.setTextColor(ContextCompat.getColor(context, R.color.black_80));
                        View adIcon = adView.findViewById(R.id.iv_ad_logo);
                        baseNativeAd.prepare(adView, Arrays.asList(adClickableView, adImage, adTitle, adIcon));
                        nativeAdContainer.removeAllViews();
                        nativeAdContainer.addView(adView);
                        // A progress of exactly 1 means the Lottie animation has already finished,
                        // so the end listener that would show the ad has already fired. In that
                        // case the ad is shown here instead.
                        if (lottieView.getProgress() == 1) {
                            showNativeAd();
                        }

                    }
                }.setPosition("UNIT_ID_UNINSTALL_CLEAN")
        );
        loader.load();

    }

    /**
     * Disables the button so a second tap cannot start another clean. It then fades the dialog out
     * over 300ms while shrinking it from 1 to 0.85 scale; at a fraction of 0.5 the scale is 0.5 *
     * 0.15 + 0.85 = 0.925. The black background alpha follows the same 1-to-0 value.
     */
    private void animateDialogOut() {
        cleanButton.setClickable(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(dialogContainer, "Alpha", 1f, 0f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            blackBg.setAlpha((float) animation.getAnimatedValue());
            float value = 1 - animation.getAnimatedFraction();
            dialogContainer.setScaleX(value * 0.15f + 0.85f );
            dialogContainer.setScaleY(value * 0.15f + 0.85f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Once faded, it swaps to the toast, hides the dialog and background, and shrinks
                // the root and window height to WRAP_CONTENT. The window then covers only the
                // toast at the top instead of the whole screen.
                toastContainer.setVisibility(View.VISIBLE);
                dialogContainer.setVisibility(View.GONE);
                cleanButton.stopAnimator();
                blackBg.setVisibility(View.GONE);

                rootLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(windowParams);

                animateToastIn();
            }
        });
        animator.start();
    }

    /**
     * Fades and scales the toast from 0.9 to 1. When its fraction passes 0.9, it starts the Lottie
     * animation if that is not already running; for example, at a fraction of 0.95 the scale is
     * 0.995.
     */
    @SuppressLint("SetTextI18n")
    private void animateToastIn() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(toastContainer, "Alpha", 0f, 1f);
        animator.addUpdateListener(animation -> {
            // 由0.9f 到1f的变化情况
            float value = animation.getAnimatedFraction();
            toastContainer.setScaleX( value * 0.1f + 0.9f);
            toastContainer.setScaleY(value * 0.1f + 0.9f);
            if (animation.getAnimatedFraction() > 0.9 && !lottieView.isAnimating())
                lottieView.playAnimation();
        });
        animator.start();

        // A repeat count of 0 plays the Lottie animation once, so its end listener runs once per
        // play.
        lottieView.setRepeatCount(0);
        lottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Makes sure the text swap happens only once per play; it is reset only when a frame
            // reports a fraction of exactly 0.
            boolean toggled = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                if (value == 0)
                    toggled = false;

                // Past 75 percent of the Lottie animation, it slides the cleaning text out and the
                // cleaned text in, with the message built from sizeText.
                if (value > 0.75 && !toggled) {
                   animateCleanedText();
                   cleanedText.setText(sizeText + " " + getString(R.string.cleaned));
                    toggled = true;
                }
            }
        });

        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A child in the container means the ad has loaded, so it is shown. Otherwise the
                // activity finishes after 2000ms unless an ad arrives first and showNativeAd
                // cancels that.
                if (nativeAdContainer.getChildCount() > 0) {
                    showNativeAd();
                } else {
                    handler.postDelayed(finishRunnable, 2000);
                }
            }
        });
    }

    /**
     * Cancels the pending delayed finish so an ad that arrives within the two-second window stays
     * on screen. It animates the parent's layout change as the container appears.
     */
    private void showNativeAd() {
        handler.removeCallbacks(finishRunnable);
        TransitionManager.beginDelayedTransition((ViewGroup) nativeAdContainer.getParent());
        nativeAdContainer.setVisibility(View.VISIBLE);
    }

    private void animateCleanedText() {
        // Integer division happens before the float conversion: a 45px view gives 22, not 22.5.
        // Both texts travel half the cleaned text's height in opposite directions as they
        // cross-fade.
        float height = cleanedText.getHeight() / 2;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            float alpha = (float) animation.getAnimatedValue();

            cleanedText.setAlpha(alpha);
            cleanedText.setTranslationY((1 - fraction) * height);

            cleaningText.setAlpha(1 - alpha);
            cleaningText.setTranslationY(-fraction * height);
        });
        animator.start();
    }

    /**
     * Suppresses the exit transition so the window disappears without an animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Back is honoured only while the dialog is visible; during the toast and ad phase it is
     * ignored, leaving the close icon or the timed finish.
     */
    @Override
    public void onBackPressed() {
        if (dialogContainer.getVisibility() == View.VISIBLE)
            super.onBackPressed();
    }

    /**
     * Runs on a worker thread. A junk list that came with the intent is cleaned directly;
     * otherwise it scans the given packages and cleans the result, finishing the activity when
     * there are no packages or the scan returns null.
     */
    private void cleanJunk() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
            if (junks == null) {
                if (packageNames != null && packageNames.length > 0) {
                    // The scan result replaces the junks field, so it is read here on the worker
                    // thread.
                    junks = JunkManager.getInstance(context).scanJunkForPackages(context, packageNames);
                    if (junks == null) {
                        UninstalledDialogActivity.this.finish();
                    } else {
                        JunkManager.getInstance(context).cleanJunk(context, junks, null);
                    }
                } else {
                    UninstalledDialogActivity.this.finish();
                }
            } else {
                JunkManager.getInstance(context).cleanJunk(context, junks, null);
            }
            }
        });
    }

    /**
     * Persists the time of the last dialog start in private preferences named sp_uninstall_dialog.
     */
    public static class ShowTimeStore {
        private static String prefsName = "sp_uninstall_dialog";
        private static String lastShowTimeKey = "last_show_time";
        /**
         * One minute in milliseconds.
         */
        public static long showIntervalMillis = 60 * 1000;

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        /**
         * Returns 0 when the dialog has never been started.
         */
        public static long getLastShowTime(Context context) {
            return getPrefs(context).getLong(lastShowTimeKey, 0);
        }

        /**
         * Saves the current wall-clock time with apply(), which writes asynchronously and does not
         * block the caller.
         */
        static void recordShowTime(Context context) {
            getPrefs(context).edit()
                    .putLong(lastShowTimeKey, System.currentTimeMillis())
                    .apply();
        }
    }
}
