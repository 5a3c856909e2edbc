/*
 * Holds the transform code for every workspace scroll effect, plus the list of selectable effects.
 * Each apply method takes one page and its scroll progress and sets pivot, rotation, scale and
 * translation from that progress. Most also zero the properties they do not drive, so values left
 * by a different effect do not linger. Icon alpha goes to the page's shortcut-and-widget
 * container, and only when the workspace is not in overview mode. Interpolators are created on
 * first use and then reused, and resetChildren returns every page to the identity state.
 */
package com.renrafen.launcher.effects;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.Interpolators;
import com.renrafen.launcher.ShortcutAndWidgetContainer;
import com.renrafen.launcher.Workspace;
import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All effects
 */
public class EffectTransformer {


    /**
     * If true, some effects fade the page contents with the scroll progress.
     */
    protected boolean alphaEnabled = true;

    /**
     * Base camera distance, multiplied by screen density in the constructor; at density 2 that
     * gives 13000.
     */
    protected static float defaultCameraDistance = 6500.0f;

    protected final Workspace workspace;

    /**
     * Camera distance for the rotationY of the cube, flip and stack effects.
     */
    private float cameraDistance;

    /**
     * These interpolators start null and are created on first use by applyOverview and
     * applyOverviewScale, then kept.
     */
    AccelerateInterpolator accelerateInterpolator;
    DecelerateInterpolator decelerateInterpolator;
    AccelerateDecelerateInterpolator accelerateDecelerateInterpolator;
    Interpolators.CurveInterpolator overviewInterpolator;

    /**
     * Built once and unmodifiable. Index 0 must stay the Random entry, because EffectManager draws
     * random ids from index 1 on. The ids are the values EffectManager.applyScroll switches on.
     */
    public static final List<EffectItem> effects =
            createEffectList();

    private static List<EffectItem> createEffectList() {
        final List<EffectItem> effectList = new ArrayList<EffectItem>();
        // Id -1 stands for a random choice, resolved by EffectManager rather than by a transform.
        effectList.add(new EffectItem("Random", "Random", -1, R.drawable.random));
        effectList.add(new EffectItem("Classic", "Classic", 0, R.drawable.classic));
        effectList.add(new EffectItem("Zoom in", "Zoom in", 1, R.drawable.zoom_in));
        effectList.add(new EffectItem("Zoom out", "Zoom out", 2, R.drawable.zoom_out));
        effectList.add(new EffectItem("Rotate up", "Rotate up", 3, R.drawable.rotate_up));
        effectList.add(new EffectItem("Rotate down", "Rotate down", 4, R.drawable.rotate_down));
        effectList.add(new EffectItem("Cube in", "Cube in", 5, R.drawable.cube_in));
        effectList.add(new EffectItem("Cube out", "Cube out", 6, R.drawable.cub_out));
        effectList.add(new EffectItem("Stack", "Stack", 7, R.drawable.stack));
        effectList.add(new EffectItem("Accordion", "Accordion", 8, R.drawable.accordion));
        effectList.add(new EffectItem("Flip", "Flip", 9, R.drawable.flip));
        effectList.add(new EffectItem("Cylinder in", "Cylinder in", 10, R.drawable.cylinder_in));
        effectList.add(new EffectItem("Cylinder out", "Cylinder out", 11, R.drawable.cylinder_out));
        effectList.add(new EffectItem("Cross fade", "Cross fade", 12, R.drawable.cross_fade));
        effectList.add(new EffectItem("Overview", "Overview", 13, R.drawable.overview));
        effectList.add(new EffectItem("Overview scale", "Overview scale", 14, R.drawable.overvie_scal));
        return Collections.unmodifiableList(effectList);
    }

    public EffectTransformer(Workspace workspace) {
        this.workspace = workspace;
        cameraDistance = defaultCameraDistance * workspace.mDensity;
    }

