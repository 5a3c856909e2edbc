/*
 * Draws a circular battery-scan animation: a background disc, up to four app icons around the
 * centre, a rotating scan wave and line above them, and finally a white ring with an OK mark. One
 * second after construction the scan layers fade in while the rotation loops. Callers add icons
 * with addIcon and later call startShrinkAnimation. Shrinking animates the layout size down to
 * 50dp and drives fadeFraction from 1 to 0, which fades out the background, the icons and the scan
 * layers and, below 0.3, fades the ring in. Every layer reads the bounds that onSizeChanged
 * derives from the view size.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.launcher.apps.AppQueryFilter;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description : battery result IconView
 */
public class HiboardResultBatteryView extends View {

    /**
     * Kept for the AppRepository and AppItemInfo lookups in addIcon.
     */
    private Context context;

    /**
     * Icons in insertion order; the index picks the slot (top, right, bottom, left), and addIcon
     * caps the list at four.
     */
    private List<IconInfo> icons = new ArrayList<>();

    private int viewWidth, viewHeight;

    private Drawable batteryBackground;

    private Drawable scanWave;
    private Drawable scanLine;
    /**
     * Side length in pixels (50dp) that startShrinkAnimation shrinks the view to.
     */
    private int finalSize;

    private Paint strokePaint;
    private Paint iconPaint;
    private Drawable okIcon;

    /**
     * Reused by drawIcons for every bitmap so onDraw allocates no rectangles.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public HiboardResultBatteryView(Context context) {
        this(context, null);
    }

    public HiboardResultBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Drawables and the dp-derived size must exist before any size or draw callback reads
        // them, so these run first.
        loadDrawables();
        initSizes();
        initPaints();

        // After 1 s, preScanPercent ramps from 0 to 1 in 300 ms, and the rotation loop starts at
        // the same moment; the rotation setter's invalidate keeps the view repainting.
        postDelayed(() -> {
            ObjectAnimator preScanAnimator =
                    ObjectAnimator.ofFloat(this, "preScanPercent", 0, 1)
                            .setDuration(300);
            preScanAnimator.setInterpolator(new LinearInterpolator());
            preScanAnimator.start();
            startScanAnimation();
        }, 1000);

    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Starts at 1.6dp; drawFinalOk later resets it to 1.5dp and sets its colour on every
        // frame.
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(1.6f, getResources().getDisplayMetrics()));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void initSizes() {
        finalSize = DisplayUtils.dpToPx(50f, getResources().getDisplayMetrics());
    }

    private void loadDrawables() {
        Resources resources = getResources();
        batteryBackground = resources.getDrawable(R.drawable.bg_hiboard_battery_view_bg);

        scanWave = resources.getDrawable(R.drawable.bg_hiboard_battery_view_scan_wave);
        scanLine = resources.getDrawable(R.drawable.bg_hiboard_battery_view_scan_line);

        okIcon = getResources().getDrawable(R.drawable.ic_ok);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        updateBounds();
    }

    private void updateBounds() {
        // Wave and line share the background's full-view bounds so they rotate about the same
        // centre; drawFinalOk also reads these bounds for the ring radius and the OK inset.
        batteryBackground.setBounds(0, 0, viewWidth, viewHeight);
        scanWave.setBounds(batteryBackground.getBounds());
        scanLine.setBounds(batteryBackground.getBounds());
    }

    /**
     * Opacity of the OK mark, from 0 to 1, animated once shrinking ends; the setter invalidates so
     * each step repaints.
     */
    private float finalEndOkAlpha;
    @Keep
    private void setFinalEndOkAlpha(float finalEndOkAlpha) {
        this.finalEndOkAlpha = finalEndOkAlpha;
        invalidate();
    }

