/*
 * Shows a boost shortcut on the workspace: an animated progress view sized like an app icon, with
 * a skinned label below it. A tap runs a memory scan and optimize through MemoryManager, then
 * queries the memory score, animates the progress to 100 minus that score as a percent, and
 * reports a freed-memory summary through BoostListener. The constructor's order matters: the
 * children are inflated and the grid profile loaded before refreshView styles and sizes them. Each
 * attach to a window also refreshes the shown percentage.
 */
package com.renrafen.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.DynamicGrid;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.lib.systemcleaner.interf.IDataResult;
import com.renrafen.lib.systemcleaner.listener.IScanExecListener;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.renrafen.lib.systemcleaner.util.UnitConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OneKeyBoostView extends CustomItemView implements CustomItemView.TextVisibilityAware {

    private Context context;
    private OneKeyBoostAnimView animView;
    private TextView textView;
    private DeviceProfileHolder holder;
    private DynamicGrid gridProfile;
    private int iconSize, iconTopOffset;
    /**
     * Guards refreshBoostPercent only; the tap path uses its own clicked flag.
     */
    private boolean boosting;
    /**
     * Shown until the first score query succeeds.
     */
    private int boostPercent = 78;
    /**
     * Written when the optimize step reports its result, and handed to the listener after the
     * progress animation.
     */
    private String boostSummary = "";
    private BoostListener boostListener;

    public OneKeyBoostView(Context context) {
        this(context, null);
    }

    public OneKeyBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupView();
        inflateChildren();
        loadConfig();
        refreshView();
    }

    private void setupView() {
        setClipChildren(false);
        setClipToPadding(false);
        pressed = true;
        setOnClickListener(new OnClickListener() {
            // Blocks repeated taps while a boost is in progress; it lives in the listener,
            // separate from boosting.
            boolean clicked = false;

            @Override
            public void onClick(View v) {
                if (!clicked) {
                    Map<String, String> map = new HashMap<>();
                    // The two counts returned for this feature are sent with the analytics event.
                    int[] counts = LauncherPrefs.recordDailyUsage(getContext(), 2);
                    map.put("times", String.valueOf(counts[0]));
                    map.put("func_days", String.valueOf(counts[1]));
                    AnalyticsEvents.logEvent("ratio_one_key_boost", map);
                    clicked = true;
                    animView.resetProgress();
                    if (boostListener != null) {
                        boostListener.onBoostStart();
                    }
                    // Of these callbacks, only onExecResult and onExecFinished do anything; the
                    // rest are empty.
                    MemoryManager.getInstance(context)
                            .scanAndOptimize(context, new IScanExecListener<AppClearInfo, Long>() {

                                        @Override
                                        public void onExecStart(Context context, Long totalSize, Long cleaned) {
                                        }

                                        @Override
                                        public void onExecProgress(Context context, int errorCode, int progress, int total, Long totalSize, Long cleaned, Long leftSize, AppClearInfo item) {

                                        }

                                        @Override
                                        public void onExecResult(Context context, Long totalSize, Long cleaned, Long freedSize) {
                                            // Show at least 2 MB, padded with a random amount below 1 MB
                                            if (freedSize < 2097152L) {
                                                // Example: 1.5 MB freed becomes a value from 2 MB up
                                                // to just under 3 MB.
                                                freedSize = new Random().nextInt(1048576) + 2097152L;
                                            }
                                            // With 1048576 bytes per unit, the summary is in
                                            // megabytes.
                                            boostSummary = UnitConverter.convertToString(freedSize, 1, 1048576) + " MB!";
                                        }

                                        @Override
                                        public void onScanStart(Context context) {

                                        }

                                        @Override
                                        public void onScanItem(Context context, int progress, int total, int max, Long cleaned, AppClearInfo item) {

                                        }

                                        @Override
                                        public void onScanProgress(Context context, int progress, int total, int max, Long cleaned, Long leftSize, AppClearInfo item) {

                                        }

                                        @Override
                                        public void onScanFinished(Context context, int count, Long totalSize, List<AppClearInfo> clearInfos) {
                                        }

                                        @Override
                                        public void onExecFinished(Context context) {
                                            // OneKeyBoostView.this.context is used because the
                                            // callback's context parameter shadows the field.
                                            MemoryManager.getInstance(OneKeyBoostView.this.context).getFloatScoreAsync(OneKeyBoostView.this.context, new IDataResult<Float>() {

                                                @Override
                                                public void onSuccess(Context context, Float result) {
                                                    // A score of 0.634 gives (int) 63.4 = 63, so 37
                                                    // percent.
                                                    boostPercent = 100 - (int) (result * 100);
                                                }

                                                @Override
                                                public void onError(Context context, int resultCode, String resultMsg) {

                                                }

                                                @Override
                                                public void onComplete(Context context) {
                                                    // clicked stays set, and further taps do nothing,
                                                    // until setProgressThen runs this callback, which
                                                    // also delivers the stored summary.
                                                    animView.setProgressThen(boostPercent, () -> {
                                                        clicked = false;
                                                        notifyBoostResult();
                                                    });
                                                }
                                            });
                                        }

                                    },
                                    null,
                                    null);
                }
            }
        });
        setPadding(0, iconTopOffset, 0, 0);
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private void notifyBoostResult() {
        if (boostListener != null) {
            boostListener.onBoostDone(boostSummary);
        }
    }

    /**
     * Uses textView, animView and gridProfile, so it must run after inflateChildren and
     * loadConfig.
     */
    private void refreshView() {
        applyTextStyle();
        updateLayoutParams();
    }

    private void updateLayoutParams() {
        // The progress view is an iconSize square centered horizontally, matching an app icon.
        FrameLayout.LayoutParams animViewParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER_HORIZONTAL);
        animView.setLayoutParams(animViewParams);
    }

    private void applyTextStyle() {
        // Text size is in pixels from the grid profile. Skin values are optional: a missing color
        // keeps the layout's color, and missing shadow values become 0.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridProfile.textSize);
        Integer color = SkinLoader.getInstance(context).getWorkspaceIconTextC();
        if (color != null) {
            textView.setTextColor(color);
        }
        Integer workspaceIconTextShadowRadius = SkinLoader.getInstance(context).getWorkspaceIconTextShadowRadius();
        Integer workspaceIconTextShadowOffsetX = SkinLoader.getInstance(context).getWorkspaceIconTextShadowOffsetX();
        Integer workspaceIconTextShadowOffsetY = SkinLoader.getInstance(context).getWorkspaceIconTextShadowOffsetY();
        Integer workspaceIconTextShadowColor = SkinLoader.getInstance(context).getWorkspaceIconTextShadowColor();
        textView.setShadowLayer(workspaceIconTextShadowRadius == null ? 0 : workspaceIconTextShadowRadius,
                workspaceIconTextShadowOffsetX == null ? 0 : workspaceIconTextShadowOffsetX,
                workspaceIconTextShadowOffsetY == null ? 0 : workspaceIconTextShadowOffsetY,
                workspaceIconTextShadowColor == null ? 0 : workspaceIconTextShadowColor);
        Typeface iconTextTypeface = SkinLoader.getInstance(context).getIconTextTypeface();
        if (iconTextTypeface != null) {
            textView.setTypeface(iconTextTypeface);
        }
        textView.setText(R.string.boost);
        FrameLayout.LayoutParams lpText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        // The label starts below the icon, at iconSize plus the gap.
        lpText.topMargin = iconSize + iconTopOffset;
        textView.setLayoutParams(lpText);
    }

    private void loadConfig() {
        holder = DeviceProfileHolder.getInstance();
        gridProfile = holder.getDeviceProfile().dynamicGrid;
        iconSize = gridProfile.iconSize;
        // iconTextGap also serves as iconTopOffset, the space between the icon and the label.
        iconTopOffset = gridProfile.iconTextGap;
    }

    private void inflateChildren() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.one_key_boost_shortcut_layout, this);
        animView = findViewById(R.id.one_key_boost_anim_view);
        textView = findViewById(R.id.text_view);
    }

    public void refreshBoostPercent() {
        // boosting prevents overlapping ratio queries. onComplete shows whatever boostPercent
        // holds, which is the earlier value if onSuccess did not run.
        if (!boosting) {
            boosting = true;
            MemoryManager.getInstance(context).getFloatScoreAsync(context, new IDataResult<Float>() {
                @Override
                public void onSuccess(Context context, Float result) {
                    // Same conversion as the tap path: a score of 0.2 shows 80.
                    boostPercent = 100 - (int) (result * 100);
                }

                @Override
                public void onError(Context context, int resultCode, String resultMsg) {

                }

                @Override
                public void onComplete(Context context) {
                    animView.setProgress(boostPercent);
                    boosting = false;
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new score query runs on each attach unless one is still pending.
        refreshBoostPercent();
    }

    @Override
    public void setTextVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the label's layout space.
        if (visible) {
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean getTextVisible() {
        return textView.getVisibility() == VISIBLE;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setOnBoostResult(BoostListener boostListener) {
        this.boostListener = boostListener;
    }

    /**
     * onBoostStart is called on a tap before scanning begins; onBoostDone receives the
     * freed-memory text ending in " MB!".
     */
    public interface BoostListener {
        void onBoostStart();

        void onBoostDone(String boostSummary);
    }

}