    /**
     * Returns every page, custom content included, to centred pivots, zero rotation and
     * translation, unit scale and visible; alpha is restored only outside overview mode.
     */
    public void resetChildren() {
        final int childCount = workspace.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View v = workspace.getPageView(k);
            if (null != v) {
                v.setPivotX(v.getMeasuredWidth() * 0.5f);
                v.setPivotY(v.getMeasuredHeight() * 0.5f);
                v.setRotation(0f);
                v.setRotationX(0f);
                v.setRotationY(0f);
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setTranslationX(0f);
                v.setTranslationY(0f);
                v.setVisibility(View.VISIBLE);

                if (shouldAnimateChildren()) {
                    v.setAlpha(1f);
                    ((CellLayout) v).getShortcutsAndWidgets().setAlpha(1f);
                }
            }
        }
    }

    /**
     * All alpha changes in this class are skipped while the workspace is in overview mode.
     */
    private boolean shouldAnimateChildren() {
        return !workspace.isOverviewMode();
    }

    /**
     * One selectable effect: effectId is the value stored in preferences and switched on by
     * EffectManager, and iconResId is the drawable the panel shows.
     */
    public static class EffectItem {
        public int effectId;

        public String name;

        public String label;
        public int iconResId;

        public EffectItem(String name, String label, int effectId, int iconResId) {
            this.effectId = effectId;
            this.name = name;
            this.label = label;
            this.iconResId = iconResId;
        }


    }

    /**
     * Fades icons by 1 - |progress|, so progress 0.3 gives alpha 0.7, and otherwise leaves the
     * page untransformed.
     */
    public void applyFade(View v, float scrollProgress) {
        if (alphaEnabled) {
            float a = 1.0f - Math.abs(scrollProgress);
            if (shouldAnimateChildren()) {
                ((CellLayout) v).getShortcutsAndWidgets().setAlpha(a);
            }
        }

        v.setPivotX(v.getMeasuredWidth() * 0.5f);
        v.setPivotY(v.getMeasuredHeight() * 0.5f);
        v.setRotation(0f);
        v.setRotationX(0f);
        v.setRotationY(0f);
        v.setScaleX(1f);
        v.setScaleY(1f);
        v.setTranslationX(0f);
        v.setTranslationY(0f);
        v.setVisibility(View.VISIBLE);

        // With fading off, the container is forced back to opaque in case an earlier call faded
        // it.
        if (!alphaEnabled && shouldAnimateChildren()) {
            ((CellLayout) v).getShortcutsAndWidgets().setAlpha(1f);
        }
    }

    /**
     * Scales the page about its centre according to how far it is from its resting position.
     */
    public void applyZoom(boolean inward, View v, float scrollProgress) {
        v.setPivotX(v.getMeasuredWidth() * 0.5f);
        v.setPivotY(v.getMeasuredHeight() * 0.5f);
        v.setRotation(0f);
        v.setRotationX(0f);
        v.setRotationY(0f);
        if (shouldAnimateChildren()) {
            v.setAlpha(1);
        }

        final float newX;
        float scale;

        if (inward) {
            scale = -0.8f;
            newX = 0;
        } else {
            scale = 0.4f;
            // Outward also slides the page against its progress: width 1000 at p = 0.5 moves it
            // 100 px left.
            newX = v.getMeasuredWidth() * 0.2f * (-scrollProgress);
        }

        // Inward gives 1 - 0.8|p|, so p = 0.5 shrinks the page to 0.6; outward gives 1 + 0.4|p|,
        // so p = 0.5 grows it to 1.2.
        scale = scale * Math.abs(scrollProgress) + 1.0f;

        if (!inward) {
            v.setTranslationX(newX);
        } else {
            v.setTranslationX(0);
        }
        v.setScaleX(scale);
        v.setScaleY(scale);

        if (shouldAnimateChildren()) {
            ((CellLayout) v).getShortcutsAndWidgets().setAlpha(1f);
        }

        if (v.getVisibility() == View.INVISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the page in its own plane by up to 35 degrees per unit of progress, about a pivot far
     * above it (inward) or far below it (outward), and shifts it by width × p.
     */
    public void applyRotate(boolean inward, View v, float scrollProgress) {
        v.setRotationX(0);
        v.setRotationY(0);
        v.setScaleX(1f);
        v.setScaleY(1f);
        v.setTranslationY(0);

        final float rotation, x, focalLength;
        if (inward) {
            rotation = 35.0f * scrollProgress;
        } else {
            rotation = -35.0f * scrollProgress;
        }
        x = scrollProgress * v.getMeasuredWidth();
        // Half of the maximum rotation angle
        double halfAngle = Math.toRadians(17.5);
        // Distance at which half the page width spans 17.5 degrees: width 1000 gives about 500 /
        // 0.315, roughly 1586 px.
        focalLength = v.getMeasuredWidth() * 0.5f / (float) Math.tan(halfAngle);

        v.setPivotX(v.getMeasuredWidth() * 0.5f);
        if (inward) {
            v.setPivotY(-focalLength);
        } else {
            v.setPivotY(focalLength + v.getMeasuredHeight());
        }
        v.setRotation(rotation);
        v.setTranslationX(x);

        if (shouldAnimateChildren()) {
            ((CellLayout) v).getShortcutsAndWidgets().setAlpha(1f);
        }
        if (v.getVisibility() == View.INVISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Turns the page about its vertical axis, hinged on its left edge for negative progress and
     * its right edge otherwise; 89.9 rather than 90 keeps it just short of edge-on at full
     * progress.
     */
    public void applyCube(boolean inward, View v, float scrollProgress) {
        v.setRotation(0);
        v.setRotationX(0);
        v.setScaleX(1f);
        v.setScaleY(1f);
        v.setTranslationX(0);
        v.setTranslationY(0);

        final float rotation;
        if (inward) {
            rotation = scrollProgress * 89.9f;
        } else {
            rotation = scrollProgress * -89.9f;
        }

        v.setCameraDistance(cameraDistance);
        final float pivotX = (scrollProgress < 0) ? 0 : v.getMeasuredWidth();
        v.setPivotX(pivotX);
        v.setPivotY(v.getMeasuredHeight() * 0.5f);

        v.setRotationY(rotation);

        if (shouldAnimateChildren()) {
            ((CellLayout) v).getShortcutsAndWidgets().setAlpha(1);
        }

        if (v.getVisibility() == View.INVISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only one side moves, the negative progress side in LTR and the positive side in RTL: that
     * page slides by width × progress and shrinks. A page on the other side stays in place at full
     * size.
     */
    public void applyOverview(View view, float scrollProgress) {
        view.setPivotX(view.getMeasuredWidth() * 0.5f);
        view.setPivotY(view.getMeasuredHeight() * 0.5f);
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setTranslationY(0);

        if (overviewInterpolator == null) {
            overviewInterpolator = new Interpolators.CurveInterpolator(0.5f);
        }

        if (decelerateInterpolator == null) {
            decelerateInterpolator = new DecelerateInterpolator(4);
        }

        if (accelerateInterpolator == null) {
            accelerateInterpolator = new AccelerateInterpolator(0.9f);
        }


        float x;
        float scale;
        float alpha;

        // Layout direction here comes from the page's resources, not from the workspace's mIsRtl
        // flag.
        boolean rtl = DisplayUtils.isRtl(view.getResources());

        float positive = Math.max(0, scrollProgress);
        float negative = Math.min(0, scrollProgress);

        if (rtl) {
            x = view.getMeasuredWidth() * positive;
            scale = overviewInterpolator.getInterpolation(Math.abs(positive));
        } else {
            x = view.getMeasuredWidth() * negative;
            scale = overviewInterpolator.getInterpolation(Math.abs(negative));
        }

        // Maps the curve value t to 1 - 0.5t, so t = 0.4 gives scale 0.8 and t = 1 gives half
        // size.
        scale = (1 - scale) + scale * 0.5f;

        // The moving side fades with an accelerating curve of 1 - |p|; the other side uses a
        // strong decelerating curve of 1 - p, which is 1 at p = 0.
        if (rtl && scrollProgress > 0) {
            alpha = accelerateInterpolator.getInterpolation(1 - Math.abs(positive));
        } else if (!rtl && scrollProgress < 0) {
            alpha = accelerateInterpolator.getInterpolation(1 - Math.abs(scrollProgress));
        } else {
            alpha = decelerateInterpolator.getInterpolation(1 - scrollProgress);
        }
        view.setTranslationX(x);
        view.setScaleX(scale);
        view.setScaleY(scale);

        if (shouldAnimateChildren()) {
            ((CellLayout) view).getShortcutsAndWidgets().setAlpha(alpha);
        }

        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Squeezes the page horizontally to 1 - |p| against one edge: p = -0.25 gives width 0.75,
     * pinned at the left edge.
     */
    public void applyAccordion(View view, float scrollProgress) {
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setScaleY(1f);
        view.setTranslationX(0);
        view.setTranslationY(0);

        view.setScaleX(1.0F - Math.abs(scrollProgress));
        float xOffset = scrollProgress < 0 ? 0f : view.getMeasuredWidth();
        view.setPivotX(xOffset);
        view.setPivotY(view.getMeasuredHeight() / 2f);

        if (shouldAnimateChildren()) {
            ((CellLayout) view).getShortcutsAndWidgets().setAlpha(1.0f);
        }

        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Turns the page about its centre by -180 degrees per unit of progress and shifts it by width
     * × p; it is only drawn turned while |p| ≤ 0.5, which is up to 90 degrees.
     */
    public void applyFlip(View view, float scrollProgress) {
        view.setPivotY(view.getMeasuredHeight() * 0.5f);
        view.setRotation(0);
        view.setRotationX(0);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationY(0);

        ShortcutAndWidgetContainer icons = ((CellLayout) view).getShortcutsAndWidgets();

        float rotation = -180.0f * scrollProgress;

        if (scrollProgress >= -0.5F && scrollProgress <= 0.5F) {

            view.setCameraDistance(cameraDistance);

            float x = view.getMeasuredWidth() * scrollProgress;
            view.setTranslationX(x);
            view.setPivotX(view.getMeasuredWidth() * 0.5f);
            view.setRotationY(rotation);

            // Icons stay opaque up to |p| = 0.4, then lose 10 per unit, reaching 0 at 0.5; for
            // example, |p| = 0.45 gives 0.5.
            final float a = Math.abs(scrollProgress) < 0.4f ? 1 : alphaEnabled ?
                    1f - (Math.abs(scrollProgress) - 0.4f) * 10f : 1;
            if (shouldAnimateChildren()) {
                icons.setAlpha(a);
            }
        } else {

            // Beyond half progress the page is left unrotated and its icons are hidden.
            view.setTranslationX(0);
            view.setRotationY(0);
            if (shouldAnimateChildren()) {
                icons.setAlpha(0.f);
            }

        }
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Rotates about the vertical axis by 35 degrees per unit of progress, with the camera at 4 ×
     * width and the pivot moving across the page with the progress.
     */
    public void applyCylinder(boolean inward, View view, float scrollProgress) {
        view.setRotation(0);
        view.setRotationX(0);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0);
        view.setTranslationY(0);

        final float rotation;
        if (inward) {
            rotation = 35.0f * scrollProgress;
        } else {
            rotation = -35.0f * scrollProgress;
        }
        view.setCameraDistance(view.getMeasuredWidth() * 4);

        // The pivot is (p + 1) × width / 2: p = -1 gives the left edge, 0 the centre and 1 the
        // right edge.
        view.setPivotX((scrollProgress + 1) * view.getMeasuredWidth() * 0.5f);
        view.setPivotY(view.getMeasuredHeight() * 0.5f);
        view.setRotationY(rotation);

        if (shouldAnimateChildren()) {
            ((CellLayout) view).getShortcutsAndWidgets().setAlpha(1f);
        }


        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps the page geometry at identity and fades icons by 1 - |p|.
     */
    public void applyCrossFade(View view, float scrollProgress) {
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);

        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationX(0);
        view.setTranslationY(0);

        float alpha = 1.0f - Math.abs(scrollProgress);
        final float pivotX = view.getMeasuredWidth() * 0.5f;
        final float pivotY = view.getMeasuredHeight() * 0.5f;
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        if (shouldAnimateChildren()) {
            ((CellLayout) view).getShortcutsAndWidgets().setAlpha(alpha);
        }

        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shrinks the page toward its near edge by up to 10 percent and fades icons by the same
     * factor.
     */
    public void applyOverviewScale(View v, float scrollProgress) {
        v.setRotation(0);
        v.setRotationX(0);
        v.setRotationY(0);
        v.setTranslationX(0);
        v.setTranslationY(0);

        if (accelerateDecelerateInterpolator == null) {
            accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        }
        float interpolatorBound = 0.3F;
        // Progress is clamped to 0.3 and stretched to 0..1 before easing: |p| = 0.15 gives 0.5,
        // eased to 0.5, so the scale is 0.95, and any |p| ≥ 0.3 gives 0.9.
        float scale = accelerateDecelerateInterpolator.getInterpolation(Math.min(interpolatorBound, Math.abs(scrollProgress)) / interpolatorBound);
        float scaleRange = 0.1F;
        float scaleY = 1.0F - scaleRange * scale;
        v.setPivotX(scrollProgress < 0 ? 0 : v.getMeasuredWidth());
        v.setPivotY(v.getMeasuredHeight() * 0.5f);
        v.setScaleX(scaleY);
        v.setScaleY(scaleY);

        if (shouldAnimateChildren()) {
            ((CellLayout) v).getShortcutsAndWidgets().setAlpha(scaleY);
        }

        if (v.getVisibility() != View.INVISIBLE) {
            v.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Slides the page by width × p and scales it to 1 - |p|, e.g. 0.5 at p = ±0.5; when alpha is
     * enabled, its icons fade by the same amount.
     */
    public void applyStack(View view, float scrollProgress) {
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);

        view.setTranslationY(0);

        float scale;
        if (scrollProgress >= 0) {
            scale = 1 - scrollProgress;
        } else {
            scale = 1 + scrollProgress;
        }
        view.setCameraDistance(cameraDistance);

        final float x = view.getMeasuredWidth() * scrollProgress;
        view.setTranslationX(x);

        view.setPivotX(view.getMeasuredWidth() * 0.5f);
        view.setPivotY(view.getMeasuredHeight() * 0.5f);

        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        view.setScaleX(scale);
        view.setScaleY(scale);
        if (alphaEnabled) {

            applyAlpha(((CellLayout) view).getShortcutsAndWidgets(), scrollProgress);
        } else if (shouldAnimateChildren()) {
            ((CellLayout) view).getShortcutsAndWidgets().setAlpha(1);
        }
    }

    /**
     * Writes alpha 1 - |p| to the given view, outside overview mode only.
     */
    private void applyAlpha(View view, float scrollProgress) {
        float a = 1.0f - Math.abs(scrollProgress);
        if (shouldAnimateChildren()) {
            view.setAlpha(a);
        }
    }


}
