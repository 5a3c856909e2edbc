/*
 * Draws a column of index sections (text or icons) down the right edge and lets a finger in the
 * right-hand strip pick one. setSections clones each input twice: one copy is drawn in the column
 * with a SectionState holding its position and alpha, and the other is drawn enlarged in the
 * centre while a selection is shown. updatePath spaces the rows and builds a quadratic curve
 * through the first and last rows, with touchPoint as its control point. Touch handlers animate
 * that point's x away from the edge and back, and feed its y from the finger, so the column bends
 * toward the touch. It needs a size from onLayout and a strip width from setRightTouchWidth before
 * rows can be placed.
 */
package com.renrafen.launcher.allapps.vertical;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.SkinLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlphabetRightView extends View {
    private Context context;

    private int paddingTop;
    private int paddingBottom;

    private int viewWidth;
    private int viewHeight;
    private float rightX;
    private float trackLength;
    private float sectionGap;

    private Paint textPaint, bgPaint,highlightTextPaint;
    private float textHeight,highlightTextHeight;

    /**
     * Lowest text alpha fraction for a row: state.alpha in 0..1 maps linearly into 0.4..1, so
     * alpha 0 draws at (int)(0.4*255) = 102.
     */
    private final float minAlpha = 0.4f;

    private Path curvePath;
    private Path clipPath;
    private PathMeasure pathMeasure;
    /**
     * Reused output buffers for PathMeasure.getPosTan in onDraw, to avoid allocating on every
     * frame.
     */
    private float[] posTan = new float[2];
    private float[] tanVec = new float[2];

    /**
     * Control point of the curve; x is driven by the open and bounce animators, and y is copied
     * from each touch event.
     */
    private float[] touchPoint = new float[2];
    /**
     * Set on the first selection and cleared only when the bounce-back animation ends; while set,
     * onDraw moves rows onto the curve and keeps the highlight visible.
     */
    private boolean touching;
    private float touchWidth;

    private Rect highlightRect = new Rect();
    private float highlightSize;
    /**
     * Animated 0..1 value that scales the centre highlight square and its text and sets the text
     * alpha.
     */
    private float highlightProgress;
    private Drawable highlightDrawable;
    private int touchingBgColor;

    /**
     * Keyed by the clone instances held in sections; the shown Section classes do not override
     * equals or hashCode, so lookups match by instance.
     */
    private Map<Section, SectionState> sectionStates = new LinkedHashMap<>();
    private List<Section> sections = new ArrayList<>();
    private List<Section> sectionCopies = new ArrayList<>();
    /**
     * -1 means nothing selected; otherwise an index into sections and sectionCopies, which always
     * have the same length.
     */
    private int selectedIndex = -1;

    private OnSelectionChangedListener selectionListener;

    public AlphabetRightView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Fills its parent so the centre highlight can be drawn over the whole area.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        this.context = context;

        paddingTop = getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_right_padding_top);
        paddingBottom = getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_right_padding_bottom);
        highlightSize = getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_right_high_light_rect_size);
        touchingBgColor = getResources().getColor(R.color.all_apps_vertical_touching_bg_color);
        // A skin-supplied highlight background wins; the bundled drawable is used only when the
        // skin gives none.
        highlightDrawable = SkinLoader.getInstance(context).getAllAppsVerticalHighLightAbBgD();
        if (highlightDrawable == null){
            highlightDrawable = getResources().getDrawable(R.drawable.all_apps_vetcical_high_light_bg);
        }

        initPaints();
        initPaths();
    }

    private void initPaths() {
        curvePath = new Path();
        clipPath = new Path();
        pathMeasure = new PathMeasure();
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_right_ab_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.GRAY);
        bgPaint.setStyle(Paint.Style.FILL);

        // Used as the height of each row and of each icon square.
        textHeight = AllAppsVerticalView.getTextHeight(textPaint);

        highlightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_right_high_light_ab_text_size));
        Integer highlightTextColor = SkinLoader.getInstance(context).getAllAppsVerticalHighLightTextC();
        if (highlightTextColor != null) {
            highlightTextPaint.setColor(highlightTextColor);
        }else {
            highlightTextPaint.setColor(Color.BLACK);
        }
        highlightTextPaint.setTextAlign(Paint.Align.CENTER);
        highlightTextHeight = AllAppsVerticalView.getTextHeight(highlightTextPaint);

    }

    /**
     * Uses the screen width as a guess at the view width so rightX is usable before layout;
     * onLayout recomputes it from the real width. Resetting touchPoint x straightens the curve.
     */
    public void setRightTouchWidth(float width) {
        touchWidth = width;
        rightX = context.getResources().getDisplayMetrics().widthPixels - (touchWidth / 2);
        touchPoint[0] = rightX;
    }

    /**
     * Two separate clones per section keep the column's per-frame alpha and tint apart from the
     * highlight copy, since DrawableSection.draw sets both on its own drawable.
     */
    public void setSections(List<Section> sections) {
        this.sections.clear();
        this.sectionCopies.clear();
        sectionStates.clear();
        for (Section section : sections) {
            sectionCopies.add((Section) section.clone());
            Section s = (Section) section.clone();
            sectionStates.put(s, new SectionState());
            this.sections.add(s);
        }
        updatePath();
    }

    /**
     * An out-of-range index or progress is ignored. No invalidate is called here, so the new alpha
     * shows on the next redraw.
     */
    public void setSectionProgress(int sectionIndex, float progress) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()
                || progress < 0 || progress > 1f) return;
        if (progress < 0) progress = 0;
        else if (progress > 1) progress = 1;

        Section section = sections.get(sectionIndex);
        SectionState state = sectionStates.get(section);
        if (state != null) {
            state.alpha = progress;
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    private void updatePath() {
        // Spreads the space left after padding and row heights evenly between rows. Example:
        // height 1000, paddings 50 and 50, 10 rows of 30 gives (900 - 300) / 9 = 66.7. With one
        // row the divisor is clamped to 1.
        sectionGap = (viewHeight - paddingTop - paddingBottom - textHeight * sections.size()) / Math.max(1, sections.size() - 1);
        // Before layout viewHeight is 0, so the gap is negative and nothing is placed. The same
        // happens when the rows do not fit.
        if (sections.isEmpty()||sectionCopies.isEmpty() || sectionStates.isEmpty() || sectionGap < 0) return;

        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            SectionState state = sectionStates.get(section);
            state.posX = rightX;
            // posY is the top of a row; rows are textHeight + sectionGap apart.
            state.posY = paddingTop + i * (textHeight + sectionGap);
        }
        Section firstSection = sections.get(0);
        Section lastSection = sections.get(sections.size() - 1);
        SectionState firstState = sectionStates.get(firstSection);
        SectionState lastState = sectionStates.get(lastSection);

        curvePath.reset();
        clipPath.reset();

        // The curve starts at the centre of the first row and ends at the centre of the last row,
        // both at rightX.
        curvePath.moveTo(rightX, paddingTop + textHeight / 2f);

        // keep the curve's control point between the first and last sections
        if (touchPoint[1] < firstState.posY + textHeight + sectionGap) {
            touchPoint[1] = firstState.posY + textHeight + sectionGap;
        }
        if (touchPoint[1] > lastState.posY - sectionGap) {
            touchPoint[1] = lastState.posY - sectionGap;
        }
        curvePath.quadTo(touchPoint[0], touchPoint[1], rightX, lastState.posY + textHeight / 2f);

        clipPath.quadTo(viewWidth - (rightX - touchPoint[0]) * 2.8f, touchPoint[1], viewWidth, viewHeight);
        clipPath.addRect(touchPoint[0], 0, viewWidth, viewHeight, Path.Direction.CW);

        // Distance between the tops of the first and last rows. onDraw divides by it to map each
        // row onto the curve's arc length.
        trackLength = lastState.posY - firstState.posY;

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        rightX = viewWidth - touchWidth / 2;
        touchPoint[0] = rightX;

        updatePath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume;
        float touchX = event.getX();
        float touchY = event.getY();
        touchPoint[1] = touchY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down left of the strip goes to View's default handling. In the strip,
                // updateSelection must follow animateOpen: cancelling a running bounce fires its
                // end callback, which clears touching.
                if (touchX < viewWidth - touchWidth) {
                    consume = super.onTouchEvent(event);
                } else {
                    consume = true;
                    animateOpen();
                    updateSelection(touchX, touchY);
                    animateHighlight(true);
                    UmengStatistics.logEvent(getContext(), "slide_drawer_right_navi");
                    FirebaseStatistics.getInstance(getContext()).logEvent("slide_drawer_right_navi");
                    FacebookStatistics.logEvent(getContext(), "slide_drawer_right_navi");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                consume = true;
                // Rebuilds the curve for the new finger y and resets row positions before
                // hit-testing them.
                updatePath();
                updateSelection(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                consume = true;
                release();

                break;
            default:
                consume = true;
                break;
        }
        return consume;
    }

    private ValueAnimator highlightAnimator;
    /**
     * A single animator is reused: start plays 0 to 1 over 160 ms, and reverse plays back toward
     * 0. Its listener does not invalidate; the curve animators, which run at the same time and
     * call updatePath, trigger the redraws.
     */
    private void animateHighlight(boolean value) {
        if (highlightAnimator != null && highlightAnimator.isRunning()) {
            highlightAnimator.cancel();
        }
        if (highlightAnimator == null) {
            highlightAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(160);
            highlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    highlightProgress = (float) animator.getAnimatedValue();
                }
            });
        }
        if (value)
            highlightAnimator.start();
        else
            highlightAnimator.reverse();
    }

    private void release() {
        animateHighlight(false);
        animateBounceBack();
    }

    /**
     * Notifies the listener only for a valid index that differs from the current one. A touch
     * outside every row band keeps the previous selection.
     */
    private void updateSelection(float x, float y) {
        touching = true;
        int index = indexAt(x, y);
        if (index >= 0 && index != selectedIndex) {
            selectedIndex = index;
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedIndex);
            }
        }
    }

    /**
     * Each row's band reaches half a gap above and below it, so bands meet without holes. Example:
     * gap 66, textHeight 30, posY 116 gives [83, 179). x is not used.
     */
    private int indexAt(float x, float y) {
        int index = -1;
        float centreY = sectionGap / 2;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            SectionState state = sectionStates.get(section);
            if (y >= state.posY - centreY
                    && y < state.posY + textHeight + centreY) {
                index = i;
                break;
            }
        }
        return index;
    }

    private ValueAnimator bounceAnimator;
    private ValueAnimator expandAnimator;

    /**
     * Runs from the current control x back to rightX over 500 ms with a bounce, so the column
     * springs straight again. The end callback clears touching, which stops the curve-following
     * and the highlight.
     */
    private void animateBounceBack() {
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        if (bounceAnimator == null) {
            bounceAnimator = ValueAnimator.ofFloat(touchPoint[0], rightX).setDuration(500);
            bounceAnimator.setInterpolator(new BounceInterpolator());
            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    touchPoint[0] = (float) animator.getAnimatedValue();
                    updatePath();
                }
            });
            bounceAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    touching = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // The animator is built once, so its range is reset from the current position on every
        // release.
        bounceAnimator.setFloatValues(touchPoint[0], rightX);
        bounceAnimator.start();
    }

    /**
     * Pulls the control point 2 * touchWidth left of rightX over 200 ms. A symmetric quadratic
     * curve peaks halfway to its control point, so the column bows out by about touchWidth.
     */
    private void animateOpen() {
        if (bounceAnimator != null && bounceAnimator.isRunning()) {
            bounceAnimator.cancel();
        }
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofFloat(touchPoint[0], rightX - touchWidth * 2).setDuration(200);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    touchPoint[0] = (float) animator.getAnimatedValue();
                    updatePath();
                }
            });
        }
        expandAnimator.setFloatValues(touchPoint[0], rightX - touchWidth * 2);
        expandAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The highlight is drawn while its animation runs, or while touching with a selection. The
        // background tint is skipped at progress 0.
        if (highlightAnimator != null && highlightAnimator.isRunning() || touching && selectedIndex >= 0) {
            if (highlightProgress > 0)
                canvas.drawColor(touchingBgColor);
            // Square of side progress * highlightSize, centred in the view. Example: size 200,
            // progress 0.5, view 1080x1920 gives side 100 and bounds (490, 910, 590, 1010).
            float hHighlightSize = highlightProgress * highlightSize;
            int left = (int) (viewWidth - hHighlightSize) / 2;
            int top = (int) (viewHeight - hHighlightSize) / 2;
            int right = (int) ((viewWidth - hHighlightSize) / 2f + hHighlightSize);
            int bottom = (int) (hHighlightSize + (viewHeight - hHighlightSize) / 2f);

            highlightRect.set(left, top, right, bottom);
            highlightDrawable.setBounds(highlightRect.left, highlightRect.top, highlightRect.right, highlightRect.bottom);
            highlightDrawable.draw(canvas);

            if (selectedIndex >= 0 && selectedIndex < sectionCopies.size()) {
                Section section = sectionCopies.get(selectedIndex);
                canvas.save();
                highlightTextPaint.setAlpha((int) (highlightProgress*255));
                // The copy is drawn through a scale about the view centre, so the letter grows
                // with the square.
                canvas.scale(highlightProgress,highlightProgress,viewWidth/2f,viewHeight/2f);
                section.draw(canvas, viewWidth / 2f, (viewHeight - highlightTextHeight) / 2, highlightTextHeight,highlightTextPaint);
                canvas.restore();
            }
        }

        pathMeasure.setPath(curvePath, false);
        for (Section section : sections) {
            SectionState state = sectionStates.get(section);
            if (touching) {
                // move each section along the bent curve while touching
                float distance = trackLength > 0 ? (state.posY - paddingTop) / trackLength * pathMeasure.getLength() : 0;
                // A row's fraction of trackLength becomes the same fraction of arc length.
                // Subtracting half textHeight turns the curve point into the row's top. updatePath
                // later resets these positions to the straight column.
                pathMeasure.getPosTan(distance, posTan, tanVec);
                state.posX = posTan[0];
                state.posY = posTan[1] - textHeight / 2;
            }
            textPaint.setAlpha((int) ((state.alpha * (1 - minAlpha) + minAlpha) * 255));

            section.draw(canvas, state.posX, state.posY, textHeight, textPaint);
        }
    }

    public float getTouchWidth() {
        return touchWidth;
    }

    /**
     * Receives an index into the list last passed to setSections.
     */
    interface OnSelectionChangedListener {
        void onSelectionChanged(int index);
    }
}
