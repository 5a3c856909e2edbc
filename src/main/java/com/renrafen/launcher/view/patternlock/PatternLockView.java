/*
 * Draws a 3 x 3 dot grid and turns one touch stroke into an ordered list of distinct dots.
 * onTouchEvent starts a fresh pattern on down, adds each dot the finger comes near, and passes the
 * finished list to listeners on up; cancel clears it. onDraw reads the same pattern, the view mode
 * and the last touch point. Listeners receive copies of the pattern and are iterated over a copy
 * of the listener list.
 */
package com.renrafen.launcher.view.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrafen.launcher.view.patternlock.listener.PatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots joined by a finger stroke. The listeners hear the start, each dot added,
 * the finished pattern and the clearing of it.
 */
public class PatternLockView extends View {

    /** The pattern is drawn as correct. */
    public static final int CORRECT = 0;
    /** The pattern is drawn as wrong. */
    public static final int WRONG = 2;

    private static final int DOT_COUNT = 3;

    private final List<PatternListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showPattern = true;
    private boolean drawing;
    /**
     * Only WRONG changes the drawing; any other value draws like CORRECT.
     */
    private int viewMode = CORRECT;
    /**
     * The last touch point, the loose end of the line drawn from the last dot while a stroke is in
     * progress.
     */
    private float touchX;
    private float touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    /**
     * Whether the dots chosen and the stroke between them are shown while drawing.
     */
    public void setShowPattern(boolean showPattern) {
        this.showPattern = showPattern;
        invalidate();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void addPatternListener(PatternListener listener) {
        listeners.add(listener);
    }

    public void removePatternListener(PatternListener listener) {
        listeners.remove(listener);
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        viewMode = CORRECT;
        invalidate();
        for (PatternListener listener : new ArrayList<>(listeners)) {
            listener.onPatternCleared();
        }
    }

    /**
     * For example, a 300 px wide view with 30 px padding on each side gives (300 - 60) / 3 = 80.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    /**
     * With those numbers, column 0 is centred at 30 + 80 * 0.5 = 70 and column 2 at 230.
     */
    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * The dot under the point, when the point is within a third of a cell from its centre.
     */
    private Dot dotAt(float x, float y) {
        // With 80 px cells the radius is about 26.7 px, leaving gaps between neighbouring dots.
        // Only points reported by touch events are tested, so a dot skipped between two events is
        // not added.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    return new Dot(row, column);
                }
            }
        }
        return null;
    }

    private void addDotAt(float x, float y) {
        Dot dot = dotAt(x, y);
        // Each dot is taken once; passing back over a chosen dot sends no progress.
        if (dot != null && !pattern.contains(dot)) {
            pattern.add(dot);
            for (PatternListener listener : new ArrayList<>(listeners)) {
                listener.onPatternProgress(new ArrayList<>(pattern));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new down always starts over, dropping any pattern still shown from an earlier
                // stroke.
                pattern.clear();
                viewMode = CORRECT;
                drawing = true;
                for (PatternListener listener : new ArrayList<>(listeners)) {
                    listener.onPatternStart();
                }
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A stroke that touched no dot gets onPatternStart but never onPatternComplete.
                if (!pattern.isEmpty()) {
                    for (PatternListener listener : new ArrayList<>(listeners)) {
                        listener.onPatternComplete(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the pattern and sends onPatternCleared, while up keeps the pattern
                // on screen.
                clearPattern();
                break;
        }
        invalidate();
        // Returning true keeps the later move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(cellWidth(), cellHeight());
        // WRONG draws lines and chosen dots red; unchosen dots stay translucent white in every
        // mode.
        int color = viewMode == WRONG ? Color.rgb(0xF4, 0x43, 0x36) : Color.WHITE;
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(size / 20f);
        // With showPattern off, neither lines nor chosen dots are shown, though the pattern is
        // still recorded and reported.
        if (showPattern && !pattern.isEmpty()) {
            for (int i = 1; i < pattern.size(); i++) {
                Dot from = pattern.get(i - 1);
                Dot to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
            }
            if (drawing) {
                Dot last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
            }
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean chosen = showPattern && pattern.contains(new Dot(row, column));
                dotPaint.setColor(chosen ? color : Color.argb(0x99, 0xFF, 0xFF, 0xFF));
                // Chosen dots get radius size/8 and the others size/12; with 80 px cells that is
                // 10 px and about 6.7 px.
                canvas.drawCircle(centerX(column), centerY(row), size / (chosen ? 8f : 12f), dotPaint);
            }
        }
    }

    /**
     * One dot of the grid, by its row and column from the top left.
     */
    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            // Equality by position lets contains match a new Dot made for the same cell, as
            // addDotAt and onDraw do.
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            // Unique across the grid: row 1, column 2 gives 1 * 3 + 2 = 5.
            return row * DOT_COUNT + column;
        }
    }
}
