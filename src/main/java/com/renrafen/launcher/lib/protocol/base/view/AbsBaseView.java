/*
 * Gives embedded views a guarded lifecycle: mStatus moves from NULL through CREATE, START, RESUME,
 * PAUSE and STOP to DESTROY. Each synchronized perform method changes it only from the states it
 * accepts, then calls the matching on hook, so repeated or out-of-order calls are ignored.
 * performCreate has to come first; before it, the start and resume calls made on attach and resize
 * do nothing. Attaching to a window or resizing drives the view to RESUME, detaching drives it to
 * STOP, and destruction happens only through an explicit performDestroy.
 */
package com.renrafen.launcher.lib.protocol.base.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.renrafen.launcher.lib.protocol.base.Debug;
import com.renrafen.launcher.lib.protocol.base.interf.IBasisInfo;
import com.renrafen.launcher.lib.protocol.base.interf.ILifeCycle;
import com.renrafen.launcher.lib.protocol.base.interf.ILifeCycleController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AbsBaseView  extends FrameLayout implements IBasisInfo,ILifeCycle,ILifeCycleController {

    /**
     * Lifecycle states are kept as plain ints; source retention means the annotation only marks
     * which ints mStatus may hold.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Status {
        int NULL = 0;
        int CREATE = 1;
        int START = 2;
        int RESUME = 3;
        int PAUSE = 4;
        int STOP = 5;
        int DESTROY = 6;
    }

    private Context mContext;
    private Context mLauncherContext;
    private @Status int mStatus = Status.NULL;

    public AbsBaseView(Context context, Context launcherContext) {
        super(context);
        mContext = context;
        mLauncherContext = launcherContext;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        Debug.showLog("onSizeChanged");
        super.onSizeChanged(w, h, oldW, oldH);
        // Resizing after creation moves a created or stopped view on to RESUME; before
        // performCreate both calls do nothing.
        performStart();
        performResume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Debug.showLog("onAttachedToWindow");
        performStart();
        performResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Debug.showLog("onDetachedFromWindow");
        // Pause then stop: from RESUME this ends in STOP, and from START the pause is skipped
        // while the stop still applies.
        performPause();
        performStop();
    }

    @Override
    public final synchronized void performCreate(int widthLattice, int heightLattice, int cellWidth, int cellHeight) {
        Debug.showLog("performCreate " + mStatus);
        if (mStatus == Status.NULL) {
            mStatus = Status.CREATE;
            Debug.showLog("onCreate");
            onCreate(widthLattice, heightLattice, cellWidth, cellHeight);
            // This is rechecked because onCreate may already have moved the state, for instance by
            // calling another perform method, in which case onStart is not run again here.
            if (mStatus == Status.CREATE) {
                mStatus = Status.START;
                Debug.showLog("onStart");
                onStart();
            }
        }
    }

    @Override
    public final synchronized void performStart() {
        Debug.showLog("performStart :" + mStatus);
        if (mStatus == Status.CREATE || mStatus == Status.STOP) {
            mStatus = Status.START;
            Debug.showLog("onStart");
            onStart();
        }
    }

    @Override
    public final synchronized void performResume() {
        Debug.showLog("performResume :" + mStatus);
        if (mStatus == Status.START || mStatus == Status.PAUSE) {
            mStatus = Status.RESUME;
            Debug.showLog("onResume");
            onResume();
        }
    }

    @Override
    public final synchronized void performPause() {
        Debug.showLog("performPause :" + mStatus);
        if (mStatus == Status.RESUME) {
            mStatus = Status.PAUSE;
            Debug.showLog("onPause");
            onPause();
        }
    }

    @Override
    public final synchronized void performStop() {
        Debug.showLog("performStop :" + mStatus);
        if (mStatus == Status.START || mStatus == Status.PAUSE) {
            mStatus = Status.STOP;
            Debug.showLog("onStop");
            onStop();
        }
    }

    @Override
    public final synchronized void performDestroy() {
        Debug.showLog("performDestroy :" + mStatus);
        // Only a created or stopped view can be destroyed, so a resumed view needs performPause
        // and performStop first. Afterwards both context getters return null and no further
        // transition is possible.
        if (mStatus == Status.CREATE || mStatus == Status.STOP) {
            mStatus = Status.DESTROY;
            Debug.showLog("onDestroy");
            onDestroy();
            mContext = null;
            mLauncherContext = null;
        }
    }

    @Override
    public final synchronized void latticeChange(int curScreenIndex, int curScreenLeft, int curScreenRight, int preScreenIndex, int preScreenLeft, int preScreenRight) {
        // This is forwarded without any state check, so it reaches onLatticeChange in any state,
        // even after destroy.
        onLatticeChange(curScreenIndex, curScreenLeft, curScreenRight, preScreenIndex, preScreenLeft, preScreenRight);
    }

    public final Context getSelfContext() {
        return mContext;
    }

    public final Context getLauncherContext() {
        return mLauncherContext;
    }
}
