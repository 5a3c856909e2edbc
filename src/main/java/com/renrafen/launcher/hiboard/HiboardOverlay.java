package com.renrafen.launcher.hiboard;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.Workspace;
import com.renrafen.launcher.hiboard.guide.HiboardGuideView;
import com.renrafen.launcher.prefs.LauncherPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hiboard as the Launcher's overlay page before the first workspace page: a scroll past the
 * first page slides it in, and it stays open when the scroll ends there. A fling back, Back or
 * Home closes it. Until the hiboard has been opened once, a guide on the first page points at it.
 */
public class HiboardOverlay implements Launcher.ScrollListener {

    private final HiboardView hiboard;
    private final List<Launcher.ScrollListener> listeners = new ArrayList<>();
    private final int side;
    private boolean open;

    /**
     * The hiboard goes into the Launcher's root just below the view above (the drawer), so that it
     * covers the workspace, the hotseat and the bars.
     */
    public HiboardOverlay(Launcher launcher, ViewGroup root, Workspace workspace, View above) {
        hiboard = new HiboardView(launcher);
        hiboard.setVisibility(View.INVISIBLE);
        root.addView(hiboard, root.indexOfChild(above), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listeners.add(hiboard);
        if (!LauncherPrefs.isHiboardGuideShown(launcher)) {
            HiboardGuideView guide = new HiboardGuideView(launcher);
            workspace.ensurePages(1).addView(guide);
            HiboardGuideView.shown = true;
            listeners.add(guide);
        }
        side = DisplayUtils.isRtl(launcher.getResources()) ? 1 : -1;
        final GestureDetector detector = new GestureDetector(launcher, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return Math.abs(velocityX) > Math.abs(velocityY) && Math.signum(velocityX) == side && close();
            }
        });
        hiboard.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return true;
        });
        workspace.setOverlay(this);
    }

    @Override
    public boolean isOverlayAvailable() {
        return !open && hiboard.isOverlayAvailable();
    }

    @Override
    public void onScrollStart() {
        hiboard.setVisibility(View.VISIBLE);
        for (Launcher.ScrollListener listener : listeners) {
            listener.onScrollStart();
        }
    }

    /**
     * The hiboard follows the scroll until it opens; back at 0 it is hidden again.
     */
    @Override
    public void onScroll(float progress) {
        if (open) {
            return;
        }
        hiboard.setTranslationX(side * hiboard.getWidth() * (1 - progress));
        for (Launcher.ScrollListener listener : listeners) {
            listener.onScroll(progress);
        }
        if (progress == 0) {
            hiboard.setVisibility(View.INVISIBLE);
            hiboard.onHide();
        }
    }

    @Override
    public void onScrollEnd(boolean finished) {
        for (Launcher.ScrollListener listener : listeners) {
            listener.onScrollEnd(finished);
        }
        // the guide has taken itself away
        listeners.retainAll(Collections.singleton(hiboard));
        if (finished && !open) {
            open = true;
            hiboard.animate().translationX(0).withEndAction(() -> hiboard.onShow(false)).start();
        }
    }

    /**
     * Slides the hiboard out; false when it was not open.
     */
    public boolean close() {
        if (!open) {
            return false;
        }
        open = false;
        hiboard.animate().translationX(side * hiboard.getWidth())
                .withEndAction(() -> hiboard.setVisibility(View.INVISIBLE)).start();
        hiboard.onHide();
        return true;
    }

    /**
     * While the Launcher is away (e.g. a result screen the hiboard opened is in front), the open
     * hiboard stops; it shows again, without counting a new open, when the Launcher is back.
     */
    public void onLauncherResume() {
        if (open) {
            hiboard.onShow(true);
        }
    }

    public void onLauncherPause() {
        if (open) {
            hiboard.onHide();
        }
    }
}