    /**
     * Animates the layout from the current width to finalSize over 600 ms through setViewSize, and
     * each frame sets fadeFraction to 1 minus progress, so 70 % through gives 0.3, where the
     * background is gone and the ring begins. At the end the OK mark fades in over 240 ms and the
     * looping scan is cancelled.
     */
    public void startShrinkAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "viewSize", viewWidth, finalSize)
                .setDuration(600);
        animator.addUpdateListener(animation -> {
            fadeFraction = 1 - animation.getAnimatedFraction();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator.ofFloat(HiboardResultBatteryView.this, "finalEndOkAlpha", 0, 1)
                        .setDuration(240).start();
                if (scanAnimator != null) {
                    scanAnimator.cancel();
                }
            }
        });
        animator.start();
    }

    /**
     * Target of the "viewSize" animator; writing the same value to both dimensions keeps the view
     * square, and the following layout pass calls onSizeChanged, which rescales every drawable.
     */
    @Keep
    private void setViewSize(int size) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        requestLayout();
    }

    private ObjectAnimator scanAnimator;
    /**
     * Builds the rotation animator once and reuses it: 0 to 360 degrees each second, linear,
     * restarting until startShrinkAnimation cancels it. A running instance is cancelled first so
     * that a repeat call restarts it from 0.
     */
    private void startScanAnimation() {
        if (scanAnimator == null) {
            scanAnimator = ObjectAnimator.ofFloat(this, "scanRotation", 0, 360);
            scanAnimator.setDuration(1000);
            scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scanAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scanAnimator.setInterpolator(new LinearInterpolator());
        }

        if (scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }

        scanAnimator.start();
    }

    /**
     * Degrees by which the wave and line are rotated about the centre.
     */
    private float scanRotation;
    @Keep
    private void setScanRotation(float scanRotation) {
        this.scanRotation = scanRotation;
        invalidate();
    }

    /**
     * Fade-in progress of the scan layers, 0 to 1, set by the constructor's delayed animator.
     */
    private float preScanPercent;

    @Keep
    private void setPreScanPercent(float preScanPercent) {
        this.preScanPercent = preScanPercent;
        invalidate();
    }

    /**
     * Queries the package, takes the first match and uses its cached icon; it returns without
     * change when nothing matches, when the bitmap is null, or when four icons already exist. The
     * new icon fades in and grows from half size to full size over 200 ms. The IconInfo setters do
     * not invalidate, so the change appears on the next repaint that another animated setter
     * triggers, such as the scan rotation.
     */
    public void addIcon(String appPackage) {
        DeviceProfileHolder holder = DeviceProfileHolder.getInstance();

        AppRepository appRepository = AppRepository.getInstance(context);

        AppQueryFilter queryFilter = AppQueryFilter.getDefault();

        List<AppEntry> appInfoList = appRepository.queryApps(appPackage, queryFilter);
        if (appInfoList == null || appInfoList.isEmpty()) {
            return;
        }

        AppEntry appInfo = appInfoList.get(0);
        AppItemInfo appItem = new AppItemInfo(context, appInfo, appInfo.getUser(), holder.getIconCache());
        if (appItem.iconBitmap == null) {
            return;
        }

        // drawIcons has placements for indices 0 to 3 only.
        if (icons.size() >= 4) {
            return;
        }

        final IconInfo iconInfo = new IconInfo();
        iconInfo.bitmap = appItem.iconBitmap;

        icons.add(iconInfo);

        int alphaDuration = 200;

        ObjectAnimator.ofFloat(iconInfo, "alpha", 0, 1).setDuration(alphaDuration).start();

        ObjectAnimator.ofFloat(iconInfo, "scale", iconInfo.scale, 1).setDuration(alphaDuration).start();
    }


    /**
     * Layers are painted back to front, so the scan overlays the icons and the ring and OK mark
     * sit on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        drawBackground(canvas, centerX, centerY);

        drawIcons(canvas, centerX, centerY);

        drawScanLayers(canvas, centerX, centerY);

        drawFinalOk(canvas, centerX, centerY);
    }

    private void drawFinalOk(Canvas canvas, float centerX, float centerY) {
        // Shown only in the last 30 % of the shrink, as the background reaches zero; ring opacity
        // rises as fadeFraction falls, so 0.15 gives 0.5, which is alpha 127.
        if (fadeFraction < 0.3f) {
            //draw white outer circle
            float alpha = 1f - fadeFraction / 0.3f;
            strokePaint.setAlpha(0xFF);
            strokePaint.setColor(Color.argb((int) (alpha * 0xFF), 0xFF, 0xFF, 0xFF));
            strokePaint.setStrokeWidth(
                    DisplayUtils.dpToPx(1.5f,
                            getResources().getDisplayMetrics())
            );
            // The radius is pulled in by one stroke width so that the ring stays inside the
            // shrunken bounds.
            canvas.drawCircle(centerX, centerY,
                    batteryBackground.getBounds().width() / 2f - strokePaint.getStrokeWidth(), strokePaint);

            //draw ok
            if (finalEndOkAlpha > 0) {
                Rect bounds = batteryBackground.getBounds();
                // Insets the mark by 20 % on each side, so 150 px bounds give 30 px margins and a
                // 90 px mark.
                int margin = (int) (bounds.width() * 0.2f);
                okIcon.setBounds(bounds.left + margin,
                        bounds.top + margin,
                        bounds.right - margin,
                        bounds.bottom - margin);
                okIcon.setAlpha((int) (finalEndOkAlpha * 0xFF));
                okIcon.draw(canvas);
            }
        }
    }

    /**
     * 1 until startShrinkAnimation runs, then falls to 0; every fade in this view derives from it.
     */
    private float fadeFraction = 1f;

    private void drawScanLayers(Canvas canvas, float centerX, float centerY) {
        // The wave stays hidden for the first 30 % of the pre-scan and then ramps linearly to
        // full, so preScanPercent 0.65 gives (0.65 − 0.3) / 0.7 = 0.5, which is alpha 127; the
        // line instead fades in linearly from the start.
        float scanThreshold = 0.3f;
        float waveAlphaFraction = 0;

        if (preScanPercent < scanThreshold) {
            waveAlphaFraction = 0;
        } else if (preScanPercent >= scanThreshold && preScanPercent < 1) {
            waveAlphaFraction = (preScanPercent - scanThreshold) / (1 - scanThreshold);
        } else if (preScanPercent >= 1) {
            waveAlphaFraction = 1f;
        }

        scanWave.setAlpha((int) (waveAlphaFraction * 0xFF));
        scanLine.setAlpha((int) (preScanPercent * 0xFF));

        // Caps both layers at the background's current alpha so they fade out with it during the
        // shrink; the casts require all three drawables to be bitmaps.
        final int bgAlpha = ((BitmapDrawable) batteryBackground).getPaint().getAlpha();
        if (((BitmapDrawable) scanWave).getPaint().getAlpha() > bgAlpha) {
            scanWave.setAlpha(bgAlpha);
        }
        if (((BitmapDrawable) scanLine).getPaint().getAlpha() > bgAlpha) {
            scanLine.setAlpha(bgAlpha);
        }

        // The rotation is confined to the save/restore pair so that later layers are drawn
        // unrotated.
        canvas.save();
        canvas.rotate(scanRotation, centerX, centerY);
        scanWave.draw(canvas);
        scanLine.draw(canvas);
        canvas.restore();
    }

    private void drawIcons(Canvas canvas, float centerX, float centerY) {
        for (int i = 0; i < icons.size(); i++) {

            final IconInfo iconInfo = icons.get(i);
            final Bitmap bitmap = iconInfo.bitmap;
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // Icon side is 12 % of the width times its pop-in scale, and each slot sits 27.5 % of
            // the width from the centre, so a 200 px view gives a 55 px offset and 24 px icons at
            // full scale (12 px at the starting 0.5).
            float width = viewWidth * 0.12f * iconInfo.scale;

            int alignOffset = (int) (viewWidth / 2f * 0.55f);

            float translateX = 0, translateY = 0;
            switch (i) {
                case 0:
                    translateX = 0;
                    translateY = -alignOffset;
                    break;

                case 1:
                    translateX = alignOffset;
                    translateY = 0;
                    break;

                case 2:
                    translateX = 0;
                    translateY = alignOffset;
                    break;

                case 3:
                    translateX = -alignOffset;
                    translateY = 0;
                    break;
            }

            int drawCenterX = (int) (translateX + centerX);
            int drawCenterY = (int) (translateY + centerY);

            int halfWidth = (int) (width / 2f);
            dstRect.set(drawCenterX - halfWidth, drawCenterY - halfWidth,
                    drawCenterX + halfWidth, drawCenterY + halfWidth);

            int iconAlpha = (int) (iconInfo.alpha * 0xFF);

            // Icons, like the scan layers, never draw more opaque than the fading background.
            final int bgAlpha = ((BitmapDrawable) batteryBackground).getPaint().getAlpha();
            if (iconAlpha > bgAlpha) {
                iconAlpha = bgAlpha;
            }

            iconPaint.setAlpha(iconAlpha);

            canvas.drawBitmap(bitmap, srcRect, dstRect, iconPaint);
        }
    }

    private void drawBackground(Canvas canvas, float centerX, float centerY) {
        // Maps fadeFraction 1 to 0.3 onto background alpha 1 to 0 and clamps below that, so 0.65
        // gives 0.5; from 0.3 down only the ring and the OK mark remain.
        float bgFade = fadeFraction - 0.3f;
        float alphaThreshold = 1 - 0.3f;
        bgFade = bgFade / alphaThreshold;
        if (bgFade < 0) {
            bgFade = 0;
        }

        batteryBackground.setAlpha((int) (bgFade * 0xFF));
        batteryBackground.draw(canvas);
    }

    /**
     * Per-icon animated state; alpha and scale start at 0 and 0.5, and addIcon's animators drive
     * them through the setters.
     */
    private class IconInfo {
        float alpha;
        float scale = 0.5f;

        Bitmap bitmap;

        @Keep
        void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        @Keep
        void setScale(float scale) {
            this.scale = scale;
        }
    }
}
