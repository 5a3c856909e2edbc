/*
 * A FrameLayout base for items that screens every touch through a GestureHelper and a
 * PressStateHelper before the normal dispatch. A touch the GestureHelper handles, or a press the
 * helper reports as performed, ends the event there and cancels any pending press. Otherwise a
 * down starts a press check, while up, cancel, or a move that pointInView reports outside the view
 * (given the touch slop) cancels it.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.GestureHelper;
import com.renrafen.launcher.PressStateHelper;

public class CustomItemView extends FrameLayout {
    protected boolean pressed = false;
    private PressStateHelper pressHelper = new PressStateHelper(this);
    private GestureHelper gestureHelper = new GestureHelper(this);
    private float touchSlop;

    public CustomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomItemView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        // Read at attach time, so touchSlop is 0 before the first attach.
        this.touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Each new down first cancels any press state left from the previous touch, before the
        // checks below read it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            pressHelper.cancelPress();
        }

        // While the press helper reports a performed press, the event is consumed here and never
        // reaches the children.
        if (pressHelper.hasPerformedPress()) {
            pressHelper.cancelPress();
            return true;
        }

        if (gestureHelper.handleTouchEvent(ev)){
            pressHelper.cancelPress();
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!gestureHelper.isActive()) {
                    pressHelper.startPressCheck();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                pressHelper.cancelPress();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!DisplayUtils.pointInView(this,
                        ev.getX(), ev.getY(), touchSlop)) {
                    pressHelper.cancelPress();
                }
                break;
            }
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    protected void cancelPress(){
        pressHelper.cancelPress();
    }

    /**
     * Returns the protected pressed flag, which this class never writes.
     */
    public boolean isPressedState() {
        return pressed;
    }

    public interface TextVisibilityAware{
        public void setTextVisible(boolean textVisible);
        public boolean getTextVisible();
    }
}
