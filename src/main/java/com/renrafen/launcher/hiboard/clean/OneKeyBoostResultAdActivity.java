/*
 * A dialog-style activity that reports the freed memory and shows a native ad preloaded by the
 * static loadAd. Static fields link the loader to the activity. loadAd clears cachedAd and
 * adDismissed and starts a load. A loaded ad is stored in cachedAd if that slot is empty, and it
 * is also passed to any registered listener, which is then dropped. onCreate takes the cached ad
 * if there is one, or else registers itself so deliverAd runs when loading finishes. onDestroy
 * marks the ad dismissed and unregisters. finish may then show a rating dialog on the launcher.
 */
package com.renrafen.launcher.hiboard.clean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.app.config.RequestParams;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ads.NativeAdListener;
import com.renrafen.launcher.ads.record.AdReporter;
import com.renrafen.launcher.base.BaseOtherTaskActivity;
import com.renrafen.launcher.dialog.RatingDialog;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.rating.RatingDialogChecker;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.umeng.UmengEvent;
import com.renrafen.lib.tools.ToolUtils;
import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OneKeyBoostResultAdActivity extends BaseOtherTaskActivity implements NativeAdCallback {
    /**
     * A single preloaded ad shared across instances; onCreate consumes it by setting the field
     * back to null.
     */
    private static BaseNativeAd cachedAd;

    private Context context;
    private String sizeText;
    private Window window;
    private WindowManager.LayoutParams layoutParams;
    LinearLayout adContainer;
    CardView adCardView;
    TextView tipsText;
    ImageView closeButton;
    private BaseNativeAd adToShow;
    private static NativeAdCallback adListener;
    /**
     * Once clearAdListener sets this, later load results are ignored until the next loadAd resets
     * it.
     */
    private static boolean adDismissed = false;
    private static final String POSITION_NAME = "UNIT_ID_ONE_KEY_BOOST_RESULT";

    /**
     * The size travels under "OPT_SIZE", which readIntent reads back.
     */
    public static void start(Context context, String size) {
        Intent intent = new Intent(context, OneKeyBoostResultAdActivity.class);
        intent.putExtra("OPT_SIZE", size);
        context.startActivity(intent);
    }

    public static void loadAd(Context context) {
        // Resetting both fields before each load keeps a stale ad from being shown and lets
        // results from the new load be accepted.
        cachedAd = null;
        adDismissed = false;
        // Maps the ad layout's view ids to the ad's parts; deliverAd later looks up these same ids
        // in the rendered view.
        ViewIds viewIds = new ViewIds.Builder(
                R.layout.ad_layout_one_key_boost)
                .setMainImageId(R.id.iv_ad_image)
                .setTitleId(R.id.tv_head_line)
                .setTextId(R.id.tv_des)
                .setCallToActionId(R.id.tv_action)
                .setIconImageId(R.id.iv_ad_logo)
                .setPrivacyInformationIconImageId(R.id.iv_ad_choice)
                .build();
        RequestParams requestParams = LauncherApplication.getConfig().getAdParams();
        new NativeAdLoader(context, requestParams.getName(), requestParams.getParam(POSITION_NAME), viewIds, new NativeAdListener() {

            @Override
            public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                super.onNativeAdLoaded(baseNativeAd);
                // Drops ads that arrive after an activity has closed and called clearAdListener.
                if (adDismissed) {
                    return;
                }
                // Only the first ad is kept. It is cached even when it is also delivered to a
                // waiting listener.
                if (cachedAd == null) {
                    cachedAd = baseNativeAd;
                }
                if (adListener != null) {
                    adListener.deliverAd(baseNativeAd);
                    // Clearing the listener means each registration receives at most one ad.
                    adListener = null;
                }
            }

            @Override
            public void onNativeAdFailed(String errCode) {
                super.onNativeAdFailed(errCode);
                // On failure the waiting activity is unregistered and shows no ad.
                adListener = null;
            }
        }.setPosition(POSITION_NAME)).load();
    }

    public static void setAdListener(NativeAdCallback adListener) {
        OneKeyBoostResultAdActivity.adListener = adListener;
    }

    /**
     * Clears the listener only if it is still the caller, so an older instance's onDestroy cannot
     * remove a newer instance's registration.
     */
    public static void clearAdListener(NativeAdCallback adListener) {
        synchronized (OneKeyBoostResultAdActivity.class) {
            adDismissed = true;
            if (OneKeyBoostResultAdActivity.adListener == adListener) {
                OneKeyBoostResultAdActivity.adListener = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_boost_result_ad);
        context = this;
        findViews();
        if (cachedAd != null) {
            adToShow = cachedAd;
            // Consuming the cached ad keeps a later instance from showing the same ad again.
            cachedAd = null;
            deliverAd(adToShow);
        } else {
            setAdListener(this);
        }

        readIntent();
        initWindow();
        setListeners();
        showSizeText();
    }

    private void findViews() {
        adContainer = findViewById(R.id.ll_native_ad_container);
        adCardView = findViewById(R.id.ll_native_ad_container_cardview);
        closeButton = findViewById(R.id.iv_close);
        tipsText = findViewById(R.id.tv_tips);
    }

    private void setListeners() {
        closeButton.setOnClickListener(view -> finish());
    }

    private void initWindow() {
        window = getWindow();
        window.setGravity(Gravity.CENTER);
        layoutParams = window.getAttributes();
        // Width is the screen width minus 30dp, capped at 371dp. For example, at density 3 a 420dp
        // screen gives 1260 - 90 = 1170px, which exceeds 1113px and is cut to 1113.
        int screenWidth = ToolUtils.getScreenWidth(context);
        int padding = ToolUtils.dpToPx(context, 30.0F);
        int nativeAdContainerWidth = screenWidth - padding;
        int maxWidth = ToolUtils.dpToPx(context, 371.0F);
        if (nativeAdContainerWidth > maxWidth) {
            nativeAdContainerWidth = maxWidth;
        }
        layoutParams.width = nativeAdContainerWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @SuppressLint("SetTextI18n")
    private void showSizeText() {
        tipsText.setText(getString(R.string.memory_freed_up) + " " + sizeText);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            sizeText = intent.getStringExtra("OPT_SIZE");
        }
    }

    @Override
    protected void onDestroy() {
        clearAdListener(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both resources turns off the close transition.
        overridePendingTransition(0, 0);
        // The rating dialog is shown on the Launcher instance because this activity is already
        // finishing. When there is no instance, a "dev_error_show_rating_dialog" event tagged
        // one_key_boost is sent instead.
        if (RatingDialogChecker.shouldShowRating(context, "AFTER_ONE_KEY_BOOST")) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                RatingDialog.show(launcher, "guide");
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("from", "one_key_boost");
                StatisticalManager.getInstance().send(LauncherApplication.getContext(),
                        UmengEvent.getInstance().getFlags(),
                        "dev_error_show_rating_dialog",
                        map);
            }
        }
    }

    @Override
    public void deliverAd(BaseNativeAd baseNativeAd) {
        // The ad view is created against adCardView and filled by renderAdView before its child
        // views are looked up.
        View adView = baseNativeAd.createAdView(adCardView);
        baseNativeAd.renderAdView(adView);
        View callToAction = adView.findViewById(R.id.tv_action);
        View mainImage = adView.findViewById(R.id.iv_ad_image);
        TextView title = adView.findViewById(R.id.tv_head_line);
        View iconView = adView.findViewById(R.id.iv_ad_logo);
        title.setTextColor(ContextCompat.getColor(context, R.color.black_80));
        // Registers the call-to-action, image, title and icon as the ad's interactive views.
        baseNativeAd.prepare(adView, Arrays.asList(callToAction, mainImage, title, iconView));
        // Removes any earlier ad view so the card holds only one.
        adCardView.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);
        adCardView.addView(adView);
        adCardView.setVisibility(View.VISIBLE);
        // Records the display time under the same position name used for loading.
        AdReporter.recordShowTime(context, POSITION_NAME);
    }
}
