/*
 * Draws one marker for each drawer section in a narrow strip, centred horizontally. Each marker is
 * drawn at a Y position that AllAppsVerticalView writes into the section's SectionState on every
 * scroll and draw. setSections replaces the section list with clones, each with a fresh state, so
 * states are matched by index in the owner's section list.
 */
package com.renrafen.launcher.allapps.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.renrafen.launcher.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlphabetLeftView extends View {
    private Context context;
    /**
     * Keys are this view's own section clones, each paired with the Y state the owner updates.
     */
    private Map<Section, SectionState> sectionStates = new HashMap<>();
    private List<Section> sections = new ArrayList<>();

    private Paint paint;
    private float itemHeight;

    public AlphabetLeftView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.all_apps_vertical_left_ab_text_size));
        paint.setTextAlign(Paint.Align.CENTER);
        // Marker height comes from the text size; the owner reads it through getRealItemHeight to
        // lay out and push markers.
        itemHeight = AllAppsVerticalView.getTextHeight(paint);
    }

    public void setSections(List<Section> newSections) {
        sections.clear();
        sectionStates.clear();
        for (Section section : newSections) {
            Section newSection = (Section) section.clone();
            sectionStates.put(newSection, new SectionState());
            sections.add(newSection);
        }
    }

    /**
     * Returns null for an index out of range; the owner skips the update in that case.
     */
    public SectionState getSectionState(int sectionIndex) {
        SectionState result = null;
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            Section section = sections.get(sectionIndex);
            result = sectionStates.get(section);
        }
        return result;
    }

    public float getRealItemHeight() {
        return itemHeight;
    }

    /**
     * Positions are not computed here; each marker is drawn at whatever posY the owner last
     * stored.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sectionStates != null) {
            float centerX = getWidth() / 2f;
            for (Section section : sectionStates.keySet()) {
                SectionState state = sectionStates.get(section);
                if (state != null) {
                    section.draw(canvas, centerX, state.posY, itemHeight, paint);
                }
            }
        }
    }
}
