/*
 * Drives the per-page scroll transforms of the workspace. The constructor reads the chosen effect
 * id from preferences into the shared static configuredEffect, resolves it to a concrete
 * effectType, and builds an EffectTransformer that holds the actual transform code. Callers pass
 * each scroll position to applyScroll. In range, it hands every page to one transformer method
 * picked by effect id; while the workspace is past its first or last page, it tilts that edge page
 * instead. Pivots changed during overscroll are remembered in pivotsModified, so the first
 * in-range scroll afterwards puts the edge pages back.
 */
package com.renrafen.launcher.effects;

import android.view.View;

import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.Workspace;
import com.renrafen.launcher.prefs.LauncherPrefs;

public class EffectManager {

    /**
     * Effect id actually used by applyScroll; it is static, so every manager and resolveEffect
     * share it.
     */
    public static int effectType;
    /**
     * Id as stored in preferences, where -1 means pick at random; the effect panel also reads it
     * to highlight the chosen entry.
     */
    public static int configuredEffect;

    public EffectManager(Workspace workspace) {
        this.workspace = workspace;
        // configuredEffect must be set before resolveEffect runs, since resolution reads it.
        configuredEffect = LauncherPrefs.getWorkspaceEffect(workspace.getContext());
        resolveEffect();
        this.transformer = new EffectTransformer(workspace);
    }

    /**
     * Turns configuredEffect into a concrete effectType; with -1 a new random id is drawn on every
     * call.
     */
    public static void resolveEffect() {
        if (configuredEffect == -1) {
            // Pick any entry except the leading "Random" one
            int effectCount = EffectTransformer.effects.size();
            // Draws an index from 1 to size-1, skipping index 0: with 16 entries, Math.random()
            // times 15 truncates to 0..14, and adding 1 gives 1..15.
            int effect = (int) (Math.random() * (effectCount - 1)) + 1;
            effectType = EffectTransformer.effects.get(effect).effectId;
        } else {
            effectType = configuredEffect;
        }
    }

    private Workspace workspace;
    private EffectTransformer transformer;
    /**
     * Set while an overscroll has moved an edge page's pivot; lastPivotFraction keeps which side
     * was used, 0.25 or 0.75.
     */
    private boolean pivotsModified;
    private float lastPivotFraction;

    public void resetView() {
        transformer.resetChildren();
    }

    public void applyScroll(int pageScroll) {
        applyScroll(pageScroll, false);
    }

    public void applyScroll(int pageScroll, boolean hasContainer) {
        // A container forces effect id 0, the fade path, whatever effectType holds.
        int type = hasContainer ? 0 : effectType;
        final int scrollX = workspace.getScrollX();
        // Scrolling past the left bound or past mMaxScrollX counts as overscroll, except on the
        // side where a custom content page sits for the current layout direction.
        final boolean isInOverscroll = (scrollX < 0 && (!workspace.hasCustomContent() || workspace.mIsRtl))
                || (scrollX > workspace.mMaxScrollX && (!workspace.hasCustomContent() || !workspace.mIsRtl));

        if (!isInOverscroll) {
            // Leaving overscroll restores both edge pages once and clears the flag, so later
            // in-range scrolls skip this.
            if (pivotsModified) {
                pivotsModified = false;
                ((CellLayout) workspace.getChildAt(0)).resetOverScroll();
                ((CellLayout) workspace.getChildAt(workspace.getChildCount() - 1)).resetOverScroll();
            }

            int childCount = workspace.getChildCount();
            // With custom content present, page 0 is left untouched by the effect.
            for (int k = workspace.hasCustomContent() ? 1 : 0; k < childCount; k++) {
                View v = workspace.getPageView(k);
                if (null != v) {
                    float scrollProgress = workspace.computePageProgress(pageScroll, v, k);
                    switch (type) {
                        case 0:
                            transformer.applyFade(v, scrollProgress);
                            break;
                        case 1:
                            transformer.applyZoom(true, v, scrollProgress);
                            break;
                        case 2:
                            transformer.applyZoom(false, v, scrollProgress);
                            break;
                        case 3:
                            transformer.applyRotate(true, v, scrollProgress);
                            break;
                        case 4:
                            transformer.applyRotate(false, v, scrollProgress);
                            break;
                        case 5:
                            transformer.applyCube(true, v, scrollProgress);
                            break;
                        case 6:
                            transformer.applyCube(false, v, scrollProgress);
                            break;
                        case 7:
                            transformer.applyOverview(v, scrollProgress);
                            break;
                        case 8:
                            transformer.applyAccordion(v, scrollProgress);
                            break;
                        case 9:
                            transformer.applyFlip(v, scrollProgress);
                            break;
                        case 10:
                            transformer.applyCylinder(true, v, scrollProgress);
                            break;
                        case 11:
                            transformer.applyCylinder(false, v, scrollProgress);
                            break;
                        case 12:
                            transformer.applyCrossFade(v, scrollProgress);
                            break;
                        case 13:
                            transformer.applyOverviewScale(v, scrollProgress);
                            break;
                        case 14:
                            transformer.applyStack(v, scrollProgress);
                            break;
                        // Unknown ids fall back to the same fade as id 0.
                        default:
                            transformer.applyFade(v, scrollProgress);
                            break;
                    }
                }
            }

        } else {
            int index;
            float pivotFraction;
            boolean isLeftPage = scrollX < 0;
            // The edge page is the first child when overscrolling left in LTR or right in RTL,
            // otherwise the last child.
            if ((isLeftPage && !workspace.mIsRtl) || (!isLeftPage && workspace.mIsRtl)) {
                index = 0;
            } else {
                // On the right
                index = workspace.getChildCount() - 1;
            }

            // The pivot goes a quarter in from the left for left overscroll and three quarters in
            // for right overscroll.
            if (isLeftPage) {
                pivotFraction = 0.25f;
            } else {
                pivotFraction = 0.75f;
            }
            CellLayout cl = ((CellLayout) workspace.getChildAt(index));
            float progress = workspace.computePageProgress(pageScroll, cl, index);
            cl.setOverScrollProgress(Math.abs(progress), isLeftPage);
            // The page slides 150 px per unit of progress, against the sign of the progress;
            // progress -0.2 moves it 30 px right.
            cl.setTranslationX(-progress * 150);

            // Pivots are rewritten only on the first overscroll frame or when the side flips, not
            // on every scroll step.
            if (!pivotsModified || Float.compare(lastPivotFraction, pivotFraction) != 0) {
                lastPivotFraction = pivotFraction;
                pivotsModified = true;
                cl.setPivotX(cl.getMeasuredWidth() * pivotFraction);
                cl.setPivotY(cl.getMeasuredHeight() * 0.5f);
                cl.setOverScrollTransformsDirty(true);
            }
        }
    }
}
